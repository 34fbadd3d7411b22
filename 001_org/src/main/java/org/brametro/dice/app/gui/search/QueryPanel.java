/*
 * Swing panel showing the current search as a one-column table of criteria, a wrapping list of
 * chosen result columns, a combo box of recent queries, and Clear and Search buttons. It listens
 * for "criteriaList" and "resultColumns" property changes and replaces the matching model on each
 * one, so the view follows state held by the theme panel. User actions never edit the local
 * models: Delete on the table or list, Clear, Search and picking a history entry all go through
 * the theme panel and its search or result panel. Components and actions are built lazily by their
 * getters and cached in fields.
 */
package org.brametro.dice.app.gui.search;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.gui.AbstractThemePanel;
import org.brametro.dice.app.gui.DiceRenderer;
import org.brametro.dice.app.gui.HighlightButton;
import org.brametro.dice.app.gui.result.ColumnsChooserColumns;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.tools.Java16Helper;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.history.History;
import org.brametro.tools.history.HistoryComboBoxModel;

public class QueryPanel extends JPanel implements PropertyChangeListener {
	private static final Logger logger = Logger.getLogger(QueryPanel.class);
	/**
	 * Keys that link the Delete keystroke in a component's input map to its removal action in the
	 * action map; each component has its own key.
	 */
	private static final String ACTION_REMOVE_CRITERIA = "RemoveCriteria";
	private static final String ACTION_REMOVE_RESULTCOLUMN = "RemoveResultColumn";

	/**
	 * Created on first use by their getters and then reused, so each button or key binding shares
	 * a single action instance.
	 */
	private Action actionRemoveAllCriteria;
	private Action actionRemoveSelectedCriteria;
	private Action actionRemoveSelectedResultColumn;
	private Action actionSearch;

	/**
	 * Source of the search panel, the result panel and the search and count operations; every user
	 * action ends up here.
	 */
	private AbstractThemePanel<?> themePanel;

	private JPanel jPanelLeft;
	private JScrollPane jScrollPaneCriteria;
	private JTable jTableCriteria;
	private JPanel jPanelColumns;
	private JScrollPane jScrollPaneResultColumns;
	private JList jListResultColumns;
	private JPanel jPanelHistory;
	private JLabel jLabelHistory;
	private JComboBox jComboBoxHistory;
	private JPanel jPanelButtons;
	private JButton jButtonClear;
	private JButton jButtonSearch;

	/**
	 * Stays null until the first "criteriaList" event arrives, and the remove-criteria action does
	 * nothing while it is null.
	 */
	private QueryPanelCriteriaTableModel queryPanelCriteriaTableModel;
	/**
	 * First set from the result panel's current columns when the list is built, then replaced on
	 * each "resultColumns" event.
	 */
	private QueryPanelResultColumnsListModel queryPanelResultColumnsListModel;

	private History history;
	/**
	 * Used both as the history bound and as the combo's visible row count, so a full history shows
	 * without scrolling.
	 */
	private static final int HISTORY_MAX_SIZE = 10;

	/**
	 * Shows a DiceQuery as its criteria joined by " and ": criteria rendered as "a" and "b" give
	 * "a and b". Null shows as empty text, and any other object shows as its String.valueOf.
	 */
	private static class ComboHistoryRenderer extends DiceRenderer {

		public ComboHistoryRenderer() {
			super(false);
		}

		@Override
		public String getValueText(final Object value) {
			if (value == null) {
				return "";
			}
			if (!(value instanceof DiceQuery)) {
				return String.valueOf(value);
			}

			final DiceQuery query = (DiceQuery) value;
			final List<String> stringRepresentations = new ArrayList<String>();
			for (final Criteria criteria : query.getCriteriaList()) {
				stringRepresentations.add(criteria.getStringRepresentation());
			}

			return StringToolbox.join(" and ", stringRepresentations);
		}

		@Override
		public String getValueTooltip(final Object value) {
			return null;
		}
	}

	/**
	 * Handles only SELECTED events. After loading the chosen query it resets the selection to -1,
	 * so the combo works as a one-shot picker and the same entry can be chosen again. The
	 * DESELECTED event that this reset fires is ignored by the state check.
	 */
	private class EventHandler implements ItemListener {

