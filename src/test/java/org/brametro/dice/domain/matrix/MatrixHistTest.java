/*
 * Runs MatrixHist.main against the history sample on an in-memory database of its own, then checks
 * its console output, its log file and the table. The database settings reach main through
 * matrixhist.* system properties, and standard output is swapped for a buffer. The finally block
 * restores the output, clears the properties and deletes the log from the working directory, so
 * later tests see none of them.
 */
package org.brametro.dice.domain.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class MatrixHistTest {

	/** main on the history sample (db1 of the bundle on dice_history.sql), on an in-memory database of its own. */
	@Test
	public void mainChecksTheSampleHistoryAndRollsBackItsCorrections() throws Exception {
		ResourceBundle bundle = ResourceBundle.getBundle("org.brametro.dice.database");
		// The first replace switches the script named in the URL. The second renames the in-memory
		// database, up to the first semicolon, so this run shares no database with others built
		// from the same bundle entry.
		String url = bundle.getString("db1.url").replace("/dice.sql", "/dice_history.sql")
				.replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:matrixhist-test");
		System.setProperty("matrixhist.url", url);
		System.setProperty("matrixhist.driver", bundle.getString("db1.driver"));
		System.setProperty("matrixhist.user", bundle.getString("db1.user"));
		System.setProperty("matrixhist.password", bundle.getString("db1.password"));
		Path log = Paths.get("MatrixCorrect.log");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		String logText;
		try {
			MatrixHist.main(new String[0]);
			// The log has to be read inside the try, because the finally block deletes it.
			logText = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
		} finally {
			System.setOut(out);
			for (String key : new String[] { "url", "driver", "user", "password" }) {
				System.clearProperty("matrixhist." + key);
			}
			Files.deleteIfExists(log);
		}
		String console = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		// The path printed is the absolute form of the relative log name, which is resolved
		// against the working directory.
		assertTrue(console, console.contains("Log " + log.toAbsolutePath() + " saved"));

		// the two versions of HEU-MET-FAST-001 form a group; the old one lacks its diagonal row
		assertTrue(logText, logText.contains("Group : [1, 2]"));
		assertTrue(logText, logText.contains("INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (1,1,1,0);"));
		// MIX-COMP-THERM-001 joins through its cross-reference to LEU-COMP-THERM-001
		assertTrue(logText, logText.contains("Group : [3, 4, 5]"));
		assertTrue(logText, logText.contains("XREF : MCT001 4->3 LCT001"));
		assertTrue(logText, logText.contains("Total : 2 errors (2 grp over 2, 1 with real corr.)"));
		assertTrue(logText, logText.endsWith("ROLLBACK" + System.lineSeparator()));

		// the corrections were run in the transaction, then rolled back
		BasicDataSource ds = new BasicDataSource();
		// A new pool on the same URL opens a connection of its own, so the count shows what the
		// run left behind.
		ds.setUrl(url);
		ds.setUsername(bundle.getString("db1.user"));
		ds.setPassword(bundle.getString("db1.password"));
		assertEquals(6, new JdbcTemplate(ds).queryForObject("SELECT COUNT(1) FROM icbmatrix_evals", Integer.class).intValue());
		ds.close();
	}
}
