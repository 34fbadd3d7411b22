/*
 * Converts Reference values to and from their raw string: null shows as empty text, empty text
 * reads back as null, and any other text becomes a new Reference unchanged.
 */
package org.brametro.dice.domain;

import java.beans.PropertyEditorSupport;

import org.apache.log4j.Logger;

public class ReferenceEditor extends PropertyEditorSupport {

	private static final Logger logger = Logger.getLogger(ReferenceEditor.class);

	public String getAsText() {
		Reference reference = (Reference) getValue();
		if (reference == null)
			return "";
		return reference.getReference();
	}

	public void setAsText(String text) throws IllegalArgumentException {
		if ("".equals(text))
			setValue(null);
		else {
			Reference reference = new Reference(text);
			setValue(reference);
		}
	}
}
