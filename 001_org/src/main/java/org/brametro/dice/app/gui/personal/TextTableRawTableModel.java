/*
 * Shows the raw parsed grid in a JTable, with one model row per raw row and one column per cell
 * position up to the widest row.
 */
package org.brametro.dice.app.gui.personal;

import javax.swing.table.AbstractTableModel;

import org.brametro.dice.app.gui.personal.TextTableRaw.Row;

/**
 * Table model of the raw table.
 */
public class TextTableRawTableModel extends AbstractTableModel {
    private final TextTableRaw rawTable;

    public TextTableRawTableModel(final TextTableRaw rawTable) {
        this.rawTable = rawTable;
    }

    @Override
    public int getColumnCount() {
        return this.rawTable.getColumnCount();
    }

    @Override
    public String getColumnName(final int columnIndex) {
        // Titles are 1-based, so index 0 is shown as "Col #1".
        return "Col #" + (columnIndex + 1); //$NON-NLS-1$
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return Number.class;
    }

    @Override
    public int getRowCount() {
        return this.rawTable.getRows().length;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final Row row = this.rawTable.getRows()[rowIndex];
        final String[] cells = row.getCells();
        // Rows shorter than the widest row report null past their last cell.
        return (columnIndex < cells.length) ? cells[columnIndex] : null;
    }

}
