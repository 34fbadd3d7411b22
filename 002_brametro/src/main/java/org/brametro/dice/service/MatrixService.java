/*
 * Builds criticality matrices at two levels, evaluations keyed by CritEvalId and cases keyed by
 * CritCaseId, from a filter and an ordering. It also returns the correlations of one evaluation or
 * one case. Every method here may throw IOException.
 */
package org.brametro.dice.service;

import java.io.IOException;
import java.util.Set;

import org.brametro.dice.domain.crit.CritCaseCorrelation;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalCorrelation;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.Matrix;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.brametro.dice.domain.matrix.MatrixFilterLvl2;
import org.brametro.dice.domain.matrix.MatrixOrder;

public interface MatrixService
{
  /**
   * The cell type is a wildcard so that subtypes can fix it, as the sensitivity and uncertainty
   * interfaces do.
   */
  public Matrix<CritEvalId, ?> getMatrixLvl1(MatrixFilterLvl1 filter, MatrixOrder order) throws IOException;

  public Matrix<CritCaseId, ?> getMatrixLvl2(MatrixFilterLvl2 filter, MatrixOrder order) throws IOException;

  public Set<CritEvalCorrelation> getCorrelationsLvl1(CritEvalId comp) throws IOException;

  public Set<CritCaseCorrelation<?>> getCorrelationsLvl2(CritCaseId calcRef) throws IOException;
}
