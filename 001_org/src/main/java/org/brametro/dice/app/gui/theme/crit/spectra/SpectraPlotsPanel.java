/*
 * Swing plot panel for spectra that maps each selected SpectraPlotId to a producer. The selection
 * tree and the producer lookup share one lazily built CaseCalcFiles for the SPECTRA file type. The
 * tree uses it to decide which cases have data, and getPlotProducer uses it to find a case's file
 * id. Origins that are user files are parsed directly instead.
 */
package org.brametro.dice.app.gui.theme.crit.spectra;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.dice.app.gui.StatusBarInterface;
import org.brametro.dice.app.gui.theme.crit.plots.CaseCalcFiles;
import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.plots.PlotsPanel;
import org.brametro.dice.app.gui.theme.crit.plots.SelectionTreeModel;
import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.spectra.SpectraFiles;
import org.brametro.dice.domain.crit.spectra.SpectraFile;
import org.brametro.dice.domain.crit.spectra.SpectraFileParser;

/**
 * Plot panel for spectra. It offers no user file formats, and each producer reads either a user
 * file or the case's spectra file, downloaded through the current connection.
 */
public class SpectraPlotsPanel extends PlotsPanel<SpectraPlotId, SpectraPlotProducer> {
	/** class logger */
	private final static Logger logger = Logger.getLogger(SpectraPlotsPanel.class);

    private CaseCalcFiles spectraDatafileProvider;
	private Map<SpectraPlotId, SpectraPlotProducer> plottedDataMap = new HashMap<SpectraPlotId, SpectraPlotProducer>();

    public SpectraPlotsPanel(StatusBarInterface statusBarInterface) {
        super(statusBarInterface, true, true);
    }

    @Override
    public String getSettingsKeyPrefix() {
        return "spectra.";
    }

    /**
     * Created lazily on first use, since the tree model factory needs it while the PlotsPanel
     * constructor runs.
     */
    private CaseCalcFiles getSpectraDatafileProvider() {
        if (spectraDatafileProvider == null) {
            spectraDatafileProvider = new CaseCalcFiles(CalcFileType.SPECTRA);
        }
        return spectraDatafileProvider;
    }

    @Override
	protected String getTitle() {
        return "Spectra Plot";
	}

    @Override
	public Object[] getUserFileAvailableFormats() {
        return new Object[0];
    }

	@Override
	protected String getYAxisLabel() {
		return "Spectra";
	}

    @Override
    protected SelectionTreeModel<SpectraPlotId> selectionTreeModelFactory() {
        // Hands the tree the same provider instance used below, so a case offered in the tree
        // resolves to the same file id when plotted.
        return new SpectraSelectionTreeModel(getSpectraDatafileProvider());
    }

    @Override
    protected SpectraPlotProducer getPlotProducer(SpectraPlotId plotId) throws Exception {
        PlotOrigin plotOrigin = plotId.getPlotOrigin();

        SpectraFile spectraFile;
		// A user-file origin is parsed anew on every call, while a case origin goes through the
		// calc file id of its case.
		if (plotOrigin.isUserFile()) {
            spectraFile = SpectraFileParser.parse(plotOrigin.getUserFile());
		} else {
            spectraFile = SpectraFiles.getSpectraFile(getSpectraDatafileProvider().getCalcFileId(plotOrigin.getCritCaseId()));
		}
        // Callers receive null for a column the file reports as empty, so a producer is built only
        // when there is data to plot.
        if (spectraFile.isEmpty(plotId.getSpectraData())) {
			return null;
		} else {
            return new SpectraPlotProducer(plotOrigin, spectraFile, plotId.getSpectraData());
		}
    }
}
