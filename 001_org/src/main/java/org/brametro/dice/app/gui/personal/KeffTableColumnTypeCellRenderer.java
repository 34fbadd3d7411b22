/*
 * Renders the cells of the column-type row of a table: the default label is reused and given the
 * type's GUI text, a bold copy of the table font and a tooltip, and any value that is not a column
 * type is shown as UNASSIGNED.
 */
package org.brametro.dice.app.gui.personal;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the type of a column, in bold, in the row where the user chooses it.
 */
public class KeffTableColumnTypeCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // The superclass sets the selection and focus colours and returns this renderer itself, so
        // the cast holds and the text and font set below take over its own.
        final DefaultTableCellRenderer comp = (DefaultTableCellRenderer) super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
        // A column without a type yet reads as UNASSIGNED, as the table model reports it.
        final KeffTableColumnType type = (value instanceof KeffTableColumnType) ? (KeffTableColumnType) value
                : KeffTableColumnType.UNASSIGNED;
        comp.setText(type.toGUIString());
        comp.setFont(table.getFont().deriveFont(Font.BOLD));
        comp.setToolTipText("Click to choose what this column gives"); //$NON-NLS-1$
        return comp;
    }
}
