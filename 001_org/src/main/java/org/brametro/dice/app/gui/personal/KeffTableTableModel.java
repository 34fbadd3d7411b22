/*
 * Presents a parsed text table so that a type can be set for each column. Model column 0 holds row
 * labels and model row 0 holds the column types. Every other cell shows the raw text together with
 * a status from KeffTableParser.validateCell, checked against its column's type. Only the type
 * cells can be edited, and changing a type makes every data row redraw so that its statuses are
 * worked out again. Model indexes are one higher than raw table indexes throughout.
 */
package org.brametro.dice.app.gui.personal;

import javax.swing.table.AbstractTableModel;

import org.brametro.dice.app.gui.personal.TextTableRaw.Row;
import org.springframework.util.ObjectUtils;

/**
 * Table model for the keffTable, which is the concatenation of the columns types and the raw table.
 */
public class KeffTableTableModel extends AbstractTableModel {
    private final TextTableRaw rawTable;
    /**
     * Holds one entry per raw column, and an entry stays null until the constructor or setValueAt
     * assigns it.
     */
    private KeffTableColumnType[] columnsDefinitions;

    public KeffTableTableModel(final TextTableRaw rawTable,
            final KeffTableColumnType[] startingColumnTypes) {
        this.rawTable = rawTable;
        final int nbColumns = rawTable.getColumnCount();
        this.columnsDefinitions = new KeffTableColumnType[nbColumns];
        if (startingColumnTypes != null) {
            // Starting types beyond the raw width are dropped and missing ones stay null; for
            // example, 3 columns given 2 types leave column index 2 null.
            for (int i = 0; i < Math.min(nbColumns, startingColumnTypes.length); i++) {
                this.columnsDefinitions[i] = startingColumnTypes[i];
            }
        }
    }

    public KeffTableColumnType[] getColumnsDefinitions() {
        final KeffTableColumnType[] r = new KeffTableColumnType[this.columnsDefinitions.length];
        for (int i = 0; i < r.length; i++) {
            // Null entries are reported as UNASSIGNED, and the result is a fresh array, so writing
            // to it does not change the model.
            r[i] = (this.columnsDefinitions[i] == null) ? KeffTableColumnType.UNASSIGNED
                    : this.columnsDefinitions[i];
        }
        return r;
    }

    @Override
    public int getColumnCount() {
        return 1 + this.rawTable.getColumnCount();
    }

    @Override
    public String getColumnName(final int columnIndex) {
        if (columnIndex == 0) {
            return ""; //$NON-NLS-1$
        }
        return "Col #" + columnIndex; //$NON-NLS-1$
    }

    @Override
    public int getRowCount() {
        return 1 + this.rawTable.getRows().length;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        if (columnIndex == 0) {
            return String.class;
        }
        return KeffTableValidatedCell.class;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        if (columnIndex == 0) {
            switch (rowIndex) {
                case 0:
                    return "Content:"; //$NON-NLS-1$
                default:
                    // This equals rowIndex, so model row 3 is labelled "Row #3" and shows raw row
                    // 2.
                    return "Row #" + ((rowIndex - 1) + 1); //$NON-NLS-1$
            }
        }
        final int c = columnIndex - 1;
        if (rowIndex == 0) {
            // This may be null for a column that has no type yet, since only getColumnsDefinitions
            // maps null to UNASSIGNED.
            return this.columnsDefinitions[c];
        }
        final int r = rowIndex - 1;
        // Non header
        final Row row = this.rawTable.getRows()[r];
        final String[] cells = row.getCells();
        // Rows shorter than the widest row yield null here, and that null is passed to validation
        // like any other value.
        final String strValue = (c < cells.length) ? cells[c] : null;
        final KeffTableValidatedCellStatus status = KeffTableParser
                .validateCell(this.columnsDefinitions[c], strValue);
        return new KeffTableValidatedCell(strValue, status);
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        if (columnIndex == 0) {
            return false;
        }
        if (rowIndex > 0) {
            return false;
        }
        return true;
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        if (columnIndex == 0) {
            throw new IllegalStateException("Labels column should not be editable"); //$NON-NLS-1$
        }
        if (rowIndex > 0) {
            throw new IllegalStateException("Data rows should not be editable"); //$NON-NLS-1$
        }
        final int c = columnIndex - 1;
        if (rowIndex == 0) {
            final KeffTableColumnType newType = (KeffTableColumnType) value;
            final KeffTableColumnType oldType = this.columnsDefinitions[c];
            this.columnsDefinitions[c] = newType;
            if (!ObjectUtils.nullSafeEquals(oldType, newType)) {
                // Statuses are computed in getValueAt and never stored, so notifying model rows 1
                // to n is what makes the table read and revalidate every data cell again; with 4
                // raw rows that is rows 1 to 4.
                fireTableRowsUpdated(1, this.rawTable.getRows().length);
            }
            return;
        }
        // This is reached only for a negative rowIndex, because row 0 returns above and positive
        // rows have already thrown.
        throw new IllegalStateException("Unexpected rowIndex : " + rowIndex); //$NON-NLS-1$
    }
}
