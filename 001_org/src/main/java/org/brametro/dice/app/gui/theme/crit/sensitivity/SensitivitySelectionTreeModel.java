/*
 * Builds and maintains the sensitivity selection tree. When an origin node is first expanded, it
 * reads that origin's file and hangs the file's contents below the node as format, grouping and
 * leaf nodes. It relays check box changes on leaves to the plot listeners through
 * fireModelChanged. Parsed files are cached per origin, and case files are located through a
 * CaseCalcFiles for the sensitivity type, which also answers whether a case offers any data. The
 * plots panel reads the same cache through getSensitivityFile, so a file is parsed once whether
 * the tree or a plot needs it first.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.SettingsKeys;
import org.brametro.dice.app.gui.theme.crit.plots.CaseCalcFiles;
import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.plots.SelectionTreeModel;
import org.brametro.dice.app.gui.theme.crit.plots.SelectionTreeNodeOrigin;
import org.brametro.dice.app.gui.theme.crit.sensitivity.abbn.AbbnSensitivityPlotId;
import org.brametro.dice.app.gui.theme.crit.sensitivity.sg33.SG33SensitivityPlotId;
import org.brametro.dice.app.gui.theme.crit.sensitivity.tsunami1d.Tsunami1DSensitivityPlotId;
import org.brametro.dice.app.gui.theme.crit.sensitivity.tsunami3d.Tsunami3DSensitivityPlotId;
import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.PlotFormatException;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.sensitivity.EFormat;
import org.brametro.dice.domain.crit.sensitivity.ESensitivitiesSortOrder;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFile;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFileParser;
import org.brametro.dice.domain.crit.sensitivity.sg33.SG33SensitivityFile;
import org.brametro.dice.domain.crit.sensitivity.sg33.SG33SensitivityFileParser;
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFileParser;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.settings.Settings;
import org.brametro.tools.FileToolbox;

/**
 * Selection tree for sensitivities. Expanding an origin node reads its sensitivity file and adds
 * a format node, then the data of the file: isotope and reaction for ABBN, isotope and profile for
 * TSUNAMI-1D and TSUNAMI-3D, parameter, isotope and column for SG33. Only the leaves carry a plot
 * Id and a check box.
 * <p>
 * A user file is read in the format chosen when it was loaded. The sensitivity file of a case is
 * its sensitivity calculation file, downloaded through the current connection and read as a
 * TSUNAMI-3D sensitivity data file.
 */
public class SensitivitySelectionTreeModel extends SelectionTreeModel<SensitivityPlotId> implements TreeWillExpandListener {

	/**
	 * Reacts to a click on a leaf check box: tells the application which plot was checked or
	 * unchecked.
	 */
	private class EventHandler implements TreeModelListener {
		public void treeNodesChanged(TreeModelEvent e) {
			// Only data nodes count. The grouping nodes (isotope, parameter) carry no plot id and
			// are skipped, so only leaves fire.
			for (Object child : e.getChildren()) {
				if (child instanceof SensitivitySelectionTreeNodeData) {
					SensitivitySelectionTreeNodeData dataNode = (SensitivitySelectionTreeNodeData) child;
					if (dataNode.getSensitivityPlotId() != null) {
						fireModelChanged(dataNode.getSensitivityPlotId(), dataNode.isSelected());
					}
				}
			}
		}

		public void treeNodesInserted(TreeModelEvent e) {
			// NOP
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			// NOP
		}

		public void treeStructureChanged(TreeModelEvent e) {
			// NOP
		}
	}

	/**
	 * isDataAvailableForCase and getSensitivityFile share this evaluation cache, so checking a
	 * case and then reading its file loads the evaluation once per connection.
	 */
	private final CaseCalcFiles caseSensitivityFiles = new CaseCalcFiles(CalcFileType.SENSITIVITY);

	/** Parsed files, by origin (a user file origin holds its format). */
	private final Map<PlotOrigin, Object> sensitivityFiles = new HashMap<PlotOrigin, Object>();

	public SensitivitySelectionTreeModel() {
		// The model listens to its own change events; that is how a leaf check box toggle, which
		// changes the node, reaches EventHandler.
		addTreeModelListener(new EventHandler());
	}

	@Override
	protected boolean isDataAvailableForCase(CritCaseId critCaseId) {
		// A case is offered only when its evaluation lists a file of the sensitivity type. The
		// check may load the evaluation through the current connection.
		return caseSensitivityFiles.getCalcFileId(critCaseId) != null;
	}

