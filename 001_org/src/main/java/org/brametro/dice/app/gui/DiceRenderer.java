/*
 * One renderer object serves tables through DefaultTableCellRenderer's setValue, and lists or
 * combo boxes through getListCellRendererComponent. Both paths end in setValue, which asks the
 * subclass for the text and the tooltip. The list path first copies the list's colors, font,
 * orientation and enabled state, then reuses the same label for every entry.
 */
package org.brametro.dice.app.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

import org.brametro.tools.ClipboardRenderer;

/**
 * Base of the DICE renderers: one object renders a value in a table cell, in a list or combo box
 * entry, and as clipboard text. Subclasses only give the text and the tooltip of a value.
 */
public abstract class DiceRenderer extends DefaultTableCellRenderer implements ListCellRenderer<Object>,
		ClipboardRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * @param centered true to center the text, false to align it on the leading edge
	 */
	public DiceRenderer(boolean centered) {
		super();
		setHorizontalAlignment(centered ? JLabel.CENTER : JLabel.LEADING);
	}

	/**
	 * @return the text shown for the value, never null
	 */
	public abstract String getValueText(Object value);

	/**
	 * @return the tooltip of the value, null for none
	 */
	public abstract String getValueTooltip(Object value);

	/**
	 * Called by the table renderer for each cell.
	 */
	@Override
	protected void setValue(Object value) {
		// Both the table path and the list path end here, so a subclass's text and tooltip look
		// the same in both.
		setText(getValueText(value));
		setToolTipText(getValueTooltip(value));
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// This label is a table renderer and gets none of the list styling from JList, so the list
		// path sets each property itself.
		setComponentOrientation(list.getComponentOrientation());
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		// noFocusBorder is the empty border inherited from the table renderer; focus is not drawn
		// on list entries.
		setBorder(noFocusBorder);
		setValue(value);
		// An empty text would collapse the row height of a list or combo box entry.
		if (getText().length() == 0) {
			setText(" ");
		}
		// The same component is returned for every entry, so each call must set every property it
		// relies on.
		return this;
	}

}
