/*
 * Forwards each FundService method to the remote servlet through the inherited RemoteHttpClient.
 * Each method passes call() a text signature of the service method plus its arguments, then casts
 * the returned object to the interface's result type. Search is the only method that uses stream()
 * instead.
 */
package org.brametro.dice.domain.connection.http;

import java.net.URL;
import java.util.List;

import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvalIdFilter;
import org.brametro.dice.domain.fund.FundEvalIdInfo;
import org.brametro.dice.domain.fund.FundEvalXRefsGroup;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.dice.service.FundService;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;

public class FundServiceHttp extends RemoteHttpClient implements FundService {

	public FundServiceHttp(URL servletRootUrl, String servletContextPath)
			throws DBConnectionException {
		super(servletRootUrl, servletContextPath);
	}

	/**
	 * The result is cast to Boolean and unboxed, so a null reply from call() raises
	 * NullPointerException here rather than reading as false.
	 */
	@Override
	public boolean existsEvaluation(FundEvalId evalId) {
		return (Boolean) call(
				"FundService.existsEvaluation(FundEvalId)", evalId);
	}

	@Override
	public List<FundEvalIdInfo> listEvaluations() {
		return (List<FundEvalIdInfo>) call(
				"FundService.listEvaluations()");
	}

	/**
	 * The signature text, including the parameter type names, is the only thing that tells the two
	 * listEvaluations overloads apart.
	 */
	@Override
	public List<FundEvalIdInfo> listEvaluations(FundEvalIdFilter filter) {
		return (List<FundEvalIdInfo>) call(
				"FundService.listEvaluations(FundEvalIdFilter)", filter);
	}

	@Override
	public FundEvaluation loadEvaluation(FundEvalId evalId) {
		return (FundEvaluation) call(
				"FundService.loadEvaluation(FundEvalId)", evalId);
	}

	@Override
	public DiceQueryCount count(DiceQuery query) throws Exception {
		// The signature names Query rather than DiceQuery, so these strings are not derived from
		// the Java types and must be kept exactly as written.
		return (DiceQueryCount) call("FundService.count(Query)", query);
	}

	@Override
	public DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) throws Exception {
		// Search uses stream instead of call, so rows arrive as a streamed DiceQueryResult rather than
		// as one object.
		return stream(
				"FundService.search(Query,QueryColumns)", query, columns);
	}

	@Override
	public FundEvalXRefsGroup getEvaluationXRefsInfo(FundEvalId mainEvalId) {
		return (FundEvalXRefsGroup) call(
				"FundService.getEvaluationXRefsInfo(FundEvalId)", mainEvalId);
	}
}
