/*
 * Thrown by AbbnSensitivityFileParser when a data line has a non-numeric field; its message gives
 * the line number.
 */
package org.brametro.dice.domain.crit.sensitivity;

import org.brametro.dice.domain.PlotFormatException;

public class SensitivityFormatException extends PlotFormatException {
	public static final long	serialVersionUID	= 4920538032656433989L;

	public SensitivityFormatException(String message) {
		super(message);
	}

	public SensitivityFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
