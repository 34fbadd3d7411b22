/*
 * Base for sort values built from several fields: the subclass lays out its fields in this panel,
 * and the dialog shows the panel beside a radio button with the label, calling buildSortByCriteria
 * when that choice is selected and read.
 */
package org.brametro.handbook.app.gui.plots;

import javax.swing.JPanel;

import org.brametro.handbook.domain.plots.SortByValueCriteria;

/**
 * A value to sort the plot points by that needs more than a column, e.g. the fission rate of an
 * isotope: the panel holds the fields the user fills, shown in the
 * {@link HandbookPlotSortByValueDialog} next to the label.
 */
public abstract class HandbookPlotSortByCriteriaBuilder extends JPanel {

	private static final long serialVersionUID = 1L;

	private final String label;

	protected HandbookPlotSortByCriteriaBuilder(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return the value chosen with the fields of the panel
	 */
	public abstract SortByValueCriteria buildSortByCriteria();
}
