package org.brametro.dice.app.gui.theme.crit.spectra;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

import org.brametro.dice.app.gui.theme.crit.plots.CaseCalcFiles;
import org.brametro.dice.app.gui.theme.crit.plots.SelectionTreeModel;
import org.brametro.dice.app.gui.theme.crit.plots.SelectionTreeNodeOrigin;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.spectra.SpectraFile;

/**
 * Selection tree for spectra. Expanding an origin node adds one checkbox child per eSpectraData,
 * and toggling a child fires a model change carrying the matching plot Id.
 */
public class SpectraSelectionTreeModel extends SelectionTreeModel<SpectraPlotId> implements TreeWillExpandListener {
    /**
     * Reacts to click on checkbox (i.e. {@link CheckBoxTreeNode}). This in turn will inform the application (through
     * the {@link SelectionTreeModel#fireModelChanged(PlotId, boolean)} of what spectra data has been clicked.
     * 
     */
    private class EventHandler implements TreeModelListener {
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.TreeModelListener#treeNodesChanged(javax.swing.event.TreeModelEvent)
         */
        public void treeNodesChanged(TreeModelEvent e) {
            // A path count of 2 means the changed nodes sit under an origin node, i.e. they are
            // the spectra checkboxes; all other changes are ignored.
            if (e.getTreePath().getPathCount() == 2) {
                // Only the first changed child is read, so one event per checkbox toggle is
                // expected.
                SpectraSelectionTreeNodeData dataNode = (SpectraSelectionTreeNodeData) e.getChildren()[0];
                SelectionTreeNodeOrigin originNode = (SelectionTreeNodeOrigin) dataNode.getParent();
                // Builds a new Id, which equals any other Id made from the same origin and data
                // because equality is by value.
                SpectraPlotId plotId = new SpectraPlotId(originNode.getPlotOrigin(), dataNode.getSpectraData());
                fireModelChanged(plotId, dataNode.isSelected());
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.TreeModelListener#treeNodesInserted(javax.swing.event.TreeModelEvent)
         */
        public void treeNodesInserted(TreeModelEvent e) {
            // NOP
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.TreeModelListener#treeNodesRemoved(javax.swing.event.TreeModelEvent)
         */
        public void treeNodesRemoved(TreeModelEvent e) {
            // NOP
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.event.TreeModelEvent)
         */
        public void treeStructureChanged(TreeModelEvent e) {
            // NOP
        }
    }

    private EventHandler eventHandler = new EventHandler();
    private CaseCalcFiles spectraFiles;

    public SpectraSelectionTreeModel(CaseCalcFiles spectraFiles) {
        this.spectraFiles = spectraFiles;
        // The model listens to itself so that checkbox toggles reach fireModelChanged.
        addTreeModelListener(eventHandler);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.brametro.dice.app.gui.theme.crit.plots.SelectionTreeModel#isDataAvailableForCase(org.brametro.dice.domain.crit.CritCaseId
     * )
     */
    @Override
    protected boolean isDataAvailableForCase(CritCaseId critCaseId) {
        return spectraFiles.getCalcFileId(critCaseId) != null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TreeWillExpandListener#treeWillCollapse(javax.swing.event.TreeExpansionEvent)
     */
    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // NOP
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.TreeWillExpandListener#treeWillExpand(javax.swing.event.TreeExpansionEvent)
     */
    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        // Depths 0 and 1 need no work and depth 2 is an origin node. Any deeper path throws
        // IllegalStateException.
        switch (event.getPath().getPathCount()) {
            case 0:
            case 1:
                // NOP
                break;
            case 2:
                expandOrigin(event);
                break;
            default:
                throw new IllegalStateException("Unexpected tree path length : " + event.getPath().getPathCount());
        }
    }

    /**
     * Handles the expansion of an origin node: adds one child node per kind of spectra data.
     * 
     * @param event
     *            The incoming expansion event
     */
    private void expandOrigin(TreeExpansionEvent event) {
        SelectionTreeNodeOrigin caseNode = (SelectionTreeNodeOrigin) event.getPath().getLastPathComponent();
        // The data children are only added on the first expansion.
        if (caseNode.getChildCount() > 0) {
            return;
        }
        // Adds one child per enum constant in declaration order, whether or not the file holds
        // that kind. Empty kinds later get a null producer from the panel.
        for(SpectraFile.eSpectraData data : SpectraFile.eSpectraData.values()) {
            caseNode.add(new SpectraSelectionTreeNodeData(data));
        }
    }

}
