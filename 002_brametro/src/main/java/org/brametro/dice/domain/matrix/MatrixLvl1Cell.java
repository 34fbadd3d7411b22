/*
 * Mutable cell holding two flags: whether the cell is a self correlation and whether case detail
 * is available. Both are set at construction and can be changed afterwards through setters. It is
 * the cell type that MatrixLvl1 is parameterised with.
 */
package org.brametro.dice.domain.matrix;

import java.io.Serializable;

public class MatrixLvl1Cell implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	private boolean selfCorrelation;
	private boolean caseDetailAvailable;

	public MatrixLvl1Cell(boolean selfCorrelation, boolean caseDetailAvailable) {
		this.selfCorrelation = selfCorrelation;
		this.caseDetailAvailable = caseDetailAvailable;
	}

	public boolean isSelfCorrelation() {
		return selfCorrelation;
	}

	public void setSelfCorrelation(boolean selfCorrelation) {
		this.selfCorrelation = selfCorrelation;
	}

	public boolean isCaseDetailAvailable() {
		return caseDetailAvailable;
	}

	public void setCaseDetailAvailable(boolean caseDetailAvailable) {
		this.caseDetailAvailable = caseDetailAvailable;
	}

}
