/*
 * Static wrappers that pass two JTable settings, automatic row sorter creation and viewport-height
 * filling, straight to the table.
 */
package org.brametro.tools;

import javax.swing.JTable;

/**
 * Calls of the JTable methods that came with Java 6; the build now targets Java 8, so they are
 * called directly.
 */
public final class Java16Helper {

	private Java16Helper() {}

	public static void jTable_setAutoCreateRowSorter(JTable table, boolean autoCreateRowSorter) {
		table.setAutoCreateRowSorter(autoCreateRowSorter);
	}

	/**
	 * True paints the table's background over the whole viewport, below the last row too.
	 */
	public static void jTable_setFillsViewportHeight(JTable table, boolean fillsViewportHeight) {
		table.setFillsViewportHeight(fillsViewportHeight);
	}
}
