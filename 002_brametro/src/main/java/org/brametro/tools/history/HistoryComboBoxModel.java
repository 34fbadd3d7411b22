/*
 * Adapts a History to a JComboBox. Size and elements are read live from the history, and each
 * history change is forwarded as a contents-changed event. The selection is kept apart and need
 * not be an item of the history.
 */
package org.brametro.tools.history;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Combo box model showing the items of a {@link History}, most recent first. It follows the
 * later changes of the history.
 */
public class HistoryComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {
	private static final long serialVersionUID = 1L;

	private final History history;
	private Object selectedItem;

	public HistoryComboBoxModel(History history) {
		this.history = history;
		history.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The whole list is reported changed; Math.max keeps the range valid, at 0 to 0,
				// when the history is empty.
				fireContentsChanged(HistoryComboBoxModel.this, 0, Math.max(getSize() - 1, 0));
			}
		});
	}

	@Override
	public int getSize() {
		return history.size();
	}

	@Override
	public Object getElementAt(int index) {
		return history.get(index);
	}

	@Override
	public void setSelectedItem(Object item) {
		if (selectedItem == null ? item != null : !selectedItem.equals(item)) {
			selectedItem = item;
			// The index range -1 to -1 signals a selection change, the convention JComboBox
			// listens for.
			fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}
}
