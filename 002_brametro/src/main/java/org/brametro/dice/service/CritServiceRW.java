package org.brametro.dice.service;

import java.util.List;
import java.util.Set;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvalIdFilter;
import org.brametro.dice.domain.crit.CritEvalIdInfo;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.domain.crit.CritSubcaseId;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.schema.Column;
import org.brametro.spring.tools.MultiPropertiesSortDefinition;

/**
 * Some declarations of read-write methods.
 */
public interface CritServiceRW
	extends CritService {

	/**
	 * Returns count of crit evaluations satisfying given filter.
	 * 
	 * @param filter the filter
	 * @return number of crit evaluations
	 */
	int countEvaluations(CritEvalIdFilter filter);

	/**
	 * Returns list of crit evaluations satisfying given filter.
	 * 
	 * @param filter the filter
	 * @param sort the sort
	 * @param offset start list position
	 * @param limit end list position
	 * @return list of crit evaluations
	 */
	List<CritEvalIdInfo> listEvaluations(CritEvalIdFilter filter,
		MultiPropertiesSortDefinition sort, int offset, int limit);

	/**
	 * Stores evaluation.
	 * 
	 * @param id user id
	 * @param evaluation the evaluation
	 * @param changeDescription optional description of change
	 */
	void storeEvaluation(int id, CritEvaluation evaluation,
			String changeDescription);

	/**
	 * @param entry the dictionary entry
	 * @param column crit evaluation column
	 * @return all evaluations having the given association to given entry to given column
	 */
	Set<CritEvalId> getCritEvaluationsUsingDicEntry(DicEntry entry, Column column);

	/**
	 * @param entry the dictionary entry
	 * @param column crit case column
	 * @return all cases having the given association to given entry to given column
	 */
	Set<CritCaseId> getCritCasesUsingDicEntry(DicEntry entry, Column column);

	/**
	 * @param entry the dictionary entry
	 * @param column crit subcase column
	 * @return all subcases having the given association to given entry to given column
	 */
	Set<CritSubcaseId> getCritSubcasesUsingDicEntry(DicEntry entry, Column column);

}
