package org.brametro.dice.service;

import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.handbook.service.HandbookFilesServiceR;

/**
 * Read-only service for crit calc files
 */
public interface CritCalcFilesServiceR
	extends HandbookFilesServiceR<CritCalcFileId> {
}
