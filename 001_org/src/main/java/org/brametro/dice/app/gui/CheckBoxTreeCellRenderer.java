/*
 * Shows each CheckBoxTreeNode of a JTree as a check box, and lets the user edit it in place, by
 * serving as both the tree's cell renderer and its cell editor. Nodes that cannot be selected are
 * drawn as a plain label with the look and feel's open-folder icon, not as a check box. The field
 * editedNode ties the editor methods to the inner event handler. getTreeCellEditorComponent sets
 * it. A click then copies the box state into that node, and the mouse release notifies the
 * registered editor listeners. stopCellEditing or cancelCellEditing clears it.
 */
package org.brametro.dice.app.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class CheckBoxTreeCellRenderer extends JCheckBox implements TreeCellRenderer, TreeCellEditor
{
	private static final Logger logger = Logger.getLogger(CheckBoxTreeCellRenderer.class);

	//
	// Events
	//
	private class EventHandler extends MouseAdapter implements ActionListener
	{
		@Override
		public void mouseReleased(MouseEvent e) {
			// A release outside an edit session is ignored, so listeners are told only about edits
			// that getTreeCellEditorComponent started.
			if (editedNode == null) {
				return;
			}

			fireEditingStopped();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (editedNode == null) {
				return;
			}
			
			// The node takes the toggled state at once, before editing is stopped.
			editedNode.setSelected(isSelected());
		}		
	}
	
	private EventHandler eventHandler = new EventHandler();
	private LinkedList<CellEditorListener> listeners = new LinkedList<CellEditorListener>();
	/**
	 * One label is reused for every non-selectable node, so those rows show no check box.
	 */
	private JLabel jLabelDisabled;
	private boolean selectedInBold;
	
	private Font plainFont;
	private Font boldFont;
	
	/**
	 * Null means no edit is in progress, and both event handlers then do nothing.
	 */
	private CheckBoxTreeNode editedNode = null;

	public CheckBoxTreeCellRenderer(boolean selectedInBold)
	{
		this.selectedInBold = selectedInBold;
		this.addMouseListener(eventHandler);
		this.addActionListener(eventHandler);
		
		// Not opaque, so the tree's own background and selection colours show behind the box.
		this.setOpaque(false);

		jLabelDisabled = new JLabel();
		
		// If the look and feel has no such icon or throws, the error is logged and the label
		// simply has no icon.
		try
		{
			UIDefaults uidefs = UIManager.getLookAndFeelDefaults();
			Icon icon = uidefs.getIcon("Tree.openIcon");
			jLabelDisabled.setIcon(icon);
		}
		
		catch (Throwable t) {
			logger.error("Cannot install UI look and feel default tree icon", t);
		}
		
		plainFont = getFont();
		// BOLD is OR-ed into the existing style, so an italic font becomes bold italic.
		boldFont = plainFont.deriveFont(plainFont.getStyle() | Font.BOLD);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// Every tree value must be a CheckBoxTreeNode, or this cast throws ClassCastException.
		CheckBoxTreeNode node = (CheckBoxTreeNode) value;
		
		if (!node.isSelectable())
		{
			this.setEnabled(false);
			this.setSelected(false);
			jLabelDisabled.setText(node.toString());
			return jLabelDisabled;
		}
		
		this.setEnabled(node.isEnabled());
		this.setSelected(node.isSelected());
		this.setFont(selectedInBold && node.isSelected() ? boldFont : plainFont);
		this.setText(node.toString());
		return this;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
	{
		// Remembered so that the event handler and stopCellEditing can write the box state back
		// into this node.
		editedNode = (CheckBoxTreeNode) value;
		
		if (!editedNode.isSelectable())
		{
			this.setEnabled(false);
			this.setSelected(false);
			jLabelDisabled.setText(editedNode.toString());
			return jLabelDisabled;
		}
		
		this.setEnabled(editedNode.isEnabled());
		this.setSelected(editedNode.isSelected());
		this.setFont(selectedInBold && editedNode.isSelected() ? boldFont : plainFont);
		this.setText(editedNode.toString());
		return this;
	}

	@Override
	public void addCellEditorListener(CellEditorListener l) {
		listeners.add(l);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		listeners.remove(l);
	}

	@Override
	public void cancelCellEditing() {
		// We never cancel
		editedNode = null;
	}

	@Override
	public Object getCellEditorValue()
	{
		if (editedNode == null) {
			throw new IllegalStateException("No edited node");
		}

		// Returns a Boolean for a check-box node and null for a label-only node.
		if (editedNode.isSelectable()) {
			return editedNode.isSelected();
		}
		else {
			return null;
		}
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// Any event starts editing, so a single click toggles the box.
		return true;
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		// False leaves the tree's row selection unchanged when a box is clicked.
		return false;
	}

	@Override
	public boolean stopCellEditing() {
		if (editedNode == null) {
			return true;
		}
		
		// Stores the final box state again, which matches what actionPerformed already wrote.
		editedNode.setSelected(isSelected());
		editedNode = null;
		return true;
	}

	protected void fireEditingStopped() {
		if (listeners.size() > 0) {
			ChangeEvent ce = new ChangeEvent(this);
			for (CellEditorListener l : listeners)
				l.editingStopped(ce);
		}
	}
}
