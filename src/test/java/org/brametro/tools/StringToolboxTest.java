package org.brametro.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class StringToolboxTest {

	@Test
	public void rightJustisfy_padsIdNumbersAndNeverCuts() {
		// CritEvalId/CritCaseId: "HEU-MET-FAST-007", case "-001"
		assertEquals("007", StringToolbox.rightJustisfy(7, 3, '0'));
		assertEquals("012", StringToolbox.rightJustisfy("12", 3, '0'));
		// FilesPdf: CRIT, PB, SHIELD, 1 give "CRPBSH01"
		assertEquals("01", StringToolbox.rightJustisfy(1, 2, '0'));
		assertEquals("123", StringToolbox.rightJustisfy(123, 2, '0'));
		assertEquals("1000", StringToolbox.rightJustisfy(1000, 3, '0'));
	}

	@Test
	public void intToBase26_picIndexSuffix() {
		// CritEvalPicsServiceHistory: <evalId><base26>.<ext>, index 0-based
		assertEquals("a", StringToolbox.intToBase26(0));
		assertEquals("z", StringToolbox.intToBase26(25));
		assertEquals("ba", StringToolbox.intToBase26(26));
	}

	@Test
	public void split_dropsEmptyTokens() {
		assertArrayEquals(new String[] { "ZONE", "3", "VOLUME=1.5", "FLUX=2.0E14" },
				StringToolbox.split("  ZONE 3   VOLUME=1.5 FLUX=2.0E14 ", ' ', false));
	}

	@Test
	public void join_separatorFirstAndEmptyGivesEmpty() {
		assertEquals("?, ?, ?", StringToolbox.join(", ", new Character[] { '?', '?', '?' }));
		assertEquals("", StringToolbox.join(",", Collections.<String>emptySet()));
	}
}
