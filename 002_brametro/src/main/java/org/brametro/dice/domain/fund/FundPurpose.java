/*
 * Dictionary entry for a fund purpose. Every instance is bound to DICEDictionary.FUND_PURPOSE,
 * whose name goes to DicEntry and which getDic returns.
 */
package org.brametro.dice.domain.fund;

import org.brametro.dice.domain.DICEDictionary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookDictionary;

public class FundPurpose extends DicEntry {

	public static final long serialVersionUID = 4920538032656433989L;

	public static final DICEDictionary DIC = DICEDictionary.FUND_PURPOSE;

	public FundPurpose(int id, String descr) {
		super(id, DIC.getDicName(), descr);
	}

	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}

}
