/*
 * Merges the rows of another query result that agree on every column except one chosen column, so
 * each merged row holds a GroupedValues in that column with the distinct non-null values of its
 * source rows. The constructor does all the work once and stores the columns and rows, and the
 * getters and iterator then read these stored lists. The column list is taken unchanged from the
 * source. If the chosen column is not among the source columns, the source rows are kept as given.
 */
package org.brametro.dice.domain.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brametro.dice.schema.Column;
import org.brametro.handbook.domain.search.QueryResultRow;

public class GroupedDiceQueryResult implements DiceQueryResult {
    public final static long serialVersionUID = 4920538032656433989L;

    private List<Column> columns;
    private List<Map<Column, Comparable>> rows;

    public GroupedDiceQueryResult(final DiceQueryResult diceQueryResult, final Column columnToGroup) {
        columns = diceQueryResult.getColumns();
        if (columns.contains(columnToGroup)) {
            // The key is the row without the grouped column, so equal remainders collect into one
            // GroupedValues; e.g. {A=1,B=x}, {A=1,B=y}, {A=2,B=x} grouped on B give two rows, A=1
            // with B holding x and y, and A=2 with B holding x.
            Map<Map<Column, Comparable>, GroupedValues> newRowsBuffers = new HashMap<Map<Column, Comparable>, GroupedValues>();

            List<Map<Column, Comparable>> rawRows = diceQueryResult.getRows();
            for (Map<Column, Comparable> rawRow : rawRows) {
                Comparable groupColumnValue = rawRow.get(columnToGroup);

                Map<Column, Comparable> rawRowReminder = new HashMap<Column, Comparable>();
                for (Map.Entry<Column, Comparable> entry : rawRow.entrySet()) {
                    if (!entry.getKey().equals(columnToGroup)) {
                        rawRowReminder.put(entry.getKey(), entry.getValue());
                    }
                }
                if (newRowsBuffers.containsKey(rawRowReminder)) {
                    GroupedValues values = newRowsBuffers.get(rawRowReminder);
                    values.addValue(groupColumnValue);
                } else {
                    GroupedValues values = new GroupedValues(groupColumnValue);
                    newRowsBuffers.put(rawRowReminder, values);
                }
            }

            // Output order follows the HashMap iteration, not the source order.
            rows = new ArrayList<Map<Column, Comparable>>();

            for (Map.Entry<Map<Column, Comparable>, GroupedValues> entry : newRowsBuffers.entrySet()) {
                Map<Column, Comparable> key = entry.getKey();
                GroupedValues values = entry.getValue();
                // The remainder map itself becomes the output row, with the grouped column put
                // back holding the GroupedValues.
                key.put(columnToGroup, values);
                rows.add(key);
            }
        } else {
            rows = diceQueryResult.getRows();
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
