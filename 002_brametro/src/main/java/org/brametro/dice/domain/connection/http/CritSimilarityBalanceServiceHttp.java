/*
 * Implements CritSimilarityBalanceService as a remote client for similarity computations between
 * criticality cases. Each method forwards its arguments to the inherited call helper under a key
 * and returns the reply as declared; nothing is computed locally.
 */
package org.brametro.dice.domain.connection.http;

import java.net.URL;
import java.util.Map;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.balance.BalanceSimilarityParam;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.domain.similar.CritSimilarityValueKey;
import org.brametro.dice.service.CritSimilarityBalanceService;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;

/**
 * Client for HTTP access to {@link CritSimilarityBalanceService}.
 */
public class CritSimilarityBalanceServiceHttp
		extends RemoteHttpClient
		implements CritSimilarityBalanceService {

	public CritSimilarityBalanceServiceHttp(URL serverRootUrl, String servletContextPath) throws DBConnectionException {
		super (serverRootUrl,servletContextPath);
	}

	public Map<CritCaseId, Float> computeSimilarities(SimilarityCriteria sc) {
		return call("CritSimilarityBalanceService.computeSimilarities(SimilarityCriteria)", sc);
	}

	/**
	 * The key names the parameters Object and boolean rather than BalanceSimilarityParam, so key
	 * text and Java signature differ; it is told apart from the SimilarityCriteria overload above
	 * only by that parameter list.
	 */
	@Override
	public Map<CritSimilarityValueKey, Float> computeSimilarities(BalanceSimilarityParam param, boolean includeNoData) {
		return call("CritSimilarityBalanceService.computeSimilarities(Object,boolean)", param, includeNoData);
	}

	@Override
	public SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails(BalanceSimilarityParam param, CritCaseId caseId, CalculationId calcId) {
		// The key lists Object, Comparable and CalculationId for the param, case id and
		// calculation id, which are sent in that order.
		return call("CritSimilarityBalanceService.computeSimilarityDetails(Object,Comparable,CalculationId)", param, caseId, calcId);
	}

	public Coverage computeCoverage() {
		return call("CritSimilarityBalanceService.computeCoverage()");
	}
}
