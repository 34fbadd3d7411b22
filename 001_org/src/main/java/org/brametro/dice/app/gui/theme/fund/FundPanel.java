/*
 * Fund theme panel that gives the base theme panel its search panel, result panel and service.
 * Both panels are created on the first build call, with this panel as parent, and reused
 * afterwards. The service is looked up from the current database connection on every call, so it
 * follows a change of connection. saveWindowPosition delegates to the search panel once it has
 * been built.
 */
package org.brametro.dice.app.gui.theme.fund;

import org.brametro.dice.app.Dice;
import org.brametro.dice.app.gui.AbstractThemePanel;
import org.brametro.dice.app.gui.DiceMainFrame;
import org.brametro.dice.app.gui.result.AbstractThemeResultPanel;
import org.brametro.dice.app.gui.search.AbstractThemeSearchPanel;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.service.ThemeService;

public class FundPanel extends AbstractThemePanel<DiceConnection> {
    private FundSearchPanel fundSearchPanel;
    private FundResultPanel fundResultPanel;

    public FundPanel(DiceMainFrame parentFrame) {
        super(parentFrame);
    }

    @Override
    protected ThemeService getThemeService() {
        return Dice.dbConnectionManager.getCurrentConnection().getFundService();
    }

    @Override
    protected AbstractThemeSearchPanel<DiceConnection> buildSearchPanel() {
        if (fundSearchPanel == null) {
            fundSearchPanel = new FundSearchPanel(this);
        }
        return fundSearchPanel;
    }

    @Override
    protected AbstractThemeResultPanel buildResultPanel() {
        if (fundResultPanel == null) {
            fundResultPanel = new FundResultPanel(this);
        }
        return fundResultPanel;
    }

    @Override
    public void saveWindowPosition() {
        // Before buildSearchPanel has run there is no search panel, and nothing is saved.
        if (fundSearchPanel != null) {
            fundSearchPanel.saveWindowPosition();
        }
    }

}
