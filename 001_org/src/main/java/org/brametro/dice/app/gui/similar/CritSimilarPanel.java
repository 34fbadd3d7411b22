/*
 * Criticality-case similarity panel that passes HandbookSimilarPanel the CritCaseId class, the
 * status bar, four subpanels and the DiceConnectionManager singleton. The subpanels are
 * CritSimilarSpectra3GroupsPanel, CritSimilarBalancePanel, CritSimilarSensitivity3GroupsPanel and
 * CritSimilarSensitivityPanel.
 */
package org.brametro.dice.app.gui.similar;

import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.app.gui.StatusBarInterface;
import org.brametro.handbook.app.gui.similar.HandbookSimilarPanel;
import org.brametro.handbook.app.gui.similar.HandbookSimilarSubpanel;

@SuppressWarnings("serial")
public class CritSimilarPanel extends HandbookSimilarPanel<CritCaseId, DiceConnection, CritSimilarityAxis> {

	public CritSimilarPanel(StatusBarInterface statusBarInterface) {
	    // The subpanels are passed to the base panel in this array order.
	    super(CritCaseId.class, statusBarInterface, new HandbookSimilarSubpanel[] {
	    		new CritSimilarSpectra3GroupsPanel(),
	    		new CritSimilarBalancePanel(),
	    		new CritSimilarSensitivity3GroupsPanel(),
	    		new CritSimilarSensitivityPanel()
	    }, DiceConnectionManager.INSTANCE);
    }

	@Override
	public String getHandbookTabTitle() {
		// Title of the tab that holds this panel.
		return "Rank Similar";
	}

}
