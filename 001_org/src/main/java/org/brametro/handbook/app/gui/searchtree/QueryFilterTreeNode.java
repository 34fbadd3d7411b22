/*
 * Abstract filter node holding what its criteria need: the column accessor, the editor key and the
 * label, which is also the node text. Subclasses add ValueNode children and build the criteria
 * from the checked ones.
 */
package org.brametro.handbook.app.gui.searchtree;

import org.brametro.dice.app.gui.CheckBoxTreeNode;
import org.brametro.dice.domain.Renderable;
import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;

/**
 * A filter of a {@link QueryFilterTreeModel}: a node named after the filter, whose children are
 * the values the user can check. The checked values make one criteria on the column.
 */
public abstract class QueryFilterTreeNode extends CheckBoxTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * A value of a filter, with its check box; it may have values under it.
	 */
	public static class ValueNode extends CheckBoxTreeNode {
		private static final long serialVersionUID = 1L;
		/**
		 * The value a checked node contributes; its description is the node text.
		 */
		private final Renderable value;

		public ValueNode(Renderable value, boolean allowsChildren) {
			// allowsChildren is false for leaf values, so a model that asks allowsChildren shows
			// them as leaves.
			super(true, false, allowsChildren);
			this.value = value;
		}

		public Renderable getValue() {
			return value;
		}

		@Override
		public String toString() {
			return value.getDescr();
		}
	}

	private final ColumnAccessor columnAccessor;
	private final String editorKey;
	private final String label;

	protected QueryFilterTreeNode(ColumnAccessor columnAccessor, String editorKey, String label) {
		super(false, false, true);
		this.columnAccessor = columnAccessor;
		this.editorKey = editorKey;
		this.label = label;
	}

	public ColumnAccessor getColumnAccessor() {
		return columnAccessor;
	}

	public String getEditorKey() {
		return editorKey;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return the criteria selecting the rows that have one of the checked values, or null when no
	 *         value is checked
	 */
	public abstract Criteria buildCriteria();

	@Override
	public String toString() {
		return label;
	}
}
