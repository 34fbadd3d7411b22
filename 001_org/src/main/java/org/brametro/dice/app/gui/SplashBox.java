/*
 * Configures GenericBox with the long top panel, no bottom panel and a fixed connecting message,
 * then removes the window frame, sizes the window and centers it.
 */
package org.brametro.dice.app.gui;

import javax.swing.JPanel;

import org.brametro.tools.WindowToolbox;

/**
 * Window without frame shown while the application connects to its database. The caller disposes
 * it.
 */
public class SplashBox extends GenericBox {

	/**
	 * Returned by getHTMLMessage for GenericBox to display.
	 */
	private static final String HTML_MESSAGE = "<html><body><p align=\"center\">"
			+ "Connecting to the database, please wait...</p></body></html>";

	public SplashBox() {
		super(null, false, null, ETopPanel.LONG, EBottomPanel.NONE);
		// Allowed here because the window is not displayable yet.
		setUndecorated(true);
		// At least as wide as the top panel, so its subtitle shows whole
		setSize(Math.max(460, getPreferredSize().width), 200);
		// Centered after setSize, so the final size is used.
		WindowToolbox.centerWindowOnScreen(this);
	}

	/**
	 * No bottom panel (EBottomPanel.NONE).
	 */
	@Override
	protected JPanel getBottomPanelImpl() {
		return null;
	}

	@Override
	protected String getHTMLMessage() {
		return HTML_MESSAGE;
	}
}
