package org.brametro.dice.app.gui.theme.crit.spectra;

import org.brametro.dice.app.gui.CheckBoxTreeNode;
import org.brametro.dice.domain.crit.spectra.SpectraFile;

/**
 * Checkbox node of the selection tree standing for one kind of spectra data.
 */
public class SpectraSelectionTreeNodeData extends CheckBoxTreeNode {
    private SpectraFile.eSpectraData spectraData;

    public SpectraSelectionTreeNodeData(SpectraFile.eSpectraData spectraData) {
        super(true, false, false);
        this.spectraData = spectraData;
    }
    
    public SpectraFile.eSpectraData getSpectraData() {
        return spectraData;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The tree shows the enum's string form as the node label.
        return spectraData.toString();
    }
}
