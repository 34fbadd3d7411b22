/*
 * Swing helpers for placing windows and for binding ESC to close them. Both public ESC overloads
 * share one private method that binds the key on the root pane, so frames and dialogs behave
 * alike.
 */
package org.brametro.tools;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Window placement and keyboard helpers.
 */
public final class WindowToolbox {

	/**
	 * Action map key linking the ESC keystroke in the input map to the closing action; both put
	 * calls must use it.
	 */
	private static final String ACTION_ESC_CLOSE = "WindowToolbox.escClose";

	private WindowToolbox() {}

	/**
	 * Centres the window, at its present size, on the screen.
	 */
	public static void centerWindowOnScreen(Window window) {
		// A null relative component centres on the screen. The size must already be set, e.g. by
		// pack, for the result to be centred.
		window.setLocationRelativeTo(null);
	}

	/**
	 * ESC anywhere in the frame closes it as the window's close button does.
	 */
	public static void addESCHandler(JFrame frame) {
		addESCHandler(frame, frame.getRootPane());
	}

	/**
	 * ESC anywhere in the dialog closes it as the window's close button does.
	 */
	public static void addESCHandler(JDialog dialog) {
		addESCHandler(dialog, dialog.getRootPane());
	}

	/**
	 * A WINDOW_CLOSING event is sent, so the default close operation and the window listeners run
	 * (and with them an overridden dispose that saves the window's geometry).
	 */
	private static void addESCHandler(final Window window, JRootPane rootPane) {
		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever component inside the window has the
		// focus.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ACTION_ESC_CLOSE);
		rootPane.getActionMap().put(ACTION_ESC_CLOSE, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// With DO_NOTHING_ON_CLOSE as default close operation, ESC then only reaches
					// the window listeners.
					window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
				} catch (Throwable t) {
					// A failure in the close handling is passed to
					// NeaToolsGuiErrorHandler.catchError instead of escaping from the key event.
					NeaToolsGuiErrorHandler.catchError(t);
				}
			}
		});
	}
}
