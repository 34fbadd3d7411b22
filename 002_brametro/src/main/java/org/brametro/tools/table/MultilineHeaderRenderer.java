/*
 * Renders a table header cell as a JList with one element per line of the header text, so each
 * line is drawn by the list's cell renderer. The same instance is returned for every column and is
 * restyled from the table header each time.
 */
package org.brametro.tools.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer that shows a header text on several lines, one per '\n' it holds.
 */
public class MultilineHeaderRenderer extends JList<String> implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public MultilineHeaderRenderer() {
		setOpaque(true);
		final ListCellRenderer<? super String> lineRenderer = getCellRenderer();
		// When the list's cell renderer is a JLabel, centring it centres each header line.
		if (lineRenderer instanceof JLabel) {
			((JLabel) lineRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
	}

	/**
	 * Makes this renderer the default header renderer of the table.
	 */
	public static void install(JTable table) {
		table.getTableHeader().setDefaultRenderer(new MultilineHeaderRenderer());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		JTableHeader header = (table == null) ? null : table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		// The look and feel's header cell border is used when it defines one, otherwise a raised
		// bevel.
		Border border = UIManager.getBorder("TableHeader.cellBorder");
		setBorder(border != null ? border : BorderFactory.createRaisedBevelBorder());
		String text = (value == null) ? "" : value.toString();
		// The limit -1 keeps trailing empty lines: "Count\n" gives two lines, the second one
		// empty.
		setListData(text.split("\n", -1));
		return this;
	}
}
