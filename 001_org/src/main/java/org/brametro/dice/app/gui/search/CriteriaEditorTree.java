/*
 * Edits a tree-selection criterion: a JTree of dictionary nodes in a scroll pane, with AND/OR
 * radio buttons added only when the editor is combinable. setLookups installs the node hierarchy,
 * and the user's selected nodes become the entries of a TreeCriteria. setCriteria maps entries
 * back to tree paths by walking the whole tree. Selection changes and radio button clicks both
 * fire criteria-changed events, and selecting only the root counts as no selection. Each component
 * is built lazily by its getter, so any getter may create its component on first use.
 */
package org.brametro.dice.app.gui.search;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.brametro.dice.app.gui.DicTreeModel;
import org.brametro.dice.app.gui.DicTreeModelNode;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.TreeCriteria;
import org.brametro.tools.JTreeToolbox;

/**
 * Swing Editor um Suchkriterien zu bearbeiten.
 */


public class CriteriaEditorTree<T extends DicEntry> extends CriteriaEditor {
    /**
     * If the only selected row is row 0, the top row, the selection is undone. clearSelection
     * raises valueChanged again, so a criteria-changed event fires on both passes.
     */
    private class EventHandler implements TreeSelectionListener, ActionListener {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            // root node wird nicht gewaehlt

