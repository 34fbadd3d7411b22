package org.brametro.dice.domain;

/**
 * Shared serialVersionUID for the serializable classes.
 */
public class DiceSerialVersionUID {

	
	/** This class cannot be instantiated. */
	private DiceSerialVersionUID()
	{
	}	
	
	/**
	 * Each serializable class here declares this same value in its own serialVersionUID field.
	 */
	public static final long SERIAL_VERSION_UID = 4920538032656433989L;
}
