package org.brametro.dice.service;

import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvaluation;

/**
 * Some declarations of read-only methods.
 */
public interface CritServiceH{

	/**
	 * @param id user id
	 * @param evalId the evaluation id
	 * @return crit evaluation
	 */
	CritEvaluation loadEvaluation(int id, CritEvalId evalId);

}
