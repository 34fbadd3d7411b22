package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DICEDictionary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookDictionary;

/**
 * The dictionary entry for the Core Geometry values in DICE.
 */
public class CoreGeometry extends DicEntry {
	
	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * getDic returns this same constant, so the name given to the superclass and the reported
	 * dictionary always agree.
	 */
	public static final DICEDictionary DIC = DICEDictionary.CORE_GEOMETRY;
	
	/**
	 * Constructor for a core geometry corresponding to:
	 * - id
	 * - descr : a description of the core geometry
	 * 
	 * @param id the id
	 * @param descr a description of the core geometry
	 */
	public CoreGeometry(int id, String descr) {
		super(id, DIC.getDicName(), descr);
	}

	/* (non-Javadoc)
	 * @see org.brametro.dice.domain.DicEntry#getDic()
	 */
	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}
	
}
