/*
 * Gives the crit spectra plots panel six cases of the sample database and ticks the flux data of
 * each case that has a spectra file. The tree root holds one origin per case, and origins that do
 * not allow children have no file and are skipped. Each opened origin is expanded, collapsed and
 * expanded again to show that its data nodes are not added a second time. Its flux node is then
 * ticked. Every tick adds one dataset, and the first series key of that dataset tells which case
 * it plots. The set of those cases must be the four with files, and ERRORS must stay empty.
 */
package org.brametro.dice.app.gui.theme.crit.spectra;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.brametro.dice.app.gui.SampleGuiSupport;
import org.brametro.dice.app.gui.theme.crit.plots.SelectionTreeNodeOrigin;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.spectra.SpectraFile;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GUI test (needs a display, e.g. Xvfb): the "Spectra plots" view of a crit result, on the sample
 * database.
 */
public class SpectraPlotsPanelTest {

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
	 * Of the six cases of the result, the four with a spectra file can be opened; checking the
	 * flux of each plots one series per case, read through the connection.
	 */
	@Test
	public void plotsOneSeriesPerCaseWithSpectra() throws Exception {
		SampleGuiSupport.ERRORS.clear();
		SpectraPlotsPanel panel = new SpectraPlotsPanel(msg -> {
		});
		panel.setQueryResult(new HashSet<CritCaseId>(Arrays.asList(caseId("HEU-MET-FAST-001", 1), caseId("HEU-MET-FAST-001", 2),
				caseId("LEU-COMP-THERM-001", 1), caseId("LEU-COMP-THERM-001", 2), caseId("PU-SOL-THERM-001", 1),
				caseId("PU-SOL-THERM-001", 2))));

		JTree tree = SampleGuiSupport.find(panel, JTree.class).get(0);
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		// There is one origin for each case given, with or without a spectra file.
		assertEquals(6, root.getChildCount());
		for (int i = 0; i < root.getChildCount(); i++) {
			SelectionTreeNodeOrigin origin = (SelectionTreeNodeOrigin) root.getChildAt(i);
			// An origin that does not allow children stands for a case with no spectra file.
			if (!origin.getAllowsChildren()) {
				continue;
			}
			SampleGuiSupport.expand(tree, origin);
			// Expanding again after a collapse adds no second set of data nodes.
			tree.collapsePath(new TreePath(new Object[] { root, origin }));
			SampleGuiSupport.expand(tree, origin);
			// There is one data node per spectra data kind, so an expansion that appended nodes
			// again would double this count.
			assertEquals(SpectraFile.eSpectraData.values().length, origin.getChildCount());
			// The first data node is checked to be the flux one before it is ticked.
			SpectraSelectionTreeNodeData flux = (SpectraSelectionTreeNodeData) origin.getChildAt(0);
			assertEquals(SpectraFile.eSpectraData.FLUX, flux.getSpectraData());
			flux.setSelected(true);
			((DefaultTreeModel) tree.getModel()).nodeChanged(flux);
		}

		XYPlot plot = SampleGuiSupport.find(panel, ChartPanel.class).get(0).getChart().getXYPlot();
		Set<CritCaseId> plotted = new HashSet<CritCaseId>();
		for (int d = 0; d < plot.getDatasetCount(); d++) {
			// Series 0 of each dataset carries the plot id, and through it the case.
			SpectraPlotId plotId = (SpectraPlotId) plot.getDataset(d).getSeriesKey(0);
			plotted.add(plotId.getPlotOrigin().getCritCaseId());
		}
		// Four datasets from four distinct cases mean every case with a file is plotted exactly
		// once.
		assertEquals(4, plot.getDatasetCount());
		assertEquals(new HashSet<CritCaseId>(Arrays.asList(caseId("HEU-MET-FAST-001", 1), caseId("HEU-MET-FAST-001", 2),
				caseId("LEU-COMP-THERM-001", 1), caseId("PU-SOL-THERM-001", 1))), plotted);
		assertEquals(Collections.emptyList(), new ArrayList<Throwable>(SampleGuiSupport.ERRORS));
	}
}
