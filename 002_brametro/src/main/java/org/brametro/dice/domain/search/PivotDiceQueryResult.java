/*
 * Pivots another query result: the values of the pivot column become new columns, each column to
 * pivot is split into one PivotColumn per pivot value, and source rows that agree on all other
 * columns merge into one row. The constructor computes the rows and columns once, and the getters
 * and iterator read these stored lists. If the source lacks the pivot column or every column to
 * pivot, its rows and columns are kept as given.
 */
package org.brametro.dice.domain.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.dice.schema.Column;
import org.brametro.handbook.domain.search.QueryResultRow;

public class PivotDiceQueryResult implements DiceQueryResult {
    public final static long serialVersionUID = 4920538032656433989L;

    private List<Column> columns;
    private List<Map<Column, Comparable>> rows;

    public PivotDiceQueryResult(final DiceQueryResult diceQueryResult, final PivotColumnSet pivotColumnSet) {

        Column pivotColumn = pivotColumnSet.getPivotColumn();
        Column[] columnsToPivot = pivotColumnSet.getColumnsToPivot();

        boolean containsAtLeastOneColumnToPivot = false;
        for (Column c : columnsToPivot) {
            if (diceQueryResult.getColumns().contains(c)) {
                containsAtLeastOneColumnToPivot = true;
                break;
            }
        }

        // Example: pivot on year with sales to pivot, rows {region=N, year=2020, sales=5} and
        // {region=N, year=2021, sales=7} become {region=N, sales{2020}=5, sales{2021}=7}, with
        // columns region, sales{2020}, sales{2021}.
        if (diceQueryResult.getColumns().contains(pivotColumn) && containsAtLeastOneColumnToPivot) {

            // For each pivoted column, the pivot values that gave it a non-null cell; these decide
            // which PivotColumns appear and in sorted order, so pivot values must be mutually
            // comparable.
            Map<Column, SortedSet<Comparable>> pivotValuesByPivotedColumn = new HashMap<Column, SortedSet<Comparable>>();

            // Keyed by the row without the pivot column and the columns to pivot; each key
            // collects the pivoted cells of all its source rows.
            Map<Map<Column, Comparable>, Map<PivotColumn, Comparable>> newRowsBuffers = new HashMap<Map<Column, Comparable>, Map<PivotColumn, Comparable>>();

            List<Map<Column, Comparable>> rawRows = diceQueryResult.getRows();
            for (Map<Column, Comparable> rawRow : rawRows) {
                Comparable pivotValue = rawRow.get(pivotColumn);

                Map<Column, Comparable> rawRowReminder = new HashMap<Column, Comparable>();
                for (Map.Entry<Column, Comparable> entry : rawRow.entrySet()) {
                    Column c = entry.getKey();
                    if (!pivotColumn.equals(c) && !pivotColumnSet.isColumnToBePivoted(c)) {
                        rawRowReminder.put(entry.getKey(), entry.getValue());
                    }
                }

                Map<PivotColumn, Comparable> pivotedPart;

                if (newRowsBuffers.containsKey(rawRowReminder)) {
                    pivotedPart = newRowsBuffers.get(rawRowReminder);
                } else {
                    pivotedPart = new HashMap<PivotColumn, Comparable>();
                    newRowsBuffers.put(rawRowReminder, pivotedPart);
                }

                for (Column c : columnsToPivot) {
                    Comparable val = rawRow.get(c);
                    // A null pivot value makes the PivotColumn constructor throw
                    // NullPointerException. A column to pivot that is absent from the source reads
                    // as null here, so it yields cells but no column.
                    PivotColumn pc = new PivotColumn(pivotValue, c);
                    Comparable oldValue = pivotedPart.put(pc, val);
                    // A second non-null value for the same remainder, pivot value and column is
                    // refused; an earlier null value is overwritten without error.
                    if (oldValue != null) {
                        throw new IllegalStateException("Value overriden while pivoting " + c);
                    }

                    if (val != null) {
                        SortedSet<Comparable> pivotValues = pivotValuesByPivotedColumn.get(c);
                        if (pivotValues == null) {
                            pivotValues = new TreeSet<Comparable>();
                            pivotValuesByPivotedColumn.put(c, pivotValues);
                        }
                        pivotValues.add(pivotValue);
                    }
                }
            }
            rows = new ArrayList<Map<Column, Comparable>>();

            // The remainder maps become the output rows with their pivoted cells added; order
            // follows the HashMap, not the source.
            for (Map.Entry<Map<Column, Comparable>, Map<PivotColumn, Comparable>> entry : newRowsBuffers.entrySet()) {
                Map<Column, Comparable> key = entry.getKey();
                Map<PivotColumn, Comparable> pivotedPart = entry.getValue();
                key.putAll(pivotedPart);
                rows.add(key);
            }

            columns = new ArrayList<Column>();

            // Columns keep the source order, with the pivot column dropped and each pivoted column
            // replaced in place by its PivotColumns.
            for (Column c : diceQueryResult.getColumns()) {
                if (pivotColumn.equals(c)) {
                    continue;
                }
                if (pivotColumnSet.isColumnToBePivoted(c)) {
                    SortedSet<Comparable> pivotValues = pivotValuesByPivotedColumn.get(c);
                    if (pivotValues != null) {
                        for (Comparable pivotValue : pivotValues) {
                            columns.add(new PivotColumn(pivotValue, c));
                        }
                    }
                } else {
                    columns.add(c);
                }
            }
        } else {
            rows = diceQueryResult.getRows();
            columns = diceQueryResult.getColumns();
        }
    }

    public List<Column> getColumns() {
        return columns;
    }

    public int getNbRows() {
        return rows.size();
    }

    public List<Map<Column, Comparable>> getRows() {
        return rows;
    }

    public Map<Column, Comparable> rowAt(final int index) {
        return rows.get(index);
    }

    @Override
    public Iterator<QueryResultRow> iterator() {
        return AbstractDiceQueryResult.rowsIterator(rows);
    }

}
