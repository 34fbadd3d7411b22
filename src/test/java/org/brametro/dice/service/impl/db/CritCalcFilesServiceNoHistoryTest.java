/*
 * Checks that CritCalcFilesServiceNoHistory finds input files through the paths in icbinputs,
 * taken relative to the store root. A missing row and a missing file both give
 * HandbookFileNotFoundException. Every case uses the same evaluation and calculation, so only the
 * case number changes between lookups.
 */
package org.brametro.dice.service.impl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.tools.FileToolbox;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;

public class CritCalcFilesServiceNoHistoryTest {

	@Rule
	public TemporaryFolder dataRoot = new TemporaryFolder();

	private static final CritEvalId EVAL = CritEvalId.valueOf("LEU-COMP-THERM-001");
	private static final CalculationId CALC = new CalculationId(new CodeName(3, "MCNP"), new DataLibrary(5, "ENDF/B-VII"));

	private static CritCalcFileId inputOf(int caseNumber) {
		return new CritCalcFileId(CritCaseId.create(EVAL, caseNumber), CalcFileType.INPUT, CALC);
	}

	@Test
	public void downloadsStoredFileAndReportsMissingOnes() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:calcfilesnohistory;MODE=Oracle;DB_CLOSE_DELAY=-1");
		JdbcTemplate jdbc = new JdbcTemplate(ds);
		jdbc.execute("CREATE TABLE icbinputs (eval_id VARCHAR(40), case_id INT, codename INT, library INT, filepath VARCHAR(200))");
		// In the Java source the double backslash is one character, so this row stores a backslash
		// separator. The file below is created through the platform's own separator, and the
		// download must still find it.
		jdbc.update("INSERT INTO icbinputs VALUES (?, 1, 3, 5, 'inputs\\case1.inp')", EVAL.toString());
		jdbc.update("INSERT INTO icbinputs VALUES (?, 2, 3, 5, 'inputs/case2.inp')", EVAL.toString());
		File stored = new File(dataRoot.newFolder("inputs"), "case1.inp");
		Files.write(stored.toPath(), "keff 1.0".getBytes(StandardCharsets.UTF_8));

		CritCalcFilesServiceNoHistory service = new CritCalcFilesServiceNoHistory();
		service.setDatasource(ds);
		service.setStoreRootFolder(dataRoot.getRoot());

		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try (InputStream is = service.download(inputOf(1))) {
			FileToolbox.copy(is, content, false);
		}
		assertEquals("keff 1.0", content.toString("UTF-8"));
		// Case 2 is in the table but not on disk, case 3 is not in the table.
		for (int caseNumber : new int[] { 2, 3 }) {
			try {
				// The stream is closed at once in case the download returns one instead of
				// throwing.
				service.download(inputOf(caseNumber)).close();
				fail("case " + caseNumber);
			} catch (HandbookFileNotFoundException expected) {
			}
		}
	}
}
