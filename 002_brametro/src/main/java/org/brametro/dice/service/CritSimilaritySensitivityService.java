package org.brametro.dice.service;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;

/**
 * Some declarations of read-only methods.
 */
public interface CritSimilaritySensitivityService
	extends
	HandbookSimilarityService<BinarySensitivity, CritCaseId, CritSimilarityAxis> {
}
