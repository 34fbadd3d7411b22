/*
 * Base type for one search criterion, holding a column accessor, an editor key and a label.
 * Subclasses must supply equals, hashCode, emptiness, text forms and accept for a CriteriaVisitor.
 */
package org.brametro.dice.domain.search;

import java.io.Serializable;

import org.brametro.dice.service.impl.db.SearchHelper;

public abstract class Criteria implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	private final ColumnAccessor columnAccessor;
	private final String editorKey;
	private final String label;

	public Criteria(ColumnAccessor columnAccessor, String editorKey, String label) {
		this.columnAccessor = columnAccessor;
		this.editorKey = editorKey;
		this.label = label;
	}

	@Override
	public abstract boolean equals(Object obj);

	/**
	 * Compares the three shared fields; a null field on this object throws NullPointerException.
	 */
	protected boolean equalsImpl(Criteria other) {
		return columnAccessor.equals(other.columnAccessor) &&
				editorKey.equals(other.editorKey) && label.equals(other.label);
	}

	@Override
	public abstract int hashCode();

	/**
	 * Combines the three hash codes as 13a + 7b + c, with overflow wrapping as in int arithmetic.
	 */
	public int hashCodeImpl() {
		return 13*columnAccessor.hashCode() + 7*editorKey.hashCode() + label.hashCode();
	}

	public String getEditorKey() {
		return editorKey;
	}

	public String getLabel() {
		return label;
	}

	public abstract void accept(CriteriaVisitor visitor, SearchHelper.Query sqlQuery);

	public abstract boolean isEmpty();

	public abstract String getStringRepresentation();

	public ColumnAccessor getColumnAccessor() {
		return columnAccessor;
	}

	@Override
	public abstract String toString();
}
