package org.brametro.dice.app.gui.theme.crit.plots;

import org.brametro.dice.app.gui.CheckBoxTreeNode;

/**
 * Noeud racine de l'arbre de sélection des origines des cases critiques.
 */
@SuppressWarnings("serial")
public class SelectionTreeNode extends CheckBoxTreeNode {

	/**
	 * Fixed label: toString always shows "Root", whatever user object is set.
	 */
	private Object myObject = "Root";

	public SelectionTreeNode() {
		super(false, false, true);
	}

	public String toString() {
		return String.valueOf(myObject);
	}

	/**
	 * Only delegates; the displayed text stays "Root".
	 */
	public void setUserObject(Object object) {
		super.setUserObject(object);
	}
}
