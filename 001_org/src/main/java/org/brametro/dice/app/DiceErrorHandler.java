package org.brametro.dice.app;

import org.brametro.bugreport.ErrorHandler;

/*
 * Trap unhandled exception in the application
 */
public class DiceErrorHandler {

	/**
	 * Null until Dice.installErrorHandlerDialog() runs. The startup catch blocks depend on it.
	 */
	public static ErrorHandler errorHandler;
}
