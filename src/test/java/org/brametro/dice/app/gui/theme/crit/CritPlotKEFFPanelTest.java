/*
 * Drives the Keff trend panel on the shared sample connection. It builds the panel, counts the
 * plotted points over every series of its chart, then ticks one fissile material in the filter
 * tree, presses Plot and counts again. SampleGuiSupport.ERRORS is cleared first and checked empty
 * after each stage, so an error raised while building or re-plotting fails the test.
 */
package org.brametro.dice.app.gui.theme.crit;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.brametro.dice.app.gui.CheckBoxTreeNode;
import org.brametro.dice.app.gui.SampleGuiSupport;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GUI test (needs a display, e.g. Xvfb): the Keff trend plots, on the sample database.
 */
public class CritPlotKEFFPanelTest {

	/**
	 * A class rule, so one sample connection serves every test of the class.
	 */
	@ClassRule
	public static SampleGuiSupport.SampleConnection sample = new SampleGuiSupport.SampleConnection();

	private static int pointsCount(CritPlotKEFFPanel panel) {
		// Only the first chart panel and the plot's primary dataset are read, so points held in
		// any further chart or dataset are not counted.
		XYDataset dataset = SampleGuiSupport.find(panel, ChartPanel.class).get(0).getChart().getXYPlot().getDataset();
		int count = 0;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			count += dataset.getItemCount(s);
		}
		return count;
	}

	/**
	 * Built on the sample, the plot holds the 28 calculations of the sample; checking the fissile
	 * material HEU in the filters and plotting again keeps the 8 of HEU-MET-FAST-001.
	 */
	@Test
	public void plotsOnePointPerCalculationAndFilters() throws Exception {
		SampleGuiSupport.ERRORS.clear();
		// The status consumer ignores every message; only the chart and ERRORS are checked.
		CritPlotKEFFPanel panel = new CritPlotKEFFPanel(msg -> {
		});
		assertEquals(Collections.emptyList(), new ArrayList<Throwable>(SampleGuiSupport.ERRORS));
		// The constructor already draws the plot, with one point per calculation while no filter
		// is set.
		assertEquals(28, pointsCount(panel));

		JTree tree = SampleGuiSupport.find(panel, JTree.class).get(0);
		// The first child of the root is the group of fissile materials, checked by its label
		// before its values are walked.
		TreeNode fissileMaterials = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
		assertEquals("Fissile material", fissileMaterials.toString());
		for (int i = 0; i < fissileMaterials.getChildCount(); i++) {
			CheckBoxTreeNode value = (CheckBoxTreeNode) fissileMaterials.getChildAt(i);
			if (value.toString().equals("Highly Enriched Uranium")) {
				// The node is ticked directly rather than clicked, so nodeChanged follows to fire
				// the model event that the tree's listeners rely on.
				value.setSelected(true);
				((DefaultTreeModel) tree.getModel()).nodeChanged(value);
			}
		}
		// Every button labelled Plot is clicked, so the plot is redrawn with the checked filter.
		for (AbstractButton b : SampleGuiSupport.find(panel, AbstractButton.class)) {
			if (b.getText().equals("Plot")) {
				b.doClick();
			}
		}
		assertEquals(8, pointsCount(panel));
		assertEquals(Collections.emptyList(), new ArrayList<Throwable>(SampleGuiSupport.ERRORS));
	}
}
