/*
 * Wraps the static Settings methods in a singleton object, so callers can be handed their settings
 * as an instance; every method forwards directly, so values read or written here are the very ones
 * seen through Settings.
 */
package org.brametro.dice.app;

import javax.swing.JFileChooser;

import org.brametro.settings.Settings;

/**
 * The settings of DICE as an object, for the GUI classes that are handed their settings (the
 * handbook GUI classes, {@link TextFilesHelper}, the Keff loading dialog) instead of reading the
 * static {@link Settings}. Every call goes to {@link Settings}, so both views share the same
 * values.
 */
public final class DiceSettings {

	/**
	 * Holder idiom: the instance is created on the first getInstance call.
	 */
	private static class LazyHolder {
		/**
		 * The JVM initializes this field when LazyHolder is first loaded, which is on the first
		 * getInstance call; class initialization is thread safe, so exactly one instance exists
		 * without locking.
		 */
		private static final DiceSettings INSTANCE = new DiceSettings();
	}

	/**
	 * Private so getInstance is the only source of instances.
	 */
	private DiceSettings() {
	}

	/**
	 * @return the unique instance
	 */
	public static DiceSettings getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * @return the value, or "" when the key is not set
	 */
	public String getString(String key) {
		return Settings.getString(key);
	}

	public void setString(String key, String value) {
		Settings.setString(key, value);
	}

	/**
	 * Opens the chooser in the folder stored under the key prefix by
	 * {@link #storeJFileChooserState(String, JFileChooser)}, if any.
	 */
	public void restoreJFileChooserState(String keyPrefix, JFileChooser fileChooser) {
		Settings.restoreJFileChooserState(keyPrefix, fileChooser);
	}

	/**
	 * Stores the current folder of the chooser under the key prefix.
	 */
	public void storeJFileChooserState(String keyPrefix, JFileChooser fileChooser) {
		Settings.storeJFileChooserState(keyPrefix, fileChooser);
	}

}
