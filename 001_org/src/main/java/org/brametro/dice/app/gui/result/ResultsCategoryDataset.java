/*
 * Turns table rows into a category dataset with one value for each (series, category) pair, read
 * from the series, X and Y columns. Rows with a null cell, a non-numeric Y, or a non-Comparable
 * series or category are skipped.
 */
package org.brametro.dice.app.gui.result;

import javax.swing.table.TableModel;

import org.jfree.data.category.DefaultCategoryDataset;

public class ResultsCategoryDataset extends DefaultCategoryDataset {

    private TableModel tableModel;
    private int iXColumn;
    private int iYColumn;

    public ResultsCategoryDataset(TableModel tableModel, int iXColumn, int iYColumn, int iSeriesColumn) {
        super();

        this.tableModel = tableModel;
        this.iXColumn = iXColumn;
        this.iYColumn = iYColumn;

        int nbRows = tableModel.getRowCount();
        for (int r = 0; r < nbRows; r++) {
            Object seriesObj = tableModel.getValueAt(r, iSeriesColumn);
            Object yObj = tableModel.getValueAt(r, iYColumn);
            Object categoryObj = tableModel.getValueAt(r, iXColumn);
            if (seriesObj != null && yObj != null && categoryObj != null) {
                if (seriesObj instanceof Comparable && yObj instanceof Number && categoryObj instanceof Comparable) {
                    Comparable series = (Comparable) seriesObj;
                    Comparable category = (Comparable) categoryObj;
                    Number y = (Number) yObj;
                    // A repeated pair replaces the earlier value, so rows (s1,A,5) then (s1,A,7)
                    // leave 7 for that pair.
                    addValue(y, series, category);
                }
            }
        }
    }
}
