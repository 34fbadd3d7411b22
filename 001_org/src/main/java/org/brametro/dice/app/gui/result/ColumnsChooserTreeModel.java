/*
 * Swing tree model whose nodes wrap column groups under a root labelled "Columns". fillTree
 * mirrors each group's children recursively and records the node for each group in a map keyed by
 * group id. setSelectedColumns walks that map, toggles selectable nodes and fires a change event
 * for each toggled node. getSelectedColumns walks the tree itself in postorder.
 */
package org.brametro.dice.app.gui.result;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;

import org.brametro.dice.app.gui.CheckBoxTreeNode;

public class ColumnsChooserTreeModel extends DefaultTreeModel {

	public static class Node extends CheckBoxTreeNode {
		private ColumnsChooserColumns columns;

		public Node(ColumnsChooserColumns columns) {
			// The first flag is false for a group without columns, such as the root; the second
			// carries the group's always-selected setting.
			super(!columns.getColumnsIds().isEmpty(), columns.isAlwaysSelected(), true);
			this.columns = columns;
		}

		public ColumnsChooserColumns getColumns() {
			return columns;
		}

		@SuppressWarnings("unchecked")
		public List<Node> childrenNodes() {
			List<Node> result = new ArrayList<>();
			// The cast holds when children are added only through fillTree, which adds Node
			// instances.
			for (Object o : children) {
				result.add((Node) o);
			}
			return result;
		}

		@Override
		public String toString() {
			return columns.getLabel();
		}
	}

	private Node rootNode;
	private Map<ColumnsChooserColumns, Node> nodesMap = new HashMap<>();

	public ColumnsChooserTreeModel() {
		super(new Node(new ColumnsChooserColumns("Columns"))); //$NON-NLS-1$
	}

	public Node getRootNode() {
		return (Node) getRoot();
	}

	public void fillTree(List<ColumnsChooserColumns> columns) {
		fillTree(getRootNode(), columns);
	}

	private void fillTree(Node parentNode, List<ColumnsChooserColumns> columns) {
		for (ColumnsChooserColumns c : columns) {
			Node newNode = new Node(c);
			// The map uses group equality by id, so a later group with the same id replaces the
			// earlier one's entry while both stay in the tree.
			nodesMap.put(c, newNode);
			parentNode.add(newNode);
			fillTree(newNode, c.getChildren());
		}
	}

	public void setSelectedColumns(List<ColumnsChooserColumns> columns) {
		for (Map.Entry<ColumnsChooserColumns, Node> e : nodesMap.entrySet()) {
			ColumnsChooserColumns c = e.getKey();
			Node n = e.getValue();
			if (n.isSelectable()) {
				// Membership is tested with equals, that is by id, not by identity.
				boolean isSelected = columns.contains(c);
				if (isSelected != n.isSelected()) {
					n.setSelected(isSelected);
					// Every mapped node has a parent because the root is never put in the map, so
					// the path and index are always available.
					fireTreeNodesChanged(n, getPathToRoot(n.getParent()),
					    new int[] { n.getParent().getIndex(n) }, new Object[] { n });
				}
			}
		}
	}

	/**
	 * 
	 * @return not {@code null}
	 */
	@SuppressWarnings("rawtypes")
	public List<ColumnsChooserColumns> getSelectedColumns() {
		List<ColumnsChooserColumns> result = new ArrayList<>();
		// Postorder lists children before their parent; e.g. A with A1 and A2, then B gives A1,
		// A2, A, B.
		Enumeration enumDepthFirst = getRootNode().postorderEnumeration();
		while (enumDepthFirst.hasMoreElements()) {
			Node n = (Node) enumDepthFirst.nextElement();
			if (n.isSelectable() && n.isSelected()) {
				result.add(n.getColumns());
			}
		}
		return result;
	}

	@SuppressWarnings("unused")
	private Node getNode(ColumnsChooserColumns columns) {
		if (nodesMap.containsKey(columns)) {
			return nodesMap.get(columns);
		}
		throw new IllegalArgumentException("Columns not found [" + columns + "]"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
