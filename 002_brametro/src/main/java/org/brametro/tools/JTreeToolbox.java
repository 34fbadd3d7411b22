/*
 * Expands every node of a JTree by walking its visible rows from top to bottom and expanding each
 * one as it is reached.
 */
package org.brametro.tools;

import javax.swing.JTree;

/**
 * JTree helpers.
 */
public final class JTreeToolbox {

	private JTreeToolbox() {}

	/**
	 * Expands every node of the tree. Rows are added below a row as it expands, so the loop goes
	 * on until the last row, nested ones included.
	 */
	public static void expandAll(JTree tree) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}
}
