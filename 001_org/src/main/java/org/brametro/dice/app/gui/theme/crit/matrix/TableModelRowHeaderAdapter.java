package org.brametro.dice.app.gui.theme.crit.matrix;

import javax.swing.AbstractListModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Adaptateur de {@link RowHeaderTableModel} en {@link javax.swing.ListModel} qui permet à la table cible d'avoir un en-tête spécifique.
 * <p>
 * Quand le modèle de table change, l'en-tête sera mis à jour.
 */
public class TableModelRowHeaderAdapter extends AbstractListModel implements TableModelListener {

	private RowHeaderTableModel tableModel;
	
	public TableModelRowHeaderAdapter(RowHeaderTableModel tableModel) {
		this.tableModel = tableModel;
		// The table model keeps this adapter as a listener.
		tableModel.addTableModelListener(this);
	}
	
	@Override
	public Object getElementAt(int index) {
		return tableModel.getRowName(index);
	}

	@Override
	public int getSize() {
		return tableModel.getRowCount();
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// Any table event is reported as a change over all current rows. When the model becomes
		// empty, a change without a row range is fired.
		if(tableModel.getRowCount() > 0) {
			fireContentsChanged(this, 0, tableModel.getRowCount() - 1);
		} else {
			fireContentsChanged(this, -1, -1);
		}
	}
}
