/*
 * Gathers named connection parameters, first from a properties file in the user's home directory
 * and then from a shipped resource bundle, and holds at most one open connection of a type chosen
 * by the subclass. initialize must run first: it fills the label map and the ordered label list,
 * then tries the labels in order and keeps the first connection whose hello call succeeds. Each
 * attempt is logged as HTML into a message buffer. connect later switches to another label,
 * closing the old connection only once the new one has answered, and then notifies observers.
 * Subclasses provide the per-user file name and buildConnection.
 */
package org.brametro.handbook.domain.connection;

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

public abstract class DBConnectionManager<ConnImpl extends DBConnection> extends Observable {
	private static final Logger logger = Logger.getLogger(DBConnectionManager.class);

	private static final String RESOURCE_NAME					= "database";
	private static final String KEY_PREFIX						= "db";
	private static final String KEY_LABEL_SUFFIX				= ".label";
	private static final String KEY_URL_SUFFIX					= ".url";
	
	/**
	 * A label loaded twice is replaced in the map by the later parameters, which come from the
	 * bundle, yet is added to the list a second time.
	 */
	private Map<String, DBConnectionParameters> availableParametersMap	= new HashMap<String, DBConnectionParameters>();
	/**
	 * Insertion order: labels from the user file come first, then bundle labels in sorted key
	 * order; initialize tries connections in this order.
	 */
	private List<String> availableLabelsList							= new ArrayList<String>();
	private ConnImpl	currentConnection						= null;
	/**
	 * Only initialize appends to this buffer and nothing clears it, so a second initialize call
	 * adds to the earlier messages.
	 */
	private StringBuilder sbMessages							= new StringBuilder();
	private String servletVersion;
	/** Bundle of the connections shipped with the application, read after the per-user file. */
	private final String factoryBundleName;

	protected DBConnectionManager() {
		this(RESOURCE_NAME);
	}

	/**
	 * @param factoryBundleName name of the resource bundle of the shipped connections, e.g.
	 *            "org.brametro.dice.database" for org/brametro/dice/database.properties
	 */
	protected DBConnectionManager(String factoryBundleName) {
		this.factoryBundleName = factoryBundleName;
	}

	protected abstract String getDevelPropertiesFileName();
	
	public String initialize() {

		File databasesFile = new File(System.getProperty("user.home") + File.separator + getDevelPropertiesFileName());
				
		if (databasesFile.exists()) {
			logger.info("Load "+databasesFile.getName());
			try {
				PropertyResourceBundle prb = new PropertyResourceBundle(new FileInputStream(databasesFile));
				parseResourceBundle(prb);
			} catch (FileNotFoundException e) {
				logger.error(e);
			} catch (IOException e) {
				logger.error(e);
			}
		} else {
			logger.info("No file "+databasesFile.getAbsolutePath());			
		}
		
		logger.info("Load database.properties");
		// getBundle throws MissingResourceException when no bundle of this name exists, and this
		// method does not catch it.
		ResourceBundle resource = PropertyResourceBundle.getBundle(factoryBundleName);
		parseResourceBundle(resource);

		logger.info("Loaded "+availableParametersMap.size() + " connections");

		String helloAnswer = null;

		// Keep the first connection that answers
		for(String label : availableLabelsList) {
			DBConnectionParameters params = availableParametersMap.get(label);
			
			logger.info("Try connection to "+params.getUrl());
			sbMessages.append("<b>Try connection to "+params.getUrl()+"</b><br>");
			
			try {
				currentConnection = openConnection(label);
				helloAnswer = currentConnection.hello();
				logger.info("Connected to "+params.getUrl());
				sbMessages.append("Connected to "+params.getUrl()+"<br>");
				
				break;
			} catch (Throwable t) {
				String exceptionStr = t.toString();
				if (t.getCause() != null) {
					exceptionStr += " ("+t.getCause().toString()+")";
				}
				logger.info("Cannot connect to "+params.getUrl()+" : "+exceptionStr);
				sbMessages.append("Cannot connect to "+params.getUrl()+" : "+exceptionStr+"<br>");
				
				if (currentConnection != null) {
					currentConnection.close();
				}
				currentConnection = null;
			}
		}

		// Null when the list is empty or no label answered, and then currentConnection is also
		// null.
		return helloAnswer;
	}
	
