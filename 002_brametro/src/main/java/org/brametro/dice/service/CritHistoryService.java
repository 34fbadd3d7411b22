package org.brametro.dice.service;

import java.util.List;

import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritHistoryRecord;
import org.brametro.spring.beancomparator.BeanChange;

/**
 * History of crit evaluations.
 */
public interface CritHistoryService {

	/**
	 * @param evalId evaluation id
	 * @return history records data
	 */
	List<CritHistoryRecord> getHistory(CritEvalId evalId);

	/**
	 * Returns differences betweeen two versions of crit evaluation
	 * 
	 * @param evalId evaluation id
	 * @param firstVersion the first version number
	 * @param secondVersion the second version number
	 * @return list of bean changes data
	 */
	List<BeanChange> compare(CritEvalId evalId, int firstVersion, int secondVersion);
}
