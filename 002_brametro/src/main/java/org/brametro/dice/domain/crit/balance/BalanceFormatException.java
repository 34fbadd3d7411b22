package org.brametro.dice.domain.crit.balance;

/** Exception thrown in case of syntax error in parsing a BALANCE file */
public class BalanceFormatException extends Exception {

	public BalanceFormatException() {
		super();
	}

	public BalanceFormatException(String message) {
		super(message);
	}

	/**
	 * Used when a numeric field fails to parse; the message then comes from the wrapped cause.
	 */
	public BalanceFormatException(Throwable cause) {
		super(cause);
	}

	public BalanceFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	/** Serial Version UID */
	public static final long serialVersionUID = 4920538032656433989L;

}
