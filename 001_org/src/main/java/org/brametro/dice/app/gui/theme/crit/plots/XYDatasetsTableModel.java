package org.brametro.dice.app.gui.theme.crit.plots;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.jfree.data.xy.XYDataset;

/**
 * Modèle de la table 2D : construit à partir de XYDataSets.
 */
@SuppressWarnings("serial")
public class XYDatasetsTableModel extends AbstractTableModel {
	/**
	 * Column 0 is E, the sorted union of all X values; then one column per series, grouped by
	 * plotId in insertion order.
	 */
	private static final Logger logger = Logger.getLogger(XYDatasetsTableModel.class);
	private Map<PlotId, XYDataset> xyDatasetsMap; // Map des XydataSets fournis
	/**
	 * Per series, index = row in eValues, value = item index in that series, or -1 when the series
	 * has no point at that E.
	 */
	private Map<PlotId, List<int[]>> offsetsMap; // Liste par série, des tableaux d'offsets (valeur du xy en fonction de l'énergie)
	private List<PlotId> plotIdsList; // Colonnes, dans l'ordre d'ajout
	private double[] eValues;
	
	private DecimalFormat dfCells = new DecimalFormat("#.#####E0");

	public XYDatasetsTableModel() {
		xyDatasetsMap = new HashMap<PlotId, XYDataset>();
		offsetsMap = new HashMap<PlotId, List<int[]>>();
		plotIdsList = new ArrayList<PlotId>();
		eValues = new double[0];
	}

	public void addXYDataset(PlotId plotId, XYDataset xyDataset) {
		xyDatasetsMap.put(plotId, xyDataset);
		// On a repeated plotId the dataset is replaced but no column is added.
		if (!plotIdsList.contains(plotId)) {
			plotIdsList.add(plotId);
		} else {
			logger.error("addXYDataset call more than once with plotId="+plotId);
		}
		refreshEValues();
		fireTableStructureChanged();
	}

	public void removeXYDataset(PlotId plotId) {
		XYDataset old=xyDatasetsMap.remove(plotId);
		offsetsMap.remove(plotId);
		boolean foundInList = plotIdsList.remove(plotId);
		boolean foundInMap = old!=null;
		if (!foundInMap && !foundInList ) {
			logger.error("removeXYDataset : dataset ["+plotId.toString()+ "] not found");
		} else {
			refreshEValues();
			fireTableStructureChanged();
		}
	}
	
	public void removeAllXYDatasets() {
		xyDatasetsMap.clear();
		offsetsMap.clear();
		plotIdsList.clear();
		refreshEValues();
		fireTableStructureChanged();
	}

	/**
	 * The new map is used as given; every plotId in plotIdsList must be a key in it, or column
	 * counting throws.
	 */
	public void refreshXYDatasets( Map<PlotId, XYDataset> map ) {
		xyDatasetsMap = map;
		refreshEValues();
		fireTableStructureChanged();
	}

	/**
	 * Example: A has X {1,2}, B has X {2,3}: eValues = {1,2,3}, A offsets [0,1,-1], B offsets
	 * [-1,0,1].
	 */
	private void refreshEValues() {
		// Récupération de la liste (ordonnée) des énergies E
		SortedSet<Double> newEValuesSet = new TreeSet<Double>();
		for (XYDataset xyDataset : xyDatasetsMap.values()) {
			int nbSeries = xyDataset.getSeriesCount();
			for (int iSerie = 0; iSerie < nbSeries; iSerie++) {
				int nbItems = xyDataset.getItemCount(iSerie);
				for (int iItem  = 0; iItem  < nbItems ; iItem ++) {
					double x = xyDataset.getX(iSerie, iItem ).doubleValue();
					newEValuesSet.add(x);
				}
			}
		}

		double[] newEValues = new double[newEValuesSet.size()];
		int iEValues = 0;
		for (double d : newEValuesSet) {
			newEValues[iEValues++] = d;
		}

		// Offsets are recomputed for every plot only when the E grid changes; otherwise only
		// plotIds without an entry are computed.
		boolean eValuesChanged = !Arrays.equals(eValues, newEValues);
		eValues = newEValues;
		if (eValuesChanged) {
			// Si la liste des énergies est différente : les tables indexes sont invalides
			offsetsMap = new HashMap<PlotId, List<int[]>>();
		}

		// Construction des tables indexes
		 for (Map.Entry<PlotId, XYDataset> entry : xyDatasetsMap.entrySet()) {
			PlotId plotId = entry.getKey();
			if (offsetsMap.containsKey(plotId)) continue; // pas de calcul si existe déjà

			XYDataset xyDataset = entry.getValue();
			List<int[]> seriesOffsets = new ArrayList<int[]>();
			
			int nbSeries = xyDataset.getSeriesCount();
			// Itération sur les séries
			for (int iSerie = 0; iSerie < nbSeries; iSerie++) {
				int nbItems = xyDataset.getItemCount(iSerie);
				int[] offsets = new int[eValues.length];
				Arrays.fill(offsets, -1);
				for (int iItem  = 0; iItem  < nbItems ; iItem ++) {
					double e = xyDataset.getX(iSerie, iItem ).doubleValue();
					// If a series repeats an X, the later item wins the row.
					offsets[getEValueIndex(e)] = iItem ;
				}
				seriesOffsets.add(offsets);
			}
			offsetsMap.put(plotId, seriesOffsets);
		 }
	}

