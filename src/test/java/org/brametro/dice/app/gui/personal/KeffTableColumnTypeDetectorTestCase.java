/*
 * Checks how columnPreselection proposes a type for each column of a tab-separated table, using
 * the code names and libraries of a mock lookup service, and when it keeps a previous choice
 * instead.
 */
package org.brametro.dice.app.gui.personal;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Test;

import static org.brametro.dice.app.gui.personal.KeffTableColumnType.*;

public class KeffTableColumnTypeDetectorTestCase {

    /**
     * Code names get keys 1..3 and libraries keys 1..2 in the mock; only its two trees can be used
     * without an exception.
     */
    private final DICELookupsServiceMock lookups = new DICELookupsServiceMock(
            new String[] { "KENO", "MCNP5", "SCALE6.0" },
            new String[] { "ENDF/B-VII.0", "JEFF-3.1" });

    private static TextTableRaw table(String... lines) {
        return TextTableParser.parseTable(Arrays.asList(lines), EnumSet.of(TextColumnsSeparator.TAB));
    }

    @Test
    public void proposesTypesFromContents() {
        // One code name (MYCODE) is unknown: the column is still recognised by the others. The
        // second decimal column is the delta Keff, the free-text column is left unassigned.
        TextTableRaw raw = table(
                "Simplified\tPU-MET-FAST-042\t001\tKENO\tENDF/B-VII.0\t2.00282\t0.00010",
                "Simplified\tPU-MET-FAST-042\t002\tMCNP5\tJEFF-3.1\t2.0005\t0.00010",
                "Detailed\tHEU-MET-FAST-001\t1\tMYCODE\tENDF/B-VII.0\t0.9998\t0.00012");
        assertArrayEquals(new KeffTableColumnType[] { UNASSIGNED, EVAL_ID, CASE_ID, CODENAME, LIBRARY, KEFF, DKEFF },
                KeffTableColumnTypeDetector.columnPreselection(raw, null, lookups));
    }

    @Test
    public void keepsPreviousTypesOnlyWhileColumnCountIsUnchanged() {
        TextTableRaw raw = table("HEU-MET-FAST-001-002\t1.0012");
        KeffTableColumnType[] previous = { FREE_TEXT, KEFF };
        // Two previous types for two columns are returned as they are, even FREE_TEXT for a column
        // the detector would type otherwise.
        assertArrayEquals(previous, KeffTableColumnTypeDetector.columnPreselection(raw, previous, lookups));
        // One previous type for two columns is ignored, and detection reads HEU-MET-FAST-001-002
        // as one combined id.
        assertArrayEquals(new KeffTableColumnType[] { EVAL_AND_CASE_ID, KEFF },
                KeffTableColumnTypeDetector.columnPreselection(raw, new KeffTableColumnType[] { FREE_TEXT }, lookups));
    }
}
