package org.brametro.dice.service;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.handbook.service.HandbookPlotService;

/**
 * Keff vs index plots service.
 */
public interface CritPlotKEFFService
	extends
	HandbookPlotService<CritCaseId> {

	/**
	 * @param resetLookups reset lookups
	 * @return the lookups
	 */
	CritPlotKEFFLookups getLookups(boolean resetLookups);
}
