/*
 * Dictionary entry bound to the CRIT_MAIN_DIFF dictionary; only the id and description vary
 * between instances.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DICEDictionary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookDictionary;

/**
 * Entry of CRIT_MAIN_DIFF, the parameters varied between the cases of an evaluation. The name
 * passed to super always comes from DIC, so it matches getDic().
 */
public class CritMainDiff extends DicEntry {

	public static final long serialVersionUID = 4920538032656433989L;

	/* Constants */

	public static final DICEDictionary DIC = DICEDictionary.CRIT_MAIN_DIFF;

	// Constructors and related methods

	public CritMainDiff(int id, String descr) {
		// DIC is static and set when the class is initialized, before any constructor can run, so
		// getDicName() always sees it set.
		super(id, DIC.getDicName(), descr);
	}

	/* Overridden properties */

	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}

}
