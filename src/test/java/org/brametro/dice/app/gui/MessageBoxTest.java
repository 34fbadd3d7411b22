/*
 * Checks MessageBox with the start-up message and the disclaimer. Ticking "Do not show anymore" on
 * the start-up box stores startup.message.show as false, after which a new start-up box stays
 * hidden. The disclaimer still shows and has no such button. Settings come from a file in a
 * temporary user.home, so the ticked box leaves the real home unchanged.
 */
package org.brametro.dice.app.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTextPane;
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
 * GUI test (needs a display, e.g. Xvfb): the start-up message and the disclaimer.
 */
public class MessageBoxTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String userHome;

	@Before
	public void loadSettingsInTempHome() {
		// Saved so restoreHome can put it back after each test.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
		PersistentSettings persistentSettings = new PersistentSettings("dice_test_settings.txt");
		// Values missing from the file fall back to the factory defaults.
		persistentSettings.setSuccessor(new FactorySettings("default_settings"));
		Settings.initialize(persistentSettings);
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	/**
	 * Depth-first search for the first component of the type. When text is given, it also compares
	 * the button text, so the type must then be a button type.
	 */
	static Component find(Container c, Class<?> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) {
				return k;
			}
			if (k instanceof Container) {
				Component f = find((Container) k, type, text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void startupMessageTickedDoNotShowAnymoreStaysHiddenWhileDisclaimerShows() throws Exception {
		// All Swing work runs on the event thread; a failing assertion inside comes back wrapped
		// by invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			MessageBox startup = new MessageBox(GenericBox.MESSAGE_STARTUP, true);
			startup.setVisible(true);
			assertTrue(startup.isVisible());
			JTextPane text = (JTextPane) find(startup.getContentPane(), JTextPane.class, null);
			assertTrue(text.getText().contains("Welcome to DICE"));
			((AbstractButton) find(startup.getContentPane(), AbstractButton.class, "Do not show anymore")).setSelected(true);
			((AbstractButton) find(startup.getContentPane(), AbstractButton.class, "Ok")).doClick();
			// Clicking Ok disposed the box.
			assertFalse(startup.isDisplayable());
			assertEquals("false", Settings.getString("startup.message.show"));

			MessageBox startupAgain = new MessageBox(GenericBox.MESSAGE_STARTUP, true);
			startupAgain.setVisible(true);
			// setVisible(true) leaves the box hidden once the setting is false.
			assertFalse(startupAgain.isVisible());
			startupAgain.dispose();

			MessageBox disclaimer = new MessageBox(GenericBox.MESSAGE_DISCLAIMER, false);
			disclaimer.setVisible(true);
			assertTrue(disclaimer.isVisible());
			assertNull(find(disclaimer.getContentPane(), AbstractButton.class, "Do not show anymore"));
			disclaimer.dispose();
		});
	}
}
