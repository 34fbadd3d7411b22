/*
 * Keeps the filter nodes both as children of a fixed root shown as Filters and in a list;
 * buildQuery asks each filter for its criteria in insertion order and skips the filters that
 * return none.
 */
package org.brametro.handbook.app.gui.searchtree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import org.brametro.dice.app.gui.CheckBoxTreeNode;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;

/**
 * Check box tree of filters: under the root, one node per filter ({@link QueryFilterTreeNode}),
 * and under it the values. The query keeps the rows that match every filter with a checked value.
 */
public class QueryFilterTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	private final List<QueryFilterTreeNode> filters = new ArrayList<QueryFilterTreeNode>();

	/**
	 * The second argument, true, makes the tree use allowsChildren to decide which nodes are
	 * leaves.
	 */
	public QueryFilterTreeModel() {
		super(new CheckBoxTreeNode(false, false, true) {
			private static final long serialVersionUID = 1L;

			@Override
			public String toString() {
				return "Filters";
			}
		}, true);
	}

	public void addNode(QueryFilterTreeNode filter) {
		CheckBoxTreeNode root = (CheckBoxTreeNode) getRoot();
		// insertNodeInto notifies the tree of the new child, so filters added after the tree is
		// shown still appear.
		insertNodeInto(filter, root, root.getChildCount());
		filters.add(filter);
	}

	/**
	 * @return the criteria of the filters with a checked value; none when nothing is checked
	 */
	public DiceQuery buildQuery() {
		List<Criteria> criteria = new ArrayList<Criteria>();
		for (QueryFilterTreeNode filter : filters) {
			Criteria c = filter.buildCriteria();
			if (c != null) {
				criteria.add(c);
			}
		}
		return new DiceQuery(criteria);
	}
}
