/*
 * Collects the named settings of one connection under its label, in a map keyed by setting name;
 * getUrl reads the "url" entry.
 */
package org.brametro.handbook.domain.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of one configured connection: its label and the named values of its
 * "db&lt;N&gt;.&lt;name&gt;" properties (url, user, password, driver, dataroot...).
 */
public class DBConnectionParameters {
	private static final String KEY_URL = "url";

	private final String label;
	/**
	 * Names are case-sensitive keys. A null value can be stored and then reads the same as an
	 * unset one.
	 */
	private final Map<String, String> values = new HashMap<String, String>();

	public DBConnectionParameters(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * A value set again replaces the previous one.
	 */
	public void setValue(String name, String value) {
		values.put(name, value);
	}

	/**
	 * @return the value, or null when it was not set
	 */
	public String getValue(String name) {
		return values.get(name);
	}

	/**
	 * @return the "url" value, or null when it was not set
	 */
	public String getUrl() {
		return getValue(KEY_URL);
	}
}
