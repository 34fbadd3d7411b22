package org.brametro.dice.service.impl;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.handbook.service.HandbookSimilarityServicesRegistry;

/**
 * Spring component implementing all similarity service access points (except for persistence services) for cases and other domain-specific objects.
 * It is typically wired as other spring beans.
 */
public class CritSimilarityServicesRegistry extends HandbookSimilarityServicesRegistry<CritCaseId> {
}
