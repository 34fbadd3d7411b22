/*
 * Keeps the list of database connections defined in properties files and the one connection
 * currently in use, as a single shared instance that observers can watch. initialize must run
 * first: it reads an optional file in the user's home directory and then the database bundle on
 * the classpath, turning each dbN.label entry and its dbN.* properties into parameters, then opens
 * the labels in order until one answers hello. connect later swaps to another label, builds the
 * new connection through openConnection, which picks the JDBC, HTTP or mux kind by URL prefix, and
 * notifies observers once the swap is done.
 */
package org.brametro.dice.domain.connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.connection.http.DBConnectionHttp;
import org.brametro.dice.domain.connection.mux.DBConnectionMux;

public class DBConnectionManager extends Observable {
	private static final Logger logger = Logger.getLogger(DBConnectionManager.class);
	
	private static final String DEVEL_DATABASES_FILE_NAME = "dice_devel_db.properties";
	private static final String RESOURCE_NAME = "database";
    private static final String KEY_PREFIX = "db";
    private static final String KEY_LABEL_SUFFIX = ".label";
    private static final String KEY_URL_SUFFIX = ".url";
    
    /**
     * Map from label to parameters; availableLabelsList keeps the order in which labels were
     * parsed, which is the order initialize tries them.
     */
    private Map<String, DBConnectionParameters> availableParametersMap = new HashMap<String, DBConnectionParameters>();
    private List<String>                        availableLabelsList = new ArrayList<String>();
    
    private DBConnection currentConnection;
    
    /**
     * HTML log of connection attempts, appended to by initialize and read through getHtmlMessages;
     * it is never cleared.
     */
    private StringBuilder sbMessages = new StringBuilder();

    private String servletVersion;

	/**
	 * Eagerly created singleton; the private constructor prevents other instances.
	 */
	public static final DBConnectionManager INSTANCE = new DBConnectionManager();
	private DBConnectionManager() {
	}

	// ======================================================
	// Public methods and accessors
	// ======================================================

	/**
	 * Load the file content
	 * 
	 * Initialize availableLabelsList, availableParametersMap and try to open
	 * the first usable connection
	 * 
	 */
	public String initialize() {
		// Load dice_devel_db.properties
		File databasesFile = new File(System.getProperty("user.home")+File.separator+DEVEL_DATABASES_FILE_NAME);
		// The home-directory file is parsed before the classpath bundle, so its labels come first
		// in the list and are tried first; a label found in both is listed twice and the map keeps
		// the classpath parameters.
		if (databasesFile.exists()) {
	        logger.info("Load " + DEVEL_DATABASES_FILE_NAME);
			try {
				PropertyResourceBundle prb = new PropertyResourceBundle(new FileInputStream(databasesFile));
				parseResourceBundle(prb);
			} catch (FileNotFoundException e) {
				logger.error(e);
			} catch (IOException e) {
				logger.error(e);
			}
		}
		else {
			logger.info("No file " + databasesFile.getAbsolutePath());
		}

		// Load database.properties
		logger.info("Load " + RESOURCE_NAME + ".properties");
		// Unlike the home file, this bundle is required: getBundle throws MissingResourceException
		// if it is absent, and initialize does not catch it.
		ResourceBundle resource = PropertyResourceBundle.getBundle(RESOURCE_NAME);
		parseResourceBundle(resource);

		logger.info("Loaded " + availableParametersMap.size() + " connections");

		String helloAnswer = null;
		for (String label : availableLabelsList) {
			DBConnectionParameters params = availableParametersMap.get(label);
			logger.info("Try connection to " + params.getUrl());
			sbMessages.append("<b>Try connection to " + params.getUrl() + "</b><br>");
			// The first label whose connection opens and answers hello becomes current and the
			// loop stops; any Throwable moves on to the next label after logging it with its
			// cause, and if every label fails currentConnection stays null and null is returned.
			try {
				currentConnection = openConnection(label);
				helloAnswer = currentConnection.hello();
		        logger.info("Connected to " + params.getUrl());
				sbMessages.append("Connected to " + params.getUrl() + "<br>");
				break;
			}
			catch (Throwable t) {
				String exceptionStr = t.toString();
				if (t.getCause() != null) {
					exceptionStr = exceptionStr + " (" + t.getCause().toString() + ")";
				}
				logger.info("Cannot connect to " + params.getUrl() + " : " + exceptionStr);
				sbMessages.append("Cannot connect to " + params.getUrl() + " : " + exceptionStr + "<br>");
				currentConnection = null;
			}
		}

		return helloAnswer;
	}

	public String getHtmlMessages() {
		return sbMessages.toString();
	}

	/**
	 * Returns the manager's own list rather than a copy, so callers see later additions and any
	 * change they make.
	 */
	public List<String> getAvailableConnectionsLabels() {
		return availableLabelsList;
	}
	
