/*
 * Read-only Swing table model that lists a CoreTable's nuclide lines in ZA order, followed by one
 * extra row with the table's stored totals. The constructor copies the lines into a list once, so
 * entries added to or removed from the table's map later do not change the rows. The totals row,
 * by contrast, reads the table's total line on every call.
 */
package org.brametro.dice.app.gui.similar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

import org.brametro.dice.domain.crit.balance.CoreIsotopeLine;
import org.brametro.dice.domain.crit.balance.CoreTable;
import org.brametro.dice.domain.Isotope;

public class BalanceTableModel extends AbstractTableModel {
	private static final int COL_ISOTOPE = 0;
	private static final int COL_CAPTURE = 1;
	private static final int COL_FISSION = 2;
	private static final int COL_N2N = 3;
	
	/**
	 * Kept so the last row can read the total line.
	 */
	private final CoreTable balanceCoreTable;
	private final List<CoreIsotopeLine> lines;
	
	/**
	 * The table must not be null, because its map is read right away.
	 */
	public BalanceTableModel(CoreTable balanceCoreTable) {
		this.balanceCoreTable = balanceCoreTable;
		SortedMap<Isotope, CoreIsotopeLine> sortedBalance = new TreeMap<Isotope, CoreIsotopeLine>(new Isotope.ZAOrder());
		sortedBalance.putAll(balanceCoreTable.getIsotopesLines());
		this.lines = new ArrayList<CoreIsotopeLine>(sortedBalance.values());
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch(columnIndex) {
		case COL_ISOTOPE : return "Isotope";
		case COL_CAPTURE : return "Capture";
		case COL_FISSION : return "Fission";
		case COL_N2N : return "(n,2n)";
		default : throw new IllegalArgumentException("Unexpected columnIndex : "+columnIndex);
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch(columnIndex) {
		case COL_ISOTOPE : return Isotope.class;
		case COL_CAPTURE : return BigDecimal.class;
		case COL_FISSION : return BigDecimal.class;
		case COL_N2N : return BigDecimal.class;
		default : throw new IllegalArgumentException("Unexpected columnIndex : "+columnIndex);
		}
	}

	@Override
	public int getRowCount() {
		// One more than the number of lines, for the totals row; an empty table still shows the
		// TOTAL row.
		return this.lines.size()+1;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Indices below lines.size() map to nuclide lines; every other index falls through to the
		// totals.
		if (rowIndex<this.lines.size()) {
	        CoreIsotopeLine line = this.lines.get(rowIndex);
			switch(columnIndex) {
	        // Returns the nuclide's description text for display.
	        case COL_ISOTOPE : return line.getIsotope().getDescr();
	        case COL_CAPTURE : return line.getCapture();
	        case COL_FISSION : return line.getFission();
	        case COL_N2N : return line.getN2n();
			default : throw new IllegalArgumentException("Unexpected columnIndex : "+columnIndex);
			}
		}
		
		// last row holds the totals
		switch(columnIndex) {
        case COL_ISOTOPE : return "TOTAL";
        case COL_CAPTURE : return this.balanceCoreTable.getTotalLine().getCapture();
        case COL_FISSION : return this.balanceCoreTable.getTotalLine().getFission();
        case COL_N2N : return this.balanceCoreTable.getTotalLine().getN2n();
		default : throw new IllegalArgumentException("Unexpected columnIndex : "+columnIndex);
		}
	}
}
