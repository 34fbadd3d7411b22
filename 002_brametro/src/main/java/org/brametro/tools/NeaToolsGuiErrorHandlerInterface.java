/*
 * Callback that receives every error the GUI tools report through NeaToolsGuiErrorHandler.
 */
package org.brametro.tools;

/**
 * Receives the errors the GUI tools catch in their event handlers. The application implements it
 * and hands it to {@link NeaToolsGuiErrorHandler}.
 */
public interface NeaToolsGuiErrorHandlerInterface {

	void catchError(Throwable t);
}
