/*
 * Text matching operators, each with a display phrase. isNot is true for the four negated ones,
 * and isExactMatch is true only for EQUAL, not NOT_EQUAL.
 */
package org.brametro.dice.domain.search;

public enum TextOperator {
	CONTAIN("contains"), NOT_CONTAIN("does not contain"), BEGIN("begins with"), NOT_BEGIN(
			"does not begin with"), END("ends with"), NOT_END("does not end with"), EQUAL(
			"equals"), NOT_EQUAL("does not equal");

	private final String descr;

	TextOperator(String descr) {
		this.descr = descr;
	}

	public String getDescr() {
		return descr;
	}

	public boolean isNot() {
		switch (this) {
		case NOT_CONTAIN:
		case NOT_BEGIN:
		case NOT_END:
		case NOT_EQUAL:
			return true;
		default:
			return false;
		}
	}

	public boolean isExactMatch() {
		return EQUAL.equals(this);
	}
}
