/*
 * Builds the chart dataset for one TSUNAMI3D sensitivity profile, looked up in the parsed file by
 * the id this producer was built with. Its per-group values are copied and paired with the file's
 * energy bounds. They are then optionally regrouped, converted to per unit lethargy and
 * normalized, in that order. The result is wrapped with the energy-integrated coefficient and its
 * standard deviation.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity.tsunami3d;

import org.jfree.data.xy.XYDataset;
import org.brametro.dice.app.gui.theme.crit.plots.EnergyGroupsToolbox;
import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.plots.PlotProducer;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityXYDataset;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFile;

public class Tsunami3DSensitivityPlotProducer implements PlotProducer {
	private Tsunami3DSensitivityPlotId plotId;
	private Tsunami3DFile tsunami3dFile;

	public Tsunami3DSensitivityPlotProducer(PlotOrigin plotOrigin, Tsunami3DFile tsunami3dFile,
			Tsunami3DFile.ProfileId profileId) {
		this.plotId = new Tsunami3DSensitivityPlotId(plotOrigin, profileId);
		this.tsunami3dFile = tsunami3dFile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.brametro.dice.app.gui.theme.crit.plots.PlotProducer#getPlot()
	 */
	@Override
	public XYDataset getPlot(EnergyGroups energyGroups, eRepresentation representation, eNormalization normalization) {
		Tsunami3DFile.Profile profile = tsunami3dFile.getProfile(plotId.getProfileId());

		double energyIntegratedSensCoeff = profile.getEnergyIntegratedSensCoeff();
		double stdDevEnergyIntegratedSensCoeff = profile.getStdDevEnergyIntegratedSensCoeff();
		double[] xs = tsunami3dFile.getEValues();
		double[] sensitivities = profile.getSensitivities();
		// Bounds outnumber values by one, since each value belongs to the bin between two
		// consecutive bounds.
		assert xs.length == sensitivities.length + 1;

		// The copy keeps the in-place divisions below from altering the profile's own array when
		// no regrouping replaces it.
		double[] ys = new double[sensitivities.length];
		System.arraycopy(sensitivities, 0, ys, 0, sensitivities.length);

		//-- energy axis transformation

		if (energyGroups != null) {
			ys = EnergyGroupsToolbox.applyGroups(xs, ys, energyGroups.getBounds());
			xs = energyGroups.getBounds();
		}

		//-- values transformation

		if (representation == eRepresentation.PER_UNIT_LETHARGY) {
			for (int i = 0; i < ys.length; i++) {
				// Regrouping runs first, so these log widths come from the new bounds; bounds 10
				// then 1 give ln 10 ≈ 2.303, turning 4.6 into about 2.0.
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
				// NaN entries.
				ys[i] /= total;
			}
		}

		return new SensitivityXYDataset(plotId, xs, ys, energyIntegratedSensCoeff, stdDevEnergyIntegratedSensCoeff);
	}

}
