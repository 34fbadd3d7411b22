/*
 * Tests Settings over a PersistentSettings whose successor is FactorySettings. Keys never set must
 * fall back to the factory values, and an unknown key must give an empty string. Before each test,
 * user.home is pointed at a fresh temporary folder, and it is restored after, so what a save
 * writes is not left in the real home.
 */
package org.brametro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String userHome;

	@Before
	public void pointHomeAtTempFolder() {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	/**
	 * Each call builds new objects and reinitialises Settings. A second call is how the test
	 * checks what the earlier save left behind.
	 */
	private static void load() {
		PersistentSettings persistentSettings = new PersistentSettings("dice_test_settings.txt");
		persistentSettings.setSuccessor(new FactorySettings("default_settings"));
		Settings.initialize(persistentSettings);
	}

	@Test
	public void fallsBackToFactoryValueAndGivesEmptyForUnknownKey() {
		load();
		assertEquals("UTF-8", Settings.getString("export.encoding"));
		assertFalse(Settings.getBoolean("live_update.enabled"));
		assertFalse(Settings.hasValue("no.such.key"));
		assertEquals("", Settings.getString("no.such.key"));
	}

	@Test
	public void changedValueSurvivesSaveAndNewLoad() {
		load();
		Settings.setString("export.encoding", "US-ASCII");
		Settings.setInt("window.main.width", 640);
		Settings.save();

		load();
		assertEquals("US-ASCII", Settings.getString("export.encoding"));
		assertEquals(640, Settings.getInt("window.main.width"));
		// A key never set keeps its factory value through the save and the reload.
		assertEquals("http://localhost:8781/bugreport", Settings.getString("bug_report.url"));
	}
}
