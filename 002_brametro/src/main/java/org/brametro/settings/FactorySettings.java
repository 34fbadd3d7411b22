/*
 * Bottom level of the settings chain: it serves keys from a class-path ResourceBundle and refuses
 * writes, so it only supplies defaults below a writable level.
 */
package org.brametro.settings;

import java.util.ResourceBundle;

/**
 * Read-only factory defaults, read from the class-path resource bundle of the given name
 * (e.g. "default_settings" for default_settings.properties).
 */
public class FactorySettings extends SettingsLevel {
	private final ResourceBundle bundle;

	/**
	 * @param name base name of the resource bundle
	 * @throws java.util.MissingResourceException when the bundle cannot be found
	 */
	public FactorySettings(String name) {
		bundle = ResourceBundle.getBundle(name);
	}

	@Override
	protected String getLocalValue(String key) {
		// containsKey is checked first because getString throws MissingResourceException for an
		// absent key; returning null tells getValue to go on to the successor.
		return bundle.containsKey(key) ? bundle.getString(key) : null;
	}

	/**
	 * Factory defaults cannot be changed.
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public void setValue(String key, String value) {
		throw new UnsupportedOperationException("Factory settings are read-only: " + key);
	}
}
