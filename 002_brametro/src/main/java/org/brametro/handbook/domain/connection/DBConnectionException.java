/*
 * Checked exception for failures while setting up or using a connection, with or without the
 * underlying cause.
 */
package org.brametro.handbook.domain.connection;

/**
 * A connection cannot be built, opened or used. {@link DBConnectionUnckeckedException} is the
 * unchecked form.
 */
public class DBConnectionException extends Exception {
	public static final long serialVersionUID = 3048450144849904170L;

	public DBConnectionException(String message) {
		super(message);
	}

	public DBConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
