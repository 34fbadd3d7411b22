/*
 * Equality filter on one column for the search: it holds one value of a comparable type and, when
 * visited, hands the SQL building to the range visitor with that value as both bounds. Equality
 * and hashing combine the base criteria fields with the value, and a null value marks the criteria
 * as empty.
 */
package org.brametro.handbook.domain.search;

import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.CriteriaVisitor;
import org.brametro.dice.domain.search.RangeCriteria;
import org.brametro.dice.service.impl.db.SearchHelper;

/**
 * Filter on one column equal to one value. A null value leaves the column unfiltered.
 */
public class ValueCriteria<T extends Comparable<T>> extends Criteria {
	public static final long serialVersionUID = 3048450144849904170L;

	private final T value;

	public ValueCriteria(ColumnAccessor columnAccessor, String editorKey, String label, T value) {
		super(columnAccessor, editorKey, label);
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ValueCriteria)) {
			return false;
		}
		ValueCriteria<?> other = (ValueCriteria<?>) obj;
		// Two criteria match when their base fields match and both values are null or equal; the
		// instanceof test lets a ValueCriteria subclass compare equal to a ValueCriteria.
		return super.equalsImpl(other)
				&& ((value == null) ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null value adds 0, so two empty criteria with equal base
		// fields hash alike.
		return 13 * super.hashCodeImpl() + ((value == null) ? 0 : value.hashCode());
	}

	/**
	 * "Equal to the value" is the range from the value to the value, so the visitor builds the
	 * SQL of a range whose both bounds are the value, on the same column accessor.
	 */
	@Override
	public void accept(CriteriaVisitor visitor, SearchHelper.Query sqlQuery) {
		visitor.visitRangeCriteria(new RangeCriteria<T>(getColumnAccessor(), getEditorKey(), getLabel(), value, value),
				sqlQuery);
	}

	@Override
	public boolean isEmpty() {
		return value == null;
	}

	@Override
	public String getStringRepresentation() {
		return getLabel() + " = " + value;
	}

	@Override
	public String toString() {
		return "ValueCriteria[" + getEditorKey() + " =" + value + "]";
	}
}
