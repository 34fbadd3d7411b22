/*
 * Holds the key strokes used by several menus, so each shortcut is defined once.
 */
package org.brametro.tools;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Key strokes shared by the application's menus.
 */
public final class KeyboardShortcuts {

	private KeyboardShortcuts() {}

	/**
	 * @return F1, the help key
	 */
	public static KeyStroke getKeyStrokeHelp() {
		// A modifier mask of 0 means the bare key.
		return KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
	}
}
