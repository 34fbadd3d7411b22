/*
 * Shows a DiceQuery's criteria as a one-column table with one row per criterion. Each method reads
 * the query's criteria list anew, so rows follow its current contents.
 */
package org.brametro.dice.app.gui.search;

import javax.swing.table.AbstractTableModel;

import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;

public class QueryPanelTableModel extends AbstractTableModel {

	private DiceQuery query;
	
	public QueryPanelTableModel(DiceQuery query) {
		this.query = query;
	}
	
	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getRowCount() {
		return query.getCriteriaList().size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Only column 0 exists, and any other index throws instead of returning a value.
		if (columnIndex != 0) {
			throw new IllegalArgumentException("Unexpected column : "+ columnIndex);
		}
		Criteria criteria = query.getCriteriaList().get(rowIndex);
		StringBuilder sb = new StringBuilder();
		// Each row after the first gets an "and " prefix, so the rows read as one conjunction,
		// e.g. "a", "and b".
		if (rowIndex>0) {
			sb.append("and ");
		}
		sb.append(criteria.getStringRepresentation());
		
		return sb.toString();
	}

	public Criteria getCriteria(int rowIndex) {
		return query.getCriteriaList().get(rowIndex);
	}
}
