/*
 * A column standing for one pivot value of a pivoted column: its id is the pivoted column's id
 * followed by the value in braces, and it passes that column's type, class and table on to Column.
 * The static helpers take such ids apart again.
 */
package org.brametro.dice.domain.search;

import org.brametro.dice.schema.Column;

public class PivotColumn extends Column {
    public final static long serialVersionUID = 4920538032656433989L;

    private final Column pivotedColumn;

    public PivotColumn(final Comparable pivotValue, final Column pivotedColumn) {
        // Example: column "sales" and value 2020 give the id "sales{2020}"; the null check can
        // only run after super, which must come first.
        super(pivotedColumn.getId() + "{" + pivotValue + "}", pivotedColumn.getType(), null, pivotedColumn.getColumnClass(), pivotedColumn.getTable());
        if (pivotValue == null) {
            throw new NullPointerException("pivotValue is null");
        }
        this.pivotedColumn = pivotedColumn;
    }

    public Column getPivotedColumn() {
        return pivotedColumn;
    }

    public static boolean isPivotColumn(final Column column) {
        return PivotColumn.isPivotColumnId(column.getId());
    }

    public static boolean isPivotColumnId(final String columnId) {
        // A '{' at index 0 does not count, so "{x}" is not a pivot id.
        return columnId.endsWith("}") && columnId.indexOf('{') > 0;
    }

    public static String getPivotedColumnId(final String columnId) {
        // Splitting at the last brace makes "a{b}{c}" give column "a{b}" and value "c".
        int idx = columnId.lastIndexOf('{');
        if (idx >= 0 && columnId.endsWith("}")) {
            return columnId.substring(0, idx);
        }
        throw new IllegalArgumentException("[" + columnId + "] is not a valid PivotColumn id");
    }

    public static String getPivotedValue(final String columnId) {
        int idx = columnId.lastIndexOf('{');
        if (idx >= 0 && columnId.endsWith("}")) {
            return columnId.substring(idx + 1, columnId.length() - 1);
        }
        throw new IllegalArgumentException("[" + columnId + "] is not a valid PivotColumn id");
    }

}
