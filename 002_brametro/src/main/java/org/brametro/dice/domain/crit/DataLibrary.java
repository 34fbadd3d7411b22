package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DicEntry;

/**
 * Library of the calculation data
 */
public class DataLibrary extends DicEntry {
	
	public static final long	serialVersionUID	= 4920538032656433989L;

	/**
	 * Dictionary name given to DicEntry for every DataLibrary entry.
	 */
	public static final String	DIC_NAME			= "library";

	public DataLibrary(int id, String descr) {
		super(id, DIC_NAME, descr);
	}
}
