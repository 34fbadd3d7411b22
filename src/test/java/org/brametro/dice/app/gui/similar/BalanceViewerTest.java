/*
 * Parses the CORE table of one sample balance file through the current connection's lookups, shows
 * it in a BalanceViewer and checks the table against the parsed data. The check covers one row per
 * isotope plus a final TOTAL row, the total fission value as plain text and bold only on the TOTAL
 * row. The sample connection comes from a class rule, and the window is always disposed.
 */
package org.brametro.dice.app.gui.similar;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.brametro.dice.app.gui.SampleGuiSupport;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.crit.balance.BalanceFileParser;
import org.brametro.dice.domain.crit.balance.CoreTable;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GUI test (needs a display, e.g. Xvfb): the neutron balance window.
 */
public class BalanceViewerTest {

	/**
	 * Opens the sample connection for the class, which the parser reaches through
	 * DiceConnectionManager.
	 */
	@ClassRule
	public static SampleGuiSupport.SampleConnection sample = new SampleGuiSupport.SampleConnection();

	/**
	 * The CORE table of a sample balance file shows one row per isotope and the totals, in bold,
	 * with the values as read.
	 */
	@Test
	public void showsTheIsotopesAndTheTotalsOfABalance() throws Exception {
		File file = new File(SampleGuiSupport.dataRoot(), "balance/HEU-MET-FAST-001-001_KENO_ABBN93.bal");
		CoreTable core = new BalanceFileParser(DiceConnectionManager.INSTANCE.getCurrentConnection()
				.getLookupsService()).parse(file).getCore();
		BalanceViewer viewer = new BalanceViewer();
		try {
			viewer.displayBalance(core);
			viewer.setVisible(true);
			JTable table = SampleGuiSupport.find(viewer, JTable.class).get(0);
			int last = table.getRowCount() - 1;
			// One row per isotope line plus the TOTAL row.
			assertEquals(core.getIsotopesLines().size() + 1, table.getRowCount());
			assertEquals("TOTAL", table.getValueAt(last, 0));
			// prepareRenderer returns the component as it would be painted, so its text and font
			// are the ones shown. Column 2 of the TOTAL row holds the total fission value.
			Component total = table.prepareRenderer(table.getCellRenderer(last, 2), last, 2);
			assertEquals(core.getTotalLine().getFission().toPlainString(), ((JLabel) total).getText());
			assertEquals(Font.BOLD, total.getFont().getStyle());
			// Row 0, an isotope row, is painted in a plain font.
			Component first = table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2);
			assertEquals(Font.PLAIN, first.getFont().getStyle());
		} finally {
			viewer.dispose();
		}
	}
}
