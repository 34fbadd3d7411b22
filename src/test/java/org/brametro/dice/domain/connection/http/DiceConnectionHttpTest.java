/*
 * Sends the same requests through a DiceConnectionHttp and directly to the DiceConnectionJdbc that
 * a ConnectionServer serves, and expects identical answers. It compares search rows, the code-name
 * lookup tree, downloaded calculation file bytes, and the class of exception the service throws.
 * Each test gets a fresh server and JDBC connection in start and releases them in stop. The server
 * answers with the very JDBC object the test compares against, so both sides read one database.
 */
package org.brametro.dice.domain.connection.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionJdbc;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.SimpleColumnAccessor;
import org.brametro.dice.domain.search.TextCriteria;
import org.brametro.dice.domain.search.TextOperator;
import org.brametro.dice.schema.CritSchema;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.brametro.handbook.domain.connection.DBConnectionUnckeckedException;
import org.brametro.tools.FileToolbox;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import connection.ConnectionServer;

/**
 * The HTTP connection talking to the stand-in server, which answers with the JDBC connection on
 * the sample database (an in-memory database of this test).
 */
public class DiceConnectionHttpTest {

	/**
	 * The connection the server answers with; it is also queried directly to give the expected
	 * results.
	 */
	private DiceConnection jdbc;
	private ConnectionServer server;
	private DiceConnection http;

	@Before
	public void start() throws Exception {
		DBConnectionParameters sample = ConnectionServer.sampleDatabase();
		// Gives the in-memory H2 database a name of its own so this test does not share contents
		// with other users of the sample parameters; the pattern stops at the first semicolon, so
		// any settings after the name are kept.
		sample.setValue("url", sample.getUrl().replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:http-test"));
		jdbc = new DiceConnectionJdbc(sample);
		// Port 0 asks for a free port, which getPort reports for the client URL below.
		server = new ConnectionServer(jdbc, 0);
		DBConnectionParameters params = new DBConnectionParameters("HTTP");
		params.setValue("url", "http://localhost:" + server.getPort() + "/");
		http = new DiceConnectionHttp(params);
	}

	@After
	public void stop() {
		// The server is stopped first so it no longer forwards requests to the connection that is
		// closed next.
		server.stop();
		jdbc.close();
	}

	/**
	 * Drains a download fully into memory so the two sides can be compared byte by byte.
	 */
	private static byte[] read(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileToolbox.copy(is, out, true);
		return out.toByteArray();
	}

	@Test
	public void answersAsTheDatabaseConnection() throws Exception {
		assertNotNull(http.hello());

		List<Criteria> criteria = new ArrayList<Criteria>();
		criteria.add(new TextCriteria(new SimpleColumnAccessor("ICBEVALS.TITLE"), "title", "Title", TextOperator.CONTAIN, "uranium", false));
		DiceQueryColumns columns = new DiceQueryColumns();
		columns.add(CritSchema.getInstance().getColumn("ICBEVALS.EVAL_ID"));
		columns.add(CritSchema.getInstance().getColumn("ICBEVALS.TITLE"));
		List<?> rows = http.getCritService().search(new DiceQuery(criteria), columns).getRows();
		// Requiring rows keeps the equality below from passing on two empty lists.
		assertFalse(rows.isEmpty());
		assertEquals(jdbc.getCritService().search(new DiceQuery(criteria), columns).getRows(), rows);

		assertEquals(jdbc.getLookupsService().getCodeNamesTree().getDescendantEntries(),
				http.getLookupsService().getCodeNamesTree().getDescendantEntries());

		// The code name and data library come from the JDBC lookups, so the id sent over HTTP
		// carries the same values the database knows.
		CalculationId kenoAbbn = new CalculationId(jdbc.getLookupsService().getCodeName(102), jdbc.getLookupsService().getDataLibrary(111));
		CritCalcFileId input = new CritCalcFileId(CritCaseId.create(CritEvalId.valueOf("HEU-MET-FAST-001"), 1), CalcFileType.INPUT, kenoAbbn);
		assertArrayEquals(read(jdbc.getCritCalcFilesService().download(input)), read(http.getCritCalcFilesService().download(input)));
	}

	@Test
	public void exceptionOfTheServiceComesBack() throws Exception {
		CritEvalId missing = CritEvalId.valueOf("HEU-MET-FAST-099");
		try {
			// Over HTTP the service's exception arrives wrapped in DBConnectionUnckeckedException,
			// with the original as the cause.
			http.getCritService().loadEvaluation(missing);
			fail();
		} catch (DBConnectionUnckeckedException e) {
			try {
				jdbc.getCritService().loadEvaluation(missing);
				fail();
			} catch (RuntimeException direct) {
				// Only the classes are compared, since the exception has travelled over the
				// connection.
				assertEquals(direct.getClass(), e.getCause().getClass());
			}
		}
	}
}
