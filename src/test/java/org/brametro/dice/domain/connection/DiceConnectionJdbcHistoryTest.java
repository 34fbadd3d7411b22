/*
 * Tests the history JDBC connection against the sample history database, each test opening it
 * through open under its own in-memory database name, with the after-test hook closing it. The
 * tests check that the active evaluation revisions load, that stored files and pictures download,
 * and that the matrices read back. The last test moves a dictionary node, then reads the closure
 * table icbdicedges directly over JDBC through edgesTo to check the rewritten ancestor edges.
 */
package org.brametro.dice.domain.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.dice.domain.crit.pics.EvalPicFormat;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvalIdFilter;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.brametro.dice.domain.matrix.MatrixOrder;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.service.DICELookupsServiceRW;
import org.brametro.dice.service.FundServiceRW;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.brametro.tools.FileToolbox;
import org.junit.After;
import org.junit.Test;

/**
 * The history JDBC connection opened on the sample history database (connection db1 of
 * org/brametro/dice/database.properties on dice_history.sql), each test on an in-memory database of
 * its own.
 */
public class DiceConnectionJdbcHistoryTest {

	/**
	 * Shared evaluation id that the loading, download, matrix and picture checks all point at.
	 */
	private static final CritEvalId HMF1 = CritEvalId.valueOf("HEU-MET-FAST-001");

	/**
	 * Holds the connection last opened by open, so close can release it even when a test fails
	 * midway.
	 */
	private DiceConnection connection;

	private DiceConnection open(String dbName) throws Exception {
		DBConnectionParameters params = DiceConnectionJdbcTest.sampleParameters(1, dbName);
		// Prefixes the url with "hist:" and swaps the /dice.sql script for /dice_history.sql; a
		// url without "/dice.sql" only gains the prefix.
		params.setValue("url", "hist:" + params.getValue("url").replace("/dice.sql", "/dice_history.sql"));
		connection = new DiceConnectionJdbcHistory(params);
		return connection;
	}

	@After
	public void close() {
		// Stays null when a test never called open, or open threw before assigning it.
		if (connection != null) {
			connection.close();
		}
	}

	private static byte[] read(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileToolbox.copy(is, out, true);
		return out.toByteArray();
	}

	@Test
	public void answersHelloAndLoadsTheActiveVersions() throws Exception {
		DiceConnection conn = open("hist-test-load");
		// A working connection is expected to answer hello with null.
		assertNull(conn.hello());
		// Revision 3 is the inactive version, revision 4 the active one.
		assertEquals(Integer.valueOf(4), conn.getCritService().loadEvaluation(HMF1).getRevisionNo());
		assertEquals(2, conn.getAlarmService().loadEvaluation(AlarmEvalId.valueOf("ALARM-CF-PB-SHIELD-001")).getCasesMap().size());
		assertEquals(1, conn.getFundService().loadEvaluation(FundEvalId.valueOf("FUND-LLNL-DT-BE-NTOF-001")).getCasesMap().size());
		// An empty filter counts every fund evaluation, two in the sample data.
		assertEquals(2, ((FundServiceRW) conn.getFundService()).countEvaluations(new FundEvalIdFilter()));
		assertTrue(conn.getLookupsService().getCodeNamesTree().getDescendantEntries().size() >= 2);
	}

	@Test
	public void downloadsStoredFilesAndReadsTheMatrices() throws Exception {
		DiceConnection conn = open("hist-test-files");
		DICELookupsService lookups = conn.getLookupsService();
		// Built from lookup entries 102 and 111 of the sample data.
		CalculationId kenoAbbn = new CalculationId(lookups.getCodeName(102), lookups.getDataLibrary(111));
		// Input file of case 1 of HMF1 for that calculation.
		CritCalcFileId input = new CritCalcFileId(CritCaseId.create(HMF1, 1), CalcFileType.INPUT, kenoAbbn);
		assertTrue(read(conn.getCritCalcFilesService().download(input)).length > 0);
		byte[] png = read(conn.getCritEvalPicsService().download(new CritEvalPicId(HMF1, 0, EvalPicFormat.PNG)));
		// A PNG starts with byte 0x89 then "PNG", so bytes 1 and 2 must be 'P' and 'N'.
		assertEquals('P', png[1]);
		assertEquals('N', png[2]);

		assertTrue(conn.getMatrixUncsService().getMatrixLvl1(MatrixFilterLvl1.EMPTY, MatrixOrder.IDS_ALPHABETICAL).getRowCount() >= 2);
		assertTrue(conn.getMatrixSensService().getMatrixLvl1(MatrixFilterLvl1.EMPTY, MatrixOrder.IDS_ALPHABETICAL).getRowIds().contains(HMF1));
	}

	/** The closure edges reaching an entry, each as "from_id:direct". */
	private static Set<String> edgesTo(String dbName, int toId) throws Exception {
		Set<String> edges = new HashSet<String>();
		// Reaches the database that open created by naming the same in-memory database; "sa" with
		// an empty password is H2's default user.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:" + dbName, "sa", "");
				PreparedStatement ps = c.prepareStatement("SELECT from_id, direct FROM icbdicedges WHERE to_id=?")) {
			ps.setInt(1, toId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Example: from_id 131 with direct 1 is stored as "131:1".
					edges.add(rs.getInt(1) + ":" + rs.getInt(2));
				}
			}
		}
		return edges;
	}

	/**
	 * USA (131, over laboratory 132) moved under Russia (134), then back under the root (130): the
	 * laboratory gains Russia as an ancestor, then loses it.
	 */
	@Test
	public void movingANodeMovesTheAncestorsOfItsSubtree() throws Exception {
		DICELookupsServiceRW lookups = (DICELookupsServiceRW) open("hist-test-tree").getLookupsService();
		DicNode<DicEntry> facilities = lookups.getTree("facility");
		// Moving 131 under 134 gives 132 the edges: 131 as direct parent, 134 and 130 as indirect
		// ancestors, and its own reflexive edge 132:0.
		lookups.updateNodeParents(131, Collections.singleton(facilities.findNode(134).getItem()));
		assertEquals(new HashSet<String>(Arrays.asList("130:0", "131:1", "132:0", "134:0")), edgesTo("hist-test-tree", 132));
		// Moving 131 back under the root item drops 134 from the ancestors of 132 while its other
		// edges stay.
		lookups.updateNodeParents(131, Collections.singleton(facilities.getItem()));
		assertEquals(new HashSet<String>(Arrays.asList("130:0", "131:1", "132:0")), edgesTo("hist-test-tree", 132));
		// 131 itself now has only the root as direct parent plus its own reflexive edge.
		assertEquals(new HashSet<String>(Arrays.asList("130:1", "131:0")), edgesTo("hist-test-tree", 131));
	}
}
