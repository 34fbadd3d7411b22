/*
 * Backs an editable Swing table in which each row holds a nuclide and optional capture, fission
 * and (n,2n) values, and turns the filled rows into a CoreTable with summed totals. The row list
 * starts with three blank rows. initWith replaces it with the given table's lines in ZA order,
 * followed by three blanks. Every setValueAt tops the list back up so that at least two blank rows
 * remain for further input. buildBalance only reads the list, so it can be called at any point
 * after editing.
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
import org.brametro.dice.service.HandbookLookupsService;

/**
 * Data model for the input table of neutron balance data.
 * 
 * This table has 4 columns: ZA, C, F, N2N.
 * At any moment, it holds a minimum of 2 free lines that can be set by the user.
 */
public class BalanceEditableTableModel extends AbstractTableModel {
	/**
	 * Number of blank rows appended after construction and after initWith.
	 */
	private static final int INITIAL_EMPTY_LINES = 3;
	/**
	 * Minimum number of blank rows that setValueAt keeps; with one blank row left, it appends one
	 * more.
	 */
	private static final int MIN_EMPTY_LINES = 2;

	private static final int COL_ZA = 0;
	private static final int COL_CAPTURE = 1;
	private static final int COL_FISSION = 2;
	private static final int COL_N2N = 3;

	/**
	 * One editable row; any field may be null, meaning that cell has not been filled yet.
	 */
	public static class ZALine {
		private Isotope isotope;
		private BigDecimal capture;
		private BigDecimal fission;
		private BigDecimal n2n;

		public ZALine() {
		}

		public ZALine(CoreIsotopeLine balLine) {
			this.isotope = balLine.getIsotope();
			this.capture = balLine.getCapture();
			this.fission = balLine.getFission();
			this.n2n = balLine.getN2n();
		}

		/**
		 * True only when all four cells are null; setValueAt counts these rows to decide how many
		 * to append.
		 */
		public boolean isEmpty() {
			return (this.isotope==null) && (this.capture==null) && (this.fission==null) && (this.n2n==null);
		}

		/**
		 * A row is used by buildBalance once it has a nuclide and at least one value; a row with
		 * values but no nuclide is skipped.
		 */
		public boolean isReady() {
			return (this.isotope!=null) && ((this.capture!=null) || (this.fission!=null) || (this.n2n!=null));
		}
		
		public Isotope getIsotope() {
			return this.isotope;
		}

		public void setIsotope(Isotope isotope) {
			this.isotope = isotope;
		}

		public BigDecimal getCapture() {
			return this.capture;
		}

		public void setCapture(BigDecimal capture) {
			this.capture = capture;
		}

		public BigDecimal getFission() {
			return this.fission;
		}

		public void setFission(BigDecimal fission) {
			this.fission = fission;
		}

		public BigDecimal getN2n() {
			return this.n2n;
		}

		public void setN2n(BigDecimal n2n) {
			this.n2n = n2n;
		}
	}

	private final List<ZALine> lines = new ArrayList<BalanceEditableTableModel.ZALine>();

	public BalanceEditableTableModel() {
        for (int i=0; i<INITIAL_EMPTY_LINES; i++) {
        	this.lines.add(new ZALine());
        }
	}

	/**
	 * Discards all current rows, including user edits, and does not read lookupsService; a null
	 * table leaves only the three blank rows.
	 */
	public void initWith(HandbookLookupsService lookupsService, CoreTable balanceCoreTable) {
		this.lines.clear();
		
		if (balanceCoreTable!=null) {
			// Copying into a TreeMap with ZA order fixes the row order whatever the source map's
			// order; keys that ZAOrder treats as equal collapse into one row.
			SortedMap<Isotope, CoreIsotopeLine> sortedBalance = new TreeMap<Isotope, CoreIsotopeLine>(new Isotope.ZAOrder());
			sortedBalance.putAll(balanceCoreTable.getIsotopesLines());
			for (CoreIsotopeLine initLine : sortedBalance.values()) {
				this.lines.add(new ZALine(initLine));
			}
		}
		for (int i=0; i<INITIAL_EMPTY_LINES; i++) {
        	this.lines.add(new ZALine());
        }
		// A whole-table event is fired because the row count can grow or shrink here.
		this.fireTableDataChanged();
	}
	
