/*
 * Stores two versions of one calculation input through CritCalcFilesServiceHistory and checks what
 * each kind of download returns. The test creates by hand the tables and sequences the service
 * uses, on an H2 in-memory database in Oracle mode. DB_CLOSE_DELAY=-1 keeps that database alive
 * across the separate connections the data source opens. Each upload is confirmed before the next
 * one, and the rows linking stored keys to the case are inserted only after both.
 */
package org.brametro.dice.service.impl.db;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.handbook.domain.files.HandbookFileStored;
import org.brametro.tools.FileToolbox;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;

public class CritCalcFilesServiceHistoryTest {

	@Rule
	public TemporaryFolder dataRoot = new TemporaryFolder();

	@Test
	public void confirmedUploadsAreDownloadableAndNewVersionsKeepTheOldOnes() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:calcfileshistory;MODE=Oracle;DB_CLOSE_DELAY=-1");
		JdbcTemplate jdbc = new JdbcTemplate(ds);
		jdbc.execute("CREATE TABLE icbfiles (file_key INT PRIMARY KEY, file_path VARCHAR(300))");
		jdbc.execute("CREATE TABLE icbfiles_tmp (file_key INT PRIMARY KEY, file_path VARCHAR(300))");
		jdbc.execute("CREATE SEQUENCE icbfiles_seq");
		jdbc.execute("CREATE SEQUENCE icbfiles_tmp_seq");
		jdbc.execute("CREATE TABLE dice_versions (id INT, eval_id VARCHAR(40), active INT)");
		jdbc.execute("CREATE TABLE icbcasescalcs (id INT, case_id INT, file_type VARCHAR(4), codename INT, library INT, file_key INT)");

		CritEvalId evalId = CritEvalId.valueOf("LEU-COMP-THERM-001");
		// Code 3 and library 5 match the codename and library columns of the icbcasescalcs rows
		// inserted below.
		CritCalcFileId fileId = new CritCalcFileId(CritCaseId.create(evalId, 1), CalcFileType.INPUT,
				new CalculationId(new CodeName(3, "MCNP"), new DataLibrary(5, "ENDF/B-VII")));
		CritCalcFilesServiceHistory service = new CritCalcFilesServiceHistory();
		service.setDatasource(ds);
		service.setStoreRootFolder(dataRoot.getRoot());

		HandbookFileStored<CritCalcFileId> v1 = store(service, fileId, "version 1");
		HandbookFileStored<CritCalcFileId> v2 = store(service, fileId, "version 2");
		// Version 2 is the only one with active = 1, so a download by file id is expected to
		// return its content.
		jdbc.update("INSERT INTO dice_versions VALUES (1, ?, 0), (2, ?, 1)", evalId.toString(), evalId.toString());
		jdbc.update("INSERT INTO icbcasescalcs VALUES (1, 1, 'INP', 3, 5, ?), (2, 1, 'INP', 3, 5, ?)", v1.getFileKey(), v2.getFileKey());

		assertEquals("version 2", read(service.download(fileId)));
		// A download through the stored handle still reaches the older file, although its version
		// is no longer active.
		assertEquals("version 1", read(service.download(v1)));
		// Confirming an upload must leave no row in the temporary table.
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(1) FROM icbfiles_tmp", Integer.class));
	}

	private static HandbookFileStored<CritCalcFileId> store(CritCalcFilesServiceHistory service, CritCalcFileId fileId,
			String content) throws IOException {
		// upload gives a pending entry, and confirmUpload turns it into the stored list; one
		// stream gives exactly one stored file.
		List<HandbookFileStored<CritCalcFileId>> stored = service.confirmUpload(
				service.upload(fileId, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))));
		assertEquals(1, stored.size());
		return stored.get(0);
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			FileToolbox.copy(is, bos, false);
		} finally {
			is.close();
		}
		return bos.toString("UTF-8");
	}
}
