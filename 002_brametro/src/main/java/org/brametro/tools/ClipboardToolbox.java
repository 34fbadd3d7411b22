/*
 * Copies the selected cells of a JTable to the system clipboard as tab-separated text. Each cell
 * value becomes text through the renderer registered for its class or a supertype, else
 * ClipboardRenderable, else toString(). The renderer map belongs to the instance, so renderers
 * registered on one toolbox serve only its own copies. The work runs through
 * setSystemClipboardTable, getTableText, getValueText and findRenderer in that order.
 */
package org.brametro.tools;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

/**
 * Copies table cells to the system clipboard as text, with one renderer per value class.
 */
public class ClipboardToolbox {

	private final Map<Class<?>, ClipboardRenderer> renderers = new HashMap<Class<?>, ClipboardRenderer>();

	public ClipboardToolbox() {}

	/**
	 * Values of {@code valueClass}, and of its subclasses and implementations that have no renderer
	 * of their own, are written with {@code renderer}. A later call for the same class replaces the
	 * earlier one.
	 */
	public void setupClassRenderer(Class<?> valueClass, ClipboardRenderer renderer) {
		renderers.put(valueClass, renderer);
	}

	/**
	 * Puts the selected cells of the table on the system clipboard: one line per selected row, the
	 * cells of the selected columns separated by tabs, in view order. When the table does not
	 * select columns, every column is copied. Nothing is copied when no row is selected.
	 */
	public void setSystemClipboardTable(JTable table) {
		String text = getTableText(table);
		if (text != null) {
			StringSelection selection = new StringSelection(text);
			// StringSelection is also a ClipboardOwner, so it serves as both the contents and the
			// owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
		}
	}

	/**
	 * @return the text {@link #setSystemClipboardTable(JTable)} copies, or null with no selected row
	 */
	private String getTableText(JTable table) {
		int[] rows = table.getSelectedRows();
		if (rows.length == 0) {
			return null;
		}
		int[] columns;
		// With column selection allowed, selected rows but no selected column give empty lines.
		if (table.getColumnSelectionAllowed()) {
			columns = table.getSelectedColumns();
		} else {
			columns = new int[table.getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = i;
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int row : rows) {
			for (int i = 0; i < columns.length; i++) {
				if (i > 0) {
					sb.append('\t');
				}
				// Rows and columns are view indexes, which getValueAt expects, so sorted or moved
				// columns are copied as shown. Every line ends with a newline, the last one too.
				sb.append(getValueText(table.getValueAt(row, columns[i])));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * The text of one value: "" for null, else the renderer of its class or nearest superclass or
	 * interface, else {@link ClipboardRenderable#toClipboardString()}, else toString().
	 */
	private String getValueText(Object value) {
		if (value == null) {
			return "";
		}
		// A registered renderer wins over ClipboardRenderable, so registering one for Object
		// captures every non-null value.
		ClipboardRenderer renderer = findRenderer(value.getClass());
		if (renderer != null) {
			return renderer.getValueText(value);
		}
		if (value instanceof ClipboardRenderable) {
			return ((ClipboardRenderable) value).toClipboardString();
		}
		return value.toString();
	}

	/**
	 * The class itself first, then its interfaces (and theirs), then the same for the superclass.
	 */
	private ClipboardRenderer findRenderer(Class<?> c) {
		if (c == null) {
			return null;
		}
		ClipboardRenderer r = renderers.get(c);
		if (r != null) {
			return r;
		}
		// Interfaces are searched before the superclass: for an Integer, a renderer on Comparable
		// beats one on Number.
		for (Class<?> i : c.getInterfaces()) {
			r = findRenderer(i);
			if (r != null) {
				return r;
			}
		}
		return findRenderer(c.getSuperclass());
	}
}
