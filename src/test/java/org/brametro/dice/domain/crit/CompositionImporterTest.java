/*
 * Runs CompositionImporter.main on a small CSV and checks the SQL script it prints to standard
 * output. The script's statements are then applied, inside a transaction that is rolled back, to
 * the database of the current connection. The CSV has two header rows, reaction then isotope for
 * each value column, followed by rows of evaluation, case or subcase, and values. importScript
 * writes the file and captures System.out while main runs.
 */
package org.brametro.dice.domain.crit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompositionImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * main on the first sample connection: HEU-MET-FAST-001 case 1 stores U235 (fissions 0.950,
	 * captures 0.700) but no plutonium.
	 */
	@Test
	public void mainPrintsTheScriptForTheSampleSubcases() throws Exception {
		String script = importScript(
				";;fission;capture;fission;capture",
				";;U235;U235;Pu239;Pu239",
				"HEU-MET-FAST-001;1;0.960;0.700;0.001;0.002",
				"HEU-MET-FAST-001;001b;0.5;0.5;;");

		// changed fissions only: the captures are the stored ones
		assertTrue(script, script.contains("UPDATE ICBCOMPS SET fissions=0.960 WHERE exp_key='HEU-MET-FAST-001-001'"
				+ " AND isotope='U235' AND fissions=0.950;"));
		// The given captures equal the stored 0.700, so no capture update is written.
		assertTrue(script, !script.contains("SET captures"));
		// a new element is inserted
		assertTrue(script, script.contains("INSERT INTO ICBCOMPS (exp_key, isotope, percent, captures, fissions)"
				+ " VALUES ('HEU-MET-FAST-001-001', 'Pu239', 0.0, 0.002, 0.001);"));
		// "001b" names subcase b of case 1, which the sample lacks; it is reported as an error
		// line, not as a statement.
		assertTrue(script, script.contains("ERROR: subcase [b] does not exist for [HEU-MET-FAST-001-001]"));

		// each statement changes one row of the database it was computed from (rolled back)
		try (Connection c = DriverManager.getConnection(DiceConnectionManager.INSTANCE.getCurrentConnection().getUrl(),
				"sa", ""); Statement st = c.createStatement()) {
			// With auto-commit off, the rollback below undoes every statement run here.
			c.setAutoCommit(false);
			// \R matches any line break, so the split works whatever line separator the output
			// used.
			for (String sql : script.split("\\R")) {
				if (sql.startsWith("UPDATE") || sql.startsWith("INSERT")) {
					// The trailing semicolon is stripped before running the statement. An update
					// whose WHERE checks the old value, for example fissions=0.950, changes a row
					// only if that value is still stored.
					assertEquals(sql, 1, st.executeUpdate(sql.substring(0, sql.length() - 1)));
				}
			}
			c.rollback();
		}
	}

	/**
	 * LEU-COMP-THERM-001 case 1 stores no fissions for O0: a value given for it is set.
	 */
	@Test
	public void mainSetsAStoredNullValue() throws Exception {
		// O0 has no stored fissions in this case, so the update's condition is fissions IS NULL.
		String script = importScript(";;fission;capture", ";;O0;O0", "LEU-COMP-THERM-001;1;0.001;0.010");

		assertTrue(script, script.contains("UPDATE ICBCOMPS SET fissions=0.001 WHERE exp_key='LEU-COMP-THERM-001-001'"
				+ " AND isotope='O0' AND fissions IS NULL;"));
	}

	/**
	 * The script that main prints for a CSV of the given lines, on the first sample connection.
	 */
	private String importScript(String... csvLines) throws Exception {
		File csv = tmp.newFile("comps.csv");
		Files.write(csv.toPath(), Arrays.asList(csvLines), StandardCharsets.UTF_8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Auto-flush with UTF-8 makes sure everything main prints reaches the byte buffer.
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			CompositionImporter.main(new String[] { csv.getPath() });
		} finally {
			// Restored in finally so a failing main does not leave standard output redirected.
			System.setOut(out);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
