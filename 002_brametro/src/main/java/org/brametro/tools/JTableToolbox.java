/*
 * Table helpers: sizing every column to its content, and listing the unselected rows. Column
 * sizing measures each header and the chosen rows with the table's own renderers, adds the column
 * margin, shares out any leftover width, then sets the widths and lays the table out again.
 */
package org.brametro.tools;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JTable helpers.
 */
public final class JTableToolbox {

	private JTableToolbox() {}

	/**
	 * Sets each column's width to the widest of its header and its cells, as rendered. Only the
	 * first {@code maxRows} rows are measured, all of them when {@code maxRows} is negative. When
	 * {@code fillWidth} is positive and the columns together are narrower, the difference is shared
	 * out among the columns so that they fill {@code fillWidth} (the viewport width).
	 */
	public static void sizeAllColumnsWidthToFit(JTable table, int maxRows, int fillWidth) {
		TableColumnModel columnModel = table.getColumnModel();
		int nbColumns = columnModel.getColumnCount();
		if (nbColumns == 0) {
			return;
		}
		int nbRows = table.getRowCount();
		// With maxRows 0 only the headers are measured.
		if (maxRows >= 0 && maxRows < nbRows) {
			nbRows = maxRows;
		}
		int margin = columnModel.getColumnMargin();
		int[] widths = new int[nbColumns];
		int total = 0;
		for (int col = 0; col < nbColumns; col++) {
			TableColumn column = columnModel.getColumn(col);
			int width = headerWidth(table, column, col);
			for (int row = 0; row < nbRows; row++) {
				TableCellRenderer renderer = table.getCellRenderer(row, col);
				// prepareRenderer applies the table's own styling for that cell, so the measured
				// width matches what is drawn.
				Component c = table.prepareRenderer(renderer, row, col);
				width = Math.max(width, c.getPreferredSize().width);
			}
			widths[col] = width + margin;
			total += widths[col];
		}
		// With fillWidth 100, a total of 83 and 4 columns, extra is 17: 17 / 4 = 4 and 17 % 4 = 1,
		// so the first column gains 5 and the others gain 4, which adds exactly 17.
		if (fillWidth > total) {
			int extra = fillWidth - total;
			for (int col = 0; col < nbColumns; col++) {
				// The first (extra % nbColumns) columns take one pixel more, so the sum is exact.
				widths[col] += extra / nbColumns + (col < extra % nbColumns ? 1 : 0);
			}
		}
		for (int col = 0; col < nbColumns; col++) {
			TableColumn column = columnModel.getColumn(col);
			column.setPreferredWidth(widths[col]);
			column.setWidth(widths[col]);
		}
		table.revalidate();
		table.repaint();
	}

	private static int headerWidth(JTable table, TableColumn column, int col) {
		JTableHeader header = table.getTableHeader();
		TableCellRenderer renderer = column.getHeaderRenderer();
		if (renderer == null) {
			if (header == null) {
				return 0;
			}
			renderer = header.getDefaultRenderer();
		}
		// Row -1 marks the header row for the renderer; a column with no header renderer, in a
		// table with no header, counts 0 for its header.
		Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
		return c.getPreferredSize().width;
	}

	/**
	 * The view indexes of the rows that are not selected, in increasing order.
	 */
	public static int[] getUnselectedRows(JTable table) {
		int nbRows = table.getRowCount();
		// Sized for every row being unselected, then trimmed to the n rows found.
		int[] result = new int[nbRows];
		int n = 0;
		for (int row = 0; row < nbRows; row++) {
			// These are view indexes, which differ from model indexes when a sorter is set.
			if (!table.isRowSelected(row)) {
				result[n++] = row;
			}
		}
		return Arrays.copyOf(result, n);
	}
}
