/*
 * Wraps another result and, when the needed columns are present, adds a count column. For each
 * row, the count is how many distinct combinations of the count-distinct columns occur among all
 * rows sharing that row's group-by value. It takes two passes over the rows: the first builds a
 * set for each group-by value, and the second writes each set's size into the rows.
 */
package org.brametro.dice.domain.search;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brametro.dice.schema.Column;
import org.brametro.handbook.domain.search.QueryResultRow;

public class CountDiceQueryResult implements DiceQueryResult {

	public static final long serialVersionUID = 4920538032656433989L;

	public interface ColumnsCountAdapter {
		Map<Column, Comparable> transform(Map<Column, Comparable> values);
	}

	private List<Column> columns;
	private List<Map<Column, Comparable>> rows;

	public CountDiceQueryResult(DiceQueryResult diceQueryResult, String countResultId,
			Set<Column> columnsCountDistinct, Column columnCountGroupBy,
			ColumnsCountAdapter columnsCountAdapter) {
		this.columns = diceQueryResult.getColumns();
		// Both lists come from the source result and are changed in place, not copied.
		this.rows = diceQueryResult.getRows();

		// If a count-distinct column or the group-by column is absent, the result is the source's
		// columns and rows unchanged.
		if (columns.containsAll(columnsCountDistinct) && columns.contains(columnCountGroupBy)) {
			Map<Comparable, Set<Map<Column, Comparable>>> countMap = new HashMap<>();
			for (Map<Column, Comparable> row : rows) {
				Map<Column, Comparable> countDistinctValues = new HashMap<>();
				for (Column col : columnsCountDistinct) {
					countDistinctValues.put(col, row.get(col));
				}
				if (columnsCountAdapter != null) {
					// The adapter may rewrite the combination before it is counted, which lets
					// different values count as one.
					countDistinctValues = columnsCountAdapter.transform(countDistinctValues);
				}
				Comparable groupByValue = row.get(columnCountGroupBy);
				Set<Map<Column, Comparable>> distinctValues = countMap.get(groupByValue);
				if (distinctValues == null) {
					distinctValues = new HashSet<>();
					countMap.put(groupByValue, distinctValues);
				}
				distinctValues.add(countDistinctValues);
			}

			Column countResultColumn = new Column(countResultId, "int", null, Integer.class);
			columns.add(countResultColumn);

			for (Map<Column, Comparable> row : rows) {
				Comparable groupByValue = row.get(columnCountGroupBy);
				Set<Map<Column, Comparable>> distinctValues = countMap.get(groupByValue);
				// For example, rows (A, x), (A, y), (A, x) and (B, x) give 2 on each A row and 1
				// on the B row.
				row.put(countResultColumn, distinctValues.size());
			}
		}
	}

	@Override
	public List<Column> getColumns() {
		return columns;
	}

	@Override
	public int getNbRows() {
		return rows.size();
	}

	@Override
	public List<Map<Column, Comparable>> getRows() {
		return rows;
	}

	@Override
	public Map<Column, Comparable> rowAt(int index) {
		return rows.get(index);
	}

	@Override
	public Iterator<QueryResultRow> iterator() {
		return AbstractDiceQueryResult.rowsIterator(rows);
	}

}
