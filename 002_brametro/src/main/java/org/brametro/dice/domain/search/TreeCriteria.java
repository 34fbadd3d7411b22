/*
 * A search criterion on a tree column that holds a set of selected dictionary entries joined by
 * AND or OR, and sends query building to CriteriaVisitor.visitTreeCriteria. The given set is
 * stored as is, and equality, hashing, emptiness and both string forms all read it.
 */
package org.brametro.dice.domain.search;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.service.impl.db.SearchHelper;

public class TreeCriteria<T extends DicEntry> extends Criteria {
	public static final long serialVersionUID = 4920538032656433989L;

	public enum Mode {
		AND, OR;
	}

	private final Mode mode;

	private final Set<T> selectedEntries;

	public TreeCriteria(ColumnAccessor columnAccessor, String editorKey,
			String label, Mode mode) {
		// A mutable empty HashSet, so the criterion starts empty, and isEmpty stays true until
		// entries are in the set.
		this(columnAccessor, editorKey, label, new HashSet<T>(), mode);
	}
	
	public TreeCriteria(ColumnAccessor columnAccessor, String editorKey,
			String label, T selectedEntry, Mode mode) {
		// Collections.singleton is immutable, so adding to the set from getSelectedEntries throws
		// UnsupportedOperationException.
		this(columnAccessor, editorKey, label, Collections.singleton(selectedEntry), mode);
	}

	/**
	 * Form used by the plot panels, whose last argument is always false: the criterion on the one
	 * entry, as the constructor without it.
	 */
	public TreeCriteria(ColumnAccessor columnAccessor, String editorKey,
			String label, T selectedEntry, Mode mode, boolean flag) {
		this(columnAccessor, editorKey, label, selectedEntry, mode);
	}

	public TreeCriteria(ColumnAccessor columnAccessor, String editorKey,
			String label, Set<T> selectedEntries, Mode mode) {
		super(columnAccessor, editorKey, label);
		this.selectedEntries = selectedEntries;
		this.mode = mode;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if ((obj instanceof TreeCriteria) == false) {
			return false;
		}
		TreeCriteria other = (TreeCriteria) obj;
		// Mode is compared by identity, which is enough for an enum, and the set is compared by
		// content.
		return super.equalsImpl(other) && (mode == other.mode)
				&& selectedEntries.equals(other.selectedEntries);
	}

	@Override
	public int hashCode() {
		return 13 * super.hashCodeImpl() + 7 * mode.hashCode()
				+ selectedEntries.hashCode();
	}

	@Override
	public void accept(CriteriaVisitor visitor, SearchHelper.Query sqlQuery) {
		visitor.visitTreeCriteria(this, sqlQuery);
	}

	@Override
	public boolean isEmpty() {
		// An empty selection makes the whole criterion empty, whatever the mode.
		return selectedEntries.isEmpty();
	}

	public Set<T> getSelectedEntries() {
		return selectedEntries;
	}

	public Mode getMode() {
		return mode;
	}

	@Override
	public String getStringRepresentation() {
		StringBuilder sb = new StringBuilder();
		sb.append(getLabel());
		sb.append(" ");
		boolean first = true;
		// Entries come out in set iteration order, which is not defined for a HashSet. Label
		// "Region", entries A and B, and OR give "Region = A or B". With no entries it is "Region
		// " with a trailing space.
		for (T entry: selectedEntries) {
			if (first) {
				sb.append("= ");
			} else {
				switch (mode) {
				case AND:
					sb.append(" and ");
					break;

				case OR:
					sb.append(" or ");
					break;
				}
			}
			sb.append(entry.getDescr());
			first = false;
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TreeCriteria[");
		sb.append(getEditorKey());
		sb.append(",");
		sb.append(mode);
		sb.append(",");
		boolean first = true;
		// Uses toDebugString rather than getDescr, so the debug form shows the entries' debug
		// text.
		for (DicEntry entry: selectedEntries) {
			if (first == false) {
				sb.append(",");
			}
			sb.append(entry.toDebugString());
			first = false;
		}
		sb.append("]");
		return sb.toString();
	}
}
