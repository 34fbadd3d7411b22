package org.brametro.dice.service;

import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.handbook.service.HandbookFilesServiceR;

/**
 * Read-only service for crit eval pics
 */
public interface CritEvalPicsServiceR
	extends HandbookFilesServiceR<CritEvalPicId> {
}
