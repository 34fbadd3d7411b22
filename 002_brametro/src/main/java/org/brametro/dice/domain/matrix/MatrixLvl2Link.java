/*
 * Link to a MatrixLvl2Id whose toString shows the id's GUI text, with a fixed tooltip.
 */
package org.brametro.dice.domain.matrix;

import org.brametro.handbook.domain.files.HandbookFileLink;

public class MatrixLvl2Link extends HandbookFileLink<MatrixLvl2Id> {

	public static final long serialVersionUID = 4920538032656433989L;

	public MatrixLvl2Link(MatrixLvl2Id matrixLvl2Id) {
		super(matrixLvl2Id);
	}
	
	@Override
	public String toString() {		
		return getValue().toGUIString();		
	}

	public String getTooltipString() {
		return "Double click to show case detail values";
	}

}
