/*
 * Keeps a checkbox tree whose root holds one branch per critical case, plus user file nodes
 * inserted at the top. fillTree syncs the branches with a new set of case ids, and each insertion
 * or removal sends the matching tree event so attached views update. currentCaseIds records which
 * case branches fillTree has built. The lookup methods scan only the root's direct children and
 * match them by PlotOrigin equality. Selection is read by walking the whole tree, and the unselect
 * methods clear it. Subclasses decide whether data exists for a case, and they call
 * fireModelChanged to notify listeners.
 */
package org.brametro.dice.app.gui.theme.crit.plots;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.tree.DefaultTreeModel;

import org.brametro.dice.app.gui.CheckBoxTreeNode;
import org.brametro.dice.domain.crit.CritCaseId;

@SuppressWarnings("serial")
public abstract class SelectionTreeModel<T> extends DefaultTreeModel {
	
	/**
	 * fireModelChanged passes its selected flag to this method as added.
	 */
	public interface Listener<T> {
		void modelChanged(T plotId, boolean added);
	}

	private List<Listener<T>> myListeners = new ArrayList<>();
	/**
	 * Holds the case ids that fillTree currently shows as branches; file nodes added by
	 * addUserFileNode are not recorded here.
	 */
	protected Set<CritCaseId> currentCaseIds = new HashSet<CritCaseId>();

	public SelectionTreeModel() {
		// The true flag makes the model ask each node whether it allows children when deciding
		// whether it is a leaf.
		super(new SelectionTreeNode(), true);
	}

	/**
	 * Ajout/suppression de noeuds .
	 * @param caseIds
	 */
	public void fillTree(Set<CritCaseId> caseIds) {
		CheckBoxTreeNode rootNode = (CheckBoxTreeNode)getRoot();
		
		// suppression des entrées (branches) obsolètes
		SortedSet<CritCaseId> caseIdsToKeep = new TreeSet<CritCaseId>();
		for (CritCaseId critCaseId : currentCaseIds) {
			PlotOrigin po = new PlotOrigin(critCaseId);
			if (caseIds.contains(critCaseId)) {
				caseIdsToKeep.add(critCaseId);
			} else {
				// A case that has left the new set keeps its branch while anything in it is
				// selected, so the user's selection is not lost.
				if (isNodeSelectedOrChildSelected(po)) {
					caseIdsToKeep.add(critCaseId);
				} else {
					removeNode(new PlotOrigin(critCaseId));
				}
			}
		}
		
		// Ajout de nouvelles branches
		SortedSet<CritCaseId> caseIdsToAdd = new TreeSet<CritCaseId>();
		// Ids are compared with the previous currentCaseIds, before it is reset below.
		for (CritCaseId critCaseId : caseIds) {
			if (!currentCaseIds.contains(critCaseId)) {
				caseIdsToAdd.add(critCaseId);
			}
		}
		// Construction de la table des noeuds à ajouter (pour le modèle)
		currentCaseIds=new HashSet<>(caseIdsToAdd);
		int[] childIndices = new int[caseIdsToAdd.size()];
		Object[] children = new Object[caseIdsToAdd.size()];
		
		int i=0;
		for (CritCaseId critCaseId : caseIdsToAdd) {
			PlotOrigin newPlotOrigin = new PlotOrigin(critCaseId);
			boolean dataFileAvailable = isDataAvailableForCase(critCaseId);
			SelectionTreeNodeOrigin caseNode=new SelectionTreeNodeOrigin(newPlotOrigin, dataFileAvailable);
			// The index is read before add appends the node, so it is the new child's position.
			childIndices[i] = rootNode.getChildCount();
			children[i] = caseNode;
			i++;

			rootNode.add(caseNode);

			currentCaseIds.add(critCaseId);
		}
		// Ajout des noeuds à la racine
		fireTreeNodesInserted(rootNode,  new Object[] { rootNode }, childIndices, children);
		// For example, with current {A,B,C}, new {B,D} and C selected: A is removed, B and C are
		// kept, D is appended, and the result is {B,C,D}.
		currentCaseIds.addAll(caseIdsToKeep);
	}
	
	public void addUserFileNode(PlotOrigin plotOrigin) {
		CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getRoot();
		SelectionTreeNodeOrigin fileNode=new SelectionTreeNodeOrigin(plotOrigin, true);
		// The node goes in at index 0, ahead of the case branches; fillTree removes only origins
		// built from ids in currentCaseIds.
		rootNode.insert(fileNode, 0);
		fireTreeNodesInserted(rootNode,  new Object[] { rootNode }, new int[] { 0 }, new Object[] { fileNode });
	}
	