	public String getHtmlMessages() {
		return sbMessages.toString();
	}
	
	public List<String> getAvailableConnectionsLabels() {
		// Returns the live internal list, so changes made by a caller affect later connect lookups
		// only through the map, not this list.
		return availableLabelsList;
	}
	
	public ConnImpl getCurrentConnection() {
		return currentConnection;
	}
	
	public void shutdown() {
		logger.info("Shutdown");
		if (currentConnection != null) {
			currentConnection.close();
		}
	}
	
	public String connect(String label) throws DBConnectionException {
		logger.info("Connect "+label);
		
		// Asking for the label already in use returns null, without reconnecting and without
		// notifying observers.
		if (currentConnection != null && currentConnection.getLabel().compareTo(label) == 0) {
			return null;
		}
		
		ConnImpl newConnection = openConnection(label);
		String helloAnswer;
		try {
			helloAnswer = newConnection.hello();
		} catch (DBConnectionException | RuntimeException e) {
			newConnection.close();
			throw e;
		}
		
		if (currentConnection != null) {
			currentConnection.close();
			currentConnection = null;
		}
		
		logger.info("Connected to "+label);
		currentConnection = newConnection;

		// Observable only notifies after setChanged, so dropping this call would silence
		// observers.
		setChanged();
		notifyObservers();
		
		return helloAnswer;
	}
	
	protected ConnImpl openConnection(String label) throws DBConnectionException {
		DBConnectionParameters params = availableParametersMap.get(label);
		if (params == null) {
			throw new DBConnectionException("No connection ["+label+"]");
		}
		return buildConnection(params);
	}
	
	protected abstract ConnImpl buildConnection(DBConnectionParameters params) throws DBConnectionException;
	
	private void parseResourceBundle(ResourceBundle resource) {
		// Keys sort as strings, so "db10.label" comes before "db2.label" and label order follows
		// that sort, not the numbers.
		SortedSet<String> sortedKeys = new TreeSet<String>(Collections.list(resource.getKeys()));
		for (String key : sortedKeys) {
			if (key.startsWith(KEY_PREFIX) && key.endsWith(KEY_LABEL_SUFFIX)) {
				String label = resource.getString(key);
				// For "db3.label", iDot is 2, the substring is "3" and keyRadical is "db3".
				// "db.label" gives an empty substring, so parseInt throws and the entry is logged
				// and skipped. "db03.label" parses to 3, so properties are then looked up under
				// "db3.".
				int iDot = key.indexOf('.');
				String keyRadical = "";
				try {
					// Keys look like "db<number>.<property>"
					String iDBStr = key.substring(KEY_PREFIX.length(), iDot);
					int iDB = Integer.parseInt(iDBStr);
					keyRadical = KEY_PREFIX + Integer.toString(iDB);
					DBConnectionParameters newParameters = new DBConnectionParameters(label);
					parseResourceBundleLoadProperties(newParameters, resource, keyRadical);

					availableParametersMap.put(label, newParameters);
					availableLabelsList.add(label);
				} catch (MissingResourceException e) {
					logger.error("Missing value for key "+keyRadical);
				} catch (NumberFormatException e) {
					logger.error(e);
				}
			}
		}
	}

	private void parseResourceBundleLoadProperties(DBConnectionParameters params, ResourceBundle resource, String keyRadical) {
		// Copies every key under "dbN." into the parameters, the label and url keys included,
		// naming each by the text after the first dot, so "db3.url" becomes "url" and "db3.a.b"
		// becomes "a.b".
		Enumeration keys = resource.getKeys();
		while (keys.hasMoreElements()) {
			String key = String.valueOf(keys.nextElement());
			if (key.startsWith(keyRadical + ".")) {
				int iDot = key.indexOf('.');
				String propertyName = key.substring(iDot + 1);
				String propertyValue = resource.getString(key);
				params.setValue(propertyName, propertyValue);
			}
		}
	}
	
}
