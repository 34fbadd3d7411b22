package org.brametro.dice.app.gui.theme.crit.matrix;

import javax.swing.table.AbstractTableModel;

import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.MatrixLvl1;
import org.brametro.dice.domain.matrix.MatrixLvl1Cell;
import org.brametro.tools.StringToolbox;

/**
 * {@link TableModel} for a {@link MatrixLvl1}.
 *
 */
public class MatrixLvl1TableModel extends AbstractTableModel implements RowHeaderTableModel {

    /** The matrix */
    private MatrixLvl1 matrix;

    public MatrixLvl1TableModel(MatrixLvl1 matrix) {
        this.matrix = matrix;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Column 0 holds the row names; every other column is a matrix cell.
        if (columnIndex > 0) {
            return Boolean.class;
        }
        return String.class;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        // The matrix is square: one column per id plus the leading row-name column, so a matrix of
        // size 4 gives 5 columns.
        return getRowCount() + 1;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "";
        }
        // Column indexes are shifted by one for the row-name column, so column 1 shows id 0.
        CritEvalId critEvalId = (CritEvalId) matrix.getId(columnIndex - 1);
        StringBuilder sb = new StringBuilder();
        sb.append(critEvalId.toShortStringLetters());
        sb.append("\n");
        // Two-line header: the id letters, then the numeric id padded with zeros to three places,
        // so 7 shows as "007".
        sb.append(StringToolbox.rightJustisfy(critEvalId.getNumericId(), 3, '0'));
        return sb.toString();
    }

    /**
     * Gets the {@link CritEvalId} for a column.
     *
     * @param columnIndex
     *            column index, must be {@literal >= 1}
     * @return {@link CritEvalId}
     * @throws IllegalArgumentException
     *             if columnIndex is {@literal < 1}
     */
    public CritEvalId getColumnCritEvalId(int columnIndex) {
        // Column 0 is the row-name column and has no id.
        if (columnIndex < 1) {
            throw new IllegalArgumentException("column must  be >= 1");
        }
        return (CritEvalId) matrix.getId(columnIndex - 1);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return matrix.getSize();
    }

    /* (non-Javadoc)
     * @see org.brametro.dice.app.gui.theme.crit.matrix.RowHeaderTableModel#getRowName(int)
     */
    public String getRowName(int rowIndex) {
        // Rows have no offset: row i is id i.
        CritEvalId critEvalId = (CritEvalId) matrix.getId(rowIndex);
        return critEvalId.toShortString();
    }

    /**
     * Gets the {@link CritEvalId} for a row.
     *
     * @param rowIndex
     *            row index
     * @return {@link CritEvalId}
     */
    public CritEvalId getRowCritEvalId(int rowIndex) {
        return (CritEvalId) matrix.getId(rowIndex);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return getRowName(rowIndex);
        }

        // The lookup takes the column id first, then the row id.
        MatrixLvl1Cell cell = (MatrixLvl1Cell) matrix.getValue(matrix.getId(columnIndex - 1), matrix.getId(rowIndex));
        return cell;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Read-only. setValueAt ignores writes here, while the level 2 model throws instead.
        return false;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }
}
