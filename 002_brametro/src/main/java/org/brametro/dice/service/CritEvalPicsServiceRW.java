package org.brametro.dice.service;

import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.handbook.service.HandbookFilesServiceRW;

/**
 * Read-write service for crit eval pics
 */
public interface CritEvalPicsServiceRW
	extends HandbookFilesServiceRW<CritEvalPicId>, CritEvalPicsServiceR {
}
