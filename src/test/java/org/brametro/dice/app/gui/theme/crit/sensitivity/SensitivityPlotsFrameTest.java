/*
 * Opens the stand-alone sensitivity plots window with no database and loads a classpath SG33 file
 * as a user file. It then ticks one data column in the selection tree. The chart must show a
 * single dataset whose series key names the Fission column and the loaded file, and whose first
 * value is the file value divided by the group's lethargy width. Settings point at a temporary
 * folder during each test, and user.home is put back afterwards.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.brametro.dice.app.gui.SampleGuiSupport;
import org.brametro.dice.app.gui.theme.crit.plots.SelectionTreeNodeOrigin;
import org.brametro.dice.app.gui.theme.crit.sensitivity.sg33.SG33SensitivityPlotId;
import org.brametro.dice.domain.crit.sensitivity.EFormat;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GUI test (needs a display, e.g. Xvfb): the window of the stand-alone sensitivity plots, with no
 * database.
 */
public class SensitivityPlotsFrameTest {

	/**
	 * A fresh folder for each test, which JUnit deletes after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String userHome;

	@Before
	public void settings() {
		// The value is saved before SampleGuiSupport.settings runs, so restoreHome can put it back
		// even when the test fails.
		userHome = System.getProperty("user.home");
		SampleGuiSupport.settings(tmp.getRoot());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	/**
	 * A file the user loads as SG33 shows its parameter, isotope and columns; checking a column
	 * plots it.
	 */
	@Test
	public void plotsAUserFile() throws Exception {
		SampleGuiSupport.ERRORS.clear();
		SensitivityPlotsFrame frame = new SensitivityPlotsFrame();
		try {
			frame.setVisible(true);
			SensitivityPlotsPanel panel = SampleGuiSupport.find(frame, SensitivityPlotsPanel.class).get(0);
			// new File(URI) works only while the resource sits in a directory on the file system,
			// not inside a jar.
			File file = new File(getClass().getResource("/org/brametro/dice/domain/crit/sensitivity/sg33/sens_keff.txt").toURI());
			panel.loadUserFile(file, EFormat.SG33);

			JTree tree = SampleGuiSupport.find(panel, JTree.class).get(0);
			// The user file becomes the first origin under the root, and it is expanded before its
			// descendants are walked.
			SelectionTreeNodeOrigin origin = (SelectionTreeNodeOrigin) ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
			SampleGuiSupport.expand(tree, origin);
			// Three first-child steps down from the origin reach the isotope node, which is
			// checked to be U235.
			TreeNode isotope = origin.getChildAt(0).getChildAt(0).getChildAt(0);
			assertEquals("U235", isotope.toString());
			// Child 2 of the isotope is the node whose series is asserted below to be the Fission
			// column.
			SensitivitySelectionTreeNodeData fission = (SensitivitySelectionTreeNodeData) isotope.getChildAt(2);
			// Setting the flag alone changes only the node; the nodeChanged call after it sends
			// the model event.
			fission.setSelected(true);
			((DefaultTreeModel) tree.getModel()).nodeChanged(fission);

			XYPlot plot = SampleGuiSupport.find(panel, ChartPanel.class).get(0).getChart().getXYPlot();
			assertEquals(1, plot.getDatasetCount());
			// Series 0 of dataset 0 carries the plot id, which tells the plotted column and the
			// file it came from.
			SG33SensitivityPlotId plotId = (SG33SensitivityPlotId) plot.getDataset(0).getSeriesKey(0);
			assertEquals("Fission", plotId.getColumn());
			assertEquals(file, plotId.getPlotOrigin().getUserFile());
			// Per unit lethargy: 0.08 over ln(2.0E7 / 1.0E5).
			assertEquals(0.08 / Math.log(200), plot.getDataset(0).getYValue(0, 0), 1e-12);
			assertEquals(Collections.emptyList(), new ArrayList<Throwable>(SampleGuiSupport.ERRORS));
		} finally {
			// The frame is disposed in finally, so a failed assertion does not leave the window
			// open for later tests.
			frame.dispose();
		}
	}
}
