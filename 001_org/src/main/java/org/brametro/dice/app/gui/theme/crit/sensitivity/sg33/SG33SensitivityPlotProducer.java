/*
 * Turns one column of an SG33 sensitivity table into a plottable dataset with an uncertainty band.
 * getPlot finds the table by the id's parameter and isotope, copies the column, derives band
 * limits and sums an energy-integrated coefficient. It then optionally regroups, divides by
 * lethargy width and normalizes, in that order.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity.sg33;

import org.jfree.data.xy.XYDataset;
import org.brametro.dice.app.gui.theme.crit.plots.EnergyGroupsToolbox;
import org.brametro.dice.app.gui.theme.crit.plots.PlotProducer;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityXYDataset;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.dice.domain.crit.sensitivity.sg33.SG33SensitivityFile;

public class SG33SensitivityPlotProducer implements PlotProducer {

    private final SG33SensitivityPlotId plotId;

    private final SG33SensitivityFile sg33File;

    public SG33SensitivityPlotProducer(SG33SensitivityPlotId plotId, SG33SensitivityFile sg33File) {
        this.plotId = plotId;
        this.sg33File = sg33File;
    }

    public XYDataset getPlot(EnergyGroups energyGroups, eRepresentation representation, eNormalization normalization) {
        SG33SensitivityFile.Table table =
                sg33File.getTable(plotId.getParameter(), plotId.getIsotope());
        double[] xs = table.getGroups();
        double[] sensitivities = table.getSensitivities(plotId.getColumn());
        double[] relativeUncertainties = table.getRelativeUncertainties(plotId.getColumn());
        // xs holds group boundaries, so it has one more entry than there are group values.
        assert xs.length == sensitivities.length + 1;
        assert sensitivities.length == relativeUncertainties.length;

        // Prepare the series
        double[] ys = new double[sensitivities.length];
        // Copying keeps the in-place divisions below from altering the table's array when no
        // regrouping replaces ys.
        System.arraycopy(sensitivities, 0, ys, 0, sensitivities.length);
        double[] yMins = new double[sensitivities.length];
        double[] yMaxs = new double[sensitivities.length];
        for (int i = 0; i < ys.length; i++) {
            // With y=0.02 and r=0.1 the band is 0.018 to 0.022; for negative y, yMins ends up
            // above yMaxs.
            yMins[i] = ys[i] - ys[i] * relativeUncertainties[i];
            yMaxs[i] = ys[i] + ys[i] * relativeUncertainties[i];
        }

        // Compute the energy integrated sensitivity
        double energyIntegratedSensCoeff = 0;
        // Summed before any display option, so regrouping, representation and normalization never
        // change this coefficient.
        for (int i = 0; i < sensitivities.length; i++) {
            energyIntegratedSensCoeff += sensitivities[i];
        }

        // Regroup the data if necessary
        if (energyGroups != null) {
            // Every series is mapped using the original xs, which is why xs takes the new bounds
            // only afterwards.
            ys = EnergyGroupsToolbox.applyGroups(xs, ys, energyGroups.getBounds());
            yMins = EnergyGroupsToolbox.applyGroups(xs, yMins, energyGroups.getBounds());
            yMaxs = EnergyGroupsToolbox.applyGroups(xs, yMaxs, energyGroups.getBounds());
            xs = energyGroups.getBounds();
        }

        // Apply the representation
        if (representation == eRepresentation.PER_UNIT_LETHARGY) {
            for (int i = 0; i < ys.length; i++) {
                // Lethargy width ln(xs[i]/xs[i+1]): bounds 10 and 1 give about 2.303. It is
                // positive only when xs[i] > xs[i+1].
                double k = Math.log(xs[i]) - Math.log(xs[i + 1]);
                ys[i] /= k;
                yMins[i] /= k;
                yMaxs[i] /= k;
            }
        }

        // Apply the normalization
        if (normalization == eNormalization.NORMALIZED_TO_ONE) {
            // Taken after the representation step: ys {2, 6} become {0.25, 0.75}. A zero total
            // yields infinite or NaN values.
            double total = 0;
            for (int i = 0; i < ys.length; i++) {
                total += ys[i];
            }
            for (int i = 0; i < ys.length; i++) {
                ys[i] /= total;
                yMins[i] /= total;
                yMaxs[i] /= total;
            }
        }

        return new SensitivityXYDataset(plotId, xs, ys, yMins, yMaxs,
                energyIntegratedSensCoeff, Double.NaN);
    }
}
