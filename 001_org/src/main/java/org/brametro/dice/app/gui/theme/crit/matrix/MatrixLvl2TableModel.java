package org.brametro.dice.app.gui.theme.crit.matrix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.MatrixLvl2;
import org.brametro.tools.StringToolbox;

/**
 * {@link TableModel} for a {@link MatrixLvl2}.
 *
 */
public class MatrixLvl2TableModel extends AbstractTableModel implements RowHeaderTableModel {

    /** The matrix */
    private MatrixLvl2 matrix;

    /** IDs used for the columns */
    private List<CritCaseId> columnIds;

    /** IDs used for the rows */
    private List<CritCaseId> rowIds;

    /**
     * Creates a {@link MatrixLvl2TableModel}.
     *
     * @param matrix
     *            the matrix
     * @param columnEvalIds
     *            set of {@link CritEvalId}s which are used as columns (might be empty to use all)
     * @param rowEvalIds
     *            set of {@link CritEvalId}s which are used as rows (might be empty to use all)
     */
    public MatrixLvl2TableModel(MatrixLvl2 matrix, Set<CritEvalId> columnEvalIds, Set<CritEvalId> rowEvalIds) {
        this.matrix = matrix;
        int size = matrix.getSize();
        this.columnIds = new ArrayList<CritCaseId>();
        this.rowIds = new ArrayList<CritCaseId>();
        // Ids keep the matrix order. An empty set keeps every case on that axis, and a case can
        // land on both axes. Rows and columns are filtered separately, so the table need not be
        // square. Null sets throw.
        for (int i = 0; i < size; i++) {
            CritCaseId critCaseId = (CritCaseId) matrix.getId(i);
            CritEvalId critEvalId = critCaseId.getEvalId();
            if (columnEvalIds.isEmpty() || columnEvalIds.contains(critEvalId)) {
                columnIds.add(critCaseId);
            }
            if (rowEvalIds.isEmpty() || rowEvalIds.contains(critEvalId)) {
                rowIds.add(critCaseId);
            }
        }
    }

    /**
     * Returns {@code true} if the displayed matrix is empty
     *
     * @return {@code true} if displayed matrix is empty, {@code false} otherwise
     */
    public boolean isDisplayedLevel2Empty() {
        // Empty if either axis was filtered down to nothing. The row-name column alone does not
        // count.
        return rowIds.isEmpty() || columnIds.isEmpty();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return String.class;
        }
        return BigDecimal.class;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        // Adds one for the leading row-name column.
        return columnIds.size() + 1;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "";
        }
        CritCaseId critCaseId = columnIds.get(columnIndex - 1);
        StringBuilder sb = new StringBuilder();
        sb.append(critCaseId.getEvalId().toShortStringLetters());
        sb.append("\n");
        sb.append(StringToolbox.rightJustisfy(critCaseId.getEvalId().getNumericId(), 3, '0'));
        sb.append("\n");
        // Three-line header: eval letters, eval number, then case number, both numbers zero-padded
        // to three places.
        sb.append(StringToolbox.rightJustisfy(critCaseId.getNumber(), 3, '0'));
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return rowIds.size();
    }

    /* (non-Javadoc)
     * @see org.brametro.dice.app.gui.theme.crit.matrix.RowHeaderTableModel#getRowName(int)
     */
    public String getRowName(int rowIndex) {
        CritCaseId critCaseId = rowIds.get(rowIndex);
        return critCaseId.toShortString();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return getRowName(rowIndex);
        }

        CritCaseId columnId = columnIds.get(columnIndex - 1);
        CritCaseId rowId = rowIds.get(rowIndex);

        // The same case on both axes shows one without consulting the matrix. Because the axes are
        // filtered separately, these cells need not lie on the index diagonal.
        if (columnId.equals(rowId)) {
            return BigDecimal.ONE;
        } else {
            // The lookup takes the column id first, then the row id, the same order as level 1.
            return matrix.getValue(columnId, rowId);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // isCellEditable is always false, so reaching this is a programming error.
        throw new IllegalStateException("TableModel is not editable");
    }
}
