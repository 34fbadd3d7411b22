/*
 * Table model that shows a criteria list as one column of text. Every row after the first is
 * prefixed with "and ", so criteria "x" and "y" appear as "x" then "and y". It keeps the caller's
 * list reference, and getCriteria maps a row back to its Criteria for removal.
 */
package org.brametro.dice.app.gui.search;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.brametro.dice.domain.search.Criteria;

public class QueryPanelCriteriaTableModel extends AbstractTableModel {

	private List<Criteria> criteriaList;

	public QueryPanelCriteriaTableModel(final List<Criteria> criteriaList) {
		this.criteriaList = criteriaList;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getRowCount() {
		return criteriaList.size();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		// Only column 0 exists; any other index throws.
		if (columnIndex != 0) {
			throw new IllegalArgumentException("Unexpected column : " + columnIndex);
		}

		final Criteria criteria = criteriaList.get(rowIndex);
		final StringBuilder sb = new StringBuilder();
		if (rowIndex > 0) {
			sb.append("and ");
		}
		sb.append(criteria.getStringRepresentation());
		return sb.toString();

	}

	public Criteria getCriteria(final int rowIndex) {
		return criteriaList.get(rowIndex);
	}
}
