/*
 * Paints the Keff table's cells. A validated cell shows its raw text on a background chosen from
 * its status, red for invalid and light grey for ignored, while any other value is shown in its
 * string form. Colours, text and tooltip are set on every call because one label component stamps
 * every cell, so anything left unset would carry over from the previous cell.
 */
package org.brametro.dice.app.gui.personal;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class KeffTableValidatedCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column) {

        final DefaultTableCellRenderer comp = (DefaultTableCellRenderer) super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);

        String tooltip = null;
        Color foregroundColor = null;
        Color backgroundColor = null;
        final String label;

        if (value instanceof KeffTableValidatedCell) {
            final KeffTableValidatedCell vc = (KeffTableValidatedCell) value;
            label = vc.getStrValue();
            switch (vc.getStatus()) {
                case OK:
                    break;
                case INVALID:
                    backgroundColor = Color.RED;
                    break;
                case IGNORED:
                    backgroundColor = new Color(230, 230, 230);
                    break;
                // All three statuses are handled above, so this branch is never reached for them;
                // any other value gets a cyan background and a tooltip naming it.
                default:
                    backgroundColor = Color.CYAN;
                    tooltip = "Unexpected status : " + vc.getStatus(); //$NON-NLS-1$
                    break;
            }
        } else {
            label = String.valueOf(value);
        }
        // A colour not set by the status falls back to the table's own colour, which follows
        // whether the cell is selected.
        if (foregroundColor == null) {
            foregroundColor = isSelected ? table.getSelectionForeground() : table.getForeground();
        }
        if (backgroundColor == null) {
            backgroundColor = isSelected ? table.getSelectionBackground() : table.getBackground();
        }
        comp.setForeground(foregroundColor);
        comp.setBackground(backgroundColor);
        comp.setText(label);
        comp.setToolTipText(tooltip);

        return comp;
    }
}
