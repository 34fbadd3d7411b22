package org.brametro.dice.service;

import java.util.List;

import org.brametro.dice.domain.crit.CountCritCases;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvalIdFilter;
import org.brametro.dice.domain.crit.CritEvalIdInfo;
import org.brametro.dice.domain.crit.CritEvalXRefsGroup;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.service.ThemeService;

/**
 * Some declarations of read-only methods.
 */
public interface CritService
	extends ThemeService {

	/** 
	 * List of crit evaluation ids (without details)
	 * @return list of evaluations
	 */
	List<CritEvalId> listEvaluationsIds();

	/**
	 * List of crit case ids (without details)
	 * @return list of crit cases
	 */
	List<CritCaseId> listCasesIds();

	/**
	 * @return list of crit evaluations
	 */
	List<CritEvalIdInfo> listEvaluations();

	/**
	 * Returns list of crit evaluations satisfying given filter.
	 * 
	 * @param filter the filter
	 * @return list of crit evaluations
	 */
	List<CritEvalIdInfo> listEvaluations(CritEvalIdFilter filter);

	/**
	 * Returns crit evaluation information.
	 * 
	 * @param evalId the evaluation id
	 * @return CritEvalIdInfo object
	 */
	CritEvalIdInfo getEvaluationInfo(CritEvalId evalId);
	
	/**
	 * @param evalId the evaluation id
	 * @return true if exists
	 */
	boolean existsEvaluation(CritEvalId evalId);

	/**
	 * @param evalId the evaluation id
	 * @return crit evaluation
	 */
	CritEvaluation loadEvaluation(CritEvalId evalId);

	/**
	 * Returns main crit evaluation identifiers for crit XRefs cross-referencing maintenance.
	 * 
	 * @return list of main crit evaluations
	 */
	List<CritEvalId> listXRefsMainEvaluations();

	/**
	 * Returns reverse references cross-reference information for given evaluation.
	 * 
	 * @param evalId the evaluation identifier
	 * @return evaluation XRefs info
	 */
	CritEvalXRefsGroup getEvaluationXRefsInfo(CritEvalId evalId);

	/**
	 * Returns counts of cases for all crit themes.
	 * 
	 * @return counts
	 */
	CountCritCases countCases();
	
}
