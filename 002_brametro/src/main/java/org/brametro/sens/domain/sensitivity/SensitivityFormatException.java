package org.brametro.sens.domain.sensitivity;

/**
 * Thrown by the sensitivity file parsers when a file does not follow its format.
 */
public class SensitivityFormatException extends Exception {
	public static final long	serialVersionUID	= 4920538032656433989L;

	public SensitivityFormatException(String message) {
		super(message);
	}

	public SensitivityFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
