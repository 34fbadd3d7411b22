/*
 * Link to a MatrixLvl1Id whose toString shows the id's GUI text, with a fixed tooltip.
 */
package org.brametro.dice.domain.matrix;

import org.brametro.handbook.domain.files.HandbookFileLink;

public class MatrixLvl1Link extends HandbookFileLink<MatrixLvl1Id> {

	public static final long serialVersionUID = 4920538032656433989L;

	public MatrixLvl1Link(MatrixLvl1Id matrixLvl1Id) {
		super(matrixLvl1Id);
	}
	
	@Override
	public String toString() {		
		return getValue().toGUIString();		
	}

	public String getTooltipString() {
		return "Double click to display evaluation details";
	}

}
