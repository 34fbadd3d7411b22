/*
 * Opens a remote database connection over HTTP from the URL in the connection parameters and hands
 * out one remote proxy per service, all built on the same server root URL. Each proxy is its own
 * RemoteHttpClient, so each keeps its own timing statistics and opens a new HTTP connection for
 * every call. The constructor builds everything, and the getters only return what it built.
 */
package org.brametro.dice.domain.connection.http;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.service.AlarmService;
import org.brametro.dice.service.CritService;
import org.brametro.dice.service.FundService;
import org.brametro.dice.service.LookupsService;
import org.brametro.dice.service.MatrixService;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionParameters;

/**
 * A connection to a remote database via HTTP.
 */
public class DBConnectionHttp extends DiceConnection {

    private static final Logger
            logger =
            Logger.getLogger( DBConnectionHttp.class );
    private LookupsService lookupsService;
    private CritService critService;
    private AlarmService alarmService;
    private FundService fundService;
    private MatrixService matrixService;
    /**
     * Root URL of the server; hello and every service resolve their servlet URL against it.
     */
    private URL servletRootUrl;


    public DBConnectionHttp( DBConnectionParameters params ) throws DBConnectionException {
        super( params );
        String urlStr = params.getUrl();

        try {
            // Only this parse can raise MalformedURLException here; the service constructors
            // report their own URL errors as DBConnectionException, which passes through
            // unchanged.
            this.servletRootUrl = new URL( urlStr );
            this.lookupsService = new LookupsServiceHttp( servletRootUrl );
            this.critService = new CritServiceHttp( servletRootUrl );
            this.alarmService = new AlarmServiceHttp( servletRootUrl );
            this.fundService = new FundServiceHttp( servletRootUrl );
            this.matrixService = new MatrixServiceHttp( servletRootUrl );
        } catch( MalformedURLException e ) {
            throw new DBConnectionException( "Cannot open HTTP connection", e );
        }
    }


    /**
     * No field holds an open stream between calls, so there is nothing to release here and this
     * only logs.
     */
    public void close() {
        logger.info( "close()" );
    }


    /**
     * Checks the connection by sending a message to it.
     */
    public String hello() throws DBConnectionException {
        // A fresh client on every check, so its timing statistics start at zero and the statistics
        // of the service proxies are left untouched.
        RemoteHttpClient remoteHttp = new RemoteHttpClient( servletRootUrl );
        return remoteHttp.sendHello();
    }


    public LookupsService getLookupsService() {
        return lookupsService;
    }


    public CritService getCritService() {
        return critService;
    }


    public AlarmService getAlarmService() {
        return alarmService;
    }


    public FundService getFundService() {
        return fundService;
    }


    public MatrixService getMatrixService() {
        return matrixService;
    }
}
