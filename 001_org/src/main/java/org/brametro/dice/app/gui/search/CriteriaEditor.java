/*
 * Base of the search criteria editors: each holds a key, a label and a column accessor, turns its
 * widget state into a Criteria and back, and reports edits to its listener. The enabled flag is
 * kept here, while subclasses update their own widgets.
 */
package org.brametro.dice.app.gui.search;

import javax.swing.JComponent;

import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;

/**
 * Definition of a criteria editor class (for search)
 * <p />
 * <b>WARNING</b> : Descendant implementation MUST call <code>super(...)</code>
 * to force the listener registration.
 */
public abstract class CriteriaEditor {

	private ColumnAccessor columnAccessor;
	private String editorKey;
	private String label;
	private CriteriaEditorListener listener;
	private boolean enabled;

	public CriteriaEditor(CriteriaEditorListener listener, String editorKey,
		String label, ColumnAccessor columnAccessor) {
		super();
		this.columnAccessor = columnAccessor;
		this.editorKey = editorKey;
		this.label = label;
		this.listener = listener;
		this.enabled = true;
		// Registration runs inside the base constructor, before any subclass field is initialised,
		// so the listener may rely only on what is set above, such as the editor key.
		listener.registerCriteriaEditor(this);
	}

	public String getEditorKey() {
		return editorKey;
	}

	public String getLabel() {
		return label;
	}

	protected void fireCriteriaChangedEvent() {
		if (listener != null) {
			listener.criteriaChanged(this);
		}
	}

	/**
	 * @return the columnAccessor
	 */
	public ColumnAccessor getColumnAccessor() {
		return columnAccessor;
	}

	public abstract JComponent getJComponent();

	public abstract boolean isVerticalBagFilling();

	public abstract Criteria buildCriteria();

	public abstract void setCriteria(Criteria criteria);

	public abstract void reset();

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		setEnabledGUIComponent(enabled);
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	protected abstract void setEnabledGUIComponent(boolean enabled);

}
