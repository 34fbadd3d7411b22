/*
 * Static holder for the application's error handler, to which GUI tool code reports the errors it
 * catches; without a handler the errors go to the log.
 */
package org.brametro.tools;

import org.apache.log4j.Logger;

/**
 * Static access of the GUI tools to the application's error handler. Until an implementation is
 * set, errors are logged.
 */
public final class NeaToolsGuiErrorHandler {

	private static final Logger logger = Logger.getLogger(NeaToolsGuiErrorHandler.class);

	/**
	 * volatile so that a handler set on one thread is seen by the event thread.
	 */
	private static volatile NeaToolsGuiErrorHandlerInterface implementation;

	private NeaToolsGuiErrorHandler() {}

	public static void setImplementation(NeaToolsGuiErrorHandlerInterface impl) {
		implementation = impl;
	}

	public static void catchError(Throwable t) {
		// Read once into a local, so a concurrent reset to null between the check and the call
		// cannot fail.
		NeaToolsGuiErrorHandlerInterface impl = implementation;
		if (impl != null) {
			impl.catchError(t);
		} else {
			logger.error("Error in GUI tools", t);
		}
	}
}
