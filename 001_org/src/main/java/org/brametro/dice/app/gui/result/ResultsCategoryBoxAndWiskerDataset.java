/*
 * Builds a box-and-whisker dataset by grouping the table's Y values by the value in the X column,
 * for example rows (A,1), (B,2), (A,3) give A:[1,3] and B:[2]. Rows with a null cell, a
 * non-numeric Y or a non-Comparable X are skipped. Every group goes under the single row key
 * "Category1".
 */
package org.brametro.dice.app.gui.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;

public class ResultsCategoryBoxAndWiskerDataset extends DefaultBoxAndWhiskerCategoryDataset {

    private TableModel tableModel;
    private int iXColumn;
    private int iYColumn;

    public ResultsCategoryBoxAndWiskerDataset(TableModel tableModel, int iXColumn, int iYColumn) {
        super();
        this.tableModel = tableModel;
        this.iXColumn = iXColumn;
        this.iYColumn = iYColumn;

        Map<Comparable, List<Number>> yValuesMap = new HashMap<Comparable, List<Number>>();
        int nbRows = tableModel.getRowCount();
        for (int r = 0; r < nbRows; r++) {
            Object yObj = tableModel.getValueAt(r, iYColumn);
            Object categoryObj = tableModel.getValueAt(r, iXColumn);
            if (yObj != null && categoryObj != null) {
                if (yObj instanceof Number && categoryObj instanceof Comparable) {
                    Comparable category = (Comparable) categoryObj;
                    Number y = (Number) yObj;
                    List<Number> yValues = yValuesMap.get(category);
                    if (yValues == null) {
                        yValues = new ArrayList<Number>();
                        yValuesMap.put(category, yValues);
                    }
                    yValues.add(y);
                }
            }
        }

        // Categories are added in HashMap iteration order, which need not match row order; `add`
        // computes the box statistics from each group's list.
        for (Comparable category : yValuesMap.keySet()) {
            List<Number> yValues = yValuesMap.get(category);
            add(yValues, "Category1", category);
        }
    }

}
