/*
 * Accessor naming two column paths, a first and a second, that a ColumnAccessorVisitor receives
 * through visitPair when a query is built; the one-path constructor uses the same path for both.
 * Equality and hashing cover both paths, null included, so accessors with equal paths compare
 * equal and can serve as keys.
 */
package org.brametro.dice.domain.search;

import org.brametro.dice.service.impl.db.SearchHelper;

public class PairColumnAccessor implements ColumnAccessor {
    public final static long serialVersionUID = 4920538032656433989L;

    private String columnPathFirst;
    private String columnPathSecond;

    public PairColumnAccessor(final String columnPath) {
        // Gives an accessor equal to one built with the same path passed twice.
        this(columnPath, columnPath);
    }

    public PairColumnAccessor(final String columnPathFirst, final String columnPathSecond) {
        this.columnPathFirst = columnPathFirst;
        this.columnPathSecond = columnPathSecond;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-based combination in which a null path counts as 0.
        result = prime * result + ((columnPathFirst == null) ? 0 : columnPathFirst.hashCode());
        result = prime * result + ((columnPathSecond == null) ? 0 : columnPathSecond.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PairColumnAccessor)) {
            return false;
        }
        PairColumnAccessor other = (PairColumnAccessor) obj;
        // A null path matches only another null path.
        if (columnPathFirst == null) {
            if (other.columnPathFirst != null) {
                return false;
            }
        } else if (!columnPathFirst.equals(other.columnPathFirst)) {
            return false;
        }
        if (columnPathSecond == null) {
            if (other.columnPathSecond != null) {
                return false;
            }
        } else if (!columnPathSecond.equals(other.columnPathSecond)) {
            return false;
        }
        return true;
    }

    public void accept(final ColumnAccessorVisitor visitor, final SearchHelper.Query sqlQuery) {
        visitor.visitPair(this, sqlQuery);
    }

    public String getColumnPathFirst() {
        return columnPathFirst;
    }

    public String getColumnPathSecond() {
        return columnPathSecond;
    }
}
