/*
 * Shows the parent panel's column groups as a checkbox tree, with "Uncheck all" and "Apply"
 * buttons below it. Components are created lazily by their getters, and the tree model is filled
 * once on first access. Each node change in the model reaches onTreeColumnsChanged. That method
 * enables "Uncheck all" only while a selected group is not always-selected. It enables "Apply"
 * only while the tree's selection differs from the parent's current result columns. Applying
 * stores the selection in the parent and relaunches the search.
 */
package org.brametro.dice.app.gui.result;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.apache.log4j.Logger;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.gui.CheckBoxTreeCellRenderer;
import org.brametro.tools.JTreeToolbox;

public class ColumnsChooserPanel extends JPanel {
	private static final Logger logger = Logger.getLogger(ColumnsChooserPanel.class);

	/**
	 * One handler serves both buttons and the model; only node changes matter, since the model is
	 * filled before this listener is attached and selection updates fire change events only.
	 */
	private class EventHandler implements ActionListener, TreeModelListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == getJButtonApply()) {
				onButtonApply();
			}
			else if (e.getSource() == getJButtonUncheckAll()) {
				onButtonUncheckAll();
			}
		}

		/**
		 * Fired once per toggled node, so a single setSelectedColumns call may rerun
		 * onTreeColumnsChanged several times.
		 */
		public void treeNodesChanged(TreeModelEvent e) {
			onTreeColumnsChanged();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see javax.swing.event.TreeModelListener#treeNodesInserted(javax.swing.event.TreeModelEvent)
		 */
		public void treeNodesInserted(TreeModelEvent e) {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see javax.swing.event.TreeModelListener#treeNodesRemoved(javax.swing.event.TreeModelEvent)
		 */
		public void treeNodesRemoved(TreeModelEvent e) {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.event.TreeModelEvent)
		 */
		public void treeStructureChanged(TreeModelEvent e) {
		}
	}

	private EventHandler eventHandler = new EventHandler();
	private AbstractThemeResultPanel parentPanel;
	private JScrollPane jScrollPaneTreeColumns;
	private JTree jTreeColumns;
	private ColumnsChooserTreeModel treeModelColumns;
	private JPanel jPanelButtons;
	private JButton jButtonUncheckAll;
	private JButton jButtonApply;

	public ColumnsChooserPanel(AbstractThemeResultPanel parentPanel) {
		this.parentPanel = parentPanel;
		initialize();
	}

	private void initialize() {
		try {
			this.setLayout(new BorderLayout());
			this.add(getJScrollPaneTreeColumns(), BorderLayout.CENTER);
			this.add(getJPanelButtons(), BorderLayout.SOUTH);
		}
		catch (Throwable t) {
			// Layout failures go to the global error handler instead of escaping the constructor.
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	private JScrollPane getJScrollPaneTreeColumns() {
		if (jScrollPaneTreeColumns == null) {
			// No horizontal scrollbar, so long labels are clipped by the viewport width.
			jScrollPaneTreeColumns = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollPaneTreeColumns.setViewportView(getJTreeColumns());
		}
		return jScrollPaneTreeColumns;
	}

	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			// Two stacked rows: "Uncheck all" above "Apply".
			jPanelButtons = new JPanel(new GridLayout(2, 1));
			jPanelButtons.add(getJButtonUncheckAll());
			jPanelButtons.add(getJButtonApply());
		}
		return jPanelButtons;
	}

	private ColumnsChooserTreeModel getTreeModelColumns() {
		if (treeModelColumns == null) {
			treeModelColumns = new ColumnsChooserTreeModel();
			// The parent must already supply its columns here; the tree is filled before the
			// listener is attached, so filling raises no change callbacks.
			treeModelColumns.fillTree(parentPanel.getColumns());
			treeModelColumns.addTreeModelListener(eventHandler);
		}
		return treeModelColumns;
	}

	private JTree getJTreeColumns() {
		if (jTreeColumns == null) {
			jTreeColumns = new JTree(getTreeModelColumns());
			// Expands every node after the model is filled, so all groups are visible at once.
			JTreeToolbox.expandAll(jTreeColumns);
			jTreeColumns.setCellRenderer(new CheckBoxTreeCellRenderer(true));
			// The checkbox renderer also acts as the editor, which lets clicks toggle node state;
			// the synthetic "Columns" root is hidden.
			jTreeColumns.setCellEditor(new CheckBoxTreeCellRenderer(true));
			jTreeColumns.setEditable(true);
			jTreeColumns.setRootVisible(false);
		}
		return jTreeColumns;
	}

	private JButton getJButtonUncheckAll() {
		if (jButtonUncheckAll == null) {
			jButtonUncheckAll = new JButton("Uncheck all"); //$NON-NLS-1$
			// Initial state comes from the tree's starting selection; this call also forces
			// creation of the tree model.
			jButtonUncheckAll.setEnabled(isSelectedColumnsUncheckable());
			jButtonUncheckAll.addActionListener(eventHandler);
		}
		return jButtonUncheckAll;
	}

	private JButton getJButtonApply() {
		if (jButtonApply == null) {
			jButtonApply = new JButton("Apply"); //$NON-NLS-1$
			// Starts disabled because nothing differs from the applied columns yet.
			jButtonApply.setEnabled(false);
			jButtonApply.addActionListener(eventHandler);
		}
		return jButtonApply;
	}

	private void onTreeColumnsChanged() {
		List<ColumnsChooserColumns> effectiveSelection = parentPanel.getResultColumns();
		getJButtonUncheckAll().setEnabled(isSelectedColumnsUncheckable());
		List<ColumnsChooserColumns> currentSelection = getSelectedColumns();
		// List equality compares element by element in order, matching groups by id, so the same
		// groups in another order also enable Apply.
		getJButtonApply().setEnabled(!currentSelection.equals(effectiveSelection));
	}

	private void onButtonUncheckAll() {
		// Keeps only always-selected groups; e.g. selected [A(always), B, C] leaves [A], which is
		// then applied at once without pressing Apply.
		List<ColumnsChooserColumns> selectedColumns = getSelectedColumns();
		List<ColumnsChooserColumns> alwaysSelectedColumns = new ArrayList<>();
		for (ColumnsChooserColumns ccc : selectedColumns) {
			if (ccc.isAlwaysSelected()) {
				alwaysSelectedColumns.add(ccc);
			}
		}
		setSelectedColumns(alwaysSelectedColumns);
		onButtonApply();
	}

	private void onButtonApply() {
		// The parent's columns are updated and Apply disabled before the search starts, so the
		// search uses the new selection.
		parentPanel.setResultColumns(getSelectedColumns());
		getJButtonApply().setEnabled(false);
		parentPanel.getThemePanel().launchSearch();
	}

	/**
	 * 
	 * @return not {@code null}
	 */
	public List<ColumnsChooserColumns> getSelectedColumns() {
		return getTreeModelColumns().getSelectedColumns();
	}

	public void setSelectedColumns(List<ColumnsChooserColumns> columns) {
		getTreeModelColumns().setSelectedColumns(columns);
	}

	/**
	 * True as soon as one selected group may be unchecked; an empty or all-fixed selection gives
	 * false.
	 */
	private boolean isSelectedColumnsUncheckable() {
		for (ColumnsChooserColumns ccc : getSelectedColumns()) {
			if (!ccc.isAlwaysSelected()) { return true; }
		}
		return false;
	}

}
