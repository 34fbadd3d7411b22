/*
 * Contract for a key/value store of int settings under a common prefix. hasValue lets a caller
 * tell an absent key from a stored value before calling getInt, and sync writes what setInt
 * changed to the permanent store.
 */
package org.brametro.tools;

/**
 * Store of the int settings the GUI tools keep (window and split pane geometry). The application
 * implements it over its own settings and hands it to {@link NeaToolsGuiSettings}.
 */
public interface NeaToolsGuiSettingsInterface {

	/**
	 * @return the prefix put before every key of the GUI tools, e.g. "window."
	 */
	String getPrefix();

	boolean hasValue(String key);

	int getInt(String key);

	void setInt(String key, int value);

	/**
	 * Writes the settings to their permanent store.
	 */
	void sync();
}
