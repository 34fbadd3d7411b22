/*
 * A search criterion that bounds a column between an optional lower and an optional upper value.
 * The text form of each bound is made once, in the constructor, through the given Format or
 * String.valueOf, and that text feeds getStringRepresentation and toString. Query building goes
 * through CriteriaVisitor.visitRangeCriteria. The criterion counts as empty when neither bound is
 * set or the upper bound is below the lower one. getPairColumnAccessor needs a PairColumnAccessor,
 * given directly or wrapped in a TaggedColumnAccessor.
 */
package org.brametro.dice.domain.search;

import java.text.Format;

import org.brametro.dice.service.impl.db.SearchHelper;

public class RangeCriteria<T extends Comparable<T>> extends Criteria {
	public static final long serialVersionUID = 4920538032656433989L;

	private final T min;

	private final T max;

	private final String minStr;

	private final String maxStr;

	public RangeCriteria(ColumnAccessor columnAccessor, String editorKey,
			String label, T min, T max) {
		this(columnAccessor, editorKey, label, min, max, null);
	}

	public RangeCriteria(ColumnAccessor columnAccessor, String editorKey,
			String label, T min, T max, Format formater) {
		super(columnAccessor, editorKey, label);
		this.min = min;
		this.max = max;
		// A null bound keeps a null string, and every later use of minStr or maxStr is guarded by
		// the matching bound being non-null.
		this.minStr = (min == null) ? null
				: (formater == null) ? String.valueOf(min) : formater
						.format(min);
		this.maxStr = (max == null) ? null
				: (formater == null) ? String.valueOf(max) : formater
						.format(max);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if ((obj instanceof RangeCriteria) == false) {
			return false;
		}
		RangeCriteria other = (RangeCriteria) obj;
		// Only the bounds and the base fields are compared, not the formatted strings, so the same
		// bounds built with different formatters are equal.
		return super.equalsImpl(other)
				&& ((min == null) ? other.min == null : min.equals(other.min))
				&& ((max == null) ? other.max == null : max.equals(other.max));
	}

	@Override
	public int hashCode() {
		return 13 * super.hashCodeImpl() + 7 * ((min == null) ? 0 : min.hashCode())
				+ ((max == null) ? 0 : max.hashCode());
	}

	/**
	 * Unwraps at most one TaggedColumnAccessor level, and any other accessor kind throws
	 * IllegalStateException.
	 */
	public PairColumnAccessor getPairColumnAccessor() {
		ColumnAccessor columnAccessor = getColumnAccessor();
		if (columnAccessor instanceof PairColumnAccessor) {
			return (PairColumnAccessor) getColumnAccessor();
		}
		if (columnAccessor instanceof TaggedColumnAccessor) {
			if (((TaggedColumnAccessor) columnAccessor).getColumnAccessor() instanceof PairColumnAccessor) {
				return (PairColumnAccessor) ((TaggedColumnAccessor) columnAccessor)
						.getColumnAccessor();
			}
		}
		throw new IllegalStateException("Incompatible columnAccessor");
	}

	public T getMin() {
		return min;
	}

	public T getMax() {
		return max;
	}

	@Override
	public void accept(CriteriaVisitor visitor, SearchHelper.Query sqlQuery) {
		visitor.visitRangeCriteria(this, sqlQuery);
	}

	@Override
	public boolean isEmpty() {
		if ((min != null) && (max != null)) {
			// With min 10 and max 5 the range is empty, while min 5 and max 5 is not, because
			// compareTo gives 0.
			return (max.compareTo(min) < 0);
		} else if ((min != null) && (max == null)) {
			return false;
		} else if ((min == null) && (max != null)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String getStringRepresentation() {
		StringBuilder sb = new StringBuilder();
		sb.append(getLabel());
		// The formatted strings are compared, not the values, so bounds 1.001 and 1.004 shown as
		// "1.00" print "Label = 1.00". Otherwise the output is like "Label >= 1 and <= 9", or just
		// one side.
		if ((min != null) && (max != null) && minStr.equals(maxStr)) {
			sb.append(" = ");
			sb.append(minStr);
		} else {
			if (min != null) {
				sb.append(" >= ");
				sb.append(minStr);
			}
			if ((min != null) && (max != null)) {
				sb.append(" and ");
			}
			if (max != null) {
				sb.append(" <= ");
				sb.append(maxStr);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RangeCriteria[");
		sb.append(getEditorKey());
		if (min != null) {
			sb.append(" >=" + minStr);
		}
		if (max != null) {
			sb.append(" <=" + maxStr);
		}
		sb.append("]");
		return sb.toString();
	}

}
