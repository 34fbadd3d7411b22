package org.brametro.dice.service;

import java.util.List;

import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.alarm.AlarmEvalIdFilter;
import org.brametro.dice.domain.alarm.AlarmEvalIdInfo;
import org.brametro.dice.domain.alarm.AlarmEvalXRefsGroup;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.dice.service.ThemeService;

/**
 * Some declarations of read-only methods.
 */
public interface AlarmService
	extends ThemeService {

	/**
	 * @return list of alarm evaluations
	 */
	List<AlarmEvalIdInfo> listEvaluations();

	/**
	 * Returns list of alarm evaluations satisfying given filter.
	 * 
	 * @param filter the filter
	 * @return list of alarm evaluations
	 */
	List<AlarmEvalIdInfo> listEvaluations(AlarmEvalIdFilter filter);

	/**
	 * @param evalId the evaluation id
	 * @return true if exists
	 */
	boolean existsEvaluation(AlarmEvalId evalId);

	/**
	 * @param evalId the evaluation id
	 * @return alarm evaluation
	 */
	AlarmEvaluation loadEvaluation(AlarmEvalId evalId);

	/**
	 * Returns reverse references cross-reference information for given evaluation.
	 * 
	 * @param evalId the evaluation identifier
	 * @return evaluation XRefs info
	 */
	AlarmEvalXRefsGroup getEvaluationXRefsInfo(AlarmEvalId evalId);

}
