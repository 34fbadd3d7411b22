/*
 * Thrown for an unusable parameter; rank shows its message and keeps the previous ranking.
 */
package org.brametro.handbook.app.gui.similar;

/**
 * The similarity parameter the user entered cannot be used; the message tells why.
 */
public class HandbookSimilarException extends Exception {

	private static final long serialVersionUID = 1L;

	public HandbookSimilarException(String message) {
		super(message);
	}
}
