/*
 * Single-method callback that receives the throwables the application catches, whatever reporting
 * is installed behind it.
 */
package org.brametro.bugreport;

/**
 * Receives the errors the application catches (see DiceErrorHandler.errorHandler).
 */
public interface ErrorHandler {

	void catchError(Throwable t);
}
