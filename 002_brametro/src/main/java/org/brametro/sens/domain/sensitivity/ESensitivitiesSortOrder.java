package org.brametro.sens.domain.sensitivity;

/**
 * Defines the order in which the nuclides are sorted when displaying a sensitivity graph
 */
public enum ESensitivitiesSortOrder {
	ALPHABETICAL, DECREASING_ABS, INCREASING_ABS;

	/**
	 * These labels are for display only; valueOf fails on them, so use name() when the constant
	 * must be looked up again.
	 */
	@Override
	public String toString() {
		if (equals(ALPHABETICAL)) {
			return "Alphabetical";
		}
		if (equals(DECREASING_ABS)) {
			return "By decreasing absolute value";
		}
		if (equals(INCREASING_ABS)) {
			return "By increasing absolute value";
		}
		return super.toString();
	}
}
