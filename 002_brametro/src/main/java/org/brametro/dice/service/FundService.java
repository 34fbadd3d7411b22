/*
 * Gives read-only access to fund evaluations, all keyed by FundEvalId: list their summaries with
 * or without a filter, test whether one exists, load one in full, or fetch its cross-reference
 * group.
 */
package org.brametro.dice.service;

import java.util.List;

import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvalIdFilter;
import org.brametro.dice.domain.fund.FundEvalIdInfo;
import org.brametro.dice.domain.fund.FundEvalXRefsGroup;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.dice.service.ThemeService;

public interface FundService extends ThemeService
{
  public List<FundEvalIdInfo> listEvaluations();

  /**
   * Filtered form of the no-argument listing above.
   */
  public List<FundEvalIdInfo> listEvaluations(FundEvalIdFilter filter);

  public boolean existsEvaluation(FundEvalId evalId);

  public FundEvaluation loadEvaluation(FundEvalId evalId);

  public FundEvalXRefsGroup getEvaluationXRefsInfo(FundEvalId evalId);
}