	public DBConnection getCurrentConnection() {
		return currentConnection;
	}

	/**
	 * Close the current connection
	 */
	public void shutdown() {
        logger.info("Shutdown");
        // Nothing is closed when initialize found no usable connection.
        if (currentConnection != null) {
        	currentConnection.close();
        }
	}
	
	// =======================================================
	// Specific
	// =======================================================
	/**
	 * Initiate a new connection.
	 * If already connected, simply return (nothing done)
	 * 
	 * @param label
	 * @return The answer of hello() on the new connection, or null if already connected on the label.
	 * @throws DBConnectionException if the new connection cannot be opened or is not usable
	 */
	public String connect(String label) throws DBConnectionException {
        logger.info("Connect " + label);
        // Already connected on the label ?
        if (currentConnection != null && 
        	currentConnection.getLabel().compareTo(label) == 0) {
        	return null;
        }
        // The new connection is opened and checked with hello before the old one is closed, so if
        // either step throws, the current connection is left as it was and observers are not
        // notified.
        DBConnection newConnection = openConnection(label);
        String helloAnswer = newConnection.hello();
        if (currentConnection != null) {
        	currentConnection.close();
        	currentConnection = null;
        }
        logger.info("Connected to " + label);
        currentConnection = newConnection;
        // setChanged is required before notifyObservers, otherwise Observable skips the
        // notification.
        setChanged();
        notifyObservers();
		return helloAnswer;
	}
	
	private DBConnection openConnection(String label) throws DBConnectionException {
		DBConnectionParameters params = availableParametersMap.get(label);
		String url = params.getUrl();
		DBConnection result;
		// Dispatch is by URL prefix only; a mux URL recursively opens the two labels that
		// getConnLabel reads from its parameters, and these may be of any kind, including mux.
		if (url.startsWith(DBConnection.URL_JDBC)) {
			result = new DBConnectionJdbc(params);
		}
		else if (url.startsWith(DBConnection.URL_HTTP)) {
			result = new DBConnectionHttp(params);
		}
		else if (url.startsWith(DBConnection.URL_MUX)) {
			DBConnection conn1 = openConnection(DBConnectionMux.getConnLabel(params, 1));
			DBConnection conn2 = openConnection(DBConnectionMux.getConnLabel(params, 2));
			result = new DBConnectionMux(params, conn1, conn2);
		}
		else {
			throw new DBConnectionException("Unknown URL : " + url);
		}
		return result;
	}
	
	// =======================================================
	// Private methods called by initialize()
	// =======================================================
    /**
     * Initialize availableLabelsList, availableParametersMap
     */
    private void parseResourceBundle(ResourceBundle resource) {
    	// Keys are sorted as strings, so db10.label comes before db2.label and labels are added in
    	// that order.
    	SortedSet<String> sortedKeys = new TreeSet<String>(Collections.list(resource.getKeys()));
        for (String key : sortedKeys) {
        	if (key.startsWith(KEY_PREFIX) && key.endsWith(KEY_LABEL_SUFFIX)) {
        		String label = resource.getString(key);
        		int iDot = key.indexOf('.');
        		String keyRadical = "";
        		try {
        			// For db12.label, iDot is 4, the digits between the prefix and the dot are 12,
        			// and keyRadical becomes db12; a key such as dbx.label fails parseInt and is
        			// logged and skipped.
        			String iDBStr = key.substring(KEY_PREFIX.length(), iDot);
        			int iDB = Integer.parseInt(iDBStr);
        			keyRadical = KEY_PREFIX + Integer.toString(iDB);
        			DBConnectionParameters newParameters = new DBConnectionParameters(label);
        			parseResourceBundleLoadProperties(newParameters, resource, keyRadical);
        			// A label repeated within or across bundles replaces the map entry but is
        			// added to the list again.
        			availableParametersMap.put(label, newParameters);
        			availableLabelsList.add(label);
        		}
        		catch (MissingResourceException e) {
        			logger.error("Missing value for key " + keyRadical);
        		}
        		catch (NumberFormatException e) {
        			logger.error(e);
        		}
        	}
        }
    }
    
    private void parseResourceBundleLoadProperties(DBConnectionParameters params,
    		                                       ResourceBundle resource,
    		                                       String keyRadical) {
    	Enumeration keys = resource.getKeys();
    	while (keys.hasMoreElements()) {
    		// For radical db12, key db12.url gives property url and db12.label gives label; since
    		// the first dot is used, db12.a.b gives a.b.
    		String key = String.valueOf(keys.nextElement());
    		// Match the radical followed by the dot so that "db1" does not match "db10"
    		if (key.startsWith(keyRadical + ".")) {
    			int iDot = key.indexOf('.');
    			String propertyName = key.substring(iDot+1);
    			String propertyValue = resource.getString(key);
    			params.setValue(propertyName, propertyValue);
    		}
    	}
    }
}
