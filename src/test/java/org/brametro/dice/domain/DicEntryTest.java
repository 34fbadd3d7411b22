package org.brametro.dice.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.junit.Test;

public class DicEntryTest {

	@Test
	public void entriesOfTwoDictionariesWithOneIdAreNotEqual() {
		CodeName code = new CodeName(7, "MCNP");
		DataLibrary library = new DataLibrary(7, "MCNP");
		assertFalse(code.equals(library));
		assertEquals(code, new CodeName(7, "other text"));
		assertEquals("codename", code.getDic().getDicName());
		assertEquals("library", library.getDic().getDicName());
	}

	@Test
	public void entriesSortByDescriptionThenId() {
		List<DicEntry> sorted = Arrays.<DicEntry>asList(new Evaluator(3, "Brown"), new CodeName(2, "Adams"),
				new DataLibrary(1, "Brown"));
		TreeSet<DicEntry> set = new TreeSet<DicEntry>(sorted);
		assertEquals(Arrays.asList(new CodeName(2, "Adams"), new DataLibrary(1, "Brown"), new Evaluator(3, "Brown")),
				Arrays.asList(set.toArray()));
	}

	@Test
	public void internGivesTheSharedInstanceUntilUpdated() {
		Evaluator first = DicEntry.intern(new Evaluator(9001, "Old name"));
		assertSame(first, DicEntry.intern(new Evaluator(9001, "Old name")));
		assertTrue(DicEntry.intern(new CodeName(9001, "Old name")) instanceof CodeName);

		Evaluator renamed = new Evaluator(9001, "New name");
		DicEntry.internUpdate(renamed);
		assertSame(renamed, DicEntry.intern(new Evaluator(9001, "Old name")));
		assertEquals("Old name", first.getDescr());
	}
}
