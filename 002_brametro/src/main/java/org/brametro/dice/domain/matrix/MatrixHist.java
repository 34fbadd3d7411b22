/*
 * Audits a correlation matrix stored in a relational database and can write corrections back to
 * it. go opens one connection with autocommit off and loads dice versions. It then computes when
 * each version stops being valid, and loads matrix rows, level-2 case pairs, cross-references,
 * titles and lab labels into in-memory maps that every later step reads. Versions are linked into
 * groups through matrix rows, shared eval IDs and cross-references. For each group, test prints a
 * grid of codes, one per version pair, and runs DELETE, UPDATE or INSERT statements where the
 * stored rows disagree with those links, then commits or rolls back.
 */
package org.brametro.dice.domain.matrix;

import java.io.BufferedOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.tools.io.OutputStreamDup;

/**
 * All tables are read into the instance maps once per go call; the load methods only add to these
 * maps and never clear them.
 */
public class MatrixHist {

	// ========================
	// Private inner classes
	// ========================

	/**
	 * This class represents a dice version
	 */
	private static class Version {
		// ========================
		// Attributes
		// ========================
		private final int id;
		/**
		 * Versions sharing an eval ID form one history; versions with an invalid eval ID never
		 * reach this class because loadVersions drops them.
		 */
		private final CritEvalId evalId;
		private final int updatedBy;
		/**
		 * Start of this version's validity; its end, if any, is the timestamp of the next version
		 * of the same eval ID, kept in versionsEOL.
		 */
		private final Date updateTs;
		private final String comments;

		// ========================
		// Constructors
		// ========================

		public Version(int id, CritEvalId evalId, int updatedBy, Date updateTs, String comments) {
			super();
			this.id = id;
			this.evalId = evalId;
			this.updatedBy = updatedBy;
			this.updateTs = updateTs;
			this.comments = comments;
		}

		// ========================
		// Getters
		// ========================

		public int getId() {
			return id;
		}

		public CritEvalId getEvalId() {
			return evalId;
		}

		public int getUpdatedBy() {
			return updatedBy;
		}

		public Date getUpdateTs() {
			return updateTs;
		}

		public String getComments() {
			return comments;
		}
	}

	/**
	 * One icbmatrix_evals row; the same instance is indexed under both its row ID and its column
	 * ID.
	 */
	private static class MatrixRow {
		private final int idR;
		private final int idC;
		/**
		 * self mirrors self_correlation and level2Available mirrors cases_available.
		 */
		private final boolean self;
		private final boolean level2Available;

		// ========================
		// Constructors
		// ========================

		public MatrixRow(int idR, int idC, boolean self, boolean level2Available) {
			super();
			this.idR = idR;
			this.idC = idC;
			this.self = self;
			this.level2Available = level2Available;
		}

		// ========================
		// Getters
		// ========================

		public int getIdR() {
			return idR;
		}

		public int getIdC() {
			return idC;
		}

		public boolean isSelf() {
			return self;
		}

		public boolean isLevel2Available() {
			return level2Available;
		}

		// ========================
		// Object methods
		// ========================

		@Override
		public String toString() {
			// Y or a blank per flag keeps the printed fields the same width.
			return String.format("idR=%d idC=%d self=%s level2=%s", idR, idC, self ? "Y" : " ", level2Available ? "Y" : " ");
		}
	}

	/**
	 * One distinct (id_r, id_c, self) triple from icbmatrix_cases; its presence alone marks
	 * level-2 data for that pair.
	 */
	private static class MatrixLevel2Row {
		private final int idR;
		private final int idC;
		private final boolean self;

		// ========================
		// Constructors
		// ========================

		public MatrixLevel2Row(int idR, int idC, boolean self) {
			super();
			this.idR = idR;
			this.idC = idC;
			this.self = self;
		}

		// ========================
		// Getters
		// ========================

		public int getIdR() {
			return idR;
		}

		public int getIdC() {
			return idC;
		}

		public boolean isSelf() {
			return self;
		}

		// ========================
		// Object methods
		// ========================

		@Override
		public String toString() {
			return String.format("idR=%d idC=%d self=%s", idR, idC, self ? "Y" : " ");
		}
	}

	// ========================
	// Public methods
	// ========================

