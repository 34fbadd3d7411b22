/*
 * A source-particle entry: a dictionary entry tied to SRC_PARTICLE. The constructor takes its
 * dictionary name from that constant.
 */
package org.brametro.dice.domain;

import org.brametro.dice.DICESerialVersionUID;
import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookDictionary;

public class SourceParticle extends DicEntry {
	public static final long serialVersionUID = DICESerialVersionUID.SERIAL_VERSION_UID;

	public static final DICEDictionary DIC = DICEDictionary.SRC_PARTICLE;

	public SourceParticle(int id, String descr) {
		// The name passed up always comes from DIC, so the stored name and getDic() stay the same
		// dictionary.
		super(id, DIC.getDicName(), descr);
	}

	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}
}
