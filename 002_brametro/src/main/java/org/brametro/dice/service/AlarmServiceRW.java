package org.brametro.dice.service;

import java.util.List;

import org.brametro.dice.domain.alarm.AlarmEvalIdFilter;
import org.brametro.dice.domain.alarm.AlarmEvalIdInfo;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.spring.tools.MultiPropertiesSortDefinition;

/**
 * Some declarations of read-write methods.
 */
public interface AlarmServiceRW
	extends AlarmService {

	/**
	 * Returns count of alarm evaluations satisfying given filter.
	 * 
	 * @param filter the filter
	 * @return number of alarm evaluations
	 */
	int countEvaluations(AlarmEvalIdFilter filter);

	/**
	 * Returns list of alarm evaluations satisfying given filter.
	 * 
	 * @param filter the filter
	 * @param sort the sort
	 * @param offset start list position
	 * @param limit end list position
	 * @return list of alarm evaluations
	 */
	List<AlarmEvalIdInfo> listEvaluations(AlarmEvalIdFilter filter,
		MultiPropertiesSortDefinition sort, int offset, int limit);

	/**
	 * Stores alarm evaluation
	 * 
	 * @param id user id
	 * @param evaluation the evaluation
	 */
	void storeEvaluation(int id, AlarmEvaluation evaluation);

}
