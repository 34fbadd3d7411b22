/*
 * Builds a search screen: a tree of criteria panels on the left, the panel of the selected node
 * shown through a CardLayout on the right, and a query panel below. Criteria editors register
 * themselves by key. When one changes, criteriaDependencies lets the subclass adjust the other
 * editors, and then the non-empty criteria of all editors are gathered and published as the bound
 * property "criteriaList". The bulk operations clear, set and remove raise criteriaListAdjusting,
 * so editor events are ignored until a single recomputation at the end. The subclass supplies the
 * panels, the lookups filled from the current connection, and the dependency rules; connection
 * switches reach it through the Observer callback.
 */
package org.brametro.dice.app.gui.search;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.gui.AbstractThemePanel;
import org.brametro.dice.app.gui.search.CriteriaPanelTreeModel.Node;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.tools.Frames;
import org.brametro.tools.JTreeToolbox;

/**
 * @param <ConnImpl> Storage connection implementation
 */
public abstract class AbstractThemeSearchPanel<ConnImpl extends DBConnection> extends JPanel
	implements Observer, CriteriaEditorListener {

	/**
	 * Pads to four digits, so 7 formats as "0007"; the static block below also makes parsing stop
	 * at the integer part.
	 */
	protected static final NumberFormat formatYearsExpPerformed = new DecimalFormat("0000");

	// External references

	private AbstractThemePanel themePanel;
	private String name;

	// GUI components

	private JSplitPane jSplitPaneVertical;
	private JSplitPane jSplitPaneHorizontal;
	private JScrollPane jScrollPaneTree;
	private JTree jTree;
	private CriteriaPanelTreeModel criteriaPanelTreeModel;
	private JPanel jPanelCriteria;
	private CardLayout jPanelCriteraCardLayout;
	private QueryPanel queryPanel;

	// Criteria editors

	private List<CriteriaEditor> criteriaEditorsList;
	/**
	 * Holds the same editors as the list, keyed by editor key; the list keeps registration order,
	 * which fixes the order of the built criteria list.
	 */
	private Map<String, CriteriaEditor> criteriaEditorsMap;

	// Bound properties

	public static final String PROPERTY_CRITERIALIST = "criteriaList";
	private List<Criteria> criteriaList;
	/**
	 * While true, criteriaChanged ignores editor events, so a bulk reset of several editors ends
	 * in one recomputation and one property change instead of one per editor.
	 */
	private boolean criteriaListAdjusting = false;

	private DBConnectionManager<ConnImpl> connectionManager;
	private ConnImpl currentConnection;

	static {
		formatYearsExpPerformed.setParseIntegerOnly(true);
	}

	public AbstractThemeSearchPanel(
		AbstractThemePanel themePanel, String name,
		DBConnectionManager<ConnImpl> connectionManager) {
		super();
		this.themePanel = themePanel;
		this.name = name;
		// The editor collections exist before initialize(), so they are ready if an editor
		// registers while the criteria panels are being built.
		criteriaEditorsList = new ArrayList<CriteriaEditor>();
		criteriaEditorsMap = new HashMap<String, CriteriaEditor>();
		initialize();
		this.connectionManager = connectionManager;
		// From here on, a connection switch reaches update(), which refreshes the current
		// connection and the lookups.
		this.connectionManager.addObserver(this);
		currentConnection = connectionManager.getCurrentConnection();
		fillLookups(currentConnection);
		this.criteriaList = new ArrayList<Criteria>();
		this.criteriaListAdjusting = false;
	}

	public List<Criteria> getCriteriaList() {
		return criteriaList;
	}

	public void setCriteriaList(List<Criteria> newCriteriaList) {
		// For a non-null list, the value is stored and announced only when it differs by equals
		// from the current one, so a new list holding the same criteria sends no event.
		if ((newCriteriaList == null) ? (this.criteriaList == null) : (!newCriteriaList
			.equals(this.criteriaList))) {
			List<Criteria> oldCriteriaList = this.criteriaList;
			this.criteriaList = newCriteriaList;
			firePropertyChange(PROPERTY_CRITERIALIST, oldCriteriaList,
				newCriteriaList);
		}
	}

	/**
	 * @return The non-empty criteria built by the registered editors
	 */
	private List<Criteria> buildCriteriaList() {
		// Asks every registered editor in registration order and keeps only criteria that are not
		// empty, so editors with nothing to contribute drop out of the published list.
		List<Criteria> result = new ArrayList<Criteria>();
		for (CriteriaEditor criteriaEditor : criteriaEditorsList) {
			Criteria criteria = criteriaEditor.buildCriteria();
			if (!criteria.isEmpty()) {
				result.add(criteria);
			}
		}
		return result;
	}

	public void clearCriteriaList() {
		// Resetting editors fires their change events; the flag turns these away until the
		// dependencies have been applied once below.
		criteriaListAdjusting = true;
		for (CriteriaEditor editor : criteriaEditorsList) {
			editor.reset();
		}
		// Dependencies run before the flag is lowered, so the changes they cause in other editors
		// are not reported one by one either.
		criteriaDependencies(currentConnection);
		criteriaListAdjusting = false;
		setCriteriaList(buildCriteriaList());
	}

	public void setCriteria(List<Criteria> criteriaToAdd) {
		// Every editor is reset first, so an editor whose key is absent from criteriaToAdd ends up
		// empty instead of keeping its older value.
		criteriaListAdjusting = true;
		for (CriteriaEditor editor : criteriaEditorsList) {
			editor.reset();
		}
		for (Criteria critToAdd : criteriaToAdd) {
			String editorKey = critToAdd.getEditorKey();
			CriteriaEditor criteriaEditor = criteriaEditorsMap.get(editorKey);
			// An unknown editor key throws IllegalStateException; editors already set by earlier
			// entries keep their new values.
			if (criteriaEditor == null) {
				throw new IllegalStateException(
					"Cannot find criteria editor for key [" + editorKey + "]");
			}
			criteriaEditor.setCriteria(critToAdd);
		}
		criteriaDependencies(currentConnection);
		criteriaListAdjusting = false;
		setCriteriaList(buildCriteriaList());
	}

	public void removeCriteria(List<Criteria> criteriaToRemove) {
		criteriaListAdjusting = true;
		// Only the editors named by the given criteria are reset; all the others keep their
		// values.
		for (Criteria critToRemove : criteriaToRemove) {
			String editorKey = critToRemove.getEditorKey();
			CriteriaEditor criteriaEditor = criteriaEditorsMap.get(editorKey);
			if (criteriaEditor == null) {
				throw new IllegalStateException(
					"Cannot find criteria editor for key [" + editorKey + "]");
			}
			criteriaEditor.reset();
		}
		criteriaDependencies(currentConnection);
		criteriaListAdjusting = false;
		setCriteriaList(buildCriteriaList());
	}

	protected abstract List<CriteriaPanel> getCriteriaPanels();

	/**
	 * Lays out the panel and loads the query history from the per-name file in the user's home
	 * directory. It then selects the first tree row whose panel holds editors, and the selection
	 * listener shows that row's card. Any error is passed to DiceErrorHandler instead of being
	 * thrown, which can leave the panel partly built.
	 */
	public void initialize() {
		try {
			setName(name);
			setLayout(new BorderLayout());
			add(getJSplitPaneVertical(), java.awt.BorderLayout.CENTER);
			Frames.initialValues(this, getJSplitPaneHorizontal(),
				getJSplitPaneVertical());

			getQueryPanel().historyLoad(buildHistoryFileName());
			// Select first item with a visible criteria panel
			for (int iRow = 0; iRow < getJTree().getRowCount(); iRow++) {
				TreePath path = getJTree().getPathForRow(iRow);
				Node node = (Node) path.getLastPathComponent();
				if (node.getCriteriaPanel().containsEditors()) {
					getJTree().setSelectionRow(iRow);
					break;
				}
			}
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	private JSplitPane getJSplitPaneHorizontal() {
		if (jSplitPaneHorizontal == null) {
			jSplitPaneHorizontal = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				getJScrollPaneTree(), getJPanelCriteria());
			jSplitPaneHorizontal.setName("splitPaneHorizontal");
			jSplitPaneHorizontal.setDividerLocation(0.5);
			// A resize weight of 0.5 shares extra width equally between the tree and the criteria
			// cards.
			jSplitPaneHorizontal.setResizeWeight(0.5);
		}
		return jSplitPaneHorizontal;
	}

	private JSplitPane getJSplitPaneVertical() {
		if (jSplitPaneVertical == null) {
			jSplitPaneVertical = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				getJSplitPaneHorizontal(), getQueryPanel());
			jSplitPaneVertical.setName("splitPaneVertical");
			jSplitPaneVertical.setDividerLocation(0.9);
			// A weight of 1.0 gives all extra height to the tree and criteria area, leaving the
			// query panel at its size; the divider starts at 90 percent of the height.
			jSplitPaneVertical.setResizeWeight(1.0);
		}
		return jSplitPaneVertical;
	}

	private JScrollPane getJScrollPaneTree() {
		if (jScrollPaneTree == null) {
			jScrollPaneTree = new JScrollPane(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPaneTree.setViewportView(getJTree());
		}
		return jScrollPaneTree;
	}

	private JTree getJTree() {
		if (jTree == null) {
			jTree = new JTree();
			jTree.setModel(getCriteriaPanelTreeModel());
			// Expanding every node turns each node into a visible row, which the row scan in
			// initialize relies on.
			JTreeToolbox.expandAll(jTree);
			// eventHandler is set by a field initializer, which runs before the constructor body,
			// so it is already non-null when initialize reaches this line.
			jTree.addTreeSelectionListener(eventHandler);
		}
		return jTree;
	}

	private CriteriaPanelTreeModel getCriteriaPanelTreeModel() {
		if (criteriaPanelTreeModel == null) {
			criteriaPanelTreeModel = new CriteriaPanelTreeModel();
			// The tree is filled once, on first access, from the subclass's getCriteriaPanels.
			criteriaPanelTreeModel.fillTree(getCriteriaPanels());
		}
		return criteriaPanelTreeModel;
	}

	private JPanel getJPanelCriteria() {
		if (jPanelCriteria == null) {
			jPanelCriteria = new JPanel();
			jPanelCriteria.setOpaque(false);

			CardLayout cardLayout = getJPanelCriteriaCardLayout();
			jPanelCriteria.setLayout(cardLayout);

			// Fill the criteria panel with card layout
			CriteriaPanelTreeModel treeModel = getCriteriaPanelTreeModel();
			Node rootNode = treeModel.getRootNode();
			// Each node's path string becomes its card name, the same key onTreeSelectionEvent
			// later passes to show.
			fillCriteriaCardLayout(cardLayout, rootNode);
			criteriaDependencies(currentConnection);
		}
		return jPanelCriteria;
	}

	/**
	 * Adds the node's criteria panel and those of all its descendants as cards,
	 * keyed by their path string.
	 */
	private void fillCriteriaCardLayout(CardLayout cardLayout, Node node) {
		CriteriaPanel criteriaPanel = node.getCriteriaPanel();
		// Calling getJPanelCriteria here does not start a second creation, because jPanelCriteria
		// is assigned before this method is first called.
		getJPanelCriteria().add(criteriaPanel, node.getPathString());

		int nbChildren = node.getChildCount();
		for (int i = 0; i < nbChildren; i++) {
			fillCriteriaCardLayout(cardLayout, (Node) node.getChildAt(i));
		}
	}

	private CardLayout getJPanelCriteriaCardLayout() {
		if (jPanelCriteraCardLayout == null) {
			jPanelCriteraCardLayout = new CardLayout();
		}
		return jPanelCriteraCardLayout;
	}

	public QueryPanel getQueryPanel() {
		if (queryPanel == null) {
			queryPanel = new QueryPanel(themePanel);
		}
		return queryPanel;
	}

	// //////////////////////////////
	// Event handler

	private class EventHandler implements TreeSelectionListener {

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			onTreeSelectionEvent(e);
		}

	}

	private EventHandler eventHandler = new EventHandler();

	private void onTreeSelectionEvent(TreeSelectionEvent e) {
		try {
			TreePath selectedPath = e.getPath();
			// Guards against a selection event that carries no path, in which case the visible
			// card stays as it is.
			if (selectedPath == null) {
				return;
			}
			Node selectedNode = (Node) selectedPath.getLastPathComponent();

			// The cards and the tree come from the same model, so the selected node's path string
			// names an existing card.
			getJPanelCriteriaCardLayout().show(getJPanelCriteria(),
				selectedNode.getPathString());
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	// //////////////////////////////
	// Windows position

	private File buildHistoryFileName() {
		// For a panel named "Trains" this gives dice_search_history_trains.bin in the user's home
		// directory; toLowerCase uses the default locale.
		File result = new File(System.getProperty("user.home"));
		result = new File(result, "dice_search_history_"
			+ name.toLowerCase() + ".bin");
		return result;
	}

	public void saveWindowPosition() {
		try {
			// Writes the split positions and then the query history, the same file that initialize
			// loads; any error goes to DiceErrorHandler.
			Frames.saveValues(this, getJSplitPaneHorizontal(),
				getJSplitPaneVertical());
			getQueryPanel().historySave(buildHistoryFileName());
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	// //////////////////////////////
	// connection manager

	protected abstract void fillLookups(ConnImpl connection);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Notifications from any other Observable are ignored.
		if (o == connectionManager) {
			currentConnection = connectionManager.getCurrentConnection();
			fillLookups(currentConnection);
		}
	}

	// //////////////////////////////
	// Criteria Editors

	public void registerCriteriaEditor(CriteriaEditor criteriaEditor) {
		String key = criteriaEditor.getEditorKey();
		// A second editor with the same key is rejected, because the lookups in setCriteria and
		// removeCriteria need each key to name one editor.
		if (criteriaEditorsMap.containsKey(key)) {
			throw new IllegalStateException(
				"Several criteria editors with key [" + key + "]");
		}
		criteriaEditorsList.add(criteriaEditor);
		criteriaEditorsMap.put(key, criteriaEditor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void criteriaChanged(CriteriaEditor editor) {
		// Events that arrive during clear, set or remove are dropped, because those methods
		// recompute once at their end.
		if (criteriaListAdjusting) {
			return;
		}
		// Dependencies run before the list is built, so editors they disable or narrow are already
		// reflected in the criteria collected.
		criteriaDependencies(currentConnection);
		setCriteriaList(buildCriteriaList());
	}

	/**
	 * Management of criteria dependencies
	 * <p />
	 * This method is responsible for changing, according to criteria values,
	 * the criteria editor's list of available values or disable/enable the
	 * whole editor.
	 * 
	 * @param connection Current DB connection
	 */
	protected abstract void criteriaDependencies(ConnImpl connection);

}
