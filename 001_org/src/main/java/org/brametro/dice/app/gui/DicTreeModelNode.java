/*
 * Mirrors a DicNode tree as Swing tree nodes, each holding its DicNode as user object, built
 * recursively in the constructor with children added in their natural sort order.
 */
package org.brametro.dice.app.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;

public class DicTreeModelNode<T extends DicEntry> extends DefaultMutableTreeNode {

	public DicTreeModelNode(DicNode<T> node) {
		super(node);
		// Sorting a copied list leaves the order of the node's own children collection unchanged.
		List<DicNode<T>> sortedChildrens = new ArrayList<DicNode<T>>(node.getChildrens());
		Collections.sort(sortedChildrens);
		for (DicNode<T> child : sortedChildrens) {
			this.add(new DicTreeModelNode<T>(child));
		}
	}

	public T getDicNode() {
		return (T) ((DicNode) this.getUserObject()).getDicNode();
	}

	@Override
	public String toString() {
		if (this.getUserObject() == null)
			return "no selection";
		else
			return getDicNode().getDescr();
	}
}
