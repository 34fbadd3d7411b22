/*
 * Keeps a query result in memory as a column list and a growing list of rows, each row a map from
 * Column to value. Rows arrive through addRow. They are read back by index, as the live list, or
 * through an iterator that copies each row; CountDiceQueryResult also uses rowsIterator.
 */
package org.brametro.dice.domain.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brametro.dice.schema.Column;
import org.brametro.handbook.domain.search.QueryResultRow;

public class AbstractDiceQueryResult implements DiceQueryResult {

	public static final long serialVersionUID = 4920538032656433989L;

	private List<Column> columns;
	private List<Map<Column, Comparable>> rows;

	public AbstractDiceQueryResult(List<Column> columns) {
		// The column list is kept as passed, not copied.
		this.columns = columns;
		this.rows = new ArrayList<>();
	}

	public void addRow(Map<Column, Comparable> row) {
		rows.add(row);
	}

	@Override
	public List<Column> getColumns() {
		return columns;
	}

	public List<Map<Column, Comparable>> getRows() {
		return rows;
	}

	@Override
	public int getNbRows() {
		return rows.size();
	}

	@Override
	public Map<Column, Comparable> rowAt(int index) {
		// An index outside 0 to getNbRows()-1 throws IndexOutOfBoundsException.
		return rows.get(index);
	}

	@Override
	public Iterator<QueryResultRow> iterator() {
		return rowsIterator(rows);
	}

	/**
	 * Gives the rows of a result held in memory one by one, each copied into a QueryResultRow.
	 */
	static Iterator<QueryResultRow> rowsIterator(List<Map<Column, Comparable>> rows) {
		final Iterator<Map<Column, Comparable>> it = rows.iterator();
		return new Iterator<QueryResultRow>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public QueryResultRow next() {
				QueryResultRow row = new QueryResultRow();
				// A fresh QueryResultRow is filled on each call; past the last row, the list
				// iterator throws NoSuchElementException.
				for (Map.Entry<Column, Comparable> entry : it.next().entrySet()) {
					row.put(entry.getKey(), entry.getValue());
				}
				return row;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

}
