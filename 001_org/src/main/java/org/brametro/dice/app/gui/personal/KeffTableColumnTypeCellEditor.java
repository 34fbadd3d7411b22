/*
 * Edits a column type cell with a combo box holding every KeffTableColumnType in declaration
 * order, each shown by its GUI label; DefaultCellEditor hands back the selected constant itself as
 * the cell value.
 */
package org.brametro.dice.app.gui.personal;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

/**
 * Lets the user choose the type of a column from the list of all types.
 */
public class KeffTableColumnTypeCellEditor extends DefaultCellEditor {

    public KeffTableColumnTypeCellEditor() {
        super(new JComboBox<KeffTableColumnType>(KeffTableColumnType.values()));
        // getComponent returns the combo passed to super; the wildcard cast is enough to set its
        // renderer.
        final JComboBox<?> combo = (JComboBox<?>) getComponent();
        combo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value,
                    final int index, final boolean isSelected, final boolean cellHasFocus) {
                // Only the text shown changes; the combo still holds and returns the enum
                // constants. Any other value, null included, is passed on unchanged.
                final Object label = (value instanceof KeffTableColumnType)
                        ? ((KeffTableColumnType) value).toGUIString() : value;
                return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value,
            final boolean isSelected, final int row, final int column) {
        // A column without a type yet starts on UNASSIGNED.
        return super.getTableCellEditorComponent(table,
                (value != null) ? value : KeffTableColumnType.UNASSIGNED, isSelected, row, column);
    }
}
