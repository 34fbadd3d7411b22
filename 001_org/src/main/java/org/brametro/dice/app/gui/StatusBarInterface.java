package org.brametro.dice.app.gui;

/**
 * Shows a message in the status bar of the main window. Implemented by {@link DiceMainFrame}
 * and handed to the panels (theme panels, plot panels, the handbook GUI panels) that report
 * progress or counts there.
 */
public interface StatusBarInterface {

	/**
	 * @param msg the message to show, not null
	 */
	void setStatusBarMessage(String msg);

}
