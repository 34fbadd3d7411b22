package org.brametro.sens.domain.spectra;

/**
 * Thrown for malformed spectra files, carrying the parse error when there is one.
 */
public class SpectraFormatException extends Exception {

	public static final long serialVersionUID = 4920538032656433989L;

	public SpectraFormatException(String string) {
		super(string);
	}

	public SpectraFormatException(String string, Throwable e) {
		super(string, e);
	}

}
