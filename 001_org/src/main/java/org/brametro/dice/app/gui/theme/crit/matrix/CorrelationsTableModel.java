/*
 * Presents a set of case correlations as a read-only two-column table of case id and numeric
 * value, one row per correlation in the set's iteration order.
 */
package org.brametro.dice.app.gui.theme.crit.matrix;

import java.util.Set;

import javax.swing.table.DefaultTableModel;

import org.brametro.dice.domain.crit.CritCaseCorrelation;
import org.brametro.dice.domain.crit.CritCaseId;

/**
 * TableModel dedicated to display correlations
 */
public class CorrelationsTableModel extends DefaultTableModel
{

	/** Column of CaseId */
	public static final int COL_ID = 0;

	/** Column of Value */
	public static final int COL_VALUE = 1;

	/**
	 * Constructor
	 * @param correlations Set of correlations
	 */
	public CorrelationsTableModel(Set<CritCaseCorrelation<?>> correlations)
	{
		super();
		for (CritCaseCorrelation<?> ccc : correlations)
		{
			CritCaseId id = ccc.getCaseId();
			// Each value is cast to Number, so a correlation holding any other type makes
			// construction throw ClassCastException.
			Number value = (Number) ccc.getValue();
			this.addRow(new Object[] { id, value });
		}
	}

	/** {@inheritDoc} */
	@Override
	public Class<?> getColumnClass(int column)
	{
		switch (column)
		{
		case COL_ID:
			return CritCaseId.class;
		case COL_VALUE:
			return Double.class;
		default:
			throw new IllegalArgumentException(String.format(
					"Unexpected column : %d", column));
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getColumnCount()
	{
		// The superclass sizes each added row to getColumnCount(), so this fixed count of two
		// keeps both values of every row even though super() starts with no columns.
		return 2;
	}

	/** {@inheritDoc} */
	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
		case COL_ID:
			return "Case";
		case COL_VALUE:
			return "Value";
		default:
			throw new IllegalArgumentException(String.format(
					"Unexpected column : %d", column));
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// Edits are refused outright, matching isCellEditable returning false for every cell.
		throw new IllegalStateException(getClass().getName()
				+ " is not editable");
	}

}