	public static void main(String[] args) {
		// Any failure, including SQL errors and the IllegalStateException from duplicate
		// cross-references, ends in a printed stack trace.
		try {
			// Oracle driver, unless the system properties point at another database
			Class.forName(System.getProperty("matrixhist.driver", "oracle.jdbc.driver.OracleDriver"));

			// Data source
			BasicDataSource datasource = new BasicDataSource();
			// URL, user and password come from the matrixhist.* system properties, each with a
			// built-in default.
			datasource.setUrl(System.getProperty("matrixhist.url", "jdbc:oracle:thin:@oradev.example:1521:XE"));
			datasource.setUsername(System.getProperty("matrixhist.user", "<username>"));
			datasource.setPassword(System.getProperty("matrixhist.password", "<password>"));

			// Commit or not ?
			boolean commit = false;
			// With commit false the corrections still run, but the transaction is rolled back at
			// the end; the log goes to the working directory.
			Path logFile = Paths.get("MatrixCorrect.log");

			// =========================

			// Instance
			MatrixHist mh = new MatrixHist(datasource);

            // The report stream wraps both the console and a buffered file stream, so a single
            // print reaches the screen and the log.
            OutputStreamDup outDup = new OutputStreamDup(System.out,
					new BufferedOutputStream(Files.newOutputStream(logFile)));
            // Auto-flush is off; closing outPs flushes the buffered log before the saved message
            // is printed.
            PrintStream outPs = new PrintStream(outDup, false, Charset.defaultCharset().name());

			// Test
            mh.go(outPs, commit);

            outPs.close();
            System.out.println("Log " + logFile.toAbsolutePath() + " saved");
		}
		catch (Throwable t) {
			// Show error
			t.printStackTrace();
		}
	}

	// ========================
	// Attributes
	// ========================

	private final DataSource datasource;

	/**
	 * Keyed by version ID in ascending order, which fixes the order in which versions are scanned
	 * and groups are built.
	 */
	private final SortedMap<Integer, Version> versions;
	private final Map<Integer, String> titles;
	private final Map<Integer, String> labs;

	/**
	 * Matrix rows indexed by id_r; together with matrixRowsFromC, this finds a version's partners
	 * in either orientation without a scan.
	 */
	private final Map<Integer, List<MatrixRow>> matrixRowsFromR;
	private final Map<Integer, List<MatrixRow>> matrixRowsFromC;

	private final List<MatrixLevel2Row> matrixLevel2Rows;

	/**
	 * Version ID to the moment the next version of the same eval ID took over; the newest version
	 * of each eval ID has no entry.
	 */
	private final SortedMap<Integer, Date> versionsEOL;
	/**
	 * Cross-reference ID to its main ID; loadXRefs allows at most one main per cross-reference ID.
	 */
	private final Map<Integer, Integer> xrefsToMainMap;

	// ========================
	// Constructors
	// ========================

	public MatrixHist(DataSource datasource) {
		this.datasource = datasource;
		this.versions = new TreeMap<>();
		this.titles = new HashMap<>();
		this.labs = new HashMap<>();
		this.matrixRowsFromR = new HashMap<>();
		this.matrixRowsFromC = new HashMap<>();
		this.matrixLevel2Rows = new ArrayList<>();
		this.versionsEOL = new TreeMap<>();
		this.xrefsToMainMap = new HashMap<>();
	}

	// ========================
	// Go
	// ========================

	public void go(PrintStream out, boolean commit) throws SQLException {
		// Connection
		Connection conn = datasource.getConnection();
		// Every correction from test stays in one transaction until the final commit or rollback.
		conn.setAutoCommit(false);

		out.println(getClass().toString());
		out.println(new Date().toString());
		out.println();

		// Load
		loadVersions(conn, out);
		// Must follow loadVersions and precede test, which reads versionsEOL for its time checks.
		computeVersionsEndOfLife();
		loadMatrix(conn, out);
		loadMatrixLevel2(conn, out);
		loadXRefs(conn, out);
		loadTitles(conn, out);
		loadLabs(conn, out);

		// Test
		test(conn, out, commit);

		// Close connection
		conn.close();
	}

	/**
	 * Closes the result set, then the statement, attempting both even if the first close fails,
	 * and rethrows the first failure afterwards.
	 */
	private void closeSQL(Statement st, ResultSet rs) throws SQLException {
		SQLException sqlEx = null;

		// Close all
		if (rs != null)
			try {
				rs.close();
			}
			catch (SQLException e) {
				// Only the first exception is kept; later ones are dropped.
				if (sqlEx == null)
					sqlEx = e;
			}
		if (st != null)
			try {
				st.close();
			}
			catch (SQLException e) {
				if (sqlEx == null)
					sqlEx = e;
			}

		// Error ?
		if (sqlEx != null)
			throw sqlEx;
	}

