/*
 * Immutable description of a value to sort plot points by: a GUI label, the column to read and the
 * criteria of the rows to read it from. toString returns the label, so lists of these objects
 * display it directly.
 */
package org.brametro.handbook.domain.plots;

import java.io.Serializable;

import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.schema.Column;

/**
 * Value the plot points are sorted by: a column, read on the rows that match the criteria (e.g.
 * one isotope and one reaction of a sensitivity table). Sent over the HTTP connection.
 */
public class SortByValueCriteria implements Serializable {

	public static final long serialVersionUID = 3048450144849904170L;

	private final String label;
	private final Column column;
	private final Criteria[] criteria;

	/**
	 * @param label label of the value in the GUI
	 * @param column column holding the value
	 * @param criteria restrictions on the rows the value is read from, possibly none
	 */
	public SortByValueCriteria(String label, Column column, Criteria... criteria) {
		this.label = label;
		this.column = column;
		// The varargs array is stored as passed; called with no criteria it is an empty array, not
		// null.
		this.criteria = criteria;
	}

	public String getLabel() {
		return label;
	}

	public Column getColumn() {
		return column;
	}

	public Criteria[] getCriteria() {
		return criteria;
	}

	@Override
	public String toString() {
		return label;
	}
}
