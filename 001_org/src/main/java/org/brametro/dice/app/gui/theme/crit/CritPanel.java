/*
 * Criticality theme panel for AbstractThemePanel: it takes its service from the current
 * connection, and it builds the search and result panels lazily. Each panel is created on the
 * first build call and cached, so later calls return the same instance. Saving the window position
 * goes only to the search panel, and only once that panel has been built.
 */
package org.brametro.dice.app.gui.theme.crit;

import org.brametro.dice.app.Dice;
import org.brametro.dice.app.gui.AbstractThemePanel;
import org.brametro.dice.app.gui.DiceMainFrame;
import org.brametro.dice.app.gui.result.AbstractThemeResultPanel;
import org.brametro.dice.app.gui.search.AbstractThemeSearchPanel;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.service.ThemeService;

/**
 * Panel for the criticality theme.
 *
 */
public class CritPanel extends AbstractThemePanel<DiceConnection> {

    /** Display for search */
    private CritSearchPanel critSearchPanel;

    /** Display for results */
    private CritResultPanel critResultPanel;

    public CritPanel(DiceMainFrame parentFrame) {
        super(parentFrame);
    }

    /* (non-Javadoc)
     * @see org.brametro.dice.app.gui.AbstractThemePanel#getThemeService()
     */
    @Override
    protected ThemeService getThemeService() {
        // Looked up again on every call, so after the current connection changes, the new
        // connection's service is returned.
        return Dice.dbConnectionManager.getCurrentConnection().getCritService();
    }

    /* (non-Javadoc)
     * @see org.brametro.dice.app.gui.AbstractThemePanel#buildSearchPanel()
     */
    @Override
    protected AbstractThemeSearchPanel<DiceConnection> buildSearchPanel() {
        // Created once and reused; saveWindowPosition acts on this cached instance.
        if (critSearchPanel == null) {
            critSearchPanel = new CritSearchPanel(this);
        }
        return critSearchPanel;
    }

    /* (non-Javadoc)
     * @see org.brametro.dice.app.gui.AbstractThemePanel#buildResultPanel()
     */
    @Override
    protected AbstractThemeResultPanel buildResultPanel() {
        if (critResultPanel == null) {
            critResultPanel = new CritResultPanel(this);
        }
        return critResultPanel;
    }

    /* (non-Javadoc)
     * @see org.brametro.dice.app.gui.AbstractThemePanel#saveWindowPosition()
     */
    @Override
    public void saveWindowPosition() {
        // If the search panel was never built, there is no position to save.
        if (critSearchPanel != null) {
            critSearchPanel.saveWindowPosition();
        }
    }
}
