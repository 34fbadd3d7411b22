/*
 * Dictionary entry bound to the CRIT_PURPOSE dictionary, built from only an id and a description.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DICEDictionary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookDictionary;

/**
 * Entry of CRIT_PURPOSE. The name passed to super always comes from DIC, so it matches getDic().
 */
public class CritPurpose extends DicEntry {

	public static final long serialVersionUID = 4920538032656433989L;

	/* Constants */

	public static final DICEDictionary DIC = DICEDictionary.CRIT_PURPOSE;

	// Constructors and related methods

	public CritPurpose(int id, String descr) {
		// The static DIC is set when the class is initialized, before this constructor can run.
		super(id, DIC.getDicName(), descr);
	}

	/* Overridden properties */

	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}

}
