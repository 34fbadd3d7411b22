package org.brametro.dice.service;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.handbook.service.HandbookFilesServiceRL;

/**
 * Read-only service for crit calc files
 */
public interface CritCalcFilesServiceRL extends
		HandbookFilesServiceRL<CritCalcFileId, CalcFileType> {
}
