/*
 * Fills the filter with one leaf ValueNode per given value, and on buildCriteria gathers the
 * checked ones.
 */
package org.brametro.handbook.app.gui.searchtree;

import java.util.LinkedHashSet;
import java.util.Set;

import org.brametro.dice.domain.Renderable;
import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.ListCriteria;

/**
 * A filter on a flat list of values: one check box per value, the checked ones joined with OR.
 */
public class QueryFilterTreeNodeListCriteria extends QueryFilterTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * @param values the values, in display order
	 */
	public QueryFilterTreeNodeListCriteria(ColumnAccessor columnAccessor, String editorKey, String label, Renderable[] values) {
		super(columnAccessor, editorKey, label);
		for (Renderable value : values) {
			add(new ValueNode(value, false));
		}
	}

	@Override
	public Criteria buildCriteria() {
		// An insertion-ordered set: the criteria lists checked values in display order, and a
		// value given twice appears once.
		Set<Renderable> checked = new LinkedHashSet<Renderable>();
		// Only direct children are read, because the values have none.
		for (int i = 0; i < getChildCount(); i++) {
			ValueNode child = (ValueNode) getChildAt(i);
			if (child.isSelected()) {
				checked.add(child.getValue());
			}
		}
		if (checked.isEmpty()) {
			// null tells the model to leave this filter out of the query.
			return null;
		}
		return new ListCriteria<Renderable>(getColumnAccessor(), getEditorKey(), getLabel(), checked, ListCriteria.Mode.OR);
	}
}
