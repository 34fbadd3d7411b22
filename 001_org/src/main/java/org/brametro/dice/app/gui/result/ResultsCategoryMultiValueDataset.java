/*
 * Builds a JFreeChart multi-value category dataset from three columns of a Swing table model, so a
 * chart can plot several values for each category and series cell. The constructor groups each
 * usable row's number under its category, then under its series, in nested sorted maps. It then
 * adds each list to the inherited dataset and counts the values in nbDataPoints. The same object
 * serves as the chart's range source and tooltip generator: getRangeBounds measures only the
 * visible series, and generateToolTip labels a cell by its keys.
 */
package org.brametro.dice.app.gui.result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.TableModel;

import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.CategoryRangeInfo;
import org.jfree.data.statistics.DefaultMultiValueCategoryDataset;

public class ResultsCategoryMultiValueDataset extends DefaultMultiValueCategoryDataset implements
		CategoryRangeInfo, CategoryToolTipGenerator {
	
	private TableModel tableModel;
	private int iCategoriesColumn;
	private int iValuesColumn;
	private int iSeriesColumn;
	/**
	 * Total count of numbers added across all category and series cells, read back through
	 * getNbDataPoints.
	 */
	private int nbDataPoints;
	
	public ResultsCategoryMultiValueDataset(TableModel tableModel, 
			int iCategoriesColumn, int iValuesColumn, int iSeriesColumn) {
		super();
		this.tableModel = tableModel;
		this.iCategoriesColumn = iCategoriesColumn;
		this.iValuesColumn = iValuesColumn;
		this.iSeriesColumn = iSeriesColumn;
		
		// Lets read the table model and fill the values map
		// The x (categories and series) values have to be Comparable
	    SortedMap<Comparable,SortedMap<Comparable,List<Number>>> yValuesMap = 
	    	new TreeMap<Comparable,SortedMap<Comparable,List<Number>>>();
		int nbRows = tableModel.getRowCount();
		for(int r=0;r<nbRows;r++) {
			Object yObj = tableModel.getValueAt(r,iValuesColumn);
			Object categoryObj = tableModel.getValueAt(r,iCategoriesColumn);
			Object serieObj = tableModel.getValueAt(r,iSeriesColumn);
			// A row is skipped unless its value is a Number and its category and series are
			// Comparable; instanceof is false on null, so a null series is skipped too. For
			// example, rows (A, s1, 3), (A, s1, 5) and (B, s2, 2) give A mapped to {s1: [3, 5]}
			// and B mapped to {s2: [2]}.
			if (yObj != null && categoryObj != null &&
				yObj instanceof Number &&
				categoryObj instanceof Comparable &&
				serieObj instanceof Comparable) {
				Comparable category = (Comparable)categoryObj;
				Comparable serie = (Comparable)serieObj;
				Number y = (Number)yObj;
				SortedMap<Comparable,List<Number>> catMap = yValuesMap.get(category);
				if (catMap == null) {
					yValuesMap.put(category,catMap = new TreeMap<Comparable,List<Number>>());
				}
				List<Number> yValues = catMap.get(serie);
				if (yValues == null) {
					catMap.put(serie,yValues = new ArrayList<Number>());
				}
				yValues.add(y);
			}
		}
		// TreeMap iteration adds categories, and the series within each, in their natural order,
		// which fixes the column and row order of the dataset; for the example above nbDataPoints
		// ends at 3.
		for(Comparable category:yValuesMap.keySet()) {
			SortedMap<Comparable,List<Number>> catMap = yValuesMap.get(category);
			for(Comparable serie:catMap.keySet()) {
				List<Number> yValues = catMap.get(serie);
				add(yValues,serie,category);
				nbDataPoints += yValues.size();
			}
		}
		
	}

	public int getNbDataPoints() {
		return nbDataPoints;
	}

	public Range getRangeBounds(List visibleSeriesKeys, boolean includeInterval) { 
		 
	    // When every series is visible, the inherited whole-dataset range is used; otherwise only
	    // the lists of the visible series are scanned.
	    if (visibleSeriesKeys.size() == this.getRowCount()) { 
	        return this.getRangeBounds(includeInterval); 
	    } 
	    double minimum = Double.POSITIVE_INFINITY; 
	    double maximum = Double.NEGATIVE_INFINITY; 
	    int columnCount = this.getColumnCount(); 
	    Iterator iterator = visibleSeriesKeys.iterator(); 
	    while (iterator.hasNext()) { 
	        Comparable seriesCompar = (Comparable) iterator.next(); 
	        int series = this.getRowIndex(seriesCompar); 
	        for (int column = 0; column < columnCount; column++) { 
	        	List lst = this.getValues(series, column); 
	        	Iterator itList = lst.iterator();
	        	while (itList.hasNext()) {
	        		Number value = (Number)itList.next();
		            if (value != null) { 
		                double v = value.doubleValue(); 
		                // Null and NaN values are ignored, so visible values 3, 5 and NaN give
		                // Range(3, 5).
		                if (!Double.isNaN(v)) { 
		                    minimum = Math.min(minimum, v); 
		                    maximum = Math.max(maximum, v); 
		                } 
		            }
	        	}
	        } 
	    } 
	    // A minimum still at positive infinity means no value was found, so null is returned
	    // instead of an inverted range.
	    return (minimum != Double.POSITIVE_INFINITY) 
	        ? new Range(minimum, maximum) : null; 
	} 
	
	 
	public String generateToolTip(CategoryDataset dataset, int row, int column) {
		// Keys are read from this dataset, not from the dataset argument; series s1 in category A
		// gives "A s1".
		Comparable serie = this.getRowKey(row);
		Comparable category = this.getColumnKey(column);
		return String.valueOf(category) + " " + String.valueOf(serie);
	}
	
}