            int[] selected = getJTree().getSelectionRows();
            if (selected == null) {
                // ignore
            } else if (selected.length == 1 && selected[0] == 0) {
                getJTree().clearSelection();
            }
            fireCriteriaChangedEvent();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Both radio buttons fire the same event; buildCriteria later reads which one is
            // selected.
            if (e.getSource().equals(getJRadioButtonAnd())) {
                fireCriteriaChangedEvent();
            } else if (e.getSource().equals(getJRadioButtonOr())) {
                fireCriteriaChangedEvent();
            }
        }
    }

    private EventHandler eventHandler = new EventHandler();

    /**
     * Vetoes every expand and every collapse by throwing ExpandVetoException, which freezes the
     * expansion state of any tree it is registered on.
     */
    private class NeverTreeWillExpandListener implements TreeWillExpandListener {
        @Override
        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
            throw new ExpandVetoException(event, "Non collapsible tree");
        }

        @Override
        public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            throw new ExpandVetoException(event, "Non collapsible tree");
        }
    }

    private NeverTreeWillExpandListener neverTreeWillExpandListener = new NeverTreeWillExpandListener();
    private TreeCellRenderer treeCellRenderer;

    private JPanel jPanel;
    private JPanel jPanelButtonGroup;
    private JRadioButton jRadioButtonOr;
    private JRadioButton jRadioButtonAnd;
    private ButtonGroup buttonGroupMode;
    private JScrollPane jScrollPane;
    private JTree jTree;
    private boolean combinable;
    private boolean expandAllNodes;
    /**
     * A zero-length array passed to toArray only to fix the element type; toArray allocates an
     * array of the right size.
     */
    private static TreePath[] TREE_PATHS = new TreePath[0];

    public CriteriaEditorTree(CriteriaEditorListener listener, String editorKey, String label, ColumnAccessor columnAccessor, boolean combinable) {

        // With no custom renderer, the JTree keeps its default cell renderer.
        this(listener, editorKey, label, columnAccessor, null, combinable);
    }

    public CriteriaEditorTree(CriteriaEditorListener listener, String editorKey, String label, ColumnAccessor columnAccessor, TreeCellRenderer treeCellRenderer, boolean combinable) {
        super(listener, editorKey, label, columnAccessor);

        this.treeCellRenderer = treeCellRenderer;
        this.combinable = combinable;
    }

    public void setVisibleRowCount(int newCount) {
        getJTree().setVisibleRowCount(newCount);

    }

    @Override
    public boolean isVerticalBagFilling() {
        return true;
    }

    @Override
    public JComponent getJComponent() {
        return getJPanel();
    }

    private JPanel getJPanel() {
        if (jPanel == null) {
            jPanel = new JPanel(new BorderLayout());
            jPanel.add(getJScrollPane(), BorderLayout.CENTER);
            // The AND/OR buttons are added only for combinable editors; otherwise the tree alone
            // fills the panel.
            if (combinable) {
                jPanel.add(getJPanelButtonGroup(), BorderLayout.SOUTH);
            }
            jPanel.setBorder(new TitledBorder(getLabel()));
        }
        return jPanel;
    }

    private JPanel getJPanelButtonGroup() {
        if (jPanelButtonGroup == null) {
            jPanelButtonGroup = new JPanel(new FlowLayout());
            jPanelButtonGroup.add(getJRadioButtonAnd());
            jPanelButtonGroup.add(getJRadioButtonOr());
        }
        return jPanelButtonGroup;
    }

    private JRadioButton getJRadioButtonAnd() {
        if (jRadioButtonAnd == null) {
            jRadioButtonAnd = new JRadioButton("Combine with AND");
            jRadioButtonAnd.addActionListener(eventHandler);
            getButtonGroupMode().add(jRadioButtonAnd);
        }
        return jRadioButtonAnd;
    }

    private JRadioButton getJRadioButtonOr() {
        if (jRadioButtonOr == null) {
            jRadioButtonOr = new JRadioButton("Combine with OR");
            jRadioButtonOr.addActionListener(eventHandler);
            // OR starts selected, which matches the OR default in buildCriteria.
            jRadioButtonOr.setSelected(true);
            getButtonGroupMode().add(jRadioButtonOr);
        }
        return jRadioButtonOr;
    }

    private ButtonGroup getButtonGroupMode() {
        if (buttonGroupMode == null) {
            buttonGroupMode = new ButtonGroup();
        }
        return buttonGroupMode;
    }

    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setOpaque(false);

            jScrollPane.setViewportView(getJTree());
        }
        return jScrollPane;
    }

    /**
     * Both branches build a no-argument JTree, which shows Swing's sample model until setLookups
     * installs a DicTreeModel. setExpandsSelectedPaths(true) expands the parents of paths selected
     * from code, so a restored selection is visible.
     */
    private JTree getJTree() {
        if (jTree == null) {
            if (treeCellRenderer == null) {
                jTree = new JTree();
            } else {
                jTree = new JTree();
                jTree.setCellRenderer(treeCellRenderer);
            }
            jTree.setExpandsSelectedPaths(true);
            jTree.addTreeSelectionListener(eventHandler);
        }
        return jTree;
    }

    /**
     * Only setLookups reads this flag, so it has to be set before setLookups is called to have any
     * effect.
     */
    public void setExpandAllNodes(boolean expandAllNodes) {
        this.expandAllNodes = expandAllNodes;
    }

    /**
     * Each call builds a new model from rootNode. Nodes are expanded afterwards only when
     * expandAllNodes is set.
     */
    public void setLookups(DicNode<T> rootNode) {
        DicTreeModel<T> treeModel = new DicTreeModel<>(rootNode);

        getJTree().setModel(treeModel);
        if (expandAllNodes) {
            JTreeToolbox.expandAll(getJTree());
        }
    }

    /**
     * Returns an empty set when nothing is selected or when any selected path is the root alone
     * (path count 1); buildCriteria turns an empty set into criteria without entries. Otherwise
     * each selected node adds its DicNode, and duplicates merge in the HashSet.
     */
    public Set<T> getSelectedEntries() {
        TreePath[] selected = getJTree().getSelectionPaths();
        if (selected == null) {
            return Collections.emptySet();
        }

        Set<T> selectedNodes = new HashSet<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i].getPathCount() == 1) {
                // if root node selected => select all nodes
                return Collections.emptySet();
            }
            DicTreeModelNode<T> treeNode = (DicTreeModelNode<T>) selected[i].getLastPathComponent();
            selectedNodes.add(treeNode.getDicNode());
        }
        return selectedNodes;
    }

    /**
     * A depth-first walk from the root collects a path for every node whose DicNode is in entries,
     * then selects them all at once. Entries not found in the tree are simply skipped.
     */
    private void setSelectedEntries(Set<T> entries) {
        DicTreeModelNode<T> root = (DicTreeModelNode<T>) getJTree().getModel().getRoot();

        List<TreePath> paths = new ArrayList<>(entries.size());
        obtainSelectedTreePaths(paths, root, entries);
        getJTree().setSelectionPaths(paths.toArray(TREE_PATHS));
    }


    private void obtainSelectedTreePaths(Collection<TreePath> paths, DicTreeModelNode<T> node, Set<T> entries) {
        // The root is tested too, and children are still visited below a match, so nested entries
        // are all found.
        if (entries.contains(node.getDicNode())) {
            paths.add(new TreePath(node.getPath()));
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            DicTreeModelNode<T> child = (DicTreeModelNode) node.getChildAt(i);
            obtainSelectedTreePaths(paths, child, entries);
        }
    }

    @Override
    public void reset() {
        getJTree().clearSelection();
    }

    /**
     * Calling this builds the radio buttons even for non-combinable editors.
     */
    @Override
    protected void setEnabledGUIComponent(boolean enabled) {
        getJPanel().setEnabled(enabled);
        getJTree().setEnabled(enabled);
        getJRadioButtonAnd().setEnabled(enabled);
        getJRadioButtonOr().setEnabled(enabled);
    }

    /**
     * The mode is read before the enabled check, so disabled or empty editors still produce
     * criteria that carry it. Non-combinable editors always report OR.
     */
    @Override
    public Criteria buildCriteria() {
        TreeCriteria.Mode currentMode = TreeCriteria.Mode.OR;
        if (combinable) {
            if (getJRadioButtonAnd().isSelected()) {
                currentMode = TreeCriteria.Mode.AND;
            }
        }
        if (!isEnabled()) {
            return new TreeCriteria(getColumnAccessor(), getEditorKey(), getLabel(), currentMode);
        }

        Set<T> selectedEntries = getSelectedEntries();

        if (selectedEntries.isEmpty()) {
            return new TreeCriteria(getColumnAccessor(), getEditorKey(), getLabel(), currentMode);
        }

        return new TreeCriteria(getColumnAccessor(), getEditorKey(), getLabel(), selectedEntries, currentMode);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        if (!(criteria instanceof TreeCriteria)) {
            throw new IllegalArgumentException("Criteria not a TreeCriteria");
        }
        reset();

        TreeCriteria<T> treeCriteria = (TreeCriteria<T>) criteria;
        TreeCriteria.Mode mode = treeCriteria.getMode();
        // The radio buttons are set even for non-combinable editors, where they are never shown.
        // Any other mode value throws.
        switch (mode) {
            case OR:
                getJRadioButtonOr().setSelected(true);
                break;
            case AND:
                getJRadioButtonAnd().setSelected(true);
                break;
            default:
                throw new IllegalStateException("Illegal value " + mode);
        }

        // Entries are restored only for non-empty criteria, after reset has cleared the old
        // selection.
        if (!treeCriteria.isEmpty()) {
            Set<T> entries = treeCriteria.getSelectedEntries();
            setSelectedEntries(entries);
        }
    }
}
