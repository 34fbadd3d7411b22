/*
 * Narrows the generic matrix contract for uncertainties: level 1 cells are MatrixUncsLvl1Cell
 * objects and level 2 cells are BigDecimal values.
 */
package org.brametro.dice.service;

import java.math.BigDecimal;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.Matrix;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.brametro.dice.domain.matrix.MatrixFilterLvl2;
import org.brametro.dice.domain.matrix.MatrixOrder;
import org.brametro.dice.domain.matrix.MatrixUncsLvl1Cell;

public interface MatrixUncsService extends MatrixService
{
  /**
   * These overrides drop the IOException clause, so callers holding this type need not catch it.
   */
  @Override
  public Matrix<CritEvalId, MatrixUncsLvl1Cell> getMatrixLvl1(MatrixFilterLvl1 filter, MatrixOrder order);

  @Override
  public Matrix<CritCaseId, BigDecimal> getMatrixLvl2(MatrixFilterLvl2 filter, MatrixOrder order);
}
