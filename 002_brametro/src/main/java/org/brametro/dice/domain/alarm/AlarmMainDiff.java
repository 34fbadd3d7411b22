/*
 * Defines one entry of the alarms main-difference dictionary. The constructor files the entry
 * under that dictionary's name and getDic reports the same dictionary, so the two always agree.
 */
package org.brametro.dice.domain.alarm;

import org.brametro.dice.domain.DICEDictionary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookDictionary;

public class AlarmMainDiff extends DicEntry {
	
	public static final long serialVersionUID = 4920538032656433989L;

	/* Constants */

	public static final DICEDictionary DIC = DICEDictionary.ALARMS_MAIN_DIFF;
	
	// Constructors and related methods

	public AlarmMainDiff(int id, String descr) {
		super(id, DIC.getDicName(), descr);
	}

	/* Overridden properties */

	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}

}
