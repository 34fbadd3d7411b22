/*
 * Translates domain values for one column path into SQL values and match flags, kept in parallel
 * arrays and looked up by the position of the domain value. The constructor takes two or three
 * rows of equal length, and the lookups scan the domain row with equals. accept routes to
 * visitContains.
 */
package org.brametro.dice.domain.search;

import java.util.Arrays;

import org.brametro.dice.service.impl.db.SearchHelper;

public class ContainsColumnAccessor implements ColumnAccessor {

	public static final long serialVersionUID = 4920538032656433989L;

	private String columnPath;
	private Object[] domainValues;
	private Object[] sqlValues;
	private boolean[] matchFlags;

	/**
	 * Used when no flag row is given, so every domain value matches by default.
	 */
	private static boolean[] getDefaultMatchFlags(int nbValues) {
		boolean[] result = new boolean[nbValues];
		Arrays.fill(result, true);
		return result;
	}

	public ContainsColumnAccessor(String columnPath, Object[][] values) {
		// For example, {{"a", "b"}, {10, 20}} gives flags {true, true}; adding {true, false} as a
		// third row sets them explicitly.
		if (values.length != 2 && values.length != 3) {
			throw new IllegalArgumentException("values array first dimension must be 2 or 3");
		}
		if (values[0].length != values[1].length) {
			throw new IllegalArgumentException("Arrays mismatch");
		}
		if (values.length >= 3) {
			if (values[0].length != values[2].length) {
				throw new IllegalArgumentException("Arrays mismatch");
			}
		}
		this.columnPath = columnPath;
		// The domain and SQL rows are stored by reference, so later changes to the caller's arrays
		// show through.
		this.domainValues = values[0];
		this.sqlValues = values[1];
		if (values.length >= 3) {
			matchFlags = new boolean[values[0].length];
			for (int i=0; i<values[0].length; i++) {
				// Each flag is cast and unboxed: a null element throws NullPointerException and a
				// non-Boolean one throws ClassCastException.
				matchFlags[i] = (Boolean)values[2][i];
			}
		}
		else {
			matchFlags = getDefaultMatchFlags(values[0].length);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((columnPath == null) ? 0 : columnPath.hashCode());
		result = prime * result + Arrays.hashCode(domainValues);
		result = prime * result + Arrays.hashCode(matchFlags);
		result = prime * result + Arrays.hashCode(sqlValues);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ContainsColumnAccessor)) {
			return false;
		}
		ContainsColumnAccessor other = (ContainsColumnAccessor) obj;
		if (columnPath == null) {
			if (other.columnPath != null) {
				return false;
			}
		}
		else if (!columnPath.equals(other.columnPath)) {
			return false;
		}
		if (!Arrays.equals(domainValues, other.domainValues)) {
			return false;
		}
		if (!Arrays.equals(matchFlags, other.matchFlags)) {
			return false;
		}
		if (!Arrays.equals(sqlValues, other.sqlValues)) {
			return false;
		}
		return true;
	}

	public String getColumnPath() {
		return columnPath;
	}

	@Override
	public void accept(ColumnAccessorVisitor visitor, SearchHelper.Query sqlQuery) {
		visitor.visitContains(this, sqlQuery);
	}

	/**
	 * Returns the first matching index, so duplicate domain values resolve to the earliest; an
	 * unknown value throws IllegalArgumentException.
	 */
	private int getIndexOfDomainValue(Object domainValue) {
		for (int i=0; i<domainValues.length; i++) {
			if (domainValues[i].equals(domainValue)) {
				return i;
			}
		}
		throw new IllegalArgumentException("Unexpected domain value ["+String.valueOf(domainValue)+"]");
	}

	/**
	 * With the example above, getSqlValue("b") finds index 1 and returns 20.
	 */
	public Object getSqlValue(Object domainValue) {
		int selectedIndex = getIndexOfDomainValue(domainValue);
		return sqlValues[selectedIndex];
	}

	public boolean getMatchFlag(Object domainValue) {
		int selectedIndex = getIndexOfDomainValue(domainValue);
		return matchFlags[selectedIndex];
	}
}
