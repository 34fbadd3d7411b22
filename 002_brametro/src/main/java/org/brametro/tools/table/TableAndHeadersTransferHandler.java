/*
 * Builds the clipboard text in createTransferable: a header line of column names, then one
 * tab-separated line per selected row, with every line ending in '\n'. Row and column indexes are
 * view indexes, which JTable.getColumnName and getValueAt take directly.
 */
package org.brametro.tools.table;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.brametro.tools.ClipboardRenderable;

/**
 * Copy handler of a JTable that copies the selected block of cells (whole rows when the table
 * does not select columns) as tab-separated text,
 * preceded by a line with the names of the selected columns. Multi-line column names are put on
 * one line. Values that are {@link ClipboardRenderable} give their own text.
 */
public class TableAndHeadersTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public int getSourceActions(JComponent c) {
		// Copy is the only export action offered, so cut is not available.
		return COPY;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		JTable table = (JTable) c;
		int[] rows = table.getSelectedRows();
		int[] columns;
		if (table.getColumnSelectionAllowed()) {
			columns = table.getSelectedColumns();
		}
		else {
			// Whole rows are selected: all the columns are copied.
			columns = new int[table.getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = i;
			}
		}
		if (rows.length == 0 || columns.length == 0) {
			// Returning no transferable means nothing is placed on the clipboard.
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sb.append('\t');
			}
			// Example: a name "Zone\nA " becomes "Zone A". Trim runs before the replace, so only
			// the outer blanks are removed.
			sb.append(table.getColumnName(columns[i]).trim().replace('\n', ' '));
		}
		sb.append('\n');
		for (int row : rows) {
			for (int i = 0; i < columns.length; i++) {
				if (i > 0) {
					sb.append('\t');
				}
				Object value = table.getValueAt(row, columns[i]);
				if (value instanceof ClipboardRenderable) {
					sb.append(((ClipboardRenderable) value).toClipboardString());
				}
				else if (value != null) {
					sb.append(value.toString());
				}
			}
			sb.append('\n');
		}
		return new StringSelection(sb.toString());
	}
}
