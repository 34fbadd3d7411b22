/*
 * Unchecked exception carrying only a message, so methods can throw it without declaring it.
 */
package org.brametro.spring.web;

/**
 * Thrown when the current user lacks the permission for the requested access (HTTP 401 style).
 */
public class UnauthorizedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String message) {
		super(message);
	}
}
