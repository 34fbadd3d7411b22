package org.brametro.dice.app.gui.theme.crit.matrix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Renderer pour l'en-tête de ligne de table.
 * <p>
 * Calque son style sur celui utilisé pour l'en-tête de colonne dans les vues à base de {@link JTable}.
 */
public class RowHeaderRenderer extends JLabel implements ListCellRenderer {
	
	/**
	 * Each colour or font is applied only when the look and feel defines the TableHeader key.
	 * Otherwise the label keeps its own default.
	 */
	public RowHeaderRenderer(JTable table) {
		setOpaque(true);
		Color c;

		c = UIManager.getColor("TableHeader.background");
		if(c != null) {
			setBackground(c);
		}
		
		c = UIManager.getColor("TableHeader.foreground");
		if(c != null) {
			setForeground(c);
		}
		
		Font f = UIManager.getFont("TableHeader.font");
		if(f != null) {
			setFont(f);
		}
		
		setHorizontalAlignment(JLabel.CENTER);
	}
	
	@Override
	public Component getListCellRendererComponent(JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
		// One label is reused for every row, so the text must be reset on each call. A null value
		// shows as empty. Selection and focus are ignored.
		setText(value == null ? "" : value.toString());
		return this;
	}
}
