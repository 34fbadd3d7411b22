/*
 * Abstract base for a database connection: it keeps the parameters it was built with and returns
 * their label and URL, while subclasses supply close and the hello probe.
 */
package org.brametro.handbook.domain.connection;

public abstract class DBConnection {
	public static final String URL_JDBC = "jdbc:";
	public static final String URL_JDBC_HISTORY = "hist:jdbc:";
	public static final String URL_HTTP = "http:";
	public static final String URL_MUX = "mux:";
	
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
	public abstract void close();
	public abstract String hello() throws DBConnectionException;
}
