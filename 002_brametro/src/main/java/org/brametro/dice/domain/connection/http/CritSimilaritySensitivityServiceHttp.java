/*
 * Implements CritSimilaritySensitivityService as a remote client for similarity between
 * criticality cases based on binary sensitivities. Each method forwards its arguments to the
 * inherited call helper under a key and returns the reply as declared, with no local computation.
 */
package org.brametro.dice.domain.connection.http;

import java.net.URL;
import java.util.Map;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.domain.similar.CritSimilarityValueKey;
import org.brametro.dice.service.CritSimilaritySensitivityService;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;

/**
 * Client for HTTP access to {@link CritSimilaritySensitivityService}.
 */
public class CritSimilaritySensitivityServiceHttp
		extends RemoteHttpClient
		implements CritSimilaritySensitivityService {

	public CritSimilaritySensitivityServiceHttp(URL serverRootUrl, String servletContextPath) throws DBConnectionException {
		super (serverRootUrl,servletContextPath);
	}

	public Map<CritCaseId, Float> computeSimilarities(SimilarityCriteria sc) {
		return call("CritSimilaritySensitivityService.computeSimilarities(SimilarityCriteria)", sc);
	}

	@Override
	public Map<CritSimilarityValueKey, Float> computeSimilarities(BinarySensitivity param, boolean includeNoData) {
		// The key calls the BinarySensitivity parameter Object, so this overload differs from the
		// SimilarityCriteria one above only in its key's parameter list.
		return call("CritSimilaritySensitivityService.computeSimilarities(Object,boolean)", param, includeNoData);
	}

	@Override
	public SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails(BinarySensitivity param, CritCaseId dbObjectId, CalculationId calcId) {
		// The param, case id and calculation id are sent in the order the key lists them: Object,
		// Comparable, CalculationId.
		return call("CritSimilaritySensitivityService.computeSimilarityDetails(Object,Comparable,CalculationId)", param, dbObjectId, calcId);
	}

	public Coverage computeCoverage() {
		// The key's parameter list is empty, matching this method's lack of arguments.
		return call("CritSimilaritySensitivityService.computeCoverage()");
	}
}