		@Override
		public void itemStateChanged(final ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				final Object obj = getJComboBoxHistory().getSelectedItem();
				if (obj instanceof DiceQuery) {
					final DiceQuery diceQuery = (DiceQuery) obj;

					onComboHistory(diceQuery);
					getJComboBoxHistory().setSelectedIndex(-1);
				}
			}
		}
	}

	private EventHandler eventHandler = new EventHandler();

	/**
	 * The theme panel and history must be set before initialize runs, because building the
	 * result-column list reads the theme panel's result panel and the combo model wraps the
	 * history.
	 */
	public QueryPanel(final AbstractThemePanel themePanel) {
		super();
		this.themePanel = themePanel;
		history = new History(HISTORY_MAX_SIZE);

		initialize();
	}

	private void initialize() {
		// Any failure while building is passed to the shared error handler instead of being
		// thrown, which can leave the panel partly built.
		try {
			setName("QueryPanel");
			setBorder(new TitledBorder("Query"));
			setLayout(new BorderLayout(4, 4));
			add(getJPanelLeft(), BorderLayout.CENTER);
			add(getJPanelButtons(), BorderLayout.EAST);
		}
		catch (final Exception e) {
			DiceErrorHandler.errorHandler.catchError(e);
		}
	}

	private JPanel getJPanelLeft() {
		if (jPanelLeft == null) {
			jPanelLeft = new JPanel();
			jPanelLeft.setLayout(new BorderLayout(2, 2));
			jPanelLeft.add(getJScrollPaneCriteria(), BorderLayout.CENTER);
			jPanelLeft.add(getJScrollPaneResultColumns(), BorderLayout.EAST);
			jPanelLeft.add(getJPanelHistory(), BorderLayout.SOUTH);
		}
		return jPanelLeft;
	}

	private JScrollPane getJScrollPaneCriteria() {
		if (jScrollPaneCriteria == null) {
			jScrollPaneCriteria = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPaneCriteria.setViewportView(getJTableCriteria());
			// Preferred and maximum sizes are both 600x80, so the criteria area doesn't grow with
			// the number of criteria and scrolls instead.
			jScrollPaneCriteria.setPreferredSize(new Dimension(600, 80));
			jScrollPaneCriteria.setMaximumSize(new Dimension(600, 80));
		}
		return jScrollPaneCriteria;
	}

	private JTable getJTableCriteria() {
		if (jTableCriteria == null) {
			jTableCriteria = new JTable();
			jTableCriteria.setTableHeader(null);
			jTableCriteria.setShowGrid(false);
			Java16Helper.jTable_setFillsViewportHeight(jTableCriteria, true);
			final InputMap im = jTableCriteria.getInputMap();
			final ActionMap am = jTableCriteria.getActionMap();
			// Delete, while the table has focus, removes every selected criterion.
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_REMOVE_CRITERIA);
			am.put(ACTION_REMOVE_CRITERIA, getActionRemoveSelectedCriteria());
		}
		return jTableCriteria;
	}

	private JScrollPane getJScrollPaneResultColumns() {
		if (jScrollPaneResultColumns == null) {
			jScrollPaneResultColumns = new JScrollPane(getJListResultColumns());
		}
		return jScrollPaneResultColumns;
	}

	private JList getJListResultColumns() {
		if (jListResultColumns == null) {
			jListResultColumns = new JList();
			jListResultColumns.setToolTipText("Result columns to retrieve, use DEL key to remove some");
			jListResultColumns.setCellRenderer(new QueryPanelResultColumnsListRenderer());
			// Vertical wrap with a visible row count of -1 lets the list use as many rows as its
			// height allows and then wrap into further columns.
			jListResultColumns.setLayoutOrientation(JList.VERTICAL_WRAP);
			jListResultColumns.setVisibleRowCount(-1);
			// Seeded from the result panel's current columns so the list isn't empty before the
			// first "resultColumns" event.
			queryPanelResultColumnsListModel = new QueryPanelResultColumnsListModel(themePanel.getResultPanel().getResultColumns());
			jListResultColumns.setModel(queryPanelResultColumnsListModel);
			final InputMap im = jListResultColumns.getInputMap();
			final ActionMap am = jListResultColumns.getActionMap();
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_REMOVE_RESULTCOLUMN);
			am.put(ACTION_REMOVE_RESULTCOLUMN, getActionRemoveSelectedResultColumn());
		}
		return jListResultColumns;

	}

	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			jPanelButtons = new JPanel();
			jPanelButtons.setLayout(new BorderLayout());
			jPanelButtons.add(getJButtonClear(), BorderLayout.NORTH);
			jPanelButtons.add(getJButtonSearch(), BorderLayout.CENTER);
		}
		return jPanelButtons;
	}

	private JButton getJButtonClear() {
		if (jButtonClear == null) {
			jButtonClear = new JButton(getActionRemoveAllCriteria());
		}
		return jButtonClear;
	}

	private JButton getJButtonSearch() {
		if (jButtonSearch == null) {
			jButtonSearch = new JButton(getActionSearch());
			HighlightButton.highlight(jButtonSearch, true, true, true);
		}
		return jButtonSearch;
	}

	private JPanel getJPanelHistory() {
		if (jPanelHistory == null) {
			jPanelHistory = new JPanel();
			jPanelHistory.setLayout(new BorderLayout());
			jPanelHistory.add(getJLabelHistory(), BorderLayout.LINE_START);
			jPanelHistory.add(getJComboBoxHistory(), BorderLayout.CENTER);
		}
		return jPanelHistory;
	}

	private JLabel getJLabelHistory() {
		if (jLabelHistory == null) {
			jLabelHistory = new JLabel("History : ");
		}
		return jLabelHistory;
	}

	private JComboBox getJComboBoxHistory() {
		if (jComboBoxHistory == null) {
			jComboBoxHistory = new JComboBox();
			jComboBoxHistory.setModel(new HistoryComboBoxModel(history));
			jComboBoxHistory.setRenderer(new ComboHistoryRenderer());
			jComboBoxHistory.setMaximumRowCount(HISTORY_MAX_SIZE);
			jComboBoxHistory.addItemListener(eventHandler);
		}
		return jComboBoxHistory;
	}

	/**
	 * Each event builds a new model rather than updating the old one, which also clears the
	 * selection. The new value is cast to a list without checks, and other property names are
	 * ignored.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("criteriaList")) {
			final List<Criteria> newCriteriaList = (List<Criteria>) evt.getNewValue();
			queryPanelCriteriaTableModel = new QueryPanelCriteriaTableModel(newCriteriaList);
			getJTableCriteria().setModel(queryPanelCriteriaTableModel);
		}
		else if (evt.getPropertyName().equals("resultColumns")) {
			final List<ColumnsChooserColumns> newResultColumns = (List<ColumnsChooserColumns>) evt.getNewValue();
			queryPanelResultColumnsListModel = new QueryPanelResultColumnsListModel(newResultColumns);
			getJListResultColumns().setModel(queryPanelResultColumnsListModel);
		}
	}

	/**
	 * Replaces only the search panel's criteria with the chosen query's criteria; result columns
	 * are left unchanged.
	 */
	public void onComboHistory(final DiceQuery diceQuery) {
		themePanel.getSearchPanel().setCriteria(diceQuery.getCriteriaList());
	}

	private Action getActionRemoveAllCriteria() {
		if (actionRemoveAllCriteria == null) {
			actionRemoveAllCriteria = new AbstractAction("Clear") {

				@Override
				public void actionPerformed(final ActionEvent e) {
					// Clears the criteria in the search panel and also resets the history combo,
					// so no stale entry stays shown.
					try {
						themePanel.getSearchPanel().clearCriteriaList();
						getJComboBoxHistory().setSelectedIndex(-1);
					}
					catch (final Throwable t) {
						DiceErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionRemoveAllCriteria;
	}

	private Action getActionRemoveSelectedCriteria() {
		if (actionRemoveSelectedCriteria == null) {
			actionRemoveSelectedCriteria = new AbstractAction("Remove") {

				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						if (queryPanelCriteriaTableModel == null) {
							return;
						}

						// Selected row indices are turned into Criteria objects before the call,
						// so the search panel receives the items themselves. An empty selection
						// passes an empty list.
						final int[] selectedRows = getJTableCriteria().getSelectedRows();
						final List<Criteria> criteriaToRemove = new ArrayList<Criteria>();
						for (int i = 0; i < selectedRows.length; i++) {
							criteriaToRemove.add(queryPanelCriteriaTableModel.getCriteria(selectedRows[i]));
						}

						themePanel.getSearchPanel().removeCriteria(criteriaToRemove);
					}
					catch (final Throwable t) {
						DiceErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionRemoveSelectedCriteria;
	}

	private Action getActionRemoveSelectedResultColumn() {
		if (actionRemoveSelectedResultColumn == null) {
			actionRemoveSelectedResultColumn = new AbstractAction("Remove") {

				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						if (queryPanelResultColumnsListModel == null) {
							return;
						}
						// Indices refer to the filtered model, which leaves out always-selected
						// columns, so only removable columns can be picked here.
						final int[] selectedIdx = getJListResultColumns().getSelectedIndices();
						final List<ColumnsChooserColumns> resultColumnsToRemove = new ArrayList<ColumnsChooserColumns>();
						for (int i = 0; i < selectedIdx.length; i++) {
							resultColumnsToRemove.add(queryPanelResultColumnsListModel.getResultColumn(selectedIdx[i]));
						}

						themePanel.getResultPanel().removeResultColumns(resultColumnsToRemove);
					}
					catch (final Throwable t) {
						DiceErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionRemoveSelectedResultColumn;
	}

	private Action getActionSearch() {
		if (actionSearch == null) {
			actionSearch = new AbstractAction("Search !") {

				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						// Runs the search on the theme panel; this panel doesn't record it in the
						// history itself, because that is done through historyAddQuery.
						themePanel.launchSearch();
					}
					catch (final Throwable t) {
						DiceErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionSearch;
	}

	public void historyAddQuery(final DiceQuery query) {
		// The history was created with a bound of HISTORY_MAX_SIZE entries.
		history.add(query);
	}

	public void historyLoad(final File f) {
		// Unlike historySave, this call catches nothing here.
		history.load(f, Versions.getVersionSource());
	}

	public void historySave(final File f) {
		try {
			history.save(f, Versions.getVersionSource());
		}
		catch (final IOException e) {
			// Save failures are only logged as warnings, so the caller never sees them.
			logger.warn("historySave", e);
		}
	}
}
