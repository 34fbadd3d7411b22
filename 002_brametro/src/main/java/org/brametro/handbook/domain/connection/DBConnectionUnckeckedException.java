/*
 * Runtime exception that holds a message and a cause, so throwing methods need not declare it.
 */
package org.brametro.handbook.domain.connection;

public class DBConnectionUnckeckedException extends RuntimeException {
	public static final long serialVersionUID = 3048450144849904170L;
	public DBConnectionUnckeckedException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
