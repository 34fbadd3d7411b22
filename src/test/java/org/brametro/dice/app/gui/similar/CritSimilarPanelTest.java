/*
 * Drives the "Rank similar" panel on the sample connection in three ways. It types a three-group
 * spectrum into the default tab, then gives a balance file and a sensitivity file to their tabs,
 * and clicks "Rank" each time. It then checks the ranking table: column 1 holds the case id and
 * column 3 the similarity. The shared error list is cleared first and checked last, so errors from
 * the ranking fail the test.
 */
package org.brametro.dice.app.gui.similar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.brametro.dice.app.gui.SampleGuiSupport;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.tools.directorychooser.PathEditor;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GUI test (needs a display, e.g. Xvfb): "Rank similar" on the sample database.
 */
public class CritSimilarPanelTest {

	@ClassRule
	public static SampleGuiSupport.SampleConnection sample = new SampleGuiSupport.SampleConnection();

	/**
	 * The capture spectrum of PU-SOL-THERM-001 (70 % thermal, 28 % intermediate, 2 % fast) entered
	 * in the 3-groups spectra tab ranks the seven sample cases: the two cases of that evaluation
	 * first, then the others by decreasing similarity, HEU-MET-FAST-001 last.
	 */
	@Test
	public void ranksTheSampleCasesByTheirThreeGroupsSpectra() throws Exception {
		// Cleared so that only errors from this test are checked at the end.
		SampleGuiSupport.ERRORS.clear();
		// The message consumer does nothing; only the table is checked.
		CritSimilarPanel panel = new CritSimilarPanel(msg -> {
		});
		JTabbedPane tabs = SampleGuiSupport.find(panel, JTabbedPane.class).get(0);
		// The three-group spectra tab is the one selected when the panel is created.
		CritSimilarSpectra3GroupsPanel spectra = (CritSimilarSpectra3GroupsPanel) tabs.getSelectedComponent();
		// The first three text fields in tree order are taken as the thermal, intermediate and
		// fast shares.
		ArrayList<JTextField> fields = new ArrayList<JTextField>(SampleGuiSupport.find(spectra, JTextField.class));
		fields.get(0).setText("70");
		fields.get(1).setText("28");
		fields.get(2).setText("2");
		// Every button with the text "Rank" is clicked.
		for (AbstractButton b : SampleGuiSupport.find(panel, AbstractButton.class)) {
			if ("Rank".equals(b.getText())) {
				b.doClick();
			}
		}

		JTable table = SampleGuiSupport.find(panel, JTable.class).get(0);
		assertEquals(7, table.getRowCount());
		CritEvalId pst1 = CritEvalId.valueOf("PU-SOL-THERM-001");
		assertEquals(pst1, ((CritCaseId) table.getValueAt(0, 1)).getEvalId());
		assertEquals(pst1, ((CritCaseId) table.getValueAt(1, 1)).getEvalId());
		// The first case is an exact match, similarity 1, within 1e-6.
		assertEquals(1f, (Float) table.getValueAt(0, 3), 1e-6f);
		assertEquals(CritEvalId.valueOf("HEU-MET-FAST-001"), ((CritCaseId) table.getValueAt(6, 1)).getEvalId());
		for (int row = 1; row < table.getRowCount(); row++) {
			// Each similarity is no larger than the one above it, so the rows come in
			// non-increasing order.
			assertTrue((Float) table.getValueAt(row - 1, 3) >= (Float) table.getValueAt(row, 3));
		}
		assertEquals(Collections.emptyList(), new ArrayList<Throwable>(SampleGuiSupport.ERRORS));
	}

	/**
	 * The balance tab and the sensitivity-file tab hand their file to the service of their axis:
	 * the balance and the sensitivity file of HEU-MET-FAST-001 case 1 rank that case first, with a
	 * similarity of 1.
	 */
	@Test
	public void ranksTheSampleCasesByABalanceAndBySensitivityFile() throws Exception {
		SampleGuiSupport.ERRORS.clear();
		CritSimilarPanel panel = new CritSimilarPanel(msg -> {
		});
		CritCaseId hmf1 = CritCaseId.create(CritEvalId.valueOf("HEU-MET-FAST-001"), 1);
		String[] files = { "balance/HEU-MET-FAST-001-001_KENO_ABBN93.bal", "sensitivity/HEU-MET-FAST-001-001_KENO_ABBN93.sdf" };
		Class<?>[] tabs = { CritSimilarBalancePanel.class, CritSimilarSensitivityPanel.class };
		for (int i = 0; i < tabs.length; i++) {
			JTable table = rank(panel, tabs[i], new File(SampleGuiSupport.dataRoot(), files[i]));
			assertTrue(table.getRowCount() > 1);
			assertEquals(hmf1, table.getValueAt(0, 1));
			// The file of case 1 ranks that case first with similarity 1, within 1e-5.
			assertEquals(1f, (Float) table.getValueAt(0, 3), 1e-5f);
		}
		assertEquals(Collections.emptyList(), new ArrayList<Throwable>(SampleGuiSupport.ERRORS));
	}

	/**
	 * Selects the tab whose component is of the given class, puts the file path in the tab's first
	 * PathEditor and clicks "Rank". It returns the panel's first table, the ranking shown for that
	 * tab.
	 */
	private static JTable rank(CritSimilarPanel panel, Class<?> tab, File file) {
		JTabbedPane tabs = SampleGuiSupport.find(panel, JTabbedPane.class).get(0);
		for (int t = 0; t < tabs.getTabCount(); t++) {
			// If no tab is of the class, the current tab stays selected and gets the path.
			if (tab.isInstance(tabs.getComponentAt(t))) {
				tabs.setSelectedIndex(t);
			}
		}
		SampleGuiSupport.find(tabs.getSelectedComponent(), PathEditor.class).get(0).setPath(file.getPath());
		for (AbstractButton b : SampleGuiSupport.find(panel, AbstractButton.class)) {
			if ("Rank".equals(b.getText())) {
				b.doClick();
			}
		}
		return SampleGuiSupport.find(panel, JTable.class).get(0);
	}
}
