/*
 * Groups the rows of a main table model by the values of chosen columns. build scans the main rows
 * in order, keys each row by the list of its shown values, and collects the row numbers per key in
 * a LinkedHashMap. It then copies the groups into two parallel lists indexed by this model's row:
 * rowValues holds what the table shows and rowDecoratedRows the main-model rows behind it. Both
 * are rebuilt by the constructor and by setFilter. No listener is kept on the main model, so a
 * later change there shows only after setFilter is called again.
 */
package org.brametro.tools.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * One level of a hierarchical view of a main ("decorated") table model: it shows some columns of
 * the main model, one row per distinct combination of their values, in the order the
 * combinations first appear. Each row stands for the main-model rows that hold its values.
 * A filter limits the main-model rows taken into account; an empty filter takes them all.
 */
public class TableModelHierachical extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final TableModel decoratedModel;
	private final int[] decoratedColumns;
	/** Rows: the values shown, and the main-model rows behind them. */
	private final List<Object[]> rowValues = new ArrayList<Object[]>();
	private final List<int[]> rowDecoratedRows = new ArrayList<int[]>();

	/**
	 * @param decoratedModel the main model
	 * @param decoratedColumns the columns of the main model shown by this level, in display order
	 */
	public TableModelHierachical(TableModel decoratedModel, int[] decoratedColumns) {
		this.decoratedModel = decoratedModel;
		// Copied, so a later change of the caller's array cannot shift the shown columns.
		this.decoratedColumns = decoratedColumns.clone();
		build(null);
	}

	/**
	 * Shows only the rows built from the given main-model rows.
	 * @param mainModelRows rows of the main model; an empty list shows all of them
	 */
	public void setFilter(List<Integer> mainModelRows) {
		// A null filter tells build to take every row.
		build(mainModelRows.isEmpty() ? null : new HashSet<Integer>(mainModelRows));
		fireTableDataChanged();
	}

	/**
	 * @return the main-model rows behind row, in increasing order
	 */
	public int[] getDecoratedModelRows(int row) {
		// A copy is returned, so the caller cannot change the stored rows.
		return rowDecoratedRows.get(row).clone();
	}

	/**
	 * @return the main-model rows behind the given rows, in the order of the rows
	 */
	public int[] getDecoratedModelRows(int[] rows) {
		// Rows are concatenated group by group, so the result is not sorted overall when several
		// rows are given: groups {0, 2} and {1} give [0, 2, 1].
		List<Integer> result = new ArrayList<Integer>();
		for (int row : rows) {
			for (int decoratedRow : rowDecoratedRows.get(row)) {
				result.add(decoratedRow);
			}
		}
		int[] array = new int[result.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = result.get(i);
		}
		return array;
	}

	private void build(Set<Integer> filter) {
		Map<List<Object>, List<Integer>> groups = new LinkedHashMap<List<Object>, List<Integer>>();
		for (int r = 0; r < decoratedModel.getRowCount(); r++) {
			// Filter entries outside the main model's row range are never reached and have no
			// effect.
			if (filter != null && !filter.contains(r)) {
				continue;
			}
			Object[] values = new Object[decoratedColumns.length];
			for (int c = 0; c < decoratedColumns.length; c++) {
				values[c] = decoratedModel.getValueAt(r, decoratedColumns[c]);
			}
			// Arrays.asList gives a list whose equals and hashCode go element by element, so rows
			// with equal values, nulls included, share one key. Example: shown values A, B, A in
			// rows 0 to 2 give the rows [A] from {0, 2} and [B] from {1}.
			List<Object> key = Arrays.asList(values);
			List<Integer> decoratedRows = groups.get(key);
			if (decoratedRows == null) {
				decoratedRows = new ArrayList<Integer>();
				groups.put(key, decoratedRows);
			}
			decoratedRows.add(r);
		}
		// Cleared only after the scan, so both lists are replaced together and stay index-aligned.
		rowValues.clear();
		rowDecoratedRows.clear();
		for (Map.Entry<List<Object>, List<Integer>> group : groups.entrySet()) {
			rowValues.add(group.getKey().toArray());
			int[] decoratedRows = new int[group.getValue().size()];
			for (int i = 0; i < decoratedRows.length; i++) {
				decoratedRows[i] = group.getValue().get(i);
			}
			rowDecoratedRows.add(decoratedRows);
		}
	}

	@Override
	public int getRowCount() {
		return rowValues.size();
	}

	@Override
	public int getColumnCount() {
		return decoratedColumns.length;
	}

	@Override
	public String getColumnName(int column) {
		return decoratedModel.getColumnName(decoratedColumns[column]);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return decoratedModel.getColumnClass(decoratedColumns[column]);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return rowValues.get(row)[column];
	}
}
