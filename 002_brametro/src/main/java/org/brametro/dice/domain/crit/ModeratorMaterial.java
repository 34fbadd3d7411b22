/*
 * Dictionary entry for moderator materials, tied to the MODERATOR dictionary, which getDic
 * returns.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DICEDictionary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookDictionary;

public class ModeratorMaterial  extends DicEntry {

	public static final long serialVersionUID = 4920538032656433989L;
	
	public static final DICEDictionary DIC = DICEDictionary.MODERATOR;


	/**
	 * Callers give only id and description; the dictionary name always comes from DIC.
	 */
	public ModeratorMaterial(int id, String descr) {
		super(id, DIC.getDicName(), descr);
	}


	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}


}