	public boolean isNodePresent(PlotOrigin plotOrigin) {
		CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getRoot();
		int nbNodes = rootNode.getChildCount();
		for( int i = 0 ; i < nbNodes ; i++ ) {
			// Every child of the root must be a SelectionTreeNodeOrigin, or this cast throws
			// ClassCastException.
			SelectionTreeNodeOrigin child = (SelectionTreeNodeOrigin) rootNode.getChildAt(i);
			PlotOrigin po = child.getPlotOrigin();
			if (po.equals(plotOrigin)) return true;
		}
		return false;
	}
	
	public boolean isNodeSelectedOrChildSelected(PlotOrigin plotOrigin) {
		CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getRoot();
		int nbNodes = rootNode.getChildCount();
		for( int i = 0 ; i < nbNodes ; i++ ) {
			SelectionTreeNodeOrigin child = (SelectionTreeNodeOrigin) rootNode.getChildAt(i);
			PlotOrigin po = child.getPlotOrigin();
			// The first matching child decides; an absent origin counts as not selected.
			if (po.equals(plotOrigin)) return child.isSelectedOrHasChildSelected();
		}
		return false;
	}
		
	private void removeNode(PlotOrigin plotOrigin) {
		CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getRoot();
		int nbNodes = rootNode.getChildCount();
		for( int i = 0 ; i < nbNodes ; i++ ) {
			SelectionTreeNodeOrigin child = (SelectionTreeNodeOrigin) rootNode.getChildAt(i);
			PlotOrigin po = child.getPlotOrigin();
			if (po.equals(plotOrigin)) {
				rootNode.remove(i);
				// The event reports the index the child had before removal; the return stops the
				// loop after the first match.
				fireTreeNodesRemoved(rootNode, new Object[] { rootNode }, new int[] { i }, new Object[] { child });
				return;
			}
		}
	}

	protected abstract boolean isDataAvailableForCase(CritCaseId critCaseId);

	public void addListener(Listener<T> listener) {
		myListeners.add(listener);
	}

	public void removeListener(Listener<T> listener) {
		myListeners.remove(listener);
	}

	protected void fireModelChanged(T plotId, boolean selected) {
		// Listeners are called in the order they were registered.
		for (Listener<T> listener : myListeners) {
			listener.modelChanged(plotId, selected);
		}
	}

	public List<CheckBoxTreeNode> getSelectedCheckBoxTreeNodes() {
		List<CheckBoxTreeNode> result = new ArrayList<>();
		// The walk starts at the root's children, so the root itself is never reported; nodes come
		// back in pre-order.
		int nbRootChildren = getChildCount(getRoot());
		for (int i = 0; i < nbRootChildren; i++) {
			Object node = getChild(getRoot(), i);
			if (node instanceof CheckBoxTreeNode) {
				result.addAll(getSelectedCheckBoxTreeNodes((CheckBoxTreeNode) node));
			}
		}
		return result;
	}
	
	private List<CheckBoxTreeNode> getSelectedCheckBoxTreeNodes(CheckBoxTreeNode checkBoxTreeNode) {
		List<CheckBoxTreeNode> result = new ArrayList<>();
		if (checkBoxTreeNode.isSelected()) {
			result.add(checkBoxTreeNode);
		}
		int nbChildren = getChildCount(checkBoxTreeNode);
		for (int i = 0; i < nbChildren; i++) {
			Object child = getChild(checkBoxTreeNode, i);
			if (child instanceof CheckBoxTreeNode) {
				result.addAll(getSelectedCheckBoxTreeNodes((CheckBoxTreeNode) child));
			}
		}
		return result;
	}

	public void unselectAll() {
		unselectAll((CheckBoxTreeNode) getRoot());
	}
	
	public void unselectAll(Object parentNode) {
		int nbChildren = getChildCount(parentNode);
		for (int i = 0; i < nbChildren; i++) {
			Object child = getChild(parentNode, i);
			if (child instanceof CheckBoxTreeNode) {
				CheckBoxTreeNode node = (CheckBoxTreeNode) child;
				// Only selectable nodes that are selected are changed, and each one sends a change
				// event with the path to its parent and its index there.
				if (node.isSelectable() && node.isSelected()) {
					node.setSelected(false);
					fireTreeNodesChanged(this, getPathToRoot(node.getParent()), new int[] {i}, new Object[] { node });
				}
			}
			// Every child is visited, whatever its type or state, so the whole subtree below
			// parentNode is cleared.
			unselectAll(child);
		}
	}
	
}
