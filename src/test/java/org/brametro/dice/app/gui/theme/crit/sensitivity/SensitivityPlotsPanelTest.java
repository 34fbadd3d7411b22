/*
 * Hands six cases of the sample database to the crit sensitivity plots panel and ticks the first
 * profile of each case that has a sensitivity file. The selection tree holds one origin node per
 * case. Origins without a file do not allow children and are skipped. Each ticked profile adds one
 * dataset to the chart, and the first series key of that dataset names the case it comes from. The
 * set of plotted cases must therefore be the four cases with files, and no error may be recorded
 * in ERRORS.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.brametro.dice.app.gui.SampleGuiSupport;
import org.brametro.dice.app.gui.theme.crit.plots.SelectionTreeNodeOrigin;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.sensitivity.EFormat;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GUI test (needs a display, e.g. Xvfb): the "Sensitivity plots" view of a crit result, on the
 * sample database.
 */
public class SensitivityPlotsPanelTest {

	/**
	 * One sample connection shared by every test of the class.
	 */
	@ClassRule
	public static SampleGuiSupport.SampleConnection sample = new SampleGuiSupport.SampleConnection();

	/**
	 * Builds a case id from an evaluation id string and a case number.
	 */
	private static CritCaseId caseId(String evalId, int number) {
		return CritCaseId.create(CritEvalId.valueOf(evalId), number);
	}

	/**
	 * The four cases of the result with a sensitivity file open on their TSUNAMI-3D profiles;
	 * checking the first profile of each plots one series per case.
	 */
	@Test
	public void plotsOneSeriesPerCaseWithSensitivities() throws Exception {
		SampleGuiSupport.ERRORS.clear();
		SensitivityPlotsPanel panel = new SensitivityPlotsPanel(msg -> {
		});
		// Two cases from each of three evaluations; as a HashSet, the panel receives them in no
		// set order.
		panel.setQueryResult(new HashSet<CritCaseId>(Arrays.asList(caseId("HEU-MET-FAST-001", 1), caseId("HEU-MET-FAST-001", 2),
				caseId("LEU-COMP-THERM-001", 1), caseId("LEU-COMP-THERM-001", 2), caseId("PU-SOL-THERM-001", 1),
				caseId("PU-SOL-THERM-001", 2))));

		JTree tree = SampleGuiSupport.find(panel, JTree.class).get(0);
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			SelectionTreeNodeOrigin origin = (SelectionTreeNodeOrigin) root.getChildAt(i);
			// Only origins that allow children have a file to open.
			if (origin.getAllowsChildren()) {
				SampleGuiSupport.expand(tree, origin);
				// Once expanded, the origin's first child is the format node, and every sample
				// file here is TSUNAMI-3D.
				SensitivitySelectionTreeNodeFormat format = (SensitivitySelectionTreeNodeFormat) origin.getChildAt(0);
				assertEquals(EFormat.TSUNAMI3D, format.getFormat());
				// The format node's first child, then that child's first child, is a profile data
				// node.
				SensitivitySelectionTreeNodeData profile = (SensitivitySelectionTreeNodeData) format.getChildAt(0).getChildAt(0);
				profile.setSelected(true);
				((DefaultTreeModel) tree.getModel()).nodeChanged(profile);
			}
		}

		XYPlot plot = SampleGuiSupport.find(panel, ChartPanel.class).get(0).getChart().getXYPlot();
		Set<CritCaseId> plotted = new HashSet<CritCaseId>();
		for (int d = 0; d < plot.getDatasetCount(); d++) {
			// Only series 0 of each dataset is read, because each ticked profile adds one dataset.
			SensitivityPlotId plotId = (SensitivityPlotId) plot.getDataset(d).getSeriesKey(0);
			plotted.add(plotId.getPlotOrigin().getCritCaseId());
		}
		// Four datasets from four distinct cases mean that no case was plotted twice.
		assertEquals(4, plot.getDatasetCount());
		assertEquals(new HashSet<CritCaseId>(Arrays.asList(caseId("HEU-MET-FAST-001", 1), caseId("HEU-MET-FAST-001", 2),
				caseId("LEU-COMP-THERM-001", 1), caseId("PU-SOL-THERM-001", 1))), plotted);
		assertEquals(Collections.emptyList(), new ArrayList<Throwable>(SampleGuiSupport.ERRORS));
	}
}
