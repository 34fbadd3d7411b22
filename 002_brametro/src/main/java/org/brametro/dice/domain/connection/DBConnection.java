package org.brametro.dice.domain.connection;

import org.brametro.dice.service.AlarmService;
import org.brametro.dice.service.CritService;
import org.brametro.dice.service.FundService;
import org.brametro.dice.service.LookupsService;
import org.brametro.dice.service.MatrixService;

/**
 * Base of one connection. The URL prefix constants choose the subclass in
 * DBConnectionManager.openConnection; label and URL come from the parameters.
 */
public abstract class DBConnection {
	public static final String URL_JDBC = "jdbc:";
	public static final String URL_HTTP = "http:";
	public static final String URL_MUX  = "mux:";
	
	private DBConnectionParameters params;
	
	public DBConnection(DBConnectionParameters params) {
		this.params = params;
	}
	
	public String getLabel() {
		return params.getLabel();
	}
	
	public String getUrl() {
		return params.getUrl();
	}
	
	/**
	 * Close and release all the resources
	 */
	public abstract void close();
	
	/**
	 * Checks that the connection is usable and returns an optional "Hello" message.
	 * An exception is thrown if the connection is not usable.
	 */
	public abstract String hello() throws DBConnectionException;

	// ==========================================================
	// Public services of the persistence layer
	// ==========================================================
	public abstract LookupsService getLookupsService();
	
	public abstract CritService getCritService();
	
	public abstract AlarmService getAlarmService();
	
	public abstract FundService getFundService();
	
	public abstract MatrixService getMatrixService();
}
