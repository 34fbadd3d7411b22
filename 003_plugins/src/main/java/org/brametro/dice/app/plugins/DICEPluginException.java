package org.brametro.dice.app.plugins;

/**
 * Die Klasse <code>DICEPluginException</code> wird für Exceptions bei Plugins verwendet.
 * 
 */
public class DICEPluginException extends Exception {

	/**
	 * Fixed at 1 so serialized instances stay readable while the class shape is unchanged.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Konstruktor mit Angabe der Fehlerbeschreibung 
	 * 
	 * @param message
	 */
	public DICEPluginException(String message) {
		super(message);
	}
	
	/**
	 * Konstruktor mit Angabe der Fehlerbeschreibung und der ursprünglichen Exception
	 * 
	 * @param message
	 * @param cause
	 */
	public DICEPluginException(String message, Throwable cause) {
		// The cause is kept for getCause and the stack trace.
		super(message, cause);
	}

}
