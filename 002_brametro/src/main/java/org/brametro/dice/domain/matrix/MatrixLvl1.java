/*
 * Matrix parameterised by CritEvalId and MatrixLvl1Cell, whose constructor is given
 * CritEvalId.AlphabeticalOrder.INSTANCE.
 */
package org.brametro.dice.domain.matrix;

import org.brametro.dice.domain.crit.CritEvalId;

public class MatrixLvl1 extends Matrix<CritEvalId, MatrixLvl1Cell> {

	public static final long serialVersionUID = 4920538032656433989L;

	public MatrixLvl1() {
		super(CritEvalId.AlphabeticalOrder.INSTANCE);
	}
}
