package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookCommonDictionary;
import org.brametro.handbook.domain.HandbookDictionary;

/**
 * Library of the calculation data
 */
public class DataLibrary extends DicEntry {
	
	public static final long	serialVersionUID	= 4920538032656433989L;

	/**
	 * Dictionary name given to DicEntry for every DataLibrary entry.
	 */
	public static final String	DIC_NAME			= "library";

	/**
	 * Dictionary of the DataLibrary entries; its name is DIC_NAME.
	 */
	public static final HandbookCommonDictionary DIC = HandbookCommonDictionary.LIBRARY;

	public DataLibrary(int id, String descr) {
		super(id, DIC_NAME, descr);
	}

	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}
}
