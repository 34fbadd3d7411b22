/*
 * A check-box tree node that stands for one sensitivity file format. It passes fixed flags to its
 * parent and shows the format's name as its text.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity;

import org.brametro.dice.app.gui.CheckBoxTreeNode;
import org.brametro.dice.domain.crit.sensitivity.EFormat;

public class SensitivitySelectionTreeNodeFormat extends CheckBoxTreeNode {

	private EFormat format;

	public SensitivitySelectionTreeNodeFormat(EFormat format) {
		super(false, false, true);
		this.format = format;
	}

	public EFormat getFormat() {
		return format;
	}

	@Override
	public String toString() {
		return format.toString();
	}
}
