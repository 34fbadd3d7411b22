/*
 * Stores window bounds and split-pane divider positions in the shared GUI settings and puts them
 * back later. Windows are restored by initializeJFrame or initializeJDialog and saved by
 * saveValues(Window); split panes are restored by initialValues and saved by saveValues(panel,
 * panes). Keys are built from component names, so those names must be set and stay the same before
 * any of these calls. Each save syncs the settings at once.
 */
package org.brametro.tools;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * Restores and saves the geometry of windows and of the split panes of a panel through
 * {@link NeaToolsGuiSettings}. The keys are the settings prefix, the component's name (set with
 * setName before these calls) and a suffix: "window.DiceMainFrame.x", ".y", ".width", ".height";
 * "window.crit.splitPaneVertical.divider" for a split pane of the panel named "crit".
 */
public final class Frames {

	private static final Logger logger = Logger.getLogger(Frames.class);

	/**
	 * Key suffixes: the same constants build the keys for saving and for restoring, so the two
	 * always match.
	 */
	private static final String X = ".x";
	private static final String Y = ".y";
	private static final String WIDTH = ".width";
	private static final String HEIGHT = ".height";
	private static final String DIVIDER = ".divider";

	private Frames() {}

	/**
	 * Sets the frame's icon, loaded with {@code owner.getResource(iconResourcePath)}, and restores
	 * its saved location, and its saved size when it is resizable.
	 */
	public static void initializeJFrame(Class<?> owner, JFrame frame, String iconResourcePath) {
		if (iconResourcePath != null) {
			// Class.getResource resolves a relative path against the owner's package; a missing
			// icon is only logged.
			URL url = owner.getResource(iconResourcePath);
			if (url != null) {
				frame.setIconImage(new ImageIcon(url).getImage());
			} else {
				logger.warn("Icon not found : " + iconResourcePath);
			}
		}
		restoreBounds(frame, frame.isResizable());
	}

	/**
	 * Restores the dialog's saved location, and its saved size when it is resizable.
	 */
	public static void initializeJDialog(JDialog dialog) {
		restoreBounds(dialog, dialog.isResizable());
	}

	/**
	 * Saves the window's location and size, and writes the settings.
	 */
	public static void saveValues(Window window) {
		String key = windowKey(window);
		Rectangle r = window.getBounds();
		NeaToolsGuiSettings.setInt(key + X, r.x);
		NeaToolsGuiSettings.setInt(key + Y, r.y);
		NeaToolsGuiSettings.setInt(key + WIDTH, r.width);
		NeaToolsGuiSettings.setInt(key + HEIGHT, r.height);
		NeaToolsGuiSettings.sync();
	}

	/**
	 * Restores the saved divider location of each split pane of the panel. A pane with no saved
	 * value keeps its own.
	 */
	public static void initialValues(JComponent panel, JSplitPane... panes) {
		for (JSplitPane pane : panes) {
			String key = dividerKey(panel, pane);
			// With no settings implementation hasValue is false, so nothing is restored.
			if (NeaToolsGuiSettings.hasValue(key)) {
				pane.setDividerLocation(NeaToolsGuiSettings.getInt(key));
			}
		}
	}

	/**
	 * Saves the divider location of each split pane of the panel, and writes the settings.
	 */
	public static void saveValues(JComponent panel, JSplitPane... panes) {
		for (JSplitPane pane : panes) {
			NeaToolsGuiSettings.setInt(dividerKey(panel, pane), pane.getDividerLocation());
		}
		NeaToolsGuiSettings.sync();
	}

	private static String windowKey(Window window) {
		return NeaToolsGuiSettings.getPrefix() + window.getName();
	}

	private static String dividerKey(JComponent panel, JSplitPane pane) {
		// Two panels with the same name that hold panes of the same name share one key.
		return NeaToolsGuiSettings.getPrefix() + panel.getName() + "." + pane.getName() + DIVIDER;
	}

	/**
	 * The size is taken only if resizable and not empty; the location only if the restored
	 * window would show on one of the present screens (a screen may have been removed since).
	 */
	private static void restoreBounds(Window window, boolean resizable) {
		String key = windowKey(window);
		// All four values must exist; a partial set restores nothing.
		if (!(NeaToolsGuiSettings.hasValue(key + X) && NeaToolsGuiSettings.hasValue(key + Y)
				&& NeaToolsGuiSettings.hasValue(key + WIDTH) && NeaToolsGuiSettings.hasValue(key + HEIGHT))) {
			return;
		}
		Rectangle r = new Rectangle(NeaToolsGuiSettings.getInt(key + X), NeaToolsGuiSettings.getInt(key + Y),
				NeaToolsGuiSettings.getInt(key + WIDTH), NeaToolsGuiSettings.getInt(key + HEIGHT));
		// The size is set first so that the screen test below uses the size the window will have;
		// a window that is not resizable keeps its own size.
		if (resizable && r.width > 0 && r.height > 0) {
			window.setSize(r.width, r.height);
		}
		// With a single 1920 by 1080 screen at 0,0, a window saved at x = 2000 and 800 wide spans
		// 2000 to 2800, meets no screen, and stays where it is.
		Rectangle shown = new Rectangle(r.x, r.y, window.getWidth(), window.getHeight());
		if (isOnScreen(shown)) {
			window.setLocation(r.x, r.y);
		}
	}

	private static boolean isOnScreen(Rectangle r) {
		// When headless there are no screens, so no location is restored.
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			// Any overlap, even of one pixel, counts as on screen.
			if (device.getDefaultConfiguration().getBounds().intersects(r)) {
				return true;
			}
		}
		return false;
	}
}
