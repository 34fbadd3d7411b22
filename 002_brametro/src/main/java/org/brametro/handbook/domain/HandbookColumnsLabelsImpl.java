/*
 * Loads a column-label properties resource once at construction and answers lookups from it.
 * Construction fails with IllegalStateException when the URL is null or the stream cannot be
 * opened, read or closed.
 */
package org.brametro.handbook.domain;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Human labels of the result columns, read from a properties resource with keys "TABLE.COLUMN".
 */
public class HandbookColumnsLabelsImpl {

	private final Properties labels = new Properties();

	/**
	 * @param labelsResource the labels properties, e.g. from Class.getResource
	 * @throws IllegalStateException if the resource is missing or cannot be read
	 */
	protected HandbookColumnsLabelsImpl(URL labelsResource) {
		if (labelsResource == null) {
			throw new IllegalStateException("Cannot find labels file as class path resource");
		}
		try {
			InputStream is = labelsResource.openStream();
			try {
				labels.load(is);
			} finally {
				// Closed even when load fails. A close failure is caught below and wrapped like a
				// read failure.
				is.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Failed to parse labels file " + labelsResource, e);
		}
	}

	/**
	 * @param columnPath "TABLE.COLUMN"
	 * @return the label, or null when the column has none
	 */
	public String getLabel(String columnPath) {
		// Exact, case-sensitive lookup; a key absent from the file, such as "X.Y", gives null.
		return labels.getProperty(columnPath);
	}
}
