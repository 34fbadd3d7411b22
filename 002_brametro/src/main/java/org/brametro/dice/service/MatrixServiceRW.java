/*
 * Extends MatrixService with writes: storing level 1 and level 2 matrices, each returning an int,
 * and storing the correlations of one criterion evaluation.
 */
package org.brametro.dice.service;

import java.util.Collection;

import org.brametro.dice.domain.crit.CritEvalCorrelation;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.MatrixLvl1;
import org.brametro.dice.domain.matrix.MatrixLvl2;

public interface MatrixServiceRW extends MatrixService {

	int storeMatrixLvl1(MatrixLvl1 matrixLvl1);
	
	int storeMatrixLvl2(MatrixLvl2 matrixLvl2);
	
	void storeEvaluationCorrelations(CritEvalId critEvalId,
			Collection<CritEvalCorrelation> correlations);

}
