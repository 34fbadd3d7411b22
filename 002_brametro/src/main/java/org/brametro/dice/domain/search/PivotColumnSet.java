/*
 * Names the column whose values become new columns and the columns whose cells are spread over
 * them, for PivotDiceQueryResult.
 */
package org.brametro.dice.domain.search;

import org.brametro.dice.schema.Column;

public class PivotColumnSet {

    private final Column pivotColumn;
    private final Column[] columnsToPivot;

    public PivotColumnSet(final Column pivotColumn, final Column... columnsToPivot) {
        this.pivotColumn = pivotColumn;
        this.columnsToPivot = columnsToPivot;
    }

    public Column getPivotColumn() {
        return pivotColumn;
    }

    public Column[] getColumnsToPivot() {
        return columnsToPivot;
    }

    public boolean isColumnToBePivoted(final Column column) {
        // Linear scan with equals; the varargs array is kept as passed.
        for (Column c : columnsToPivot) {
            if (c.equals(column)) {
                return true;
            }
        }
        return false;
    }

}
