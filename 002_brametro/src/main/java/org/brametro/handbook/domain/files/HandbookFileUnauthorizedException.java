/*
 * Checked exception reporting that access to a requested file was refused.
 */
package org.brametro.handbook.domain.files;

/**
 * The access to the requested file is denied.
 */
public class HandbookFileUnauthorizedException extends Exception {

	public static final long serialVersionUID = 3048450144849904170L;

	public HandbookFileUnauthorizedException(String message) {
		super(message);
	}
}
