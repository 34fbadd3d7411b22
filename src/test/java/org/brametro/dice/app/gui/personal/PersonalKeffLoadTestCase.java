/*
 * Runs a pasted keff table through the load steps against a fresh in-memory copy of the sample
 * database: separator detection, column-type preselection from the lookups, column check, parse,
 * validation, store. It then exports the personal calculations to a temporary file to read the
 * stored rows back. Each test opens its own connection in the field, and the after-method closes
 * it.
 */
package org.brametro.dice.app.gui.personal;

import static org.brametro.dice.app.gui.personal.KeffTableColumnType.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.ResourceBundle;

import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionJdbc;
import org.brametro.dice.domain.connection.personal.PersonalDB;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.junit.After;
import org.junit.Test;

/**
 * The steps of LoadKeffDialog on the sample database (connection db1 of
 * org/brametro/dice/database.properties, on an in-memory database of its own): column types
 * proposed from the database's dictionaries, parse, validation against the database, store.
 */
public class PersonalKeffLoadTestCase {

    /**
     * Set by the test itself and closed after it; stays null if the test fails before opening it,
     * hence the null check in close.
     */
    private DiceConnection connection;

    @After
    public void close() {
        if (connection != null) {
            connection.close();
        }
    }

    private static DBConnectionParameters sampleParameters(String dbName) {
        ResourceBundle bundle = ResourceBundle.getBundle("org.brametro.dice.database");
        DBConnectionParameters params = new DBConnectionParameters(bundle.getString("db1.label"));
        // Only the database name is replaced, from "jdbc:h2:mem:" up to the first ';', so the
        // settings after it are kept. For example "jdbc:h2:mem:abc;OPT" becomes
        // "jdbc:h2:mem:personal-keff-load;OPT", giving this test a database that no other test
        // shares.
        params.setValue("url", bundle.getString("db1.url").replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:" + dbName));
        for (String key : new String[] { "user", "password", "driver" }) {
            params.setValue(key, bundle.getString("db1." + key));
        }
        // The data root comes from the test classpath, and the File round trip turns the URL path
        // into a platform path.
        params.setValue("dataroot", new File(PersonalKeffLoadTestCase.class.getResource("/org/brametro/dice/db/dataroot").getPath()).getPath());
        return params;
    }

    @Test
    public void pastedTableIsValidatedStoredAndReadBack() throws Exception {
        connection = new DiceConnectionJdbc(sampleParameters("personal-keff-load"));
        PersonalDB personalDB = connection.getPersonalDB();
        List<String> lines = Arrays.asList(
                "HEU-MET-FAST-001\t002\tKENO\tENDF/B-VII.1\t0.99870\t0.00010",
                // Case 3 of LEU-COMP-THERM-001 is held by MIX-COMP-THERM-001; the code is new.
                "LEU-COMP-THERM-001\t003\tMYCODE\tENDF/B-VII.1\t1.00210\t0.00015",
                // No case 9 in the database.
                "HEU-MET-FAST-001\t009\tMCNP\tENDF/B-VII.1\t1.1\t0.0001");
        // The separators are detected from the raw lines, and the same set is used for both the
        // preselection and the final parse.
        EnumSet<TextColumnsSeparator> separators = TextTableParser.detectSeparators(lines);
        KeffTableColumnType[] types = KeffTableColumnTypeDetector.columnPreselection(
                TextTableParser.parseTable(lines, separators), null, connection.getLookupsService());
        // The types follow the column order of the pasted lines, and the lookups service passed
        // above is what recognises each column.
        assertArrayEquals(new KeffTableColumnType[] { EVAL_ID, CASE_ID, CODENAME, LIBRARY, KEFF, DKEFF }, types);

        // No common values are given, so every field of a row must come from a column of the
        // table.
        KeffTableCommonValues common = new KeffTableCommonValues(null, null, null);
        KeffTableParser.checkColumnsDefinitions(types, common);
        KeffTableValidationResult result = KeffTableParser.validateParsedTable(
                KeffTableParser.parse(personalDB, lines, separators, types, common), personalDB.getValidationValues());
        // One error and one warning come from the three lines, so only two rows reach getCalcs and
        // are stored.
        assertEquals(1, result.getErrors().size());
        assertEquals(1, result.getWarnings().size());
        personalDB.store(result.getCalcs());

        assertEquals(2, personalDB.getNbCalcs());
        File export = File.createTempFile("personal-keff", ".txt");
        try {
            personalDB.export(export);
            List<String> exported = Files.readAllLines(export.toPath(), Charset.defaultCharset());
            assertEquals(2, exported.size());
            // The export has empty columns after the case number and after the library. The second
            // row is held under MIX-COMP-THERM-001, which shows that the stored case is the one
            // the database holds.
            assertTrue(exported.toString(), exported.contains("HEU-MET-FAST-001\t002\t\tKENO\tENDF/B-VII.1\t\t0.99870\t0.00010"));
            assertTrue(exported.toString(), exported.contains("MIX-COMP-THERM-001\t003\t\tMYCODE\tENDF/B-VII.1\t\t1.00210\t0.00015"));
        } finally {
            export.delete();
        }
    }
}
