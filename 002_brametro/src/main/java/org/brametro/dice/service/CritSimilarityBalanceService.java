package org.brametro.dice.service;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.balance.BalanceSimilarityParam;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.handbook.service.HandbookSimilarityService;

/**
 * Some declarations of read-only methods.
 */
public interface CritSimilarityBalanceService
	extends
	HandbookSimilarityService<BalanceSimilarityParam, CritCaseId, CritSimilarityAxis> {
}
