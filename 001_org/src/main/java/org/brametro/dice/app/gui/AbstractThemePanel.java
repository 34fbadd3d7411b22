/*
 * Base panel for one theme that switches, through a CardLayout, between a search card and a result
 * card built by subclasses. Property-change events connect the search card's criteria list to its
 * query panel and to a result counter, and the result card's column choice to the query panel.
 * launchSearch turns the current criteria and chosen columns into a query, runs it through the
 * subclass's ThemeService and shows the result card. launchCount reports a count in the status
 * bar. The save-as action is bound to Ctrl+S, enabled by showResultPanel and disabled by
 * showSearchPanel.
 */
package org.brametro.dice.app.gui;

import java.awt.CardLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.gui.result.AbstractThemeResultPanel;
import org.brametro.dice.app.gui.result.ColumnsChooserColumns;
import org.brametro.dice.app.gui.search.AbstractThemeSearchPanel;
import org.brametro.dice.app.gui.search.ResultCounter;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.dice.service.ThemeService;
import org.brametro.handbook.domain.connection.DBConnection;

public abstract class AbstractThemePanel<ConnImpl extends DBConnection> extends JPanel {

    private static final Logger logger = Logger.getLogger(AbstractThemePanel.class);

    private static final String CARD_SEARCH_PANEL = "SearchPanel";
    private static final String CARD_RESULT_PANEL = "ResultPanel";
    private CardLayout cardLayout;
    private AbstractThemeSearchPanel<ConnImpl> searchPanel;
    private AbstractThemeResultPanel resultPanel;
    private StatusBarInterface statusBarInterface;
    private ResultCounter resultCounter;

    /**
     * @param statusBarInterface the status bar used for messages
     */
    public AbstractThemePanel(StatusBarInterface statusBarInterface) {
        this.statusBarInterface = statusBarInterface;
        // Created before initialize, which registers it as a listener for criteria changes.
        resultCounter = new ResultCounter(this);
        initialize();
    }

    public StatusBarInterface getStatusBarInterface() {
        return statusBarInterface;
    }

    protected abstract ThemeService getThemeService();

    protected abstract AbstractThemeSearchPanel<ConnImpl> buildSearchPanel();

    protected abstract AbstractThemeResultPanel buildResultPanel();

    /**
     * The layout is set before the cards are added so that their names register with the
     * CardLayout; the first card added, the search panel, is the one shown at the start.
     */
    private void initialize() {
        try {
            this.setLayout(getCardLayout());
            add(getSearchPanel(), CARD_SEARCH_PANEL);
            add(getResultPanel(), CARD_RESULT_PANEL);
            this.getSearchPanel().addPropertyChangeListener("criteriaList",
                                                            this.getSearchPanel().getQueryPanel());
            this.getResultPanel().addPropertyChangeListener("resultColumns",
                                                            this.getSearchPanel().getQueryPanel());
            this.getSearchPanel().addPropertyChangeListener("criteriaList",
                                                            resultCounter);

            // Shortcut
            InputMap im = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            ActionMap am = this.getActionMap();

            // Bound in the panel's WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so Ctrl+S acts while
            // this panel or any of its children has focus.
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK),
                   AbstractMainFrame.ACTION_SAVE_AS);
            // The key name maps to the result panel's own save-as action, so the enabling and
            // disabling done in showSearchPanel and showResultPanel also switches the shortcut on
            // and off.
            am.put(AbstractMainFrame.ACTION_SAVE_AS,
                   this.getResultPanel().getSaveAsAction());
        } catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
        }
    }

    /**
     * This method initializes cardLayout	
     * 	
     * @return java.awt.CardLayout	
     */
    private CardLayout getCardLayout() {
        if (cardLayout == null) {
            cardLayout = new CardLayout();
        }
        return cardLayout;
    }

    /**
     * This method initializes searchPanel	
     * 	
     * @return org.brametro.dice.app.gui.search.AbstractThemeSearchPanel	
     */
    public AbstractThemeSearchPanel<ConnImpl> getSearchPanel() {
        // This first runs from the constructor through initialize, so a subclass's
        // buildSearchPanel executes before that subclass's own field initializers.
        if (searchPanel == null) {
            searchPanel = buildSearchPanel();
        }
        return searchPanel;
    }

    /**
     * This method initializes resultPanel	
     * 	
     * @return org.brametro.dice.app.gui.result.AbstractThemeResultPanel	
     */
    public AbstractThemeResultPanel getResultPanel() {
        if (resultPanel == null) {
            resultPanel = buildResultPanel();
        }
        return resultPanel;
    }

    /**
     * Show search panel
     */
    public void showSearchPanel() {
        getCardLayout().show(this, CARD_SEARCH_PANEL);
        getResultPanel().getSaveAsAction().setEnabled(false);
    }

    /**
     * Show result panel
     */
    public void showResultPanel() {
        getCardLayout().show(this, CARD_RESULT_PANEL);
        getResultPanel().getSaveAsAction().setEnabled(true);
    }

    /**
     * Saves the window position; implemented by subclasses which know the search panel class.
     */
    public abstract void saveWindowPosition();

    public void launchSearch() {
        try {
            List<Criteria> criteriaList = this.getSearchPanel().getCriteriaList();
            DiceQuery query = new DiceQuery(criteriaList);

            List<ColumnsChooserColumns> selectedColumns = getResultPanel().getResultColumns();
            DiceQueryColumns columns = new DiceQueryColumns();
            // Merges the chosen column groups, adding each column once: groups [A, B] and [B, C]
            // give A, B, C.
            for (ColumnsChooserColumns ccc : selectedColumns) {
                for (Column c : ccc.getColumnsIds()) {
                    if (!columns.contains(c)) {
                        columns.add(c);
                    }
                }
            }

            ThemeService themeService = getThemeService();
            DiceQueryResult queryResult = themeService.search(query, columns);
            getResultPanel().setQueryResult(queryResult);
            showResultPanel();
            // The query enters the history only after the search has run and its result is shown;
            // an exception skips it.
            this.getSearchPanel().getQueryPanel().historyAddQuery(query);
        } catch (Exception e) {
            DiceErrorHandler.errorHandler.catchError(e);
        }
    }

    public void launchCount(DiceQuery query) {
        // Set before the count runs. On failure it is replaced by a single space so that a stale
        // "Counting..." does not stay in the status bar.
        statusBarInterface.setStatusBarMessage("Counting...");

        try {
            ThemeService themeService = getThemeService();
            DiceQueryCount countResult = themeService.count(query);
            statusBarInterface.setStatusBarMessage(countResult.toString());
        } catch (Exception e) {
            statusBarInterface.setStatusBarMessage(" ");
            DiceErrorHandler.errorHandler.catchError(e);
        }
    }

}
