/*
 * Wraps a CritCalcFileId as a HandbookFileLink whose text form is a display label for its file
 * type, falling back to the enum name for types without a dedicated label.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.handbook.domain.files.HandbookFileLink;

public class CritCalcFileLink extends HandbookFileLink<CritCalcFileId> {

	public static final long serialVersionUID = 4920538032656433989L;

	public CritCalcFileLink(CritCalcFileId calcFileId) {
		super(calcFileId);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Five file types get explicit labels; any other type uses the enum constant's own
		// toString.
		switch (getValue().getFileType()) {
		case INPUT:
			return "Input";
		case BALANCE:
			return "Balance";
		case SPECTRA:
			return "Spectra";
		case SENSITIVITY:
			return "Sensitivity";
		case SENSITIVITY_BINARY:
			return "Sensitivity (binary)";
			default:
				return getValue().getFileType().toString();
		}
	}

	public String getTooltipString() {
		return null;
	}

	/**
	 * @return the calcFileType
	 */
	public CalcFileType getCalcFileType() {
		return getValue().getFileType();
	}
}
