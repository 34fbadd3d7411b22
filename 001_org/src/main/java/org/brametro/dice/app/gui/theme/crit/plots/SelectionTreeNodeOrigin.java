/*
 * Wraps a PlotOrigin as a checkbox tree node labelled by the origin's own label; the
 * data-availability flag is passed as the third CheckBoxTreeNode constructor argument.
 */
package org.brametro.dice.app.gui.theme.crit.plots;

import org.brametro.dice.app.gui.CheckBoxTreeNode;

/**
 * Noeud de l'arbre matérialisant l'origine d'une case critique.
 */
@SuppressWarnings("serial")
public class SelectionTreeNodeOrigin extends CheckBoxTreeNode {

	private PlotOrigin plotOrigin;

	public SelectionTreeNodeOrigin(PlotOrigin plotOrigin, boolean dataFileAvailable) {
		super(false, false, dataFileAvailable);
		this.plotOrigin = plotOrigin;
	}
	
	public PlotOrigin getPlotOrigin() {
		return plotOrigin;
	}

	public String toString() {
		return plotOrigin.getLabel();
	}
}
