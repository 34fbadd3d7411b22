/*
 * Top-level window of the stand-alone sensitivity application. It hosts a SensitivityPlotsPanel
 * and hands the frame itself to the panel as its status bar, so the panel's messages land in the
 * bottom label. The panel and the label are created lazily by their getters, which the constructor
 * calls while building the layout.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.gui.StatusBarInterface;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;

/**
 * Main window of the stand-alone sensitivity plots application: the sensitivity plots panel, with
 * no database, plots the files the user loads with "Load own data...". Closing the window saves
 * its bounds and the settings, and ends the program.
 */
public class SensitivityPlotsFrame extends JFrame implements StatusBarInterface {

	private SensitivityPlotsPanel sensitivityPlotsPanel;
	private JLabel jLabelStatusBar;

	public SensitivityPlotsFrame() {
		super(Versions.getAppName() + " - Sensitivity plots");
		setName("SensitivityPlotsFrame");
		setSize(new Dimension(900, 650));
		setLayout(new BorderLayout());
		add(getSensitivityPlotsPanel(), BorderLayout.CENTER);
		add(getJLabelStatusBar(), BorderLayout.SOUTH);
		// Closing is left to the listener below, so the window is not hidden before its bounds and
		// the settings are saved.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onWindowClosing();
			}
		});
		Frames.initializeJFrame(SensitivityPlotsFrame.class, this, "/images/dice32x32.gif");
	}

	private SensitivityPlotsPanel getSensitivityPlotsPanel() {
		if (sensitivityPlotsPanel == null) {
			sensitivityPlotsPanel = new SensitivityPlotsPanel(this);
		}
		return sensitivityPlotsPanel;
	}

	private JLabel getJLabelStatusBar() {
		if (jLabelStatusBar == null) {
			jLabelStatusBar = new JLabel(" ");
		}
		return jLabelStatusBar;
	}

	/**
	 * An empty message becomes a single space so the label keeps its line height.
	 */
	@Override
	public void setStatusBarMessage(String msg) {
		getJLabelStatusBar().setText(msg.length() > 0 ? msg : " ");
	}

	private void onWindowClosing() {
		// Saving comes before dispose so the bounds are read from the live window. If saving
		// throws, the error is reported and dispose and exit are skipped, so the window stays
		// open.
		try {
			Frames.saveValues(this);
			Settings.save();
			dispose();
			System.exit(0);
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}
}
