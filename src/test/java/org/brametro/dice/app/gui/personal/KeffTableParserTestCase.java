/*
 * Exercises the Keff table path from raw text lines to validated calculations. parse builds a map
 * of calculations per case, validateParsedTable checks it against the known database values, and
 * the table model marks individual cells. A last test checks how TextTableParser keeps empty
 * leading cells.
 */
package org.brametro.dice.app.gui.personal;

import static org.brametro.dice.app.gui.personal.KeffTableColumnType.*;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brametro.dice.domain.connection.personal.PersCalculation;
import org.brametro.dice.domain.connection.personal.PersCalculationId;
import org.brametro.dice.domain.connection.personal.PersonalDBValidationValues;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.DataLibrary;
import org.junit.Test;

public class KeffTableParserTestCase {

    private static final KeffTableColumnType[] TYPES = { EVAL_ID, CASE_ID, CODENAME, LIBRARY, KEFF, DKEFF };
    private static final EnumSet<TextColumnsSeparator> TAB = EnumSet.of(TextColumnsSeparator.TAB);
    /**
     * All three common values are null, so every value must come from a column of the table.
     */
    private static final KeffTableCommonValues NO_COMMON = new KeffTableCommonValues(null, null, null);

    @Test
    public void validatesKnownCasesAndKeepsNewCodeNames() throws Exception {
        List<String> lines = Arrays.asList(
                "PU-MET-FAST-042\t001\tKENO\tENDF/B-VII.0\t2.00282\t0.00010",
                "PU-MET-FAST-042\t002\tMYCODE\tENDF/B-VII.0\t2.0005\t",
                "PU-MET-FAST-042\t009\tKENO\tENDF/B-VII.0\t2.1\t0.00010");
        // Run before parse; the test expects these six column types to pass the check with no
        // common values.
        KeffTableParser.checkColumnsDefinitions(TYPES, NO_COMMON);
        Map<CritCaseId, Map<PersCalculationId, PersCalculation>> parsed = KeffTableParser.parse(null, lines, TAB, TYPES,
                NO_COMMON);
        CritCaseId case1 = CritCaseId.valueOf("PU-MET-FAST-042-001");
        CritCaseId case2 = CritCaseId.valueOf("PU-MET-FAST-042-002");
        // A set whose only element is null; the expected PersCalculationId below also carries null
        // in its first and last places.
        Set<String> noModel = Collections.singleton(null);
        Map<CritCaseId, Set<String>> models = new HashMap<CritCaseId, Set<String>>();
        models.put(case1, noModel);
        models.put(case2, noModel);
        // Known code names and libraries are empty, yet the KENO rows survive: only the unknown
        // case 009 ends up in the errors.
        PersonalDBValidationValues values = new PersonalDBValidationValues(new HashMap<CritCaseId, CritCaseId>(), models,
                Collections.<CodeName> emptySet(), Collections.<DataLibrary> emptySet());

        KeffTableValidationResult result = KeffTableParser.validateParsedTable(parsed, values);

        // Case 9 is not in the database: its row is reported and dropped.
        assertEquals(1, result.getErrors().size());
        // Three rows minus the dropped case 009 leave two cases, 001 and 002, with one calculation
        // each.
        assertEquals(2, result.getCalcs().size());
        // A code name the database does not know yet is kept: storing adds it to the dictionary.
        PersCalculation calc2 = result.getCalcs().get(case2)
                .get(new PersCalculationId(null, "MYCODE", "ENDF/B-VII.0", null));
        assertEquals(new BigDecimal("2.0005"), calc2.getCodeKeff());
        // The empty last cell of row 002 becomes a null delta Keff, not an error, as the single
        // error count shows.
        assertEquals(null, calc2.getCodeDeltaKeff());
    }

    @Test
    public void marksTheBadCellOfARow() {
        TextTableRaw raw = TextTableParser.parseTable(Arrays.asList(
                "PU-MET-FAST-042\t001\tKENO\tENDF/B-VII.0\t2.00282\t0.00010",
                "PU-MET-FAST-042\t002\tKENO\tENDF/B-VII.0\t2.0O5\t0.00010"), TAB);
        KeffTableTableModel model = new KeffTableTableModel(raw, TYPES);
        // Model row 0 holds the types and column 0 the row labels; column 5 is the Keff.
        assertEquals(KeffTableValidatedCellStatus.OK, ((KeffTableValidatedCell) model.getValueAt(1, 5)).getStatus());
        // 2.0O5 holds a letter in place of a digit, so only that cell is INVALID; the code-name
        // cell of the same row, model column 3, stays OK.
        assertEquals(KeffTableValidatedCellStatus.INVALID, ((KeffTableValidatedCell) model.getValueAt(2, 5)).getStatus());
        assertEquals(KeffTableValidatedCellStatus.OK, ((KeffTableValidatedCell) model.getValueAt(2, 3)).getStatus());
    }

    @Test
    public void keepsTheColumnsOfARowWhoseFirstCellIsEmpty() {
        TextTableRaw raw = TextTableParser.parseTable(Arrays.asList(
                "PU-MET-FAST-042\t001\tKENO",
                "\t002\tKENO"), TAB);
        // The leading tab yields null for the empty first cell and three cells in all, so the
        // later cells do not move left.
        assertEquals(Arrays.asList(null, "002", "KENO"), Arrays.asList(raw.getRows()[1].getCells()));
    }
}
