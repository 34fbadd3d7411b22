/*
 * Builds a JFreeChart XY dataset from a Swing table model, with one series per distinct value of
 * the series column. The constructor collects x and y numbers for each series in two sorted maps
 * that are filled in step. It copies each pair of lists into a two-row array, adds it as a series
 * in key order, and then fires a change event. The same object acts as the chart's XY tooltip
 * generator.
 */
package org.brametro.dice.app.gui.result;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.TableModel;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;

public class ResultsXYDataset extends DefaultXYDataset implements XYToolTipGenerator {
	
	private TableModel tableModel;
	private int iXColumn;
	private int iYColumn;
	
	public ResultsXYDataset(TableModel tableModel, int iXColumn, int iYColumn, int iSeriesColumn) {
		super();
		this.tableModel = tableModel;
		this.iXColumn = iXColumn;
		this.iYColumn = iYColumn;
		
		// Lets read the table model and fill the x and y values maps
	    SortedMap<Comparable,List<Number>> xValuesMap = new TreeMap<Comparable,List<Number>>();
	    SortedMap<Comparable,List<Number>> yValuesMap = new TreeMap<Comparable,List<Number>>();
	    
		int nbRows = tableModel.getRowCount();
		for(int r=0;r<nbRows;r++) {
			Object xObj = tableModel.getValueAt(r,iXColumn);
			Object yObj = tableModel.getValueAt(r,iYColumn);
			Object serieObj = tableModel.getValueAt(r,iSeriesColumn);
			// Rows with a missing or non-numeric x or y, or a series that is not Comparable, are
			// skipped, so the x and y lists of a series always grow together and stay the same
			// length.
			if (xObj != null && yObj != null && serieObj != null &&
				xObj instanceof Number && yObj instanceof Number &&
				serieObj instanceof Comparable) {
				Number x = (Number)xObj;
				Number y = (Number)yObj;
				Comparable serie = (Comparable)serieObj;
				List<Number> serieXValues = xValuesMap.get(serie);
				if (serieXValues == null) {
					serieXValues = new ArrayList<Number>();
					xValuesMap.put(serie,serieXValues);
				}
				List<Number> serieYValues = yValuesMap.get(serie);
				if (serieYValues == null) {
					serieYValues = new ArrayList<Number>();
					yValuesMap.put(serie,serieYValues);
				}
				serieXValues.add(x);
				serieYValues.add(y);
			}
		}
		
		for(Comparable serie:xValuesMap.keySet()) {
			List<Number> serieXValues = xValuesMap.get(serie);
			List<Number> serieYValues = yValuesMap.get(serie);
			int nbValues = serieXValues.size();
			// Row 0 holds the x values and row 1 the y values, the layout DefaultXYDataset
			// expects; rows (1, 10, a) and (2, 20, a) give series a the array {{1, 2}, {10, 20}}.
			double[][] data = new double[2][];
			data[0] = new double[nbValues];
			data[1] = new double[nbValues];
			for(int i=0;i<nbValues;i++) {
				data[0][i] = serieXValues.get(i).doubleValue();
				data[1][i] = serieYValues.get(i).doubleValue();
			}
			addSeries(serie,data);
		}
		
		fireDatasetChanged();
	}

	public String generateToolTip(XYDataset dataset, int series, int item) {
		// Returns the same fixed text for every point, whatever the arguments.
		return "Tooltip\nLine2";
	}
	
}
