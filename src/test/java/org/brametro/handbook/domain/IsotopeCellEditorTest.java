/*
 * Checks that IsotopeCellEditor commits typed text only when it names an isotope the lookups
 * service knows, or when it is empty, which gives null. The anonymous HandbookLookupsService knows
 * exactly one isotope. That lets one editor session try an unknown symbol, the known symbol and an
 * empty field in turn, each ended by stopCellEditing.
 */
package org.brametro.handbook.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JTextField;

import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.service.HandbookLookupsService;
import org.junit.Test;

public class IsotopeCellEditorTest {

	/**
	 * Z 92, A 235, state 0 is the only triple existsIsotope accepts. getIsotope always returns
	 * this very object, so assertSame can prove the editor hands back the service's instance
	 * rather than a copy.
	 */
	private final Isotope u235 = new Isotope("U235", 92, 235, 0);

	/** Knows the single isotope U235. */
	private final HandbookLookupsService lookups = new HandbookLookupsService() {
		public boolean existsDicEntry(int id) {
			return false;
		}

		public <DE extends DicEntry> DE loadDicEntry(int id) {
			throw new IllegalArgumentException();
		}

		public boolean existsIsotope(String symbol) {
			return "U235".equals(symbol);
		}

		public boolean existsIsotope(int z, int a, int state) {
			return z == 92 && a == 235 && state == 0;
		}

		public Isotope getIsotope(String symbol) {
			if (!existsIsotope(symbol)) {
				throw new IllegalArgumentException(symbol);
			}
			return u235;
		}

		public Isotope getIsotope(int z, int a, int state) {
			// An unknown triple is routed to the symbol "?", so it throws just as an unknown
			// symbol does.
			return getIsotope(existsIsotope(z, a, state) ? "U235" : "?");
		}

		public SortedSet<Isotope> getIsotopes() {
			return new TreeSet<Isotope>();
		}
	};

	@Test
	public void onlyKnownIdsOrEmptyTextAreCommitted() {
		IsotopeCellEditor editor = new IsotopeCellEditor(lookups);
		// The table is null and the cell is 0,0, so the test expects the editor to need neither;
		// the cast assumes the editor's component is a JTextField.
		JTextField field = (JTextField) editor.getTableCellEditorComponent(null, u235, true, 0, 0);

		field.setText("U999");
		assertFalse(editor.stopCellEditing());

		field.setText("U235");
		assertTrue(editor.stopCellEditing());
		assertSame(u235, editor.getCellEditorValue());

		field.setText("");
		assertTrue(editor.stopCellEditing());
		assertNull(editor.getCellEditorValue());
	}
}
