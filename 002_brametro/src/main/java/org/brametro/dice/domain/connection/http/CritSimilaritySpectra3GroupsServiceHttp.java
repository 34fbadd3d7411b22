/*
 * Forwards each similarity request to a remote service by handing the inherited call method a text
 * descriptor of the target method, followed by that method's arguments. It returns whatever call
 * yields, typed only by the declared return type. No state is kept here. The constructor only
 * passes the server root URL and context path up to RemoteHttpClient, so every method relies on
 * that base being set up.
 */
package org.brametro.dice.domain.connection.http;

import java.io.Serializable;
import java.net.URL;
import java.util.Map;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.balance.ThreeGroupsSpectra;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.domain.similar.CritSimilarityValueKey;
import org.brametro.dice.service.CritSimilaritySpectra3GroupsService;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;

public class CritSimilaritySpectra3GroupsServiceHttp extends RemoteHttpClient implements CritSimilaritySpectra3GroupsService
{
	public CritSimilaritySpectra3GroupsServiceHttp(URL serverRootUrl, String servletContextPath) throws DBConnectionException
	{
		super(serverRootUrl, servletContextPath);
	}
	
	public Map<CritCaseId, Float> computeSimilarities(SimilarityCriteria sc)
	{
		return this.call("CritSimilaritySpectra3GroupsService.computeSimilarities(SimilarityCriteria)", sc);
	}
	
	@Override
	public Map<CritSimilarityValueKey, Float> computeSimilarities(ThreeGroupsSpectra param, boolean includeNoData)
	{
		// includeNoData is autoboxed to Boolean so it can travel in the Serializable argument
		// list. The descriptor text names the first parameter Object rather than
		// ThreeGroupsSpectra.
		return this.call("CritSimilaritySpectra3GroupsService.computeSimilarities(Object,boolean)", param, includeNoData);
	}
	
	@Override
	public SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails(ThreeGroupsSpectra param, CritCaseId caseId, CalculationId calcId)
	{
		// caseId appears as Comparable in the descriptor text, so edit that text only together
		// with whatever reads it.
		return this.call("CritSimilaritySpectra3GroupsService.computeSimilarityDetails(Object,Comparable,CalculationId)", param, caseId, calcId);
	}
	
	public Coverage computeCoverage()
	{
		// The explicit empty array gives call the descriptor and no arguments.
		return this.call("CritSimilaritySpectra3GroupsService.computeCoverage()", new Serializable[0]);
	}
}
