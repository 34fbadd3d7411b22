/*
 * Turns each table cell value into text through one Format, falling back to toString when the
 * format rejects the value.
 */
package org.brametro.dice.app.gui;

import java.text.Format;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that writes the values through a {@link Format}, e.g. a DecimalFormat for
 * numbers, with the given horizontal alignment. Null values are shown empty; a value the format
 * cannot handle is shown as its toString().
 */
public class FormatedRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Used for every cell this renderer paints.
	 */
	private final Format format;

	/**
	 * @param format the format of the values
	 * @param horizontalAlignment one of the SwingConstants LEFT, CENTER, RIGHT, LEADING, TRAILING
	 */
	public FormatedRenderer(Format format, int horizontalAlignment) {
		super();
		this.format = format;
		setHorizontalAlignment(horizontalAlignment);
	}

	@Override
	protected void setValue(Object value) {
		if (value == null) {
			setText("");
			return;
		}
		try {
			// Format.format throws IllegalArgumentException for an object it cannot format, e.g. a
			// String given to a NumberFormat; the catch turns that into the toString text instead
			// of a rendering failure.
			setText(format.format(value));
		} catch (IllegalArgumentException e) {
			// e.g. a GroupedValues cell in a number column
			setText(value.toString());
		}
	}

}
