/*
 * Formats BigDecimal table cells as plain text and uses a bold font when the cell's model row is
 * the last row of the model.
 */
package org.brametro.dice.app.gui.similar;

import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the reaction values of a neutron balance table: right-aligned, with the digits of the
 * value as read (no rounding), and in bold on the last row of the model, which holds the totals.
 * An empty value shows as an empty cell.
 */
public class BalanceTableCellRenderer extends DefaultTableCellRenderer {

	public BalanceTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// toPlainString never uses an exponent, so 1E-7 shows as 0.0000001. A non-null value must
		// be a BigDecimal for the cast to succeed.
		String text = value == null ? "" : ((BigDecimal) value).toPlainString();
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		// The rows may be sorted, so the totals row is found in model order.
		boolean totalsRow = table.convertRowIndexToModel(row) == table.getModel().getRowCount() - 1;
		// The same component is reused for every cell, so the plain font is set back explicitly.
		// Without that, the bold font of the totals row would carry over to the cells drawn after
		// it.
		setFont(totalsRow ? getFont().deriveFont(Font.BOLD) : getFont().deriveFont(Font.PLAIN));
		return this;
	}
}
