package org.brametro.dice.domain;

/**
 * Checked exception. Callers must catch or declare it, and the two-argument constructor keeps the
 * underlying cause.
 */
public class PlotFormatException extends Exception {
	public static final long serialVersionUID = 4920538032656433989L;


    /**
     * Constructs an instance of <code>PlotFormatException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public PlotFormatException(String msg) {
        super(msg);
    }

	/**
	 * Constructs an instance of <code>PlotFormatException</code> with the specified detail message and cause.
	 * @param msg the detail message.
	 */
	public PlotFormatException(String msg, Throwable e) {
		super(msg, e);
	} 
 
}
