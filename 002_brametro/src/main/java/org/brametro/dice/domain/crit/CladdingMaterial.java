/*
 * Binds each entry to DICEDictionary.CLADDING: the constructor hands that dictionary's name to
 * DicEntry with the id and description, and getDic returns the same constant.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DICEDictionary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookDictionary;

/**
 * Dictionary entry for cladding materials.
 */
public class CladdingMaterial extends DicEntry {

	public static final long serialVersionUID = 4920538032656433989L;

	public static final DICEDictionary DIC = DICEDictionary.CLADDING;

	public CladdingMaterial(int id, String descr) {
		super(id, DIC.getDicName(), descr);
	}

	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}
}