	/**
	 * @return the format the file of this origin is read in
	 */
	public static EFormat getFormat(PlotOrigin plotOrigin) {
		// Case files are never given a format by the user, so they are always read as TSUNAMI-3D.
		// A user origin holds its format as an Object, which is cast here.
		return plotOrigin.isUserFile() ? (EFormat) plotOrigin.getUserFileFormat() : EFormat.TSUNAMI3D;
	}

	/**
	 * @return the parsed sensitivity file of the origin, an {@link AbbnSensitivityFile}, a
	 *         {@link Tsunami1DFile}, a {@link Tsunami3DFile} or a {@link SG33SensitivityFile}; read
	 *         once, then kept
	 */
	public Object getSensitivityFile(PlotOrigin plotOrigin) throws Exception {
		Object result = sensitivityFiles.get(plotOrigin);
		// Only a missing entry triggers reading; later calls for an equal origin return the stored
		// result.
		if (result == null) {
			if (plotOrigin.isUserFile()) {
				result = parse(plotOrigin.getUserFile(), getFormat(plotOrigin));
			} else {
				result = downloadAndParse(caseSensitivityFiles.getCalcFileId(plotOrigin.getCritCaseId()));
			}
			sensitivityFiles.put(plotOrigin, result);
		}
		return result;
	}

	/**
	 * Dispatches on the format the user chose, not on the file content.
	 */
	private static Object parse(File file, EFormat format) throws Exception {
		switch (format) {
			case ABBN:
				return AbbnSensitivityFileParser.parse(file);
			case TSUNAMI1D:
				return Tsunami1DFileParser.parse(file);
			case TSUNAMI3D:
				return Tsunami3DFileParser.parse(file);
			case SG33:
				return SG33SensitivityFileParser.parse(file);
			default:
				throw new IllegalArgumentException("Unexpected format : " + format);
		}
	}

	/**
	 * The parser reads files, so the download goes through a temporary file, removed once read.
	 */
	private static Tsunami3DFile downloadAndParse(CritCalcFileId calcFileId) throws Exception {
		DiceConnection connection = DiceConnectionManager.INSTANCE.getCurrentConnection();
		// The temp file is created before the try, so finally only deletes a file that exists. It
		// is deleted even when the download or the parsing fails.
		File tempFile = File.createTempFile("sensitivity", ".sdf");
		try {
			InputStream is = connection.getCritCalcFilesService().download(calcFileId);
			FileToolbox.copy(is, new FileOutputStream(tempFile), true);
			return Tsunami3DFileParser.parse(tempFile);
		} finally {
			tempFile.delete();
		}
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
		// NOP
	}

