/*
 * Edits an isotope cell through a text field. getTableCellEditorComponent shows the current
 * isotope's id. stopCellEditing refuses to finish while the text is non-empty and unknown to the
 * lookups service, and getCellEditorValue resolves the text to an Isotope. The border taken at
 * construction is restored at each new edit, so a red outline from a rejected value does not carry
 * over.
 */
package org.brametro.handbook.domain;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.brametro.dice.domain.Isotope;
import org.brametro.dice.service.HandbookLookupsService;

/**
 * Table cell editor of an {@link Isotope} typed as its id (e.g. "U235"). Empty text gives null. An
 * id the lookups service does not know cannot be committed: the field is outlined in red and
 * editing goes on.
 */
public class IsotopeCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 3048450144849904170L;

	private final HandbookLookupsService lookupsService;
	private final Border normalBorder;

	public IsotopeCellEditor(HandbookLookupsService lookupsService) {
		super(new JTextField());
		this.lookupsService = lookupsService;
		// Kept so that the red outline set on a rejected id can be undone.
		this.normalBorder = ((JComponent) getComponent()).getBorder();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		((JComponent) getComponent()).setBorder(normalBorder);
		// The field shows the id, not the Isotope's toString.
		String text = (value == null) ? "" : ((Isotope) value).getId();
		// The parent editor loads the id text into the text field.
		return super.getTableCellEditorComponent(table, text, isSelected, row, column);
	}

	/**
	 * @return the isotope of the typed id, or null for empty text
	 */
	@Override
	public Object getCellEditorValue() {
		// Empty text gives null, which lets a cell be cleared.
		String text = getText();
		if ("".equals(text)) {
			return null;
		}
		return lookupsService.getIsotope(text);
	}

	@Override
	public boolean stopCellEditing() {
		String text = getText();
		// Returning false keeps the editor open with the typed text and a red border when the
		// service does not know the id. An empty text passes and commits null.
		if (!"".equals(text) && !lookupsService.existsIsotope(text)) {
			((JComponent) getComponent()).setBorder(new LineBorder(Color.RED));
			return false;
		}
		return super.stopCellEditing();
	}

	/**
	 * The text goes to the lookups unchanged, with no trimming or case change.
	 */
	private String getText() {
		return ((JTextField) getComponent()).getText();
	}
}
