/*
 * Signals a spectrum file that cannot be parsed, as a PlotFormatException carrying a message and
 * optionally the underlying cause.
 */
package org.brametro.dice.domain.crit.spectra;

import org.brametro.dice.domain.PlotFormatException;

public class SpectraFormatException extends PlotFormatException{

	public static final long serialVersionUID = 4920538032656433989L;

	public SpectraFormatException(String string) {
		super(string);
	}

	public SpectraFormatException(String string, Throwable e) {
		super(string, e);
	}

}
