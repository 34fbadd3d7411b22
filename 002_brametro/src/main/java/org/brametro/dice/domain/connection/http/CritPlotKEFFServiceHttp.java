/*
 * Implements CritPlotKEFFService as a remote client: every method sends a key naming the service
 * method, plus its arguments, through the inherited call helper and returns the reply as the
 * declared type. Column sets, axes and the uncertainty-unit flag take no arguments and are plain
 * fetches, while getPoints and getLookups carry the caller's settings. The only local work is
 * copying the similarity-criteria list before sending. No fields are declared here, so connection
 * state lives in RemoteHttpClient.
 */
package org.brametro.dice.domain.connection.http;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritPlotAxis;
import org.brametro.dice.service.CritPlotKEFFLookups;
import org.brametro.dice.service.CritPlotKEFFService;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;
import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.handbook.domain.similar.SimilarityCriteria;

/**
 * Client for HTTP access to criticality plot keff service.
 */
public class CritPlotKEFFServiceHttp
		extends RemoteHttpClient
		implements CritPlotKEFFService {

	/**
	 * Creates object to access remote {@link CritPlotKEFFService}.
	 * 
	 * @param servletRootUrl root url of servlet, like <code>http://server.example/</code>.
	 * @param servletContextPath servlet path (including leading slash), like <code>/dice-services</code>.
	 * @throws DBConnectionException if connection fails
	 */
	public CritPlotKEFFServiceHttp(URL servletRootUrl, String servletContextPath) throws DBConnectionException {
		super(servletRootUrl, servletContextPath);
	}

	public DiceQueryColumns getCollapsedColumns() {
		return call("CritPlotKEFFService.getCollapsedColumns()");
	}

	public DiceQueryColumns getExpandedColumns() {
		return call("CritPlotKEFFService.getExpandedColumns()");
	}

	public List<CritPlotAxis> getAvailableAxes() {
		return call("CritPlotKEFFService.getAvailableAxes()");
	}

	@Override
	public CritPlotAxis getDefaultAxis1() throws Exception {
		return call("CritPlotKEFFService.getDefaultAxis1()");
	}

	@Override
	public CritPlotAxis getDefaultAxis2() throws Exception {
		return call("CritPlotKEFFService.getDefaultAxis2()");
	}

	/**
	 * The generic reply is unboxed to a primitive boolean here, so a null reply would raise
	 * NullPointerException at this return.
	 */
	public boolean uncertaintiesInPercent() throws Exception {
		return call("CritPlotKEFFService.uncertaintiesInPercent()");
	}

	/**
	 * avgScList is copied into a new ArrayList before sending, so the argument has that concrete
	 * type whatever List the caller passes, and later changes to the caller's list do not reach
	 * the sent copy; a null avgScList throws NullPointerException before any request. The other
	 * four arguments go unchanged, in the order the key lists them.
	 */
	public List<PlotMeasCalcPoint<CritCaseId>> getPoints(DiceQueryColumns customColumns, DiceQuery query, List<SimilarityCriteria> avgScList, AverageMethod avgMethod, SortByValueCriteria sortByValueCriteria) {
		return call("CritPlotKEFFService.getPoints(QueryColumns,Query,List,AverageMethod,SortByValueCriteria)", customColumns, query, new ArrayList<>(avgScList), avgMethod, sortByValueCriteria);
	}

	@Override
	public CritPlotKEFFLookups getLookups(boolean calcOnly) {
		return call("CritPlotKEFFService.getLookups(boolean)", calcOnly);
	}

}
