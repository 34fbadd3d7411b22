/*
 * Ranks entities by similarity. Each subpanel is a tab that builds a parameter and gives the
 * similarity service for its axis. The Rank button asks the selected tab's service for similarity
 * values, sorts them and puts them in the table model, while the coverage label follows the
 * selected tab. The tab index is used as the index into the subpanels array, so the tabs must stay
 * in array order. Connection manager notifications empty the table and refresh the coverage.
 */
package org.brametro.handbook.app.gui.similar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.gui.StatusBarInterface;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityValueKey;
import org.brametro.handbook.service.HandbookSimilarityService;

/**
 * "Rank similar" screen: one tab per similarity criterion ({@link HandbookSimilarSubpanel}), where
 * the user enters a parameter, and a table ranking the entities of the current connection by
 * their similarity to it, the closest first. Under the tabs, the coverage of the selected axis
 * tells how many entities have data on it. A change of connection clears the ranking.
 *
 * @param <K> the entity id type
 * @param <C> the connection type
 * @param <A> the axis type
 */
public abstract class HandbookSimilarPanel<K extends Comparable<? super K>, C extends DBConnection, A extends SimilarityAxis>
		extends JPanel implements Observer {

	private static final long serialVersionUID = 1L;

	/**
	 * The ranking: one row per entity and calculation, sorted by decreasing similarity.
	 */
	private class RankingTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] columnNames = { "Rank", "Id", "Calculation", "Similarity" };
		/**
		 * Starts empty; setRows replaces the list rather than changing it, and tells the table to
		 * redraw.
		 */
		private List<Map.Entry<? extends SimilarityValueKey<K, A>, Float>> rows = Collections.emptyList();

		void setRows(List<Map.Entry<? extends SimilarityValueKey<K, A>, Float>> rows) {
			this.rows = rows;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
				case 0:
					return Integer.class;
				case 1:
					// The id column's class is the key class given to the constructor, so the
					// table can choose a renderer for it.
					return keyClass;
				case 2:
					return String.class;
				default:
					return Float.class;
			}
		}

		@Override
		public Object getValueAt(int row, int column) {
			Map.Entry<? extends SimilarityValueKey<K, A>, Float> entry = rows.get(row);
			switch (column) {
				case 0:
					// The rank is the 1-based row position, which is why rows must arrive sorted.
					return row + 1;
				case 1:
					return entry.getKey().getId();
				case 2:
					CalculationId calcId = entry.getKey().getCalcId();
					// A key without a calculation shows a blank cell.
					return calcId == null ? "" : calcId.getCodeName().getDescr() + " " + calcId.getDataLibrary().getDescr();
				default:
					return entry.getValue();
			}
		}
	}

	private final Class<K> keyClass;
	private final StatusBarInterface statusBarInterface;
	/**
	 * Same order as the tabs; getSelectedSubpanel indexes it with the selected tab.
	 */
	private final HandbookSimilarSubpanel<?, K, A>[] subpanels;

	private JTabbedPane jTabbedPaneCriteria;
	private JLabel jLabelCoverage;
	private JButton jButtonRank;
	private final RankingTableModel rankingTableModel = new RankingTableModel();

	/**
	 * @param keyClass class of the entity ids, the class of the id column
	 * @param subpanels one per similarity axis, in tab order
	 * @param connectionManager the manager of the connection the services come from
	 */
	@SuppressWarnings("unchecked")
	protected HandbookSimilarPanel(Class<K> keyClass, StatusBarInterface statusBarInterface,
			@SuppressWarnings("rawtypes") HandbookSimilarSubpanel[] subpanels, DBConnectionManager<C> connectionManager) {
		super(new BorderLayout());
		this.keyClass = keyClass;
		this.statusBarInterface = statusBarInterface;
		this.subpanels = subpanels;
		// initialize runs before the panel observes the manager, so update always finds the table
		// model and the label.
		initialize();
		connectionManager.addObserver(this);
	}

	/**
	 * @return the title of the tab of this screen
	 */
	public abstract String getHandbookTabTitle();

	private void initialize() {
		try {
			jTabbedPaneCriteria = new JTabbedPane();
			for (HandbookSimilarSubpanel<?, K, A> subpanel : subpanels) {
				// Each subpanel is initialized before it becomes a tab labeled with its similar
				// label.
				subpanel.initialize();
				jTabbedPaneCriteria.addTab(subpanel.getSimilarLabel(), subpanel);
			}
			jTabbedPaneCriteria.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					refreshCoverage();
				}
			});

			jButtonRank = new JButton("Rank");
			jButtonRank.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					rank();
				}
			});
			jLabelCoverage = new JLabel();
			JPanel jPanelActions = new JPanel(new FlowLayout(FlowLayout.LEADING));
			jPanelActions.add(jButtonRank);
			jPanelActions.add(jLabelCoverage);

			JPanel jPanelNorth = new JPanel(new BorderLayout());
			jPanelNorth.add(jTabbedPaneCriteria, BorderLayout.CENTER);
			jPanelNorth.add(jPanelActions, BorderLayout.SOUTH);

			add(jPanelNorth, BorderLayout.NORTH);
			add(new JScrollPane(new JTable(rankingTableModel)), BorderLayout.CENTER);
			// The first coverage is for the first tab, which is selected as soon as it is added.
			refreshCoverage();
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	private HandbookSimilarSubpanel<?, K, A> getSelectedSubpanel() {
		return subpanels[jTabbedPaneCriteria.getSelectedIndex()];
	}

	private void refreshCoverage() {
		HandbookSimilarSubpanel<?, K, A> subpanel = getSelectedSubpanel();
		// Coverage is computed again on each call, so it reflects the current connection.
		jLabelCoverage.setText("Entities with " + subpanel.getSimilarLabel() + " data: "
				+ subpanel.getSimilarityService().computeCoverage());
	}

	/**
	 * Compares the entities with data on the selected axis to the parameter of its tab. Wrong
	 * input is told to the user and leaves the ranking as it was.
	 */
	private void rank() {
		try {
			HandbookSimilarSubpanel<?, K, A> subpanel = getSelectedSubpanel();
			Object param = subpanel.buildSimilarityParam();
			@SuppressWarnings("unchecked")
			HandbookSimilarityService<Object, K, A> service = (HandbookSimilarityService<Object, K, A>) subpanel.getSimilarityService();
			Map<? extends SimilarityValueKey<K, A>, Float> similarities = service.computeSimilarities(param, false);
			// A copy of the entries, so sorting does not touch the service's map.
			List<Map.Entry<? extends SimilarityValueKey<K, A>, Float>> rows = new ArrayList<Map.Entry<? extends SimilarityValueKey<K, A>, Float>>(
					similarities.entrySet());
			Collections.sort(rows, new Comparator<Map.Entry<? extends SimilarityValueKey<K, A>, Float>>() {
				@Override
				public int compare(Map.Entry<? extends SimilarityValueKey<K, A>, Float> e1,
						Map.Entry<? extends SimilarityValueKey<K, A>, Float> e2) {
					// Reversed arguments sort by decreasing similarity, and equal values fall back
					// to increasing id: 0.9 for id 5, 0.9 for id 3 and 0.7 for id 1 rank as id 3,
					// id 5, id 1.
					int r = Float.compare(e2.getValue(), e1.getValue());
					return r != 0 ? r : e1.getKey().getId().compareTo(e2.getKey().getId());
				}
			});
			rankingTableModel.setRows(rows);
			statusBarInterface.setStatusBarMessage(rows.size() + " ranked along " + subpanel.getSimilarLabel());
		} catch (HandbookSimilarException e) {
			// A HandbookSimilarException from anywhere in this try shows its message in an error
			// dialog titled with the tab title; setRows was skipped, so the previous ranking
			// stays.
			JOptionPane.showMessageDialog(this, e.getMessage(), getHandbookTabTitle(), JOptionPane.ERROR_MESSAGE);
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * The connection changed: the ranking of the former one is dropped.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o instanceof DBConnectionManager) {
			// The table empties, and the coverage below is read again for the new connection.
			rankingTableModel.setRows(Collections.<Map.Entry<? extends SimilarityValueKey<K, A>, Float>> emptyList());
			refreshCoverage();
		}
	}
}
