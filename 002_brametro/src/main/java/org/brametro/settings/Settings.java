/*
 * Static facade over a SettingsLevel chain. initialize must run before any other method, since
 * every accessor dereferences head and throws NullPointerException while it is unset. Typed
 * getters read through getString and parse the result; typed setters format with String.valueOf
 * and store strings. The file chooser helpers keep one folder per prefix under a derived key.
 */
package org.brametro.settings;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Static access to the application settings. {@link #initialize(SettingsLevel)} hands over the
 * head of the settings chain: lookups go down the chain until a level holds the key, writes go
 * to the head, and {@link #save()} writes the head.
 * <p>
 * A key that no level holds reads as "" ({@link #getString}), false ({@link #getBoolean}) or 0
 * ({@link #getInt}); {@link #hasValue} tells it apart.
 */
public final class Settings {
	/**
	 * volatile, so a head set by one thread is seen by threads that read it later.
	 */
	private static volatile SettingsLevel head;

	/** This class cannot be instantiated. */
	private Settings()
	{
	}

	public static void initialize(SettingsLevel headLevel) {
		head = headLevel;
	}

	public static boolean hasValue(String key) {
		return head.hasValue(key);
	}

	/**
	 * @return the value, or "" when no level holds the key
	 */
	public static String getString(String key) {
		String value = head.getValue(key);
		return (value == null) ? "" : value;
	}

	/**
	 * @return true only for the value "true" (case ignored)
	 */
	public static boolean getBoolean(String key) {
		// Example: "TRUE " gives true after the trim, while "yes" or "1" give false.
		return Boolean.parseBoolean(getString(key).trim());
	}

	/**
	 * @return the value, or 0 when the key is missing or empty
	 * @throws NumberFormatException when the value is not an integer
	 */
	public static int getInt(String key) {
		String value = getString(key).trim();
		// Example: " 42 " gives 42, an empty or missing value gives 0, and "4.2" throws.
		return (value.length() == 0) ? 0 : Integer.parseInt(value);
	}

	public static void setString(String key, String value) {
		head.setValue(key, value);
	}

	public static void setBoolean(String key, boolean value) {
		setString(key, String.valueOf(value));
	}

	public static void setInt(String key, int value) {
		setString(key, String.valueOf(value));
	}

	/**
	 * Writes the settings of the head level (the user's file). Failures are logged, not thrown.
	 */
	public static void save() {
		head.save();
	}

	/**
	 * Opens the chooser in the folder stored by {@link #storeJFileChooserState} under the same
	 * prefix, if any.
	 */
	public static void restoreJFileChooserState(String keyPrefix, JFileChooser fileChooser) {
		String key = keyPrefix + ".current_directory";
		// hasValue and getString each walk the chain; an empty stored path is skipped, so the
		// chooser keeps its own default folder.
		if (hasValue(key) && getString(key).length() > 0) {
			fileChooser.setCurrentDirectory(new File(getString(key)));
		}
	}

	/**
	 * Stores the current folder of the chooser under the key keyPrefix + ".current_directory".
	 */
	public static void storeJFileChooserState(String keyPrefix, JFileChooser fileChooser) {
		File directory = fileChooser.getCurrentDirectory();
		// A null folder is skipped, so the previously stored folder is kept.
		if (directory != null) {
			// The value goes to the head only and reaches disk only when save runs.
			setString(keyPrefix + ".current_directory", directory.getAbsolutePath());
		}
	}
}
