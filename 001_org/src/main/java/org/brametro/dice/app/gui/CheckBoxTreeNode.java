/*
 * Keeps a tree node's check-box state as its Boolean user object, with a null user object marking
 * a node that cannot be selected. The flag "always selected" makes a node start checked and
 * disabled.
 */
package org.brametro.dice.app.gui;

import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("serial")
public class CheckBoxTreeNode extends DefaultMutableTreeNode
{	
	private boolean enabled;

	public CheckBoxTreeNode(boolean selectable, boolean alwaysSelected, boolean allowsChildren)
	{
		// The super call comes first, so the argument check below runs after the user object is
		// set. For example, (false, false, true) gives a null user object.
		super(selectable ? alwaysSelected : null, allowsChildren);

		if (alwaysSelected && !selectable) {
			throw new IllegalArgumentException("alwaysSelected is true but selectable is false");
		}

		// Only always-selected nodes are disabled, so the renderer shows them checked but greyed
		// out.
		this.enabled = !alwaysSelected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSelectable() {
		return userObject != null;
	}

	public boolean isSelected() {
		if (userObject == null) {
			throw new IllegalStateException("Node is not selectable");
		}

		return (Boolean) userObject;
	}

	public void setSelected(boolean b)
	{
		if (userObject == null) {
			throw new IllegalStateException("Node is not selectable");
		}

		setUserObject(b);
	}

	public boolean isSelectedOrHasChildSelected()
	{
		// Depth-first search that returns at the first checked node. A non-selectable parent with
		// one checked grandchild gives true.
		if (userObject != null)
		{
			if ((Boolean) userObject) {
				// We are selected
				return true;
			}
		}

		// Search children
		int nbChildren = getChildCount();
		
		for (int i = 0; i < nbChildren; i++)
		{
			// Every child must be a CheckBoxTreeNode, or this cast fails.
			CheckBoxTreeNode child = (CheckBoxTreeNode) getChildAt(i);
			if (child.isSelectedOrHasChildSelected()) {
				// Found a selected child
				return true;
			}
		}

		return false;
	}
}
