/*
 * Implements CritSimilaritySensitivity3GroupsService as a remote client for similarity between
 * criticality cases based on three-group sensitivities. Each method forwards its arguments to the
 * inherited call helper under a key and returns the reply as declared, with no local computation.
 */
package org.brametro.dice.domain.connection.http;

import java.net.URL;
import java.util.Map;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.sensitiv.ThreeGroupsSensitivity;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.domain.similar.CritSimilarityValueKey;
import org.brametro.dice.service.CritSimilaritySensitivity3GroupsService;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;

/**
 * Client for HTTP access to {@link CritSimilaritySensitivity3GroupsService}.
 */
public class CritSimilaritySensitivity3GroupsServiceHttp
		extends RemoteHttpClient
		implements CritSimilaritySensitivity3GroupsService {

	/**
	 * The parameters are named servRootUrl and servletPath here, but they reach the superclass in
	 * the same order as in the sibling clients: root URL first, then context path.
	 */
	public CritSimilaritySensitivity3GroupsServiceHttp(URL servRootUrl, String servletPath) throws DBConnectionException {
		super (servRootUrl, servletPath);
	}


	public Map<CritCaseId, Float> computeSimilarities(SimilarityCriteria sc) {
		return call("CritSimilaritySensitivity3GroupsService.computeSimilarities(SimilarityCriteria)", sc);
	}

	@Override
	public Map<CritSimilarityValueKey, Float> computeSimilarities(ThreeGroupsSensitivity param, boolean includeNoData) {
		// The key calls the ThreeGroupsSensitivity parameter Object, so it distinguishes this
		// overload from the SimilarityCriteria one only by its parameter list.
		return call("CritSimilaritySensitivity3GroupsService.computeSimilarities(Object,boolean)", param, includeNoData);
	}

	@Override
	public SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails(ThreeGroupsSensitivity param, CritCaseId dbObjectId, CalculationId calculation) {
		// The param, case id and calculation id are sent in the order the key lists them: Object,
		// Comparable, CalculationId.
		return call("CritSimilaritySensitivity3GroupsService.computeSimilarityDetails(Object,Comparable,CalculationId)", param, dbObjectId, calculation);
	}

	public Coverage computeCoverage() {
		return call("CritSimilaritySensitivity3GroupsService.computeCoverage()");
	}
}
