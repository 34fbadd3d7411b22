package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.Renderable;

/**
 * Pitch types
 */
public enum PitchType  implements Renderable {
	SQUARE(14, "Square"), 
	TRIANGULAR(1031, "Triangular");

	/** dictionary key in the db  */
	private int dicKey;
	
	/** description */
	private String descr;


	/**
	 * Constructor.
	 * @param dicKey dictionary key in the db 
	 * @param descr description
	 */
	private PitchType(int dicKey, String descr) {
		this.dicKey = dicKey;
		this.descr = descr;
	}


	/**
	 * @param dicKey dictionary key in the db 
	 * @return pitch type 
	 */
	public static PitchType valueOfDatabase(int dicKey) {
		// Linear search over the constants; an unknown key throws rather than returning null.
		for(PitchType pt : PitchType.values()) {
			if(pt.dicKey == dicKey) {
				return pt;
			}
		}
		throw new IllegalArgumentException("Invalid dicKey for pitch [" + dicKey + "]");
	}


	/**
	 * @return the database value of the pitch type
	 */
	public int getDatabaseValue() {
		return dicKey;
	}
	
	
	public Object getSQLId() {
		// Returns the boxed dicKey, the same value as getDatabaseValue; PitchTypeEditor uses its
		// toString as text.
		return dicKey;
	}


	
	/**
	 * @return the descr
	 */
	public String getDescr() {
		return descr;
	}


}
