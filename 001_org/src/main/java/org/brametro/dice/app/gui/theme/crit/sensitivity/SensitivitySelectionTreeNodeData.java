/*
 * A node of the sensitivity selection check-box tree. It carries a display key and, optionally,
 * the plot id it stands for. The node's text is the key's string form.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity;

import org.brametro.dice.app.gui.CheckBoxTreeNode;

public class SensitivitySelectionTreeNodeData extends CheckBoxTreeNode {

	private Object nodeId;
	private SensitivityPlotId sensitivityPlotId;

	public SensitivitySelectionTreeNodeData(Object nodeId) {
		this(nodeId, null);
	}

	public SensitivitySelectionTreeNodeData(Object nodeId, SensitivityPlotId sensitivityPlotId) {
		// The three flags passed to the parent depend only on whether a plot id was given, so
		// nodes with an id and nodes without one are set up in opposite ways.
		super(sensitivityPlotId != null, false, sensitivityPlotId == null);

		this.nodeId = nodeId;
		this.sensitivityPlotId = sensitivityPlotId;
	}

	public Object getNodeId() {
		return nodeId;
	}

	public SensitivityPlotId getSensitivityPlotId() {
		return sensitivityPlotId;
	}

	@Override
	public String toString() {
		return String.valueOf(nodeId);
	}

}
