/*
 * Implements AlarmService on the client side by turning each interface method into a request
 * through the call or stream helpers inherited from RemoteHttpClient. Each method passes a key
 * string, naming the service method and its parameter types, together with its own arguments
 * unchanged, and returns the reply typed as the interface declares. Only search goes through
 * stream; every other method goes through call. The class declares no fields, so all connection
 * state is whatever the superclass kept at construction.
 */
package org.brametro.dice.domain.connection.http;

import java.net.URL;
import java.util.List;

import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.alarm.AlarmEvalIdFilter;
import org.brametro.dice.domain.alarm.AlarmEvalIdInfo;
import org.brametro.dice.domain.alarm.AlarmEvalXRefsGroup;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.dice.service.AlarmService;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;

/**
 * Client for HTTP access to {@link AlarmService}.
 */
public class AlarmServiceHttp
		extends RemoteHttpClient
		implements AlarmService {

	/**
	 * The root URL and context path go straight to the superclass constructor, and any
	 * DBConnectionException it throws leaves construction unfinished.
	 */
	public AlarmServiceHttp(URL servletRootUrl, String servletContextPath) throws DBConnectionException {
		super(servletRootUrl, servletContextPath);
	}


	@Override
	public boolean existsEvaluation(AlarmEvalId evalId) {
		return call("AlarmService.existsEvaluation(AlarmEvalId)", evalId);
	}


	@Override
	public List<AlarmEvalIdInfo> listEvaluations() {
		return call("AlarmService.listEvaluations()");
	}


	@Override
	public List<AlarmEvalIdInfo> listEvaluations(AlarmEvalIdFilter filter) {
		return call("AlarmService.listEvaluations(AlarmEvalIdFilter)", filter);
	}


	@Override
	public AlarmEvaluation loadEvaluation(AlarmEvalId evalId) {
		return call("AlarmService.loadEvaluation(AlarmEvalId)", evalId);
	}


	@Override
	public DiceQueryCount count(DiceQuery query) throws Exception {
		// The key abbreviates DiceQuery to Query, so the key text does not mirror the Java
		// signature literally; search below uses the same abbreviation.
		return call("AlarmService.count(Query)", query);
	}


	@Override
	public DiceQueryResult search(DiceQuery query, DiceQueryColumns customColumns) throws Exception {
		// Uses stream instead of call, which matches the DiceQueryResult return type.
		return stream("AlarmService.search(Query,QueryColumns)", query, customColumns);
	}

	@Override
	public AlarmEvalXRefsGroup getEvaluationXRefsInfo(AlarmEvalId mainEvalId) {
		return call("AlarmService.getEvaluationXRefsInfo(AlarmEvalId)", mainEvalId);
	}
}
