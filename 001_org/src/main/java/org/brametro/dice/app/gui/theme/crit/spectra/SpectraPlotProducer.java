/*
 * Turns one spectra column of a parsed spectra file into a single-series chart dataset. The column
 * is copied and paired with the file bounds. It is then optionally regrouped onto chosen energy
 * groups, converted to per unit lethargy and normalized to sum to one, in that order.
 * SpectraXYDataset finally adds a closing point and hides non-positive values.
 */
package org.brametro.dice.app.gui.theme.crit.spectra;

import org.brametro.dice.app.gui.theme.crit.plots.EnergyGroupsToolbox;
import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.plots.PlotProducer;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.dice.domain.crit.spectra.SpectraFile;

public class SpectraPlotProducer implements PlotProducer {
	private SpectraPlotId plotId;
    private SpectraFile spectraFile;
    private SpectraFile.eSpectraData spectraData;

    public SpectraPlotProducer(PlotOrigin plotOrigin, SpectraFile spectraFile, SpectraFile.eSpectraData spectraData) {
        this.plotId = new SpectraPlotId(plotOrigin, spectraData);
        this.spectraFile = spectraFile;
        this.spectraData = spectraData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.brametro.dice.app.gui.theme.crit.plots.PlotProducer#getPlot()
	 */
    @Override
    public SpectraXYDataset getPlot(EnergyGroups energyGroups, eRepresentation representation,
            eNormalization normalization) {

        double[] xs = spectraFile.getBounds();
        double[] spectra = spectraFile.getSpectraDataColumn(spectraData);
        // There is one more bound than values, since each value spans two consecutive bounds.
        assert xs.length == spectra.length + 1;

        // Copied because the later divisions work in place and would otherwise change the file's
        // column when no regrouping replaces the array.
        double[] ys = new double[spectra.length];
        System.arraycopy(spectra, 0, ys, 0, spectra.length);

        //-- energy axis transformation
        if (energyGroups != null) {
            ys = EnergyGroupsToolbox.applyGroups(xs, ys, energyGroups.getBounds());
            xs = energyGroups.getBounds();
        }

        //-- values transformation
        if (representation == eRepresentation.PER_UNIT_LETHARGY) {
            for (int i = 0; i < ys.length; i++) {
                // Regrouping has already run, so the widths use the new bounds; bounds 10 then 1
                // give ln 10 ≈ 2.303, turning 4.6 into about 2.0.
                ys[i] /= (Math.log(xs[i]) - Math.log(xs[i + 1]));
            }
        }

        //-- normalization
        if (normalization == eNormalization.NORMALIZED_TO_ONE) {
            double total = 0.0;
            for (int i = 0; i < ys.length; i++) {
                total += ys[i];
            }
            for (int i = 0; i < ys.length; i++) {
                // Values 1 and 3 sum to 4 and become 0.25 and 0.75; a zero sum gives infinite or
                // NaN values.
                ys[i] /= total;
            }
        }

        return new SpectraXYDataset(plotId, xs, ys);
    }

}
