package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookCommonDictionary;
import org.brametro.handbook.domain.HandbookDictionary;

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

	/**
	 * Dictionary of the CodeName entries; its name is DIC_NAME.
	 */
	public static final HandbookCommonDictionary DIC = HandbookCommonDictionary.CODENAME;
	
	public CodeName(int id, String descr) {
		super(id, DIC_NAME, descr);
	}

	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}
}
