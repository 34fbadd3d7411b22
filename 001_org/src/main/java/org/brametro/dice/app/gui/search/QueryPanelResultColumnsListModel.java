/*
 * List model over result columns that leaves out every column marked always selected, so only
 * columns the user can remove are listed. The filtered copy is made once, at construction, and
 * indices passed to getElementAt and getResultColumn refer to that copy, not to the source list.
 */
package org.brametro.dice.app.gui.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

import org.brametro.dice.app.gui.result.ColumnsChooserColumns;

public class QueryPanelResultColumnsListModel extends AbstractListModel {

	private List<ColumnsChooserColumns> resultColumns = new ArrayList<ColumnsChooserColumns>();

	private static final int ROWS_PER_COLUMN = 6;

	public QueryPanelResultColumnsListModel(final List<ColumnsChooserColumns> resultColumns) {

		for (final Iterator<ColumnsChooserColumns> i = resultColumns.iterator(); i.hasNext();) {
			final ColumnsChooserColumns ccc = i.next();
			if (!ccc.isAlwaysSelected()) {
				this.resultColumns.add(ccc);
			}
		}
	}

	@Override
	public int getSize() {
		return resultColumns.size();
	}

	@Override
	public Object getElementAt(final int index) {
		return resultColumns.get(index);
	}

	public ColumnsChooserColumns getResultColumn(final int index) {
		return resultColumns.get(index);
	}
}
