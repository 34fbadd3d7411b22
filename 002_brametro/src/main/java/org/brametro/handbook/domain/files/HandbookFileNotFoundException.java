/*
 * Checked exception for a requested file that cannot be found, optionally wrapping the lower-level
 * cause.
 */
package org.brametro.handbook.domain.files;

/**
 * The requested file does not exist: no row in the database, or no file on disk.
 */
public class HandbookFileNotFoundException extends Exception {

	public static final long serialVersionUID = 3048450144849904170L;

	public HandbookFileNotFoundException(String message) {
		super(message);
	}

	public HandbookFileNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
