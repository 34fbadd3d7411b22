/*
 * Shows ColumnsChooserColumns entries in a list by their label, with their id as the tooltip; any
 * other value keeps the default list rendering.
 */
package org.brametro.dice.app.gui.search;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.brametro.dice.app.gui.result.ColumnsChooserColumns;

/**
 * Renders the result columns of the query panel by their label, with their columns as tooltip.
 */
public class QueryPanelResultColumnsListRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The default call still sets the colours, the focus border and a toString text, and for
		// ColumnsChooserColumns the label and id then replace the text and tooltip.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof ColumnsChooserColumns) {
			ColumnsChooserColumns columns = (ColumnsChooserColumns) value;
			setText(columns.getLabel());
			setToolTipText(columns.getId());
		}
		return this;
	}

}
