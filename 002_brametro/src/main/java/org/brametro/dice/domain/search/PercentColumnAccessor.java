/*
 * Accessor on a single column path whose values are percentages: query building reaches it through
 * visitPercent, and getSqlValue turns a percent into a fraction. Equality and hashing depend only
 * on the path.
 */
package org.brametro.dice.domain.search;

import org.brametro.dice.service.impl.db.SearchHelper;

/**
 * Un ColumnAccessor utilisé pour évaluer des pourcentages.
 */
public class PercentColumnAccessor implements ColumnAccessor {
    public final static long serialVersionUID = 4920538032656433989L;

    private String columnPath;

    public PercentColumnAccessor(final String columnPath) {
        this.columnPath = columnPath;
    }

    public String getColumnPath() {
        return columnPath;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null path hashes as 0 and equals only another null path.
        result = prime * result + ((columnPath == null) ? 0 : columnPath.hashCode());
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
        if (!(obj instanceof PercentColumnAccessor)) {
            return false;
        }
        PercentColumnAccessor other = (PercentColumnAccessor) obj;
        if (columnPath == null) {
            if (other.columnPath != null) {
                return false;
            }
        } else if (!columnPath.equals(other.columnPath)) {
            return false;
        }
        return true;
    }

    public void accept(final ColumnAccessorVisitor visitor, final SearchHelper.Query sqlQuery) {
        visitor.visitPercent(this, sqlQuery);
    }

    /**
     * Returns the percentage value divided by 100.
     */
    public Number getSqlValue(final Number domainValue) {
        // Example: 25 becomes 0.25 and 150 becomes 1.5; the result is always a Double, and a null
        // input throws NullPointerException.
        return domainValue.doubleValue() / 100.0;
    }

}
