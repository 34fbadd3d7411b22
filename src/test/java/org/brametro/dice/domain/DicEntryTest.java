package org.brametro.dice.domain;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeSet;

import org.brametro.dice.domain.crit.CodeName;
import org.junit.Test;

public class DicEntryTest {

	/**
	 * An entry whose description was changed still held with its old one, and a third description
	 * between the two: a sorted set holds the same entries whatever the order they came in.
	 */
	@Test
	public void sortedSetsDoNotDependOnTheOrderOfInsertion() {
		CodeName oldEntry = new CodeName(1, "a");
		CodeName other = new CodeName(2, "b");
		CodeName renamedEntry = new CodeName(1, "c");

		TreeSet<DicEntry> otherFirst = new TreeSet<DicEntry>(Arrays.asList(other, oldEntry, renamedEntry));
		TreeSet<DicEntry> oldFirst = new TreeSet<DicEntry>(Arrays.asList(oldEntry, other, renamedEntry));
		assertEquals(Arrays.asList(otherFirst.toArray()), Arrays.asList(oldFirst.toArray()));
	}

	/** A separator inside a description or a dictionary name decodes back as it was. */
	@Test
	public void filterValuesHoldingTheSeparatorDecodeBack() {
		DicEntryFilter filter = new DicEntryFilter();
		filter.setDicKey(5);
		filter.setDicName("my!dic");
		filter.setDescr("Pu-239!");
		assertEquals(filter, DicEntryFilter.decode(filter.encode()));
		assertEquals(new DicEntryFilter(), DicEntryFilter.decode(""));
	}
}
