/*
 * Builds the plotted dataset for one isotope and data kind of an ABBN sensitivity file. getPlot
 * reads the per-group sensitivities and sums them into the energy-integrated coefficient before
 * any regrouping. It then optionally regroups onto the requested bounds, divides by lethargy width
 * and normalises to a unit sum. Finally it wraps the result in a SensitivityXYDataset with no
 * standard deviation.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity.abbn;

import org.jfree.data.xy.XYDataset;
import org.brametro.dice.app.gui.theme.crit.plots.EnergyGroupsToolbox;
import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.plots.PlotProducer;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityXYDataset;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFile;

public class AbbnSensitivityPlotProducer implements PlotProducer {

	private AbbnSensitivityPlotId plotId;
	private AbbnSensitivityFile sensitivityFile;
	private AbbnSensitivityFile.ESensitivityData sensitivityData;
	private String isotopeCode;
	private EnergyGroups sensitivityFileEnergyGroups;

	public AbbnSensitivityPlotProducer(PlotOrigin plotOrigin, AbbnSensitivityFile sensitivityFile, AbbnSensitivityFile.ESensitivityData sensitivityData, String isotopeCode,
			EnergyGroups energyGroups) {
		this.plotId = new AbbnSensitivityPlotId(plotOrigin, sensitivityData, isotopeCode);
		this.sensitivityFile = sensitivityFile;
		this.sensitivityData = sensitivityData;
		this.isotopeCode = isotopeCode;
		this.sensitivityFileEnergyGroups = energyGroups;
	}

	@Override
	public XYDataset getPlot(EnergyGroups energyGroups, eRepresentation representation, eNormalization normalization) {
		double[] xs = sensitivityFileEnergyGroups.getBounds();
		double[] sensitivities = sensitivityFile.getSensitivities(isotopeCode, sensitivityData, energyGroups);
		assert xs.length == sensitivities.length + 1;
		double[] ys = new double[sensitivities.length];
		// The copy keeps the in-place divisions below from touching the array the file returned.
		System.arraycopy(sensitivities, 0, ys, 0, sensitivities.length);
		double energyIntegratedSensCoeff = 0.;
		// The sum uses the raw values, so the overlay coefficient is not affected by regrouping,
		// lethargy division or normalisation.
		for (int i = 0; i < sensitivities.length; i++) {
			energyIntegratedSensCoeff += sensitivities[i];
		}

		if (energyGroups != null) {
			ys = EnergyGroupsToolbox.applyGroups(xs, ys, energyGroups.getBounds());
			xs = energyGroups.getBounds();
		}

		if (representation == eRepresentation.PER_UNIT_LETHARGY) {
			for (int i = 0; i < ys.length; i++) {
				// The lethargy width ln(E_i/E_{i+1}) is positive when the bounds descend; for
				// example, bounds 10 and 1 give ln 10, about 2.303.
				ys[i] /= Math.log(xs[i] / xs[i + 1]);
			}
		}

		if (normalization == eNormalization.NORMALIZED_TO_ONE) {
			double total = 0.;
			for (int i = 0; i < ys.length; i++) {
				total += ys[i];
			}
			// The normalised values sum to 1; for example, 2 and 6 become 0.25 and 0.75.
			for (int i = 0; i < ys.length; i++) {
				ys[i] /= total;
			}
		}

		return new SensitivityXYDataset(plotId, xs, ys, energyIntegratedSensCoeff, Double.NaN);
	}

}
