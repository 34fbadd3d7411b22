package org.brametro.dice.service;

import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.handbook.service.HandbookFilesServiceRW;

/**
 * Read-write service for crit calc files
 */
public interface CritCalcFilesServiceRW
	extends HandbookFilesServiceRW<CritCalcFileId>, CritCalcFilesServiceR {
}
