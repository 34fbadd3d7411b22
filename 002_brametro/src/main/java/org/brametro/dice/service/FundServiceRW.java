/*
 * Adds writes and paging to the read-only fund contract: count the evaluations that match a
 * filter, list one sorted page of them, and store an evaluation.
 */
package org.brametro.dice.service;

import java.util.List;

import org.brametro.dice.domain.fund.FundEvalIdFilter;
import org.brametro.dice.domain.fund.FundEvalIdInfo;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.spring.tools.MultiPropertiesSortDefinition;

public interface FundServiceRW extends FundService
{
  public int countEvaluations(FundEvalIdFilter filter);

  /**
   * Pairs with countEvaluations on the same filter, whose total bounds the firstIndex and count
   * paging.
   */
  public List<FundEvalIdInfo> listEvaluations(FundEvalIdFilter filter, MultiPropertiesSortDefinition sortDefinition,
          int firstIndex, int count);

  public void storeEvaluation(int compId, FundEvaluation evaluation);
}
