package org.brametro.dice.domain.fund;

public enum FundEvalIdInfoSortProperty {

	EVAL_ID, MAIN_EVAL_ID, NUMBER_CASES, ACCEPTABLE, DATE_APPROVED, DATE_REVISED;

	/**
	 * Web names of the sort properties that are always present.
	 */
	public static String[] alwaysPresent() {
		return new String[] { EVAL_ID.toWeb() };
	}

	/**
	 * Lowercase enum name, e.g. DATE_APPROVED gives "date_approved". fromWeb reverses this and
	 * throws for unknown names.
	 */
	public String toWeb() {
		return name().toLowerCase();
	}

	public static FundEvalIdInfoSortProperty fromWeb(String str) {
		return valueOf(str.toUpperCase());
	}
}
