/*
 * Mirrors the given dictionary nodes and all their descendants as ValueNodes, then collects
 * checked entries from every level into a TreeCriteria.
 */
package org.brametro.handbook.app.gui.searchtree;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.tree.TreeNode;

import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.TreeCriteria;

/**
 * A filter on a hierarchical dictionary: the given nodes and, under each, its descendants, each
 * with a check box. The checked entries are joined with OR; an entry stands for itself and all the
 * entries under it.
 *
 * @param <T> the dictionary entry type
 */
public class QueryFilterTreeNodeTreeCriteria<T extends DicEntry> extends QueryFilterTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * @param tree the whole dictionary
	 * @param nodes the nodes shown at the top of the filter
	 */
	public QueryFilterTreeNodeTreeCriteria(ColumnAccessor columnAccessor, String editorKey, String label, DicNode<T> tree,
			SortedSet<DicNode<T>> nodes) {
		super(columnAccessor, editorKey, label);
		// Top-level nodes come in the order of the sorted set.
		for (DicNode<T> node : nodes) {
			add(buildValueNode(node));
		}
	}

	/**
	 * Depth-first copy: each node gets a ValueNode with the same children, and children are
	 * allowed only where the dictionary node has some.
	 */
	private ValueNode buildValueNode(DicNode<T> node) {
		ValueNode result = new ValueNode(node.getDicNode(), !node.getChildrens().isEmpty());
		for (DicNode<T> child : node.getChildrens()) {
			result.add(buildValueNode(child));
		}
		return result;
	}

	@Override
	public Criteria buildCriteria() {
		// The set keeps the walk order, parents before their children.
		Set<T> checked = new LinkedHashSet<T>();
		addChecked(this, checked);
		if (checked.isEmpty()) {
			return null;
		}
		return new TreeCriteria<T>(getColumnAccessor(), getEditorKey(), getLabel(), checked, TreeCriteria.Mode.OR);
	}

	@SuppressWarnings("unchecked")
	private void addChecked(TreeNode parent, Set<T> checked) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			ValueNode child = (ValueNode) parent.getChildAt(i);
			if (child.isSelected()) {
				// The cast holds because every value came from getDicNode of a DicNode<T>.
				checked.add((T) child.getValue());
			}
			addChecked(child, checked);
		}
	}
}