	/**
	 * Builds a new CoreTable from the ready rows, turning null values into zero and adding each
	 * column into the total line. Example: rows (capture 2, fission null) and (capture 3, fission
	 * 4) give totals capture 5, fission 4, (n,2n) 0. If two ready rows share a nuclide, put keeps
	 * the later row's line, while the totals include both rows.
	 */
	public CoreTable buildBalance() {
		CoreTable result = new CoreTable();
		BigDecimal totalCapture = BigDecimal.ZERO;
		BigDecimal totalFission = BigDecimal.ZERO;
		BigDecimal totalN2n = BigDecimal.ZERO;
		for (ZALine line : this.lines) {
			if (line.isReady()) {
				Isotope iso = line.getIsotope();
				BigDecimal capt = (line.getCapture()!=null) ? line.getCapture() : BigDecimal.ZERO;
				BigDecimal fiss = (line.getFission()!=null) ? line.getFission() : BigDecimal.ZERO;
				BigDecimal n2n = (line.getN2n()!=null) ? line.getN2n() : BigDecimal.ZERO;
				CoreIsotopeLine balLine = new CoreIsotopeLine(iso);
				balLine.setCapture(capt);
				balLine.setFission(fiss);
				balLine.setN2n(n2n);
				result.getIsotopesLines().put(iso,balLine);
				totalCapture = totalCapture.add(capt);
				totalFission = totalFission.add(fiss);
				totalN2n = totalN2n.add(n2n);
			}
		}
		result.getTotalLine().setCapture(totalCapture);
		result.getTotalLine().setFission(totalFission);
		result.getTotalLine().setN2n(totalN2n);
		return result;
	}
	
    @Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch(columnIndex) {
		case COL_ZA : return "Nuclide";
		case COL_CAPTURE : return "Capture";
		case COL_FISSION : return "Fission";
		case COL_N2N : return "(n,2n)";
		default : throw new IllegalArgumentException("Unexpected columnIndex : "+columnIndex);
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch(columnIndex) {
		case COL_ZA : return Isotope.class;
		case COL_CAPTURE : return BigDecimal.class;
		case COL_FISSION : return BigDecimal.class;
		case COL_N2N : return BigDecimal.class;
		default : throw new IllegalArgumentException("Unexpected columnIndex : "+columnIndex);
		}
	}

	/**
	 * Every cell, including the nuclide column, can be edited.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	@Override
	public int getRowCount() {
		return this.lines.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ZALine line = this.lines.get(rowIndex);
		switch(columnIndex) {
        case COL_ZA : return line.getIsotope();
        case COL_CAPTURE : return line.getCapture();
        case COL_FISSION : return line.getFission();
        case COL_N2N : return line.getN2n();
		default : throw new IllegalArgumentException("Unexpected columnIndex : "+columnIndex);
		}
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		ZALine line = this.lines.get(rowIndex);
		switch(columnIndex) {
		// The casts expect values matching getColumnClass; a null value clears the cell.
		case COL_ZA : line.setIsotope((Isotope)value); break;
		case COL_CAPTURE : line.setCapture((BigDecimal)value); break;
		case COL_FISSION : line.setFission((BigDecimal)value); break;
		case COL_N2N : line.setN2n((BigDecimal)value); break;
		default : throw new IllegalArgumentException("Unexpected columnIndex : "+columnIndex);
		}
		
		// Counts blank rows across the whole list, not only at the end, so a blank row in the
		// middle also counts toward the minimum.
		int nbEmpty = 0;
		for (ZALine l : this.lines) {
			if (l.isEmpty())
				nbEmpty++;
		}
		
		// Appends MIN_EMPTY_LINES minus the blank count; with two or more blank rows the bound is
		// zero or negative and nothing is added. Each insertion is announced separately with the
		// new last index.
		for (int i=0; i<(MIN_EMPTY_LINES-nbEmpty); i++) {
			this.lines.add(new ZALine());
			this.fireTableRowsInserted(this.lines.size()-1, this.lines.size()-1);
		}
	}
}
