/*
 * Unchecked exception carrying a message and a cause, so connection failures can propagate without
 * throws clauses.
 */
package org.brametro.dice.domain.connection;

public class DBConnectionUnckeckedException extends RuntimeException {
	public static final long serialVersionUID = 4920538032656433989L;

	public DBConnectionUnckeckedException(String message, Throwable cause) {
		super(message, cause);
	}
}
