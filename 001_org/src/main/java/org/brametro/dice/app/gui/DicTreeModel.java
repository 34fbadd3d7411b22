/*
 * Exposes a DicNode hierarchy as a Swing tree model whose root node builds the entire subtree.
 */
package org.brametro.dice.app.gui;

import javax.swing.tree.DefaultTreeModel;

import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;

public class DicTreeModel<T extends DicEntry> extends DefaultTreeModel {

	public DicTreeModel(DicNode<T> dicNode) {
		super(new DicTreeModelNode<>(dicNode));
	}
}
