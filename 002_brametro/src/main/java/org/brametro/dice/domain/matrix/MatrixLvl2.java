/*
 * Matrix parameterised by CritCaseId and BigDecimal, whose constructor is given
 * CritCaseId.AlphabeticalOrder.INSTANCE.
 */
package org.brametro.dice.domain.matrix;

import java.math.BigDecimal;

import org.brametro.dice.domain.crit.CritCaseId;

public class MatrixLvl2 extends Matrix<CritCaseId, BigDecimal> {

	public static final long serialVersionUID = 4920538032656433989L;

	public MatrixLvl2() {
		super(CritCaseId.AlphabeticalOrder.INSTANCE);
	}
}
