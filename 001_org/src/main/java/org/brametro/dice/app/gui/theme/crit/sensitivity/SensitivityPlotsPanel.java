/*
 * Sensitivity flavour of the generic plots panel: it supplies the title, the axis label, the
 * settings prefix and the formats offered for user files, and it turns a checked plot id into a
 * producer for its format. The file behind a plot comes from the selection tree model's per-origin
 * cache, so it is the same parsed object the tree was built from. The cast to the format's file
 * class holds because the tree and the id both take the format from the same origin. A null
 * producer is how an all-zero selection is reported to the base panel.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity;

import java.io.File;

import org.brametro.dice.app.SettingsKeys;
import org.brametro.dice.app.gui.StatusBarInterface;
import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.plots.PlotProducer;
import org.brametro.dice.app.gui.theme.crit.plots.PlotsPanel;
import org.brametro.dice.app.gui.theme.crit.plots.SelectionTreeModel;
import org.brametro.dice.app.gui.theme.crit.sensitivity.abbn.AbbnSensitivityPlotId;
import org.brametro.dice.app.gui.theme.crit.sensitivity.abbn.AbbnSensitivityPlotProducer;
import org.brametro.dice.app.gui.theme.crit.sensitivity.sg33.SG33SensitivityPlotId;
import org.brametro.dice.app.gui.theme.crit.sensitivity.sg33.SG33SensitivityPlotProducer;
import org.brametro.dice.app.gui.theme.crit.sensitivity.tsunami1d.Tsunami1DSensitivityPlotId;
import org.brametro.dice.app.gui.theme.crit.sensitivity.tsunami1d.Tsunami1DSensitivityPlotProducer;
import org.brametro.dice.app.gui.theme.crit.sensitivity.tsunami3d.Tsunami3DSensitivityPlotId;
import org.brametro.dice.app.gui.theme.crit.sensitivity.tsunami3d.Tsunami3DSensitivityPlotProducer;
import org.brametro.dice.domain.PlotFormatException;
import org.brametro.dice.domain.crit.sensitivity.EFormat;
import org.brametro.dice.domain.crit.sensitivity.EnergyGroupsParser;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFile;
import org.brametro.dice.domain.crit.sensitivity.sg33.SG33SensitivityFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.settings.Settings;

/**
 * Plot panel for sensitivities. User files may be in any of the {@link EFormat} formats; the file
 * of a case is its sensitivity calculation file (see {@link SensitivitySelectionTreeModel}).
 * Sensitivities change sign, so there is no log Y axis.
 */
public class SensitivityPlotsPanel extends PlotsPanel<SensitivityPlotId, PlotProducer> {

	public SensitivityPlotsPanel(StatusBarInterface statusBarInterface) {
		super(statusBarInterface, false, true);
	}

	@Override
	public String getSettingsKeyPrefix() {
		return SettingsKeys.SENSITIVITIES_PREFIX;
	}

	@Override
	protected String getTitle() {
		return "Sensitivity Plot";
	}

	@Override
	public Object[] getUserFileAvailableFormats() {
		// Every EFormat value is offered. The choice is kept in the user file's origin and later
		// read back by SensitivitySelectionTreeModel.getFormat.
		return EFormat.values();
	}

	@Override
	protected String getYAxisLabel() {
		return "Sensitivity";
	}

	@Override
	protected SelectionTreeModel<SensitivityPlotId> selectionTreeModelFactory() {
		return new SensitivitySelectionTreeModel();
	}

	/**
	 * Returns null when all the data to plot are zero.
	 */
	@Override
	protected PlotProducer getPlotProducer(SensitivityPlotId plotId) throws Exception {
		PlotOrigin plotOrigin = plotId.getPlotOrigin();
		Object file = ((SensitivitySelectionTreeModel) getSelectionTreeModel()).getSensitivityFile(plotOrigin);
		// Each branch checks for empty data before building anything, so a selection with nothing
		// to draw reads no energy-group file and builds no producer.
		switch (plotId.getFormat()) {
			case ABBN: {
				AbbnSensitivityPlotId abbnId = (AbbnSensitivityPlotId) plotId;
				AbbnSensitivityFile abbn = (AbbnSensitivityFile) file;
				if (abbn.isEmpty(abbnId.getIsotopeCode(), abbnId.getSensitivityData())) {
					return null;
				}
				// ABBN files hold no energy bounds: they come from the group file of the settings.
				String groupFilePath = Settings.getString(SettingsKeys.SENSITIVITIES_ABBN_GROUP_FILE);
				// An unset key gives an empty path, reported as a PlotFormatException that names
				// the key. The group file is parsed again on every ABBN plot.
				if (groupFilePath.length() == 0) {
					throw new PlotFormatException("No energy group file is set for the ABBN sensitivities ("
							+ SettingsKeys.SENSITIVITIES_ABBN_GROUP_FILE + ")");
				}
				return new AbbnSensitivityPlotProducer(plotOrigin, abbn, abbnId.getSensitivityData(), abbnId.getIsotopeCode(),
						EnergyGroupsParser.parse(new File(groupFilePath)));
			}
			case TSUNAMI1D: {
				// TSUNAMI-1D and TSUNAMI-3D ids carry a profile id that names the whole selection,
				// so the file is asked about emptiness by that id alone.
				Tsunami1DFile.ProfileId profileId = ((Tsunami1DSensitivityPlotId) plotId).getProfileId();
				Tsunami1DFile tsunami1d = (Tsunami1DFile) file;
				if (tsunami1d.isEmpty(profileId)) {
					return null;
				}
				return new Tsunami1DSensitivityPlotProducer(plotOrigin, tsunami1d, profileId);
			}
			case TSUNAMI3D: {
				Tsunami3DFile.ProfileId profileId = ((Tsunami3DSensitivityPlotId) plotId).getProfileId();
				Tsunami3DFile tsunami3d = (Tsunami3DFile) file;
				if (tsunami3d.isEmpty(profileId)) {
					return null;
				}
				return new Tsunami3DSensitivityPlotProducer(plotOrigin, tsunami3d, profileId);
			}
			case SG33: {
				SG33SensitivityPlotId sg33Id = (SG33SensitivityPlotId) plotId;
				SG33SensitivityFile sg33 = (SG33SensitivityFile) file;
				// SG33 data are one column of the table for the parameter and isotope; only that
				// column is checked for zeros, not the whole table.
				if (sg33.getTable(sg33Id.getParameter(), sg33Id.getIsotope()).isZero(sg33Id.getColumn())) {
					return null;
				}
				return new SG33SensitivityPlotProducer(sg33Id, sg33);
			}
			default:
				// Only reached if EFormat gains a value that this switch does not handle.
				throw new IllegalArgumentException("Unexpected format : " + plotId.getFormat());
		}
	}
}
