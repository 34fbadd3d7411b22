package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DicEntry;

/**
 * Name of the calculation code
 */
public class CodeName extends DicEntry {
	
	/**
	 * Declares a compatible serialization version, shared by the dictionary entry and exception
	 * classes below.
	 */
	public static final long	serialVersionUID	= 4920538032656433989L;

	/**
	 * Dictionary name given to DicEntry for every CodeName entry.
	 */
	public static final String	DIC_NAME			= "codename";
	
	public CodeName(int id, String descr) {
		super(id, DIC_NAME, descr);
	}
}
