/*
 * Turns one profile of a TSUNAMI-1D file into a plotted dataset. Unlike the ABBN producer, it
 * reads the energy-integrated coefficient from the profile itself and takes the bounds from the
 * file's energy values. The rest follows the same steps: regroup, divide per lethargy and
 * normalise, then wrap the result with no standard deviation.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity.tsunami1d;

import org.jfree.data.xy.XYDataset;
import org.brametro.dice.app.gui.theme.crit.plots.EnergyGroupsToolbox;
import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.plots.PlotProducer;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityXYDataset;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFile;

public class Tsunami1DSensitivityPlotProducer implements PlotProducer {

	private Tsunami1DSensitivityPlotId plotId;
	private Tsunami1DFile tsunami1dFile;

	public Tsunami1DSensitivityPlotProducer(PlotOrigin plotOrigin, Tsunami1DFile tsunami1dFile, Tsunami1DFile.ProfileId profileId) {
		this.plotId = new Tsunami1DSensitivityPlotId(plotOrigin, profileId);
		this.tsunami1dFile = tsunami1dFile;
	}

	@Override
	public XYDataset getPlot(EnergyGroups energyGroups, eRepresentation representation, eNormalization normalization) {
		// The profile is looked up again on every call, using the id stored in plotId.
		Tsunami1DFile.Profile profile = tsunami1dFile.getProfile(plotId.getProfileId());
		double energyIntegratedSensCoeff = profile.getEnergyIntegratedSensCoeff();
		double[] xs = tsunami1dFile.getEValues();
		double[] sensitivities = profile.getSensitivities();
		assert xs.length == sensitivities.length + 1;
		double[] ys = new double[sensitivities.length];
		// The copy leaves the profile's own array untouched by the in-place changes below.
		System.arraycopy(sensitivities, 0, ys, 0, sensitivities.length);

		if (energyGroups != null) {
			ys = EnergyGroupsToolbox.applyGroups(xs, ys, energyGroups.getBounds());
			xs = energyGroups.getBounds();
		}

		if (representation == eRepresentation.PER_UNIT_LETHARGY) {
			for (int i = 0; i < ys.length; i++) {
				// ln(a) - ln(b) equals ln(a/b); for bounds 20 and 2, the width is about 2.303.
				ys[i] /= Math.log(xs[i]) - Math.log(xs[i + 1]);
			}
		}

		if (normalization == eNormalization.NORMALIZED_TO_ONE) {
			double total = 0.;
			for (int i = 0; i < ys.length; i++) {
				total += ys[i];
			}
			for (int i = 0; i < ys.length; i++) {
				ys[i] /= total;
			}
		}

		return new SensitivityXYDataset(plotId, xs, ys, energyIntegratedSensCoeff, Double.NaN);
	}

}