	/**
	 * An origin node is filled on its first expansion; the deeper nodes are built with it. When
	 * the file cannot be read the user is told why and the node stays closed.
	 */
	@Override
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		// A path of two components is the root plus one origin node. The deeper nodes are built
		// all at once with their origin and need no work here.
		if (event.getPath().getPathCount() != 2) {
			return;
		}
		SelectionTreeNodeOrigin originNode = (SelectionTreeNodeOrigin) event.getPath().getLastPathComponent();
		// Children mean the node was filled on an earlier expansion; returning keeps it from
		// getting a second format node.
		if (originNode.getChildCount() > 0) {
			return;
		}
		// A PlotFormatException carries a message for the user, which is shown as is; any other
		// failure goes to the error handler. Both veto the expansion, so the node stays empty and
		// the next expansion tries again.
		try {
			originNode.add(buildFormatNode(originNode.getPlotOrigin()));
		} catch (PlotFormatException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), Versions.getAppName(), JOptionPane.ERROR_MESSAGE);
			throw new ExpandVetoException(event);
		} catch (Exception e) {
			DiceErrorHandler.errorHandler.catchError(e);
			throw new ExpandVetoException(event);
		}
	}

	private SensitivitySelectionTreeNodeFormat buildFormatNode(PlotOrigin plotOrigin) throws Exception {
		EFormat format = getFormat(plotOrigin);
		Object file = getSensitivityFile(plotOrigin);
		// The stored setting must be the name of an ESensitivitiesSortOrder constant, or valueOf
		// throws and the expansion is vetoed. The sort order only affects the profile order of the
		// TSUNAMI formats.
		ESensitivitiesSortOrder sortOrder = ESensitivitiesSortOrder.valueOf(Settings.getString(SettingsKeys.SENSITIVITIES_SORT_ORDER));
		SensitivitySelectionTreeNodeFormat formatNode = new SensitivitySelectionTreeNodeFormat(format);
		switch (format) {
			case ABBN: {
				AbbnSensitivityFile abbn = (AbbnSensitivityFile) file;
				List<String> isotopes = abbn.getIsotopes();
				// ABBN isotopes are sorted in String order, so upper case sorts before lower case.
				// The TSUNAMI and SG33 lists keep the order their file gives.
				Collections.sort(isotopes);
				for (String isotope : isotopes) {
					SensitivitySelectionTreeNodeData isotopeNode = new SensitivitySelectionTreeNodeData(isotope);
					// Every isotope gets a leaf for every ESensitivityData value, whether or not
					// the file has data for it. Empty ones are found only when plotted, where the
					// panel returns a null producer.
					for (AbbnSensitivityFile.ESensitivityData data : AbbnSensitivityFile.ESensitivityData.values()) {
						isotopeNode.add(new SensitivitySelectionTreeNodeData(data, new AbbnSensitivityPlotId(plotOrigin, data, isotope)));
					}
					formatNode.add(isotopeNode);
				}
				break;
			}
			case TSUNAMI1D: {
				Tsunami1DFile tsunami1d = (Tsunami1DFile) file;
				for (String isotope : tsunami1d.getIsotopeNames()) {
					SensitivitySelectionTreeNodeData isotopeNode = new SensitivitySelectionTreeNodeData(isotope);
					for (Tsunami1DFile.ProfileId profileId : tsunami1d.getProfiles(isotope, sortOrder)) {
						// Trace: the name "capture" with a null zone and material 3 gives "capture
						// material #3", leaving the unset zone out.
						String label = profileLabel(profileId.getSensitivityName(), "zone", profileId.getZoneNumber(),
								"material", profileId.getMaterialNumber());
						isotopeNode.add(new SensitivitySelectionTreeNodeData(label, new Tsunami1DSensitivityPlotId(plotOrigin, profileId)));
					}
					formatNode.add(isotopeNode);
				}
				break;
			}
			case TSUNAMI3D: {
				Tsunami3DFile tsunami3d = (Tsunami3DFile) file;
				for (String isotope : tsunami3d.getIsotopeNames()) {
					SensitivitySelectionTreeNodeData isotopeNode = new SensitivitySelectionTreeNodeData(isotope);
					for (Tsunami3DFile.ProfileId profileId : tsunami3d.getProfiles(isotope, sortOrder)) {
						String label = profileLabel(profileId.getSensitivityName(), "unit", profileId.getUnitNumber(),
								"material", profileId.getMaterialNumber(), "region", profileId.getRegionNumber());
						isotopeNode.add(new SensitivitySelectionTreeNodeData(label, new Tsunami3DSensitivityPlotId(plotOrigin, profileId)));
					}
					formatNode.add(isotopeNode);
				}
				break;
			}
			case SG33: {
				SG33SensitivityFile sg33 = (SG33SensitivityFile) file;
				for (String parameter : sg33.getParameters()) {
					SensitivitySelectionTreeNodeData parameterNode = new SensitivitySelectionTreeNodeData(parameter);
					for (String isotope : sg33.getIsotopeNames(parameter)) {
						SensitivitySelectionTreeNodeData isotopeNode = new SensitivitySelectionTreeNodeData(isotope);
						// SG33 has three levels: parameter, isotope, then one leaf per table
						// column. Each leaf id names all three, so the panel can find the column
						// again.
						for (String column : sg33.getTable(parameter, isotope).getColumns()) {
							isotopeNode.add(new SensitivitySelectionTreeNodeData(column, new SG33SensitivityPlotId(plotOrigin, parameter, isotope, column)));
						}
						parameterNode.add(isotopeNode);
					}
					formatNode.add(parameterNode);
				}
				break;
			}
			default:
				throw new IllegalArgumentException("Unexpected format : " + format);
		}
		return formatNode;
	}

	/**
	 * The sensitivity name followed by the numbers that are set, e.g. "fission unit #2 region #5".
	 * 
	 * @param labelsAndNumbers pairs of a label and an Integer, which may be null
	 */
	private static String profileLabel(String sensitivityName, Object... labelsAndNumbers) {
		StringBuilder sb = new StringBuilder(sensitivityName);
		// Reads the varargs two at a time, so it needs an even count. A null number drops its
		// label as well.
		for (int i = 0; i < labelsAndNumbers.length; i += 2) {
			if (labelsAndNumbers[i + 1] != null) {
				sb.append(' ').append(labelsAndNumbers[i]).append(" #").append(labelsAndNumbers[i + 1]);
			}
		}
		return sb.toString();
	}
}
