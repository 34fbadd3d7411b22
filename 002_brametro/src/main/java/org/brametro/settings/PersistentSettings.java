/*
 * User-writable settings level backed by a Properties file in the home folder. The constructor
 * loads the file once, setValue changes memory only, and save writes every value back. Changes are
 * therefore lost unless save is called before exit.
 */
package org.brametro.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The user's own settings, kept as a properties file in the user's home folder (system property
 * user.home). The file is read when the object is made and written by {@link #save()}. Keys the
 * file does not hold are asked to the successor, usually the {@link FactorySettings}.
 */
public class PersistentSettings extends SettingsLevel {
	private static final Logger logger = Logger.getLogger(PersistentSettings.class);

	private final File file;
	private final Properties values = new Properties();

	/**
	 * Loads the file if it exists. A missing file gives an empty level; an unreadable one is
	 * logged and also gives an empty level.
	 * @param fileName name of the file in the user's home folder, e.g. "dice_3_settings.txt"
	 */
	public PersistentSettings(String fileName) {
		file = new File(System.getProperty("user.home"), fileName);
		// isFile is false for a missing path and for a folder, so both leave values empty without
		// an error.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			}
			catch (IOException e) {
				// The exception is not rethrown, so construction always completes and the level
				// starts empty or with what was read.
				logger.error("Cannot read settings file " + file, e);
			}
		}
	}

	@Override
	protected String getLocalValue(String key) {
		return values.getProperty(key);
	}

	@Override
	public void setValue(String key, String value) {
		// Properties.setProperty rejects a null key or value with a NullPointerException.
		values.setProperty(key, value);
	}

	/**
	 * Writes all the values of this level to the file. A failure is logged, not thrown.
	 */
	@Override
	public void save() {
		// FileOutputStream truncates the file first, so the file ends up holding exactly the
		// current values.
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, "User settings");
		}
		catch (IOException e) {
			logger.error("Cannot write settings file " + file, e);
		}
	}
}
