/*
 * Wraps a table model and shows its rows through viewToModel, an index array rebuilt by sort from
 * the list of sort keys. Header clicks reach sortByColumn through the shared mouse listener, which
 * reorders the keys and re-sorts. Changes of the wrapped model arrive through tableChanged, which
 * re-sorts and passes the event on. Every cell read, edit and write is forwarded to the model row
 * at viewToModel[row], so callers work in view rows and convert with sortedRowsToModelRows when
 * they need model rows. With no keys, the rows stay in model order.
 */
package org.brametro.tools.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorting decorator of a table model: it shows the rows of the decorated model in sorted order.
 * A click on a column header makes that column the main sort key (ascending); a click on the
 * current main key reverses its direction. Changes of the decorated model re-sort the rows.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private static final long serialVersionUID = 1L;

	/** A sort key: model column and direction. */
	private static class SortKey {
		/**
		 * A model column index, not a view index.
		 */
		final int column;
		final boolean ascending;

		SortKey(int column, boolean ascending) {
			this.column = column;
			this.ascending = ascending;
		}
	}

	private final TableModel model;
	/** Sort keys, most significant first. */
	private final List<SortKey> sortKeys = new ArrayList<SortKey>();
	/** viewToModel[viewRow] = model row. */
	private int[] viewToModel = new int[0];

	/**
	 * A single listener instance, so removeTableHeaderMouseListener can remove the same object
	 * again.
	 */
	private final MouseListener headerMouseListener = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			JTableHeader header = (JTableHeader) e.getSource();
			JTable table = header.getTable();
			int viewColumn = header.columnAtPoint(e.getPoint());
			if (table == null || viewColumn < 0) {
				return;
			}
			// The view column is turned into a model column, so sorting follows the column even
			// after the columns have been reordered in the view.
			sortByColumn(table.convertColumnIndexToModel(viewColumn));
		}
	};

	public TableSorter(TableModel model) {
		this.model = model;
		// The sorter stays registered with the model; the initial sort fills viewToModel before
		// any read.
		model.addTableModelListener(this);
		sort();
	}

	/**
	 * Sorting by a header click starts when the table's header is clicked.
	 */
	public void addTableHeaderMouseListener(JTable table) {
		table.getTableHeader().addMouseListener(headerMouseListener);
	}

	public void removeTableHeaderMouseListener(JTable table) {
		table.getTableHeader().removeMouseListener(headerMouseListener);
	}

	/**
	 * Sorts on all the columns, the first column being the main key.
	 */
	public void sortByAllColumns(boolean ascending) {
		sortKeys.clear();
		for (int c = 0; c < model.getColumnCount(); c++) {
			sortKeys.add(new SortKey(c, ascending));
		}
		sortAndFire();
	}

	/**
	 * Makes column the main sort key, ascending, or reverses it when it already is the main key.
	 * The other keys follow in their previous order.
	 */
	private void sortByColumn(int column) {
		boolean ascending = true;
		// Example: keys [2 asc, 0 asc] and a click on 0 give [0 asc, 2 asc]; a second click on 0
		// gives [0 desc, 2 asc].
		if (!sortKeys.isEmpty() && sortKeys.get(0).column == column) {
			ascending = !sortKeys.get(0).ascending;
		}
		// Walking backward means a removal does not skip the next element; every key on this
		// column is removed, so it appears only once.
		for (int i = sortKeys.size() - 1; i >= 0; i--) {
			if (sortKeys.get(i).column == column) {
				sortKeys.remove(i);
			}
		}
		sortKeys.add(0, new SortKey(column, ascending));
		sortAndFire();
	}

	/**
	 * @param viewRows row indexes of this model (as shown in the table)
	 * @return the matching row indexes of the decorated model
	 */
	public int[] sortedRowsToModelRows(int[] viewRows) {
		int[] result = new int[viewRows.length];
		for (int i = 0; i < viewRows.length; i++) {
			// View rows must lie within the current row count, else an
			// ArrayIndexOutOfBoundsException is thrown.
			result[i] = viewToModel[viewRows[i]];
		}
		return result;
	}

	private void sortAndFire() {
		sort();
		fireTableDataChanged();
	}

	private void sort() {
		int rowCount = model.getRowCount();
		Integer[] rows = new Integer[rowCount];
		for (int i = 0; i < rowCount; i++) {
			rows[i] = i;
		}
		// Keys of columns the model no longer has are ignored.
		final List<SortKey> keys = new ArrayList<SortKey>();
		for (SortKey key : sortKeys) {
			// sortKeys itself is left untouched, so a key applies again if the model regains the
			// column.
			if (key.column < model.getColumnCount()) {
				keys.add(key);
			}
		}
		// Arrays.sort on objects is stable, and the row-index tie-break makes the order fully
		// defined.
		Arrays.sort(rows, new Comparator<Integer>() {
			@Override
			public int compare(Integer row1, Integer row2) {
				for (SortKey key : keys) {
					int c = compareValues(model.getValueAt(row1, key.column), model.getValueAt(row2, key.column));
					if (c != 0) {
						// Only the key's own comparison is reversed. Ties are still broken by
						// increasing model row, so equal rows keep model order even when
						// descending.
						return key.ascending ? c : -c;
					}
				}
				return row1.compareTo(row2);
			}
		});
		int[] index = new int[rowCount];
		for (int i = 0; i < rowCount; i++) {
			index[i] = rows[i];
		}
		viewToModel = index;
	}

	/**
	 * Nulls come first; values of the same Comparable class are compared naturally, others by
	 * their text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			// Example: (null, 5) gives -1, so nulls sort first ascending and last descending.
			return (o1 == null) ? ((o2 == null) ? 0 : -1) : 1;
		}
		// The same-class check keeps an Integer from being compared with a Long, which would throw
		// ClassCastException. Mixed values fall back to their text, so 10 and 9L compare as "10"
		// and "9", putting 10 first.
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
			return ((Comparable) o1).compareTo(o2);
		}
		return o1.toString().compareTo(o2.toString());
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		sort();
		// HEADER_ROW marks a structure change, so the table rebuilds its columns. Any other change
		// is reported as a full data change, since the rows may have been reordered.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
		}
		else {
			fireTableDataChanged();
		}
	}

	@Override
	public int getRowCount() {
		return viewToModel.length;
	}

	@Override
	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return model.getValueAt(viewToModel[row], column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Edits and writes go to the model row at viewToModel[row]. A write that changes a sort
		// column re-sorts the rows only if the model fires an event for it.
		return model.isCellEditable(viewToModel[row], column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, viewToModel[row], column);
	}
}
