/*
 * Presents two CritService instances as one. Single-evaluation calls ask the first service whether
 * it holds the id, read from it if so and otherwise delegate to the second. List calls concatenate
 * both results, first service's entries first. Count and search wrap both delegates' results in
 * mux objects, and case counts are merged into a fresh CountCritCases. The only state kept is the
 * two final delegate references.
 */
package org.brametro.dice.domain.connection.mux;

import java.util.ArrayList;
import java.util.List;

import org.brametro.dice.domain.crit.CountCritCases;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvalIdFilter;
import org.brametro.dice.domain.crit.CritEvalIdInfo;
import org.brametro.dice.domain.crit.CritEvalXRefsGroup;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.service.CritService;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;

public class CritServiceMux implements CritService {

	private final CritService svc1;
	private final CritService svc2;
	
	public CritServiceMux(CritService svc1, CritService svc2) {
		this.svc1 = svc1;
		this.svc2 = svc2;
	}
	
	/**
	 * Builds a new ArrayList with list1's elements followed by list2's, so neither input is
	 * changed. Entries present in both are kept twice: [a,b] and [b,c] give [a,b,b,c].
	 */
	private static <T> List<T> mergeLists(List<T> list1, List<T> list2) {
		List<T> result = new ArrayList<T>();
		result.addAll(list1);
		result.addAll(list2);
		return result;
	}
	
	@Override
	public boolean existsEvaluation(CritEvalId critEvalId) {
		// Short-circuits, so svc2 is not queried when svc1 already reports the evaluation.
		return svc1.existsEvaluation(critEvalId) || svc2.existsEvaluation(critEvalId);
	}

	@Override
	public CritEvalIdInfo getEvaluationInfo(CritEvalId evalId) {
		// svc1 wins when both hold the id. svc2 answers every id svc1 lacks, including ids neither
		// holds, so for an unknown id the caller gets whatever svc2 returns.
		return svc1.existsEvaluation(evalId) ? 
		   svc1.getEvaluationInfo(evalId) : svc2.getEvaluationInfo(evalId);
	}

	@Override
	public CritEvalXRefsGroup getEvaluationXRefsInfo(CritEvalId evalId) {
		return svc1.existsEvaluation(evalId) ? 
			   svc1.getEvaluationXRefsInfo(evalId) : svc2.getEvaluationXRefsInfo(evalId);
	}

	@Override
	public List<CritEvalId> listEvaluationsIds() {
		return mergeLists(svc1.listEvaluationsIds(), svc2.listEvaluationsIds());
	}

	@Override
	public List<CritCaseId> listCasesIds() {
		return mergeLists(svc1.listCasesIds(), svc2.listCasesIds());
	}
	
	@Override
	public List<CritEvalIdInfo> listEvaluations() {
		return mergeLists(svc1.listEvaluations(), svc2.listEvaluations());
	}

	@Override
	public List<CritEvalIdInfo> listEvaluations(CritEvalIdFilter filter) {
		return mergeLists(svc1.listEvaluations(filter), svc2.listEvaluations(filter));
	}

	@Override
	public List<CritEvalId> listXRefsMainEvaluations() {
		return mergeLists(svc1.listXRefsMainEvaluations(), svc2.listXRefsMainEvaluations());
	}

	@Override
	public CritEvaluation loadEvaluation(CritEvalId critEvalId) {
		return svc1.existsEvaluation(critEvalId) ? 
			   svc1.loadEvaluation(critEvalId) : svc2.loadEvaluation(critEvalId);
	}

	@Override
	public DiceQueryCount count(DiceQuery query) throws Exception {
		// Both delegates are queried before the wrapper is built; an exception from svc1
		// propagates before svc2 is asked.
		return new DiceQueryCountMux(
				svc1.count(query), 
				svc2.count(query));
	}

	@Override
	public DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) throws Exception {
		return new DiceQueryResultMux(
				svc1.search(query, columns), 
				svc2.search(query, columns));
	}
	
	@Override
	public CountCritCases countCases() {
		// Starts from an empty count and merges svc1's counts before svc2's.
		CountCritCases r = new CountCritCases();
		r.mergeWith(svc1.countCases());
		r.mergeWith(svc2.countCases());
		return r;
	}

}
