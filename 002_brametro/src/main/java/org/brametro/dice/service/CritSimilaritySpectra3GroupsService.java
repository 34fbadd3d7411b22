package org.brametro.dice.service;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.balance.ThreeGroupsSpectra;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.handbook.service.HandbookSimilarityService;

/**
 * Some declarations of read-only methods.
 */
public interface CritSimilaritySpectra3GroupsService
	extends
	HandbookSimilarityService<ThreeGroupsSpectra, CritCaseId, CritSimilarityAxis> {
}
