/*
 * Checks that pressing OK in the settings dialog stores only the values the user changed. Each
 * test gets its own temporary home folder with settings loaded from it in @Before, and @After puts
 * user.home back.
 */
package org.brametro.dice.app.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.brametro.settings.FactorySettings;
import org.brametro.settings.PersistentSettings;
import org.brametro.settings.Settings;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GUI test (needs a display, e.g. Xvfb): File &gt; Settings...
 */
public class SettingsDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String userHome;

	@Before
	public void loadSettingsInTempHome() {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
		PersistentSettings persistentSettings = new PersistentSettings("dice_test_settings.txt");
		persistentSettings.setSuccessor(new FactorySettings("default_settings"));
		Settings.initialize(persistentSettings);
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	/**
	 * Searches depth first among the descendants of c only and returns the first component with
	 * that name, or null; a null result makes the following call in the test fail with
	 * NullPointerException.
	 */
	private static Component findNamed(Container c, String name) {
		for (Component k : c.getComponents()) {
			if (name.equals(k.getName())) {
				return k;
			}
			if (k instanceof Container) {
				Component f = findNamed((Container) k, name);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void okWritesOnlyTheChangedValuesToTheUserFile() throws Exception {
		// Building the dialog and clicking in one task on the event thread keeps all Swing access
		// on that thread, and the click has been handled before invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> {
			SettingsDialog dialog = new SettingsDialog(new javax.swing.JFrame(), false);
			((JTextField) findNamed(dialog.getContentPane(), "http.proxy.host")).setText("proxy.example");
			((AbstractButton) findNamed(dialog.getContentPane(), "JButtonOk")).doClick();
		});
		// the window events of the closing dialog may save the file again: let them run first
		SwingUtilities.invokeAndWait(() -> { });

		Properties userFile = new Properties();
		try (InputStream in = new FileInputStream(new File(tmp.getRoot(), "dice_test_settings.txt"))) {
			userFile.load(in);
		}
		assertEquals("proxy.example", userFile.getProperty("http.proxy.host"));
		// Keys left at their defaults must not be copied into the user file; only http.proxy.host,
		// the one edited field, is expected there.
		assertFalse(userFile.containsKey("handbook.root"));
		assertFalse(userFile.containsKey("live_update.enabled"));
	}
}
