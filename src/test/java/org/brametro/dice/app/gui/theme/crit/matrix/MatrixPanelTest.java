package org.brametro.dice.app.gui.theme.crit.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.brametro.dice.app.gui.SampleGuiSupport;
import org.junit.Rule;
import org.junit.Test;

/**
 * The "Correlation Matrix" tab on the sample database (no display needed).
 */
public class MatrixPanelTest {

	/**
	 * A per-test rule, so this test gets a connection of its own.
	 */
	@Rule
	public SampleGuiSupport.SampleConnection sample = new SampleGuiSupport.SampleConnection();

	/**
	 * A depth-first search that checks each child's name, then a button's text, before descending
	 * into it. It returns the first hit in that order, or null when nothing matches.
	 */
	private static Component find(Container c, String nameOrText) {
		for (Component k : c.getComponents()) {
			if (nameOrText.equals(k.getName())
					|| (k instanceof AbstractButton && nameOrText.equals(((AbstractButton) k).getText()))) {
				return k;
			}
			if (k instanceof Container) {
				Component f = find((Container) k, nameOrText);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void levelTwoShowsTheCasesOfTheEvaluationsSelectedInLevelOne() throws Exception {
		// A one-slot array lets the lambda, which can only capture effectively final locals, keep
		// the latest status message.
		String[] status = new String[1];
		MatrixPanel panel = new MatrixPanel(msg -> status[0] = msg);
		JTable lvl1 = (JTable) find(panel, "JTableLvl1");
		JTable lvl2 = (JTable) find(panel, "JTableLvl2");

		((AbstractButton) find(panel, "Show level I")).doClick();
		assertTrue(status[0] + SampleGuiSupport.ERRORS, lvl1.getRowCount() > 1);
		lvl1.selectAll();
		((AbstractButton) find(panel, "Show level II")).doClick();

		assertTrue(status[0] + SampleGuiSupport.ERRORS, lvl2.getRowCount() > 1);
		// Every evaluation is selected, so every row case also has its column, where it correlates at 1.
		int diagonal = 0;
		for (int row = 0; row < lvl2.getRowCount(); row++) {
			String rowName = ((RowHeaderTableModel) lvl2.getModel()).getRowName(row);
			for (int col = 0; col < lvl2.getColumnCount(); col++) {
				// "HMF\n001\n002" is the column of case HMF001-002
				String[] header = lvl2.getColumnName(col).split("\n");
				assertEquals(3, header.length);
				if (rowName.equals(header[0] + header[1] + "-" + header[2])) {
					// compareTo is used rather than equals, because BigDecimal.equals also
					// compares scale and would reject 1.00 against ONE.
					assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) lvl2.getValueAt(row, col)));
					diagonal++;
				}
			}
		}
		// There is one diagonal hit per row, so with distinct column headers every row case has
		// found its own column.
		assertEquals(lvl2.getRowCount(), diagonal);
	}
}
