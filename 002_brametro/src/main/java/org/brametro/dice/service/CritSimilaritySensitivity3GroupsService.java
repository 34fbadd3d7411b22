package org.brametro.dice.service;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.sensitiv.ThreeGroupsSensitivity;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.handbook.service.HandbookSimilarityService;

/**
 * Some declarations of read-only methods.
 */
public interface CritSimilaritySensitivity3GroupsService
	extends
	HandbookSimilarityService<ThreeGroupsSensitivity, CritCaseId, CritSimilarityAxis> {
}
