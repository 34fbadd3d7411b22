/*
 * Reads application identity and version strings from versions.properties, resolved relative to
 * this class's package on the classpath, and hands each one out through a static getter. The
 * bundle is loaded once, on the first getter call, and kept in a static field for every later
 * call; an IOException while reading it prints a message and ends the process. Each getter looks
 * up one fixed key, so a key absent from the file makes getString throw MissingResourceException.
 */
package org.brametro.dice;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public class Versions {
	/** This class cannot be instantiated. */
	private Versions()
	{
	}	
	
	public static final String ICON = "/images/dice32x32.gif";
	
	private static String RESOURCE_NAME = "versions.properties";
	private static PropertyResourceBundle resource = null;
	
	private static PropertyResourceBundle getVersionsProperties() {
		if (resource == null) {
			try {
				InputStream is = Versions.class.getResourceAsStream(RESOURCE_NAME);
				resource = new PropertyResourceBundle(is);
				is.close();
			}
			catch (IOException e) {
				System.err.println("CANNOT LOAD " + RESOURCE_NAME);
				// rude stop
				System.exit(-1);
			}
		}
		return resource;
	}
	
	public static String getAppName() {
		return getVersionsProperties().getString("dice.version.app_name");
	}

	public static String getEditionName() {
		return getVersionsProperties().getString("dice.version.edition_name");
	}
	
	public static String getCopyright() {
		return getVersionsProperties().getString("dice.version.copyright");
	}

	public static String getVersionSource() {
		return getVersionsProperties().getString("dice.version.source");
	}
	
	public static String getVersionSettings() {
		return getVersionsProperties().getString("dice.version.settings");
	}
	
	public static String getVersionServlet() {
		return getVersionsProperties().getString("dice.version.servlet");
	}
	
}
