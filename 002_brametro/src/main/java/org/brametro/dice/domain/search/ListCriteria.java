/*
 * A search criterion on one column that selects a set of Renderable entries combined by AND or OR.
 * It takes part in query building through accept, which hands it to the CriteriaVisitor together
 * with the SQL query being built, and it renders itself for display through
 * getStringRepresentation and for debugging through toString. Equality covers the superclass
 * fields, the mode and the selected set.
 */
package org.brametro.dice.domain.search;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.brametro.dice.domain.Renderable;
import org.brametro.dice.service.impl.db.SearchHelper;

public class ListCriteria<T extends Renderable> extends Criteria {
    public static enum Mode {
        AND, OR;
    }

    public final static long serialVersionUID = 4920538032656433989L;

    private final Mode mode;
    private final Set<T> selectedEntries;

    public ListCriteria(final ColumnAccessor columnAccessor, final String editorKey, final String label, final Mode mode) {
        // Starts with a new empty mutable set; since getSelectedEntries returns that same set,
        // entries can be added to it later.
        this(columnAccessor, editorKey, label, new HashSet<T>(), mode);
    }

    public ListCriteria(final ColumnAccessor columnAccessor, final String key, final String label, final T selectedEntry, final Mode mode) {
        // Collections.singleton gives an immutable one-entry set.
        this(columnAccessor, key, label, Collections.singleton(selectedEntry), mode);
        if (selectedEntry == null) {
            throw new NullPointerException("selectedEntry is null");
        }
    }

    /**
     * Form used by the plot panels, whose last argument is always false: the criterion on the one
     * entry, as the constructor without it.
     */
    public ListCriteria(final ColumnAccessor columnAccessor, final String key, final String label, final T selectedEntry, final Mode mode, final boolean flag) {
        this(columnAccessor, key, label, selectedEntry, mode);
    }

    public ListCriteria(final ColumnAccessor columnAccessor, final String key, final String label, final Set<T> selectedEntries, final Mode mode) {
        super(columnAccessor, key, label);
        // The given set is stored as is, not copied, so later changes made by the caller show in
        // this criterion; every entry must be non-null.
        this.selectedEntries = selectedEntries;
        this.mode = mode;
        for (T t : selectedEntries) {
            if (t == null) {
                throw new NullPointerException("selectedEntries contains null");
            }
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ListCriteria<?>)) {
            return false;
        }
        ListCriteria<?> other = (ListCriteria<?>) obj;
        return super.equalsImpl(other) && this.mode == other.mode && selectedEntries.equals(other.selectedEntries);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash, the mode and the set with weights 13 and 7, from the same
        // parts that equals compares.
        return 13 * super.hashCodeImpl() + 7 * this.mode.hashCode() + selectedEntries.hashCode();
    }

    @Override
    public void accept(final CriteriaVisitor visitor, final SearchHelper.Query sqlQuery) {
        visitor.visitListCriteria(this, sqlQuery);
    }

    @Override
    public boolean isEmpty() {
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
        // Example: label "Color" with Red and Blue in OR mode gives "Color = Red or Blue"; entry
        // order is the set's iteration order, and an empty set leaves just the label and a space.
        for (T entry : selectedEntries) {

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
        sb.append("ListCriteria[");
        sb.append(getEditorKey());
        sb.append(",");
        sb.append(mode);
        sb.append(",");
        boolean first = true;
        for (T entry : selectedEntries) {
            if (!first) {
                sb.append(",");
            }
            // Each entry prints as R[sqlId,descr], e.g.
            // "ListCriteria[color,OR,R[3,Red],R[5,Blue]]".
            sb.append("R[" + entry.getSQLId() + "," + entry.getDescr() + "]");
            first = false;
        }
        sb.append("]");
        return sb.toString();
    }
}
