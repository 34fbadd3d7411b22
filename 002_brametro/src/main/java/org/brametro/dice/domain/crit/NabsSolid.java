/*
 * Dictionary entry for NabsSolid values, tied to the NABS_SOL dictionary, which getDic returns.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DICEDictionary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookDictionary;

public class NabsSolid  extends DicEntry {

	public static final long serialVersionUID = 4920538032656433989L;
	
	public static final DICEDictionary DIC = DICEDictionary.NABS_SOL;


	/**
	 * Callers give only id and description; the dictionary name always comes from DIC.
	 */
	public NabsSolid(int id, String descr) {
		super(id, DIC.getDicName(), descr);
	}


	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}


}
