/*
 * Narrows the generic matrix contract so that cells at both levels are Float values, with rows
 * keyed by CritEvalId at level 1 and by CritCaseId at level 2. The correlation methods are
 * inherited unchanged.
 */
package org.brametro.dice.service;

import java.io.IOException;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.Matrix;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.brametro.dice.domain.matrix.MatrixFilterLvl2;
import org.brametro.dice.domain.matrix.MatrixOrder;

public interface MatrixSensService extends MatrixService
{
  @Override
  public Matrix<CritEvalId, Float> getMatrixLvl1(MatrixFilterLvl1 filter, MatrixOrder order) throws IOException;

  /**
   * Unlike the uncertainty variant, it keeps the IOException clause.
   */
  @Override
  public Matrix<CritCaseId, Float> getMatrixLvl2(MatrixFilterLvl2 filter, MatrixOrder order) throws IOException;
}
