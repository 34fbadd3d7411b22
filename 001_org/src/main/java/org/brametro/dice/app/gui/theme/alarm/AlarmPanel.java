/*
 * Alarm theme panel that plugs alarm-specific search and result panels, and the alarm service of
 * the current database connection, into the shared theme panel base.
 */
package org.brametro.dice.app.gui.theme.alarm;

import org.brametro.dice.app.Dice;
import org.brametro.dice.app.gui.AbstractThemePanel;
import org.brametro.dice.app.gui.DiceMainFrame;
import org.brametro.dice.app.gui.result.AbstractThemeResultPanel;
import org.brametro.dice.app.gui.search.AbstractThemeSearchPanel;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.service.ThemeService;

public class AlarmPanel extends AbstractThemePanel<DiceConnection> {

	private AlarmSearchPanel alarmSearchPanel;
	private AlarmResultPanel alarmResultPanel;

	public AlarmPanel(DiceMainFrame parentFrame) {
		super(parentFrame);
	}

	protected ThemeService getThemeService() {
		// Looked up on each call, so it follows whichever connection is current at that moment.
		return Dice.dbConnectionManager.getCurrentConnection().getAlarmService();
	}

	protected AbstractThemeSearchPanel<DiceConnection> buildSearchPanel() {
		// Built on first request and cached, so repeated calls return the same panel instance;
		// buildResultPanel works the same way.
		if (alarmSearchPanel == null) {
			alarmSearchPanel = new AlarmSearchPanel(this);
		}
		return alarmSearchPanel;
	}

	protected AbstractThemeResultPanel buildResultPanel() {
		if (alarmResultPanel == null) {
			alarmResultPanel = new AlarmResultPanel(this);
		}
		return alarmResultPanel;
	}

	public void saveWindowPosition() {
		// Only the search panel is asked to save its window position, and nothing happens if it
		// has not been built yet.
		if (alarmSearchPanel != null) {
			alarmSearchPanel.saveWindowPosition();
		}
	}
}
