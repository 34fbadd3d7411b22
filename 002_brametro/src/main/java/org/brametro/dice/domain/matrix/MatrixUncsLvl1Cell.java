/*
 * Immutable matrix cell holding two flags, rendered for the clipboard as a short marker.
 */
package org.brametro.dice.domain.matrix;

import java.io.Serializable;

import org.brametro.tools.ClipboardRenderable;

public class MatrixUncsLvl1Cell implements ClipboardRenderable, Serializable {

	public static final long serialVersionUID = 4920538032656433989L;
	
	private final boolean selfCorrelation;
	private final boolean caseDetailAvailable;
	
	public MatrixUncsLvl1Cell(boolean selfCorrelation, boolean caseDetailAvailable) {
		super();
		this.selfCorrelation = selfCorrelation;
		this.caseDetailAvailable = caseDetailAvailable;
	}

	public boolean isSelfCorrelation() {
		return selfCorrelation;
	}
	
	public boolean isCaseDetailAvailable() {
		return caseDetailAvailable;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("UncsMatrixLvl1Cell[self=").append(selfCorrelation)
			.append(",case=").append(caseDetailAvailable)
			.append(']');
		
		return sb.toString();
	}
	
	/**
	 * "C" marks available case detail and "+" its absence; parentheses mark self correlation, so
	 * both flags set give "(C)".
	 */
	public String toClipboardString() {
		if (isCaseDetailAvailable()) {
			return isSelfCorrelation() ? "(C)" : "C";
		}
		else {
			return isSelfCorrelation() ? "(+)" : "+";
		}
	}
	
}
