/*
 * Criteria editor made of titled checkboxes, each paired by index with a value in valuesList.
 * Checking or unchecking any box notifies the listener. buildCriteria turns the first checked box
 * into a one-value OR ListCriteria, and setCriteria checks the box matching the single value of a
 * given ListCriteria.
 */
package org.brametro.dice.app.gui.search;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.brametro.dice.domain.Renderable;
import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.ListCriteria;

/**
 * Criteria editor with one label and several checkboxes
 * @param <T> Generic Renderable type
 */
public class CriteriaEditorCheckBoxes<T extends Renderable> extends CriteriaEditor {

	// GUI components

	private JPanel jPanel;
	/**
	 * Index i of this list and index i of valuesList describe the same choice; addCheckBox appends
	 * to both together to keep them aligned.
	 */
	private List<JCheckBox> checkBoxesList;

	// Values

	private List<T> valuesList;

	public CriteriaEditorCheckBoxes(CriteriaEditorListener listener,
		String editorKey, String label, ColumnAccessor columnAccessor) {
		super(listener, editorKey, label, columnAccessor);
		this.checkBoxesList = new ArrayList<JCheckBox>();
		this.valuesList = new ArrayList<T>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isVerticalBagFilling() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JComponent getJComponent() {
		return getJPanel();
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
			jPanel.setBorder(new TitledBorder(getLabel()));
		}
		return jPanel;
	}

	public void addCheckBox(T value, String label) {
		JCheckBox jCheckBox = new JCheckBox(label);
		checkBoxesList.add(jCheckBox);
		valuesList.add(value);
		getJPanel().add(jCheckBox);
		jCheckBox.addItemListener(eventHandler);
	}

	// //////////////////////////////
	// Event handler

	private class EventHandler implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Any state change of a box of this editor, checking or unchecking, fires one criteria
			// change.
			for (JCheckBox jCheckBox : checkBoxesList) {
				if (e.getSource() == jCheckBox) {
					fireCriteriaChangedEvent();
				}
			}
		}

	}

	private EventHandler eventHandler = new EventHandler();

	// //////////////////////////////
	// Methods

	@Override
	public void reset() {
		// Each box that was checked fires an item event as it is cleared, and each event reaches
		// the listener unless the listener is suppressing events.
		for (JCheckBox jCheckBox : checkBoxesList) {
			jCheckBox.setSelected(false);
		}
	}

	@Override
	protected void setEnabledGUIComponent(boolean enabled) {
		getJPanel().setEnabled(enabled);
		for (JCheckBox jCheckBox : checkBoxesList) {
			jCheckBox.setEnabled(enabled);
		}
	}

	/**
	 * @return The first selected value
	 */
	private T getSelectedValue() {
		// Only the first checked box counts: with boxes A, B and C, and B and C checked, B's value
		// is returned; null means none is checked.
		int i = 0;
		for (JCheckBox jCheckBox : checkBoxesList) {
			if (jCheckBox.isSelected()) {
				return valuesList.get(i);
			}
			i++;
		}
		return null;
	}

	private void check(T value) {
		// indexOf compares values with equals; a value that was never added throws
		// IllegalStateException.
		int i = valuesList.indexOf(value);
		if ((i >= 0) && (i <= checkBoxesList.size())) {
			checkBoxesList.get(i).setSelected(true);
		}
		else {
			throw new IllegalStateException("Unexpected value [" + value + "]");
		}
	}

	@Override
	public Criteria buildCriteria() {
		// A disabled editor returns a criteria built without a value, whatever boxes are checked.
		if (!isEnabled()) {
			return new ListCriteria<T>(getColumnAccessor(), getEditorKey(),
				getLabel(), ListCriteria.Mode.OR);
		}
		T value = getSelectedValue();
		if (value != null) {
			return new ListCriteria<T>(getColumnAccessor(), getEditorKey(),
				getLabel(), value, ListCriteria.Mode.OR);
		}
		else {
			return new ListCriteria<T>(getColumnAccessor(), getEditorKey(),
				getLabel(), ListCriteria.Mode.OR);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setCriteria(Criteria criteria) {
		if (!(criteria instanceof ListCriteria<?>)) {
			throw new IllegalArgumentException("Criteria not a ListCriteria");
		}
		// All boxes are cleared first, so an empty criteria leaves every box unchecked.
		reset();
		if (!criteria.isEmpty()) {
			ListCriteria<T> listCriteria = (ListCriteria<T>)criteria;
			Set<T> entries = listCriteria.getSelectedEntries();
			// Exactly one entry is accepted, matching the single value that buildCriteria
			// produces.
			if (entries.size() != 1) {
				throw new IllegalStateException(
					"Unexpected ListCriteria entries size [" + entries.size()
					+ "]");
			}
			T firstEntry = entries.iterator().next();
			check(firstEntry);
		}
	}

}