	private void loadVersions(Connection conn, PrintStream out) throws SQLException {
		// Load
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			rs = st.executeQuery("SELECT id,eval_id,updated_by,update_ts,active,comments FROM dice_versions");
			while (rs.next()) {
				// Columns are read by position, so c must advance in the same order as the SELECT
				// list.
				int c = 1;
				int id = rs.getInt(c++);
				String evalIdStr = rs.getString(c++);
				int updatedBy = rs.getInt(c++);
				// getTimestamp keeps the time of day, which matters because versions are ordered
				// and compared by these instants.
				Date updateTs = rs.getTimestamp(c++);
				// Skip the "active" column
				c++;
				String comments = rs.getString(c++);

				// Skip invalid eval IDs
				if (CritEvalId.isValidEvalId(evalIdStr, false)) {
					// Eval ID
					CritEvalId evalId = CritEvalId.valueOf(evalIdStr);

					versions.put(id, new Version(id, evalId, updatedBy, updateTs, comments));
				}
			}

			out.println("Loaded " + versions.size() + " rows from DICE_VERSIONS");
		}
		finally {
			closeSQL(st, rs);
		}
	}

	private void loadMatrix(Connection conn, PrintStream out) throws SQLException {
		// Load
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			rs = st.executeQuery("SELECT id_r,id_c,self_correlation,cases_available FROM icbmatrix_evals");
			int nbRows = 0;
			while (rs.next()) {
				// nbRows counts raw rows, because the index maps hold lists keyed by ID rather
				// than one entry per row.
				nbRows++;

				int c = 1;
				int idR = rs.getInt(c++);
				int idC = rs.getInt(c++);
				boolean self = rs.getBoolean(c++);
				boolean level2Available = rs.getBoolean(c++);

				// The same row object goes into both index lists, so a lookup can start from
				// either end of the pair.
				MatrixRow row = new MatrixRow(idR, idC, self, level2Available);
				List<MatrixRow> rowsFromR = matrixRowsFromR.get(idR);
				if (rowsFromR == null)
					matrixRowsFromR.put(idR, rowsFromR = new ArrayList<>());
				rowsFromR.add(row);
				List<MatrixRow> rowsFromC = matrixRowsFromC.get(idC);
				if (rowsFromC == null)
					matrixRowsFromC.put(idC, rowsFromC = new ArrayList<>());
				rowsFromC.add(row);
			}
			out.println("Loaded " + nbRows + " rows from ICBMATRIX_EVALS");
		}
		finally {
			closeSQL(st, rs);
		}
	}

	private void loadMatrixLevel2(Connection conn, PrintStream out) throws SQLException {
		// Load
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			// DISTINCT collapses repeated case rows to one entry per pair and self flag.
			rs = st.executeQuery("SELECT DISTINCT id_r,id_c,self_correlation FROM icbmatrix_cases");
			int nbRows = 0;
			while (rs.next()) {
				nbRows++;

				int c = 1;
				int idR = rs.getInt(c++);
				int idC = rs.getInt(c++);
				boolean self = rs.getBoolean(c++);

				matrixLevel2Rows.add(new MatrixLevel2Row(idR, idC, self));
			}
			out.println("Loaded " + nbRows + " rows from ICBMATRIX_CASES");
		}
		finally {
			closeSQL(st, rs);
		}
	}

	private void loadXRefs(Connection conn, PrintStream out) throws SQLException {
		// Load
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			rs = st.executeQuery("SELECT DISTINCT main_id, xref_id FROM icbxrefs");
			while (rs.next()) {
				int c = 1;
				int mainId = rs.getInt(c++);
				int xrefId = rs.getInt(c++);

				// put returns the previous main for this xref ID; identical pairs are already
				// merged by DISTINCT, so a non-null return means two different mains and aborts
				// the run.
				Integer check = xrefsToMainMap.put(xrefId, mainId);
				if (check != null)
					throw new IllegalStateException("Several " + xrefId + " found in ICB_XREFS.XREF_ID ??");
			}
			// The map size equals the row count here, since a repeated key would already have
			// thrown.
			out.println("Loaded " + xrefsToMainMap.size() + " rows from ICB_XREFS");
		}
		finally {
			closeSQL(st, rs);
		}
	}

	private void loadTitles(Connection conn, PrintStream out) throws SQLException {
		// Load
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			rs = st.executeQuery("SELECT id, title FROM icbevals");
			while (rs.next()) {
				int c = 1;
				int id = rs.getInt(c++);
				String title = rs.getString(c++);

				titles.put(id, title);
			}
			out.println("Loaded " + titles.size() + " rows from ICBEVALS");
		}
		finally {
			closeSQL(st, rs);
		}
	}

	private void loadLabs(Connection conn, PrintStream out) throws SQLException {
		// Load
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			rs = st.executeQuery("SELECT id, descr FROM icbevals e INNER JOIN icbdics d ON d.dickey=e.facility");
			while (rs.next()) {
				int c = 1;
				int id = rs.getInt(c++);
				String lab = rs.getString(c++);

				// Shorten some labels
				lab = lab.replace("Hanford (P-11)", "Hanford");
				lab = lab.replace("Kurchatov Institute", "Kurchatov");

				labs.put(id, lab);
			}
			out.println("Loaded " + labs.size() + " labs from ICBEVALS/ICBDICS");
		}
		finally {
			closeSQL(st, rs);
		}
	}

	// ========================
	// Versions
	// ========================

	private void computeVersionsEndOfLife() {
		// Runs the per-eval computation for each version's eval ID; repeating it for the same eval
		// ID writes the same entries again, so the result is unchanged.
		Set<CritEvalId> done = new HashSet<>();
		for (Version v : versions.values()) {
			if (!done.contains(v.getEvalId()))
				computeVersionsEndOfLife(v.getEvalId());
		}
	}

	private void computeVersionsEndOfLife(CritEvalId evalId) {
		// Versions of one eval ID sorted by timestamp; if two share a timestamp, the higher ID,
		// read later, replaces the lower.
		SortedMap<Date, Integer> timeline = new TreeMap<>();
		for (Version v : versions.values())
			if (v.getEvalId().equals(evalId))
				timeline.put(v.getUpdateTs(), v.getId());

		Integer previousId = null;
		// Each version ends where its successor starts. Example: versions 5, 9 and 12 at T1 < T2 <
		// T3 give 5 -> T2 and 9 -> T3, while 12 stays open-ended.
		for (Map.Entry<Date, Integer> en : timeline.entrySet()) {
			if (previousId != null) {
				versionsEOL.put(previousId, en.getKey());
			}
			previousId = en.getValue();
		}
	}

	/**
	 * All version IDs sharing an eval ID, in ascending order, found by a full scan of versions.
	 */
	private SortedSet<Integer> getEvalIds(CritEvalId evalId) {
		SortedSet<Integer> result = new TreeSet<>();
		for (Version v : versions.values())
			if (v.getEvalId().equals(evalId))
				result.add(v.getId());
		return result;
	}

	// ========================
	// Correlations
	// ========================

	/**
	 * Correlations declared in the matrix + versions sharing the same EVAL_ID + links from ICB_XREFS.
	 */
	private SortedSet<Integer> getDirectCorrelations(int id) {
		SortedSet<Integer> result = new TreeSet<>();

		// From the matrix
		List<MatrixRow> fromR = matrixRowsFromR.get(id);
		// Matrix partners are kept only if they are loaded versions, which excludes rows pointing
		// at versions skipped for an invalid eval ID.
		if (fromR != null)
			for (MatrixRow r : fromR)
				if (versions.containsKey(r.idC))
					result.add(r.idC);
		List<MatrixRow> fromC = matrixRowsFromC.get(id);
		if (fromC != null)
			for (MatrixRow r : fromC)
				if (versions.containsKey(r.idR))
					result.add(r.idR);

		// From DICE_VERSIONS.EVAL_ID
		CritEvalId evalId = versions.get(id).getEvalId();
		for (Map.Entry<Integer, Version> en : versions.entrySet()) {
			CritEvalId evId = en.getValue().getEvalId();
			if (evId.equals(evalId))
				result.add(en.getKey());
		}

		// From ICB_XREFS (xref->main)
		Integer xrefId = xrefsToMainMap.get(id);
		if (xrefId != null)
			result.add(xrefId);
		// From ICB_XREFS (main->xrefs)
		if (xrefsToMainMap.containsValue(id)) {
			for (Map.Entry<Integer, Integer> en : xrefsToMainMap.entrySet()) {
				if (en.getValue() == id)
					result.add(en.getKey());
			}
		}

		return result;
	}

	/**
	 * Get a map idOther->matrixRow if exists for matrix rows referencing the ID
	 */
	private Map<Integer, MatrixRow> getMatrixRows(int id) {
		Map<Integer, MatrixRow> result = new HashMap<>();

		// From the matrix
		List<MatrixRow> fromR = matrixRowsFromR.get(id);
		// If a pair is stored in both orientations, the row found through the column index, read
		// later, replaces the other one for that partner.
		if (fromR != null)
			for (MatrixRow r : fromR)
				result.put(r.idC, r);
		List<MatrixRow> fromC = matrixRowsFromC.get(id);
		if (fromC != null)
			for (MatrixRow r : fromC)
				result.put(r.idR, r);

		return result;
	}

	/**
	 * Get a map idOther->MatrixLevel2Row for MatrixLevel2Rows referencing the ID
	 */
	private Map<Integer, MatrixLevel2Row> getMatrixLevel2Rows(int id) {
		Map<Integer, MatrixLevel2Row> result = new HashMap<>();

		// Linear scan of all level-2 rows per call; each row matching on either side adds the
		// opposite ID, and a row with both ends equal to id maps id to itself.
		for (MatrixLevel2Row r : matrixLevel2Rows) {
			if (r.getIdC() == id)
				result.put(r.getIdR(), r);
			if (r.getIdR() == id)
				result.put(r.getIdC(), r);
		}

		return result;
	}

	/**
	 * True when any level-2 row links the two IDs in either orientation; with id1 == id2 it needs
	 * a row whose two ends are both that ID.
	 */
	private boolean isLevel2Available(int id1, int id2) {
		for (MatrixLevel2Row r : matrixLevel2Rows) {
			if (r.getIdC() == id1 && r.getIdR() == id2)
				return true;
			if (r.getIdC() == id2 && r.getIdR() == id1)
				return true;
		}
		return false;
	}

	private SortedSet<Integer> getTransitiveCorrelations(int id) {
		SortedSet<Integer> done = new TreeSet<>();
		// A fresh done set per call keeps separate searches independent.
		return getTransitiveCorrelationsRecursivity(done, id);
	}

	/**
	 * Depth-first walk in which done is shared through the recursion, so each ID is expanded once
	 * and cycles terminate. Example: if 1 links to 2 by the matrix and 2 links to 3 by a
	 * cross-reference, calling on 1 returns {1, 2, 3}.
	 */
	private SortedSet<Integer> getTransitiveCorrelationsRecursivity(SortedSet<Integer> done, int id) {
		SortedSet<Integer> result = getDirectCorrelations(id);
		// Marking id before recursing stops a partner from expanding id again.
		done.add(id);

		SortedSet<Integer> toAdd = new TreeSet<>();
		for (Integer cid : result) {
			if (!done.contains(cid))
				toAdd.addAll(getTransitiveCorrelationsRecursivity(done, cid));
		}
		result.addAll(toAdd);

		return result;
	}

	/**
	 * Group: set of versions linked together by transitive correlations
	 */
	private Set<SortedSet<Integer>> getGroups() {
		Set<SortedSet<Integer>> result = new HashSet<>();

		// Every member of a group yields the same set, and sorted sets compare by content, so the
		// HashSet keeps each group once.
		for (Version v : versions.values()) {
			// Transitive correlations
			SortedSet<Integer> corr = getTransitiveCorrelations(v.id);
			// A set of size one is a version linked to nothing, not even another version of its
			// eval ID, and forms no group.
			if (corr.size() > 1)
				result.add(getTransitiveCorrelations(v.id));
		}

		return result;
	}

	private SortedSet<CritEvalId> getGroupEvalIds(SortedSet<Integer> grp) {
		// Alphabetical order drives the column order of the grid and the stored-triangle test in
		// test.
		SortedSet<CritEvalId> result = new TreeSet<>(CritEvalId.AlphabeticalOrder.INSTANCE);
		for (Integer id : grp)
			result.add(versions.get(id).getEvalId());
		return result;
	}

	/**
	 * Replaces every version of the group's eval IDs that is a cross-reference by its main's eval
	 * ID, so a group whose members all point at one main collapses to a single eval ID.
	 */
	private SortedSet<CritEvalId> getGroupMainEvalIds(SortedSet<Integer> grp) {
		SortedSet<CritEvalId> result = new TreeSet<>();

		SortedSet<CritEvalId> evalIds = getGroupEvalIds(grp);
		for (CritEvalId evalId : evalIds) {
			SortedSet<Integer> histIds = getEvalIds(evalId);
			for (Integer histId : histIds) {
				Integer mainId = xrefsToMainMap.get(histId);
				if (mainId != null)
					result.add(versions.get(mainId).getEvalId());
				else
					result.add(evalId);
			}
		}

		return result;
	}

	/**
	 * Prints one report block per group, queues SQL for inconsistent cells in the stored triangle,
	 * runs it, prints the totals, then commits or rolls back as asked.
	 */
	private void test(Connection conn, PrintStream out, boolean commit) throws SQLException {
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			int nbErrorsGlobal = 0;
			int nbLevel2Global = 0;
			int nbGroupsWithErrors = 0;
			int nbGroupsWithLevel2 = 0;
			int nbGroupsWithPureCorrelation = 0;
			// Counts cells whose level-2 flag disagrees with icbmatrix_cases, including mirror
			// cells; these never produce SQL.
			int nbLevel2ProblemsToSolve = 0;

			out.println();
			out.println("Groups:");

			// Groups
			Set<SortedSet<Integer>> groups = getGroups();
			for (SortedSet<Integer> grp : groups) {
				int nbErrors = 0;
				boolean hasPureCorrelation = false;
				boolean hasErrors = false;
				List<String> sqlCorrections = new ArrayList<>();

				out.println();
				out.println("------------------------------------------------------------------------------------------------------------------------");
				out.println("Group : " + grp);
				out.println();

				// Group EVAL_IDs (cross Icb_Xrefs)
				SortedSet<CritEvalId> realGrpEvalIds = getGroupMainEvalIds(grp);
				// Only groups spanning several main eval IDs get icbcorr_evals INSERT lines; these
				// are printed, not executed.
				if (realGrpEvalIds.size() > 1) {
					for (CritEvalId evalId : realGrpEvalIds)
						out.println("  INSERT INTO icbcorr_evals(gid, main_eval_id) VALUES (,\"" + evalId + "\");");
				}
				out.println();

				// Group evalIds (raw)
				SortedSet<CritEvalId> evalIds = getGroupEvalIds(grp);
				for (CritEvalId evalId : evalIds) {
					SortedSet<Integer> histIds = getEvalIds(evalId);
					for (Integer histId : histIds) {
						Integer mainId = xrefsToMainMap.get(histId);
						// Lists each version that is a cross-reference of a different ID.
						if (mainId != null && !mainId.equals(histId)) {
							// XRef
							out.println("  XREF : " + evalId.toShortString() + " " + histId + "->" + mainId + " "
									+ versions.get(mainId).getEvalId().toShortString());
						}
					}
				}
				// More versions than eval IDs means at least one eval ID has several versions in
				// the group.
				if (evalIds.size() != grp.size()) {
					out.println("  (history)");
				}

				// Level2
				boolean grpHaveLevel2 = false;
				// nbLevel2Global grows once per version that has any level-2 partner, not once per
				// pair.
				for (int id : grp) {
					Map<Integer, MatrixLevel2Row> lvl2 = getMatrixLevel2Rows(id);
					if (!lvl2.isEmpty()) {
						nbLevel2Global++;
						grpHaveLevel2 = true;

						// Self
						out.println(String.format("  LEVEL 2 : %7s (%3d)", versions.get(id).getEvalId().toShortString(), id));

						// Others
						for (Map.Entry<Integer, MatrixLevel2Row> en : lvl2.entrySet()) {
							int oid = en.getKey();
							out.println(String.format("              %7s (%3d) : %s", versions.get(oid).getEvalId().toShortString(), oid, en.getValue()));
						}
					}
				}
				if (grpHaveLevel2)
					nbGroupsWithLevel2++;
				out.println();

				// IDs of the group
				List<Integer> cellsIds = new ArrayList<>();
				List<CritEvalId> cellEvalIds = new ArrayList<>();
				for (CritEvalId evalIdC : evalIds) {
					SortedSet<Integer> histIds = getEvalIds(evalIdC);
					for (Integer histIdC : histIds) {
						cellsIds.add(histIdC);
						cellEvalIds.add(evalIdC);
					}
				}

				// First header line
				out.print("               ");
				for (int c = 0; c < cellsIds.size(); c++) {
					CritEvalId evalId = cellEvalIds.get(c);
					// Letters appear only where a new eval ID starts; later versions of the same
					// eval ID show a ditto mark, and every field is four characters wide.
					boolean first = c == 0 || !evalId.equals(cellEvalIds.get(c - 1));
					out.print(String.format("%-4s", first ? evalId.toShortStringLetters() : " \" "));
				}
				out.println();

				// Second header line
				out.print("               ");
				for (int c = 0; c < cellsIds.size(); c++) {
					CritEvalId evalId = cellEvalIds.get(c);
					boolean first = c == 0 || !evalId.equals(cellEvalIds.get(c - 1));
					if (first)
						out.print(String.format("%03d ", evalId.getNumericId()));
					else
						out.print("    ");
				}
				out.println();

				// Third header line
				out.print("               ");
				for (Integer id : cellsIds)
					out.print(String.format("%-4d", id));
				out.println();

				// Matrix lines
				for (int r = 0; r < cellsIds.size(); r++) {
					int idR = cellsIds.get(r);
					CritEvalId evalIdR = cellEvalIds.get(r);
					Date validFromR = versions.get(idR).getUpdateTs();
					// Null when idR is the newest version of its eval ID, meaning its validity has
					// no end.
					Date validUntilR = versionsEOL.get(idR);
					boolean first = r == 0 || !evalIdR.equals(cellEvalIds.get(r - 1));

					// Line title
					out.print(String.format("  %7s %4d ", first ? evalIdR.toShortString() : " \" ", idR));

					// Correlations from ICBMATRIX_EVALS
					Map<Integer, MatrixRow> corr = getMatrixRows(idR);

					// Columns
					for (int c = 0; c < cellsIds.size(); c++) {
						int idC = cellsIds.get(c);
						CritEvalId evalIdC = cellEvalIds.get(c);
						Date validFromC = versions.get(idC).getUpdateTs();
						Date validUntilC = versionsEOL.get(idC);

						// Time mismatch ?
						boolean timeMismatch = (validUntilR != null && validFromC.compareTo(validUntilR) >= 0)
								|| (validUntilC != null && validFromR.compareTo(validUntilC) >= 0);

						// Relations idR <> idC
						Integer xrefIdR = xrefsToMainMap.get(idR);
						Integer xrefIdC = xrefsToMainMap.get(idC);
						boolean cIsMainOfR = xrefIdR != null && xrefIdR == idC;
						boolean rIsMainOfC = xrefIdC != null && xrefIdC == idR;
						// True only when both are cross-references mapping to the same main ID.
						boolean rAndCHaveSameMain = xrefsToMainMap.containsKey(idR) && xrefsToMainMap.containsKey(idC)
								&& xrefsToMainMap.get(idR).intValue() == xrefsToMainMap.get(idC).intValue();

						// Level2
						boolean level2Available = isLevel2Available(idR, idC);

						// Only the lower triangle (by eval ID order) is stored
						boolean stored = CritEvalId.AlphabeticalOrder.INSTANCE.compare(evalIdR, evalIdC) >= 0;

						// sql stays null for a consistent cell; stored is true when evalIdR sorts
						// at or after evalIdC, so pairs inside one eval ID are stored in both
						// orientations.
						String sql = null;
						String cell;
						// corr holds idR's partners from either orientation, so a row saved as
						// (idC, idR) also matches here.
						MatrixRow mxRow = corr.get(idC);
						if (mxRow != null) {
							// Matrix row exists
							if (timeMismatch) {
								// Time mismatch !
								sql = "DELETE FROM icbmatrix_evals WHERE id_r=" + idR + " AND id_c=" + idC;
								// A stored row for two versions that never coexisted is deleted.
								cell = "~XX~";
							}
							else if (idR == idC) {
								// Diagonal
								if (mxRow.isSelf())
									cell = "\\\\\\\\";
								else {
									// DB doesn't indicate SELF but depicted by SELF == same ID
									sql = "UPDATE icbmatrix_evals SET self_correlation=1 WHERE self_correlation=0 AND id_r=" + idR + " AND id_c=" + idC;
									// Diagonal, C-main-of-R, R-main-of-C and shared-main pairs
									// must carry self_correlation=1; an X in the code marks a row
									// lacking it, which gets updated.
									cell = " XX ";
								}
							}
							else if (cIsMainOfR) {
								// Xrefs (C is main of R)
								if (mxRow.isSelf())
									cell = " ^^ ";
								else {
									// DB doesn't indicate SELF but depicted by C is main of R
									sql = "UPDATE icbmatrix_evals SET self_correlation=1 WHERE self_correlation=0 AND id_r=" + idR + " AND id_c=" + idC;
									cell = "^XX^";
								}
							}
							else if (rIsMainOfC) {
								// Xrefs (R is main of C)
								if (mxRow.isSelf())
									cell = " << ";
								else {
									// DB doesn't indicate SELF but depicted by R is main of C
									sql = "UPDATE icbmatrix_evals SET self_correlation=1 WHERE self_correlation=0 AND id_r=" + idR + " AND id_c=" + idC;
									cell = "<XX<";
								}
							}
							else if (rAndCHaveSameMain) {
								// R,C share the same main
								if (mxRow.isSelf())
									cell = " <^ ";
								else {
									// DB doesn't indicate SELF but depicted by R,C sharing the same main
									sql = "UPDATE icbmatrix_evals SET self_correlation=1 WHERE self_correlation=0 AND id_r=" + idR + " AND id_c=" + idC;
									cell = "<XX^";
								}
							}
							else {
								// Normal correlation
								if (mxRow.isSelf()) {
									// A pair linked only by correlation must not be flagged self,
									// so the flag is cleared and the cell reads SELF.
									sql = "UPDATE icbmatrix_evals SET self_correlation=0 WHERE self_correlation=1 AND id_r=" + idR + " AND id_c=" + idC;
									cell = "SELF";
								}
								else {
									// A plain correlation with a correct row; this makes the group
									// print its lab and title descriptions.
									hasPureCorrelation = true;
									cell = " .. ";
								}
							}

							// Level2
							if (level2Available) {
								// The third character of the four-character code becomes 2 when
								// both sources agree on level-2 data and D when they disagree.
								// Example: " .. " becomes " .2 " or " .D ".
								if (mxRow.isLevel2Available())
									cell = cell.substring(0, 2) + "2" + cell.substring(3);
								else {
									nbLevel2ProblemsToSolve++;
									cell = cell.substring(0, 2) + "D" + cell.substring(3);
								}
							}
							else {
								if (mxRow.isLevel2Available()) {
									nbLevel2ProblemsToSolve++;
									cell = cell.substring(0, 2) + "D" + cell.substring(3);
								}
							}
						}
						else {
							// No matrix relation
							if (timeMismatch) {
								// No row and no shared validity, so nothing is inserted.
								cell = "~~~~";
							}
							else if (idR == idC) {
								// Diagonal
								if (level2Available) {
									// Missing rows are inserted with self_correlation 1 for
									// diagonal and cross-reference pairs and 0 for plain pairs,
									// with cases_available taken from the level-2 data; O in the
									// code marks no level-2 data.
									sql = "INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (" + idR + "," + idC + ",1,1)";
									cell = "\\22\\";
								}
								else {
									sql = "INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (" + idR + "," + idC + ",1,0)";
									cell = "\\OO\\";
								}
							}
							else if (cIsMainOfR) {
								// Xrefs (C is main of R)
								if (level2Available) {
									sql = "INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (" + idR + "," + idC + ",1,1)";
									cell = "^22^";
								}
								else {
									sql = "INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (" + idR + "," + idC + ",1,0)";
									cell = "^OO^";
								}
							}
							else if (rIsMainOfC) {
								// Xrefs (R is main of C)
								if (level2Available) {
									sql = "INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (" + idR + "," + idC + ",1,1)";
									cell = "<22<";
								}
								else {
									sql = "INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (" + idR + "," + idC + ",1,0)";
									cell = "<OO<";
								}
							}
							else if (rAndCHaveSameMain) {
								// R,C share the same main
								if (level2Available) {
									sql = "INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (" + idR + "," + idC + ",1,1)";
									cell = "<22^";
								}
								else {
									sql = "INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (" + idR + "," + idC + ",1,0)";
									cell = "<OO^";
								}
							}
							else {
								// Normal correlation
								if (level2Available) {
									// Any remaining pair in the group whose windows overlap gets
									// an insert, even if it is linked only through other members,
									// because group membership is treated as a correlation.
									sql = "INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (" + idR + "," + idC + ",0,1)";
									cell = " 22 ";
								}
								else {
									sql = "INSERT INTO icbmatrix_evals (id_r, id_c, self_correlation, cases_available) VALUES (" + idR + "," + idC + ",0,0)";
									cell = " OO ";
								}
							}
						}

						// Correction needed on the stored triangle part
						if (sql != null && stored) {
							// Only stored-triangle cells count as errors and queue SQL; mirror
							// cells across different eval IDs are printed in lowercase and their
							// SQL is dropped.
							nbErrors++;
							hasErrors = true;
							sqlCorrections.add(sql);
						}

						// Lowercase marks the unstored half, so a reader can tell which cells were
						// checked against the database.
						out.print(stored ? cell : cell.toLowerCase());
					}
					out.println();
				}
				if (hasErrors)
					nbGroupsWithErrors++;

				// Group descriptions
				if (hasPureCorrelation) {
					// The descriptions list every grid row with its lab and title, keyed by
					// version ID; a missing entry prints as null.
					nbGroupsWithPureCorrelation++;
					out.println();

					// Line descriptions
					for (int r = 0; r < cellsIds.size(); r++) {
						int id = cellsIds.get(r);
						CritEvalId evalId = cellEvalIds.get(r);
						String lab = labs.get(id);
						String title = titles.get(id);
						boolean first = r == 0 || !evalId.equals(cellEvalIds.get(r - 1));

						out.println(String.format("  %7s : %-10s %s",
								first ? evalId.toShortString() : " \" ",
								lab, title));
					}
				}

				// SQL corrections
				if (!sqlCorrections.isEmpty()) {
					out.println();
					for (String sql : sqlCorrections) {
						out.println("  " + sql + ";");
						// Statements run immediately in the open transaction, in the order they
						// were collected, row by row then column by column; a failing statement
						// ends the run through its SQLException.
						st.execute(sql);
					}
				}
				out.println();

				// Summary for this group
				if (nbErrors == 0)
					out.println("  => OK");
				else {
					out.println("  ***************");
					out.println("  => " + nbErrors + " errors");
					out.println("  ***************");
				}

				// Group error counts add up to the global total used in the final summary.
				nbErrorsGlobal += nbErrors;
			}

			// Final summary
			out.println();
			// Groups without errors are not counted separately; the summary reports groups with
			// errors out of all groups.
			if (nbErrorsGlobal == 0)
				out.println("No errors (" + groups.size() + " grp)");
			else
				out.println("Total : " + nbErrorsGlobal + " errors (" + nbGroupsWithErrors + " grp over " + groups.size() + ", "
						+ nbGroupsWithPureCorrelation + " with real corr.)");
			if (nbLevel2Global > 0)
				out.println("LEVEL 2 : " + nbGroupsWithLevel2 + " groups");
			if (nbLevel2ProblemsToSolve > 0)
				out.println("LEVEL 2 : " + nbLevel2ProblemsToSolve + " problems to solve !!!!!!!!!");

			// Commit
			if (commit) {
				// Everything executed across all groups is kept or discarded together.
				conn.commit();
				out.println("COMMIT");
			}
			else {
				conn.rollback();
				out.println("ROLLBACK");
			}
		}
		finally {
			// Closes the single statement that every correction used.
			closeSQL(st, rs);
		}
	}
}
