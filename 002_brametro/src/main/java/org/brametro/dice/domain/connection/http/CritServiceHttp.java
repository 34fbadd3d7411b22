/*
 * Implements CritService on the client side for criticality evaluations and cases. Every method
 * forwards its arguments unchanged to the inherited call helper under a key naming the service
 * method and its parameter types, and returns the reply as the interface declares; search alone
 * goes through stream. The methods cover lookups by evaluation id, listings with or without a
 * filter, query count and search, cross-reference queries and case counting. The class declares no
 * fields, so state lives only in the superclass.
 */
package org.brametro.dice.domain.connection.http;

import java.net.URL;
import java.util.List;

import org.brametro.dice.domain.crit.CountCritCases;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvalIdFilter;
import org.brametro.dice.domain.crit.CritEvalIdInfo;
import org.brametro.dice.domain.crit.CritEvalXRefsGroup;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.service.CritService;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;

/**
 * Unlike AlarmServiceHttp, the count and search methods here declare no checked exceptions, though
 * they send the same kind of keys and arguments.
 */
public class CritServiceHttp
		extends RemoteHttpClient
		implements CritService {

	/**
	 * Creates object to access remote {@link CritService}.
	 * 
	 * @param servletRootUrl root url of servlet, like <code>http://server.example/</code>.
	 * @param servletContextPath servlet path (including leading slash), like <code>/dice-services</code>.
	 * @throws DBConnectionException if connection fails
	 */
	public CritServiceHttp(URL servletRootUrl, String servletContextPath) throws DBConnectionException {
		super(servletRootUrl, servletContextPath);
	}

	@Override
	public boolean existsEvaluation(CritEvalId evalId) {
		return call("CritService.existsEvaluation(CritEvalId)", evalId);
	}

	@Override
	public CritEvalIdInfo getEvaluationInfo(CritEvalId evalId) {
		return call("CritService.getEvaluationInfo(CritEvalId)", evalId);
	}

	@Override
	public List<CritEvalId> listEvaluationsIds() {
		return call("CritService.listEvaluationsIds()");
	}

	@Override
	public List<CritCaseId> listCasesIds() {
		return call("CritService.listCasesIds()");
	}

	@Override
	public List<CritEvalIdInfo> listEvaluations() {
		return call("CritService.listEvaluations()");
	}

	/**
	 * Overload of listEvaluations; only the parameter list in the key tells the two requests
	 * apart, so each overload carries its own key.
	 */
	@Override
	public List<CritEvalIdInfo> listEvaluations(CritEvalIdFilter filter) {
		return call("CritService.listEvaluations(CritEvalIdFilter)", filter);
	}

	@Override
	public CritEvaluation loadEvaluation(CritEvalId evalId) {
		return call("CritService.loadEvaluation(CritEvalId)", evalId);
	}

	/**
	 * The key abbreviates DiceQuery to Query, matching the abbreviation used in the search key
	 * below.
	 */
	@Override
	public DiceQueryCount count(DiceQuery query) {
		return call("CritService.count(Query)", query);
	}

	@Override
	public DiceQueryResult search(DiceQuery query, DiceQueryColumns customColumns) {
		// Uses stream instead of call, which matches the DiceQueryResult return type.
		return stream("CritService.search(Query,QueryColumns)", query, customColumns);
	}

	@Override
	public CritEvalXRefsGroup getEvaluationXRefsInfo(CritEvalId mainEvalId) {
		return call("CritService.getEvaluationXRefsInfo(CritEvalId)", mainEvalId);
	}

	@Override
	public List<CritEvalId> listXRefsMainEvaluations() {
		return call("CritService.listXRefsMainEvaluations()");
	}

	@Override
	public CountCritCases countCases() {
		return call("CritService.countCases()");
	}
}