	private int getEValueIndex(double e) {
		for (int i = 0; i < eValues.length; i++) {
			// Double.compare matches TreeSet equality, so every X collected above is found here.
			if (Double.compare(eValues[i], e) == 0) {
				return i;
			}
		}
		throw new IllegalArgumentException("Unexpected E value : "+e);
	}

	/**
	 * Fourni le plotId correspondant à la colonne d'index columnIndex
	 * @param columnIndex Colonne sélectionnée (hors colonne 0, E)
	 * @return PlotId correspondant à la colonne columnIndex
	 */
	private PlotId getColumnPlotId(int columnIndex) {
		// columnIndex excludes the E column; running series counts locate the owning plot, e.g.
		// counts 2 and 3 put index 3 in the second plot.
		int iColumn = 0;
		for( PlotId plotId : plotIdsList ) {
			XYDataset xyDataset = xyDatasetsMap.get(plotId);
			 iColumn += xyDataset.getSeriesCount();
			 if (iColumn > columnIndex) {
				 return plotId;
			 }
		}
		throw new IllegalArgumentException("Unexpected columnIndex : "+columnIndex);
	}

	/**
	 * Fourni l'index de série correspondant à la colonne d'index columnIndex
	 * @param columnIndex Colonne sélectionnée (hors colonne 0, E)
	 * @return Index de la série correspondant à la colonne columnIndex
	 */
	private int getColumnSerieIndex(int columnIndex) {
		int iColumn = 0;
		for( PlotId plotId : plotIdsList ) {
			XYDataset xyDataset = xyDatasetsMap.get(plotId);
			iColumn += xyDataset.getSeriesCount();
			if (iColumn > columnIndex) {
				// Series run last-first within a plot: for a first plot with 3 series, indexes 0,
				// 1, 2 give series 2, 1, 0.
				return iColumn - columnIndex - 1;
			}
		}
		throw new IllegalArgumentException("Unexpected columnIndex : "+columnIndex);
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "E (MeV)";
		} else {
			PlotId plotId = getColumnPlotId(columnIndex-1);
			return plotId.toMultiLineString();
		}
	}
	
	@Override
	public int getColumnCount() {
		int nbColumn = 0;
		for( PlotId plotId : plotIdsList ) {
			XYDataset xyDataset = xyDatasetsMap.get(plotId);
			nbColumn += xyDataset.getSeriesCount();
		}
		// Plus one for the E column.
		return nbColumn + 1;
	}

	@Override
	public int getRowCount() {
		return eValues.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// "#.#####E0" gives scientific notation with up to 5 decimals, e.g. 1234.5 ->
			// "1.2345E3".
			return dfCells.format(eValues[rowIndex]);
		} else {
			PlotId plotId = getColumnPlotId(columnIndex-1);
			int iSerie = getColumnSerieIndex(columnIndex-1);
			XYDataset xyDataset = xyDatasetsMap.get(plotId);
			int[] itemOffsets = offsetsMap.get(plotId).get(iSerie);
			int offset = itemOffsets[rowIndex];
			if (offset >= 0) {
				return dfCells.format(xyDataset.getYValue(iSerie, itemOffsets[rowIndex]));
			} else {
				// Empty cell: this series has no point at this E.
				return null;
			}
		}
	}

}
