/*
 * Lists the kinds of calculation file, each with a short code that identifies it in stored data
 * and a display label. It maps a stored code back to a constant.
 */
package org.brametro.dice.domain;

import org.brametro.handbook.domain.files.HandbookFileType;

public enum CalcFileType implements HandbookFileType {
	INPUT("INP", "Input"),
	BALANCE("BAL", "Balance"),
	SPECTRA("SPEC", "Spectra"),
	SENSITIVITY("SENS", "Sensitivity"),
	SENSITIVITY_BINARY("SENB", "Sensitivity (binary)"),
	;

	private final String shortCode;
	private final String label;

	CalcFileType(String shortCode, String label) {
		this.shortCode = shortCode;
		this.label = label;
	}

	/**
	 * Linear search with an exact, case-sensitive match: "SENB" gives SENSITIVITY_BINARY, but
	 * "senb" or null matches nothing and throws IllegalArgumentException, so callers never get
	 * null.
	 */
	public static CalcFileType valueOfDatabaseCode(String dbCode) {
		for (CalcFileType t: values()) {
			if (t.shortCode.equals(dbCode)) {
				return t;
			}
		}
		throw new IllegalArgumentException("No CalcFileType for shortCode [" + dbCode + "]");
	}

	public String getShortCode() {
		return shortCode;
	}

	public String getLabel() {
		return label;
	}
}
