/*
 * Gives the application's version and branding text as one shared singleton. The superclass is
 * handed this class with two resource names, the general versions file and a servlet version file,
 * and loads the bundles. Each getter then reads one key from those bundles. The servlet bundle can
 * be absent, so only its getter checks for that. The icon path is a constant and needs no bundle.
 */
package org.brametro.dice;

import org.brametro.handbook.VersionsImpl;

/**
 * Application version info.
 */
public final class DICEVersions extends VersionsImpl {
	private static final String ICON = "/images/dice32x32.gif";

	private static String RESOURCE_NAME = "versions.properties";

	private static String SERVLET_RESOURCE_NAME = "/org/brametro/dice/domain/connection/http/version/version_servlet.properties";

	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches LazyHolder, and the JVM's
	 * class initialisation runs that construction once even under concurrent calls.
	 */
	private static class LazyHolder {
		private static final DICEVersions INSTANCE = new DICEVersions();
	}

	private DICEVersions() {
		// The class argument and both resource names go to the superclass, which fills the bundle
		// fields the getters below read.
		super(DICEVersions.class, RESOURCE_NAME, SERVLET_RESOURCE_NAME);
	}

	/**
	 * @return the unique instance.
	 */
	public static DICEVersions getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * @return long name.
	 */
	public String getAppName() {
		return propertyResourceBundle.getString("dice.version.app_name");
	}

	/**
	 * @return short description.
	 */
	public String getAppDescription() {
		return propertyResourceBundle.getString("dice.version.app_descr");
	}

	/**
	 * @return edition name.
	 */
	public String getEditionName() {
		return propertyResourceBundle.getString("dice.version.edition_name");
	}

	/**
	 * @return application copyright.
	 */
	public String getCopyright() {
		return propertyResourceBundle.getString("dice.version.copyright");
	}

	/**
	 * @return application source version.
	 */
	public String getVersionSource() {
		return propertyResourceBundle.getString("dice.version.source");
	}
	
	/**
	 * @return application settings version.
	 */
	public String getVersionSettings() {
		return propertyResourceBundle.getString("dice.version.settings");
	}

	/**
	 * @return servlet version.
	 */
	public String getVersionServlet() {
		// The servlet bundle may be null. A clear IllegalStateException here replaces a
		// NullPointerException on the lookup.
		if (servletPropertyResourceBundle == null) {
			throw new IllegalStateException("dice.version.servlet not defined");
		}
		return servletPropertyResourceBundle.getString("dice.version.servlet");
	}

	/**
	 * @return path to application icon.
	 */
	public String getIconResourcePath() {
		// A classpath-style path starting with "/". It is returned as is and is never read from
		// the bundles.
		return ICON;
	}
}
