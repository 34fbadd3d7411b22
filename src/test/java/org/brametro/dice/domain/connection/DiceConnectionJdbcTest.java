/*
 * Opens the live JDBC connection on the sample database, with one named in-memory database per
 * test, and drives its services end to end. It covers search and count over the crit, alarm and
 * fund handbooks, a fund storage round trip, lookup trees, correlation matrices, and the
 * similarity services. It also covers Keff plot points with filtering, sorting and similarity
 * limits, file and picture downloads, and the personal database. sampleParameters builds the
 * connection parameters from the resource bundle and is also used by the history test. open keeps
 * the connection in a field, so close releases it after each test.
 */
package org.brametro.dice.domain.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.connection.personal.PersCalculation;
import org.brametro.dice.domain.connection.personal.PersCalculationId;
import org.brametro.dice.domain.connection.personal.PersonalDB;
import org.brametro.dice.domain.connection.personal.PersonalDBSupport;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.balance.BalanceSimilarityParam;
import org.brametro.dice.domain.crit.balance.CoreIsotopeLine;
import org.brametro.dice.domain.crit.balance.CoreTable;
import org.brametro.dice.domain.crit.balance.ThreeGroupsSpectra;
import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.dice.domain.crit.pics.EvalPicFormat;
import org.brametro.dice.domain.crit.sensitiv.ThreeGroupsSensitivity;
import org.brametro.dice.domain.fund.FundCase;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.brametro.dice.domain.matrix.MatrixOrder;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.domain.search.SimpleColumnAccessor;
import org.brametro.dice.domain.search.TextCriteria;
import org.brametro.dice.domain.search.TextOperator;
import org.brametro.dice.domain.search.TreeColumnAccessor;
import org.brametro.dice.domain.search.TreeCriteria;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.schema.AlarmSchema;
import org.brametro.dice.schema.CritSchema;
import org.brametro.dice.schema.FundSchema;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.service.FundServiceRW;
import org.brametro.dice.service.ThemeService;
import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityValueKey;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityIO;
import org.brametro.tools.FileToolbox;
import org.junit.After;
import org.junit.Test;

/**
 * The live JDBC connection opened on the sample database of org/brametro/dice/database.properties
 * (connection db1), each test on an in-memory database of its own.
 */
public class DiceConnectionJdbcTest {

	/**
	 * Evaluation ids used by several tests; their values are spelled out in full.
	 */
	private static final CritEvalId HMF1 = CritEvalId.valueOf("HEU-MET-FAST-001");
	private static final CritEvalId LCT1 = CritEvalId.valueOf("LEU-COMP-THERM-001");

	/**
	 * Set by open, so close can shut it after every test even when an assertion failed.
	 */
	private DiceConnection connection;

	/**
	 * Connection db&lt;n&gt; of the bundle, on an in-memory database named dbName, with the sample
	 * files of the classpath as dataroot.
	 */
	static DBConnectionParameters sampleParameters(int n, String dbName) throws Exception {
		ResourceBundle bundle = ResourceBundle.getBundle("org.brametro.dice.database");
		DBConnectionParameters params = new DBConnectionParameters(bundle.getString("db" + n + ".label"));
		// The regex replaces everything from jdbc:h2:mem: up to the first semicolon. A url such as
		// jdbc:h2:mem:x;OPT therefore keeps its options and becomes jdbc:h2:mem:<dbName>;OPT. H2
		// shares a named in-memory database across connections of one JVM, so distinct names keep
		// the tests apart.
		params.setValue("url", bundle.getString("db" + n + ".url").replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:" + dbName));
		// The user, password and driver are copied unchanged from the same db<n> entries.
		for (String key : new String[] { "user", "password", "driver" }) {
			params.setValue(key, bundle.getString("db" + n + "." + key));
		}
		URL dataRoot = DiceConnectionJdbcTest.class.getResource("/org/brametro/dice/db/dataroot");
		// The classpath directory is turned into a file path, which works only while the directory
		// sits on the file system.
		params.setValue("dataroot", new File(dataRoot.toURI()).getPath());
		return params;
	}

	private DiceConnection open(String dbName) throws Exception {
		// Always uses connection db1 of the bundle. The field is set before any assertion runs, so
		// close always sees it.
		connection = new DiceConnectionJdbc(sampleParameters(1, dbName));
		return connection;
	}

	@After
	public void close() {
		if (connection != null) {
			connection.close();
		}
	}

	/**
	 * Builds a query with a single criterion: the TITLE column of the given main table contains
	 * the text.
	 */
	private static DiceQuery titleContains(String mainTable, String text) {
		List<Criteria> criteria = new ArrayList<Criteria>();
		criteria.add(new TextCriteria(new SimpleColumnAccessor(mainTable + ".TITLE"), "title", "Title", TextOperator.CONTAIN, text, false));
		return new DiceQuery(criteria);
	}

	/**
	 * Collects one column over all result rows into a TreeSet. Duplicates across rows collapse, so
	 * the size counts distinct values, and the values come out sorted.
	 */
	private static Set<Object> column(DiceQueryResult result, Schema schema, String path) {
		Set<Object> values = new TreeSet<Object>();
		for (Map<?, ?> row : result.getRows()) {
			values.add(row.get(schema.getColumn(path)));
		}
		return values;
	}

	/**
	 * Gathers the schema columns for the given paths, in the order given.
	 */
	private static DiceQueryColumns columns(Schema schema, String... paths) {
		DiceQueryColumns columns = new DiceQueryColumns();
		for (String path : paths) {
			columns.add(schema.getColumn(path));
		}
		return columns;
	}

	@Test
	public void searchesAndCountsTheThreeHandbooksAndLoadsEvaluations() throws Exception {
		DiceConnection conn = open("jdbc-test-search");
		assertNull(conn.hello());

		// Each row holds a service, its schema, its main table, the search text, the expected
		// count text and the expected number of distinct evaluation ids.
		Object[][] handbooks = {
				{ conn.getCritService(), CritSchema.getInstance(), "ICBEVALS", "uranium", "3 Evaluations, 5 Cases", 3 },
				{ conn.getAlarmService(), AlarmSchema.getInstance(), "ICBEVALS_ALARM", "californium", "1 Evaluation, 2 Cases", 1 },
				{ conn.getFundService(), FundSchema.getInstance(), "ICBEVALS_FUND", "californium", "1 Evaluation, 2 Cases", 1 },
		};
		for (Object[] h : handbooks) {
			ThemeService service = (ThemeService) h[0];
			Schema schema = (Schema) h[1];
			String main = (String) h[2];
			// The count is compared by its text, for example "3 Evaluations, 5 Cases" for uranium
			// in the crit handbook.
			assertEquals(h[4], service.count(titleContains(main, (String) h[3])).toString());
			DiceQueryResult found = service.search(titleContains(main, (String) h[3]), columns(schema, main + ".EVAL_ID", main + ".TITLE"));
			// The number of distinct EVAL_ID values must match the evaluation count in the count
			// text.
			assertEquals(h[5], column(found, schema, main + ".EVAL_ID").size());
			// A criterion that matches nothing.
			assertEquals(0, service.search(titleContains(main, "xyzzy"), columns(schema, main + ".EVAL_ID")).getRows().size());
			// An empty count reads "Nothing found" rather than a zero count.
			assertEquals("Nothing found", service.count(titleContains(main, "xyzzy")).toString());
		}

		// The keySet order is compared as a list, so the cases must come back ordered 1, 2, 3.
		assertEquals(Arrays.asList(1, 2, 3), new ArrayList<Integer>(conn.getCritService().loadEvaluation(LCT1).getCasesMap().keySet()));
		FundEvaluation fund = conn.getFundService().loadEvaluation(FundEvalId.valueOf("FUND-IPPE-CF-U235-FISS-001"));
		assertEquals(2, fund.getCasesMap().size());
		// Case 1 of this fund evaluation must carry a target material, one detector and a source
		// with a type.
		FundCase fundCase = fund.getCasesMap().get(1);
		assertNotNull(fundCase.getTargetMaterial());
		assertEquals(1, fundCase.getDetectors().size());
		assertNotNull(fundCase.getSource().getType());
	}

	/**
	 * Loads a fund evaluation, edits its title, keywords and the target material of case 1, stores
	 * it and loads it again from the same connection.
	 */
	@Test
	public void fundEvaluationStoredIsReadBack() throws Exception {
		DiceConnection conn = open("jdbc-test-fund-store");
		FundEvalId id = FundEvalId.valueOf("FUND-LLNL-DT-BE-NTOF-001");
		FundEvaluation eval = conn.getFundService().loadEvaluation(id);
		eval.setTitle("Renamed");
		eval.getKeywords().add("added");
		eval.getCasesMap().get(1).setTargetMaterial(null);
		((FundServiceRW) conn.getFundService()).storeEvaluation(1, eval);

		// The reloaded evaluation must show every edit, including the cleared target material,
		// while case 1 keeps its single detector.
		FundEvaluation read = conn.getFundService().loadEvaluation(id);
		assertEquals("Renamed", read.getTitle());
		assertTrue(read.getKeywords().contains("added"));
		assertNull(read.getCasesMap().get(1).getTargetMaterial());
		assertEquals(1, read.getCasesMap().get(1).getDetectors().size());
	}

	@Test
	public void lookupsGiveTheTrees() throws Exception {
		DICELookupsService lookups = open("jdbc-test-lookups").getLookupsService();
		Set<String> codes = new TreeSet<String>();
		// The descriptions of every code node, the root included, are gathered sorted so a failure
		// message lists them.
		for (DicEntry e : lookups.getCodeNamesTree().getDescendantEntries()) {
			codes.add(e.getDescr());
		}
		// KENO and MCNP must both be among the code descriptions.
		assertTrue(codes.toString(), codes.containsAll(Arrays.asList("KENO", "MCNP")));
		// More than one entry means the facilities tree has entries below its root.
		assertTrue(lookups.getFacilitiesTree().getDescendantEntries().size() > 1);
		assertNotNull(lookups.getCritLookups());
		assertNotNull(lookups.getAlarmLookups());
		assertNotNull(lookups.getFundLookups());
	}

	@Test
	public void matricesHoldTheSampleEvaluations() throws Exception {
		DiceConnection conn = open("jdbc-test-matrices");
		assertTrue(conn.getMatrixUncsService().getMatrixLvl1(MatrixFilterLvl1.EMPTY, MatrixOrder.IDS_ALPHABETICAL).getRowCount() >= 2);
		assertTrue(conn.getMatrixSensService().getMatrixLvl1(MatrixFilterLvl1.EMPTY, MatrixOrder.IDS_ALPHABETICAL).getRowIds().contains(HMF1));
	}

	/**
	 * Each similarity service, with a parameter taken from the sample data, finds the case it
	 * comes from as fully similar.
	 */
	@Test
	public void similarityServicesFindTheCaseTheirParameterComesFrom() throws Exception {
		DiceConnection conn = open("jdbc-test-similarity");
		DICELookupsService lookups = conn.getLookupsService();
		CritCaseId hmf1Case1 = CritCaseId.create(HMF1, 1);

		// Balance: the fission and capture shares of HEU-MET-FAST-001 (scaled; in percent here).
		CoreTable core = new CoreTable();
		// The fission shares 0.4 + 95 + 4.6 and the capture shares 3 + 70 + 27 each sum to 100.
		String[][] balance = { { "U234", "0.4", "3" }, { "U235", "95", "70" }, { "U238", "4.6", "27" } };
		for (String[] line : balance) {
			// One line per isotope, keyed in the core table by that line's isotope.
			CoreIsotopeLine il = new CoreIsotopeLine(lookups.getIsotope(line[0]));
			il.setFission(new BigDecimal(line[1]));
			il.setCapture(new BigDecimal(line[2]));
			core.getIsotopesLines().put(il.getIsotope(), il);
		}
		// Spectra: every case has a spectrum.
		ThreeGroupsSpectra spectra = new ThreeGroupsSpectra(ThreeGroupsSpectra.Type.FLUX, new BigDecimal("0.2"), new BigDecimal("0.3"), new BigDecimal("0.5"));
		// Sensitivity 3 groups: the fission sensitivity of U235 in HEU-MET-FAST-001 case 1.
		ThreeGroupsSensitivity sens3 = new ThreeGroupsSensitivity(lookups.getSensReaction(262), lookups.getIsotope("U235"), 0.0, 0.132097, 0.748553);
		// Sensitivity: the sensitivity file of HEU-MET-FAST-001 case 1.
		File binary = new File(sampleParameters(1, "unused").getValue("dataroot"), "sensitivity_binary/HEU-MET-FAST-001-001_KENO_ABBN93.senb");
		BinarySensitivity sens = BinarySensitivityIO.read(binary, false);

		// Each row holds a similarity service, its axis and a parameter taken from
		// HEU-MET-FAST-001 case 1.
		Object[][] axes = {
				{ conn.getCritSimilarityBalanceService(), CritSimilarityAxis.NEUTRON_BALANCE, new BalanceSimilarityParam(core, false) },
				{ conn.getCritSimilaritySensitivity3GroupsService(), CritSimilarityAxis.SENSITIVITY_3_GROUPS, sens3 },
				{ conn.getCritSimilaritySensitivityService(), CritSimilarityAxis.SENSITIVITY, sens },
		};
		for (Object[] axis : axes) {
			// An unchecked cast; only the case key type matters for the lookups below.
			HandbookSimilarityService<?, CritCaseId, ?> service = (HandbookSimilarityService<?, CritCaseId, ?>) axis[0];
			// The case the parameter was taken from must pass a threshold of 0.999.
			Map<CritCaseId, Float> similar = service.computeSimilarities(
					new SimilarityCriteria((CritSimilarityAxis) axis[1], (Serializable) axis[2], 0.999f));
			assertTrue(axis[1] + " " + similar, similar.containsKey(hmf1Case1));
			// The coverage must report some cases with data on the axis.
			assertTrue(axis[1] + " " + service.computeCoverage(), service.computeCoverage().getWithData() > 0);
		}
		// The three-group spectra service takes the spectrum itself rather than a
		// SimilarityCriteria, and its map is keyed by similarity value keys.
		Map<? extends SimilarityValueKey<CritCaseId, ?>, Float> spectraSimilarities =
				conn.getCritSimilaritySpectra3GroupsService().computeSimilarities(spectra, true);
		// Seven entries are expected, and none of them may be null.
		assertEquals(7, spectraSimilarities.size());
		assertTrue(spectraSimilarities.toString(), !spectraSimilarities.containsValue(null));
	}

	/**
	 * A balance of U235 alone matches the uranium of HEU-MET-FAST-001 (U234, U235, U238) only
	 * when the isotopes are collapsed into elements.
	 */
	@Test
	public void balanceSimilarityComparesElementsWhenCollapsingIsotopes() throws Exception {
		DiceConnection conn = open("jdbc-test-balance");
		CoreTable core = new CoreTable();
		CoreIsotopeLine il = new CoreIsotopeLine(conn.getLookupsService().getIsotope("U235"));
		il.setFission(new BigDecimal("600"));
		il.setCapture(new BigDecimal("400"));
		core.getIsotopesLines().put(il.getIsotope(), il);
		CritCaseId hmf1Case1 = CritCaseId.create(HMF1, 1);

		// With a threshold of 0, every case stays in the map, so the lookups below find a value
		// even where there is no similarity at all.
		Map<CritCaseId, Float> byIsotope = conn.getCritSimilarityBalanceService().computeSimilarities(
				new SimilarityCriteria(CritSimilarityAxis.NEUTRON_BALANCE, new BalanceSimilarityParam(core, false), 0f));
		Map<CritCaseId, Float> byElement = conn.getCritSimilarityBalanceService().computeSimilarities(
				new SimilarityCriteria(CritSimilarityAxis.NEUTRON_BALANCE, new BalanceSimilarityParam(core, true), 0f));
		// Compared per isotope, the U234 and U238 shares of the case have no match in a table
		// holding only U235, so the similarity stays under 0.99.
		assertTrue(byIsotope.toString(), byIsotope.get(hmf1Case1) < 0.99f);
		// Collapsed per element, all three isotopes count as uranium and match the table exactly,
		// giving a similarity of 1.
		assertEquals(1f, byElement.get(hmf1Case1), 1e-6f);
		// No uranium in PU-SOL-THERM-001.
		assertEquals(0f, byElement.get(CritCaseId.create(CritEvalId.valueOf("PU-SOL-THERM-001"), 1)), 1e-6f);
	}

	/**
	 * A linear scan for the point of one case and library description. A miss fails with the whole
	 * list, so the cause is visible.
	 */
	private static PlotMeasCalcPoint<CritCaseId> find(List<PlotMeasCalcPoint<CritCaseId>> points, CritCaseId caseId, String library) {
		for (PlotMeasCalcPoint<CritCaseId> p : points) {
			if (p.getCaseId().equals(caseId) && p.getDataLibrary().getDescr().equals(library)) {
				return p;
			}
		}
		throw new AssertionError("No point " + caseId + " " + library + " in " + points);
	}

	@Test
	public void keffPlotPointsAreFilteredAndSorted() throws Exception {
		DiceConnection conn = open("jdbc-test-keff");
		DICELookupsService lookups = conn.getLookupsService();
		List<Criteria> onlyKeno = new ArrayList<Criteria>();
		// One tree criterion on ICBCALCS.CODENAME, walked through the edges table ICBDICEDGES and
		// anchored at the code name with id 102.
		onlyKeno.add(new TreeCriteria<DicEntry>(new TreeColumnAccessor("ICBCALCS.CODENAME", "ICBDICEDGES"), "code", "Codes",
				lookups.getCodeName(102), TreeCriteria.Mode.AND, false));

		// No similarity limits, arithmetic averaging and no sorting criterion.
		List<PlotMeasCalcPoint<CritCaseId>> points = conn.getCritPlotKEFFService().getPoints(null,
				new DiceQuery(onlyKeno), Collections.<SimilarityCriteria> emptyList(), AverageMethod.ARITHMETIC, null);
		// 7 cases, 2 libraries.
		assertEquals(14, points.size());
		// Case 2 of HEU-MET-FAST-001 with the ABBN-93 299-group library.
		PlotMeasCalcPoint<CritCaseId> hmf = find(points, CritCaseId.create(HMF1, 2), "ABBN-93 / 299-Group");
		assertEquals("KENO", hmf.getCodeName().getDescr());
		assertEquals(0.998, hmf.getMeasValue(), 1e-9);
		assertEquals(0.0012, hmf.getMeasUncertainty(), 1e-9);
		// Its C/E is 0.9942 / 0.998, which is about 0.9962.
		assertEquals(0.9942, hmf.getCalcValue(), 1e-9);

		// Sorted by C/E, increasing.
		SortByValueCriteria byCOverE = new SortByValueCriteria("C/E", CritSchema.getInstance().getColumn("ICBCALCS.C_OVER_E"));
		points = conn.getCritPlotKEFFService().getPoints(null, new DiceQuery(onlyKeno),
				Collections.<SimilarityCriteria> emptyList(), AverageMethod.ARITHMETIC, byCOverE);
		// Consecutive C/E ratios must not decrease, and the 1e-9 slack absorbs rounding in the
		// division.
		for (int i = 1; i < points.size(); i++) {
			PlotMeasCalcPoint<CritCaseId> p = points.get(i - 1);
			PlotMeasCalcPoint<CritCaseId> q = points.get(i);
			assertTrue(p + " / " + q, p.getCalcValue() / p.getMeasValue() <= q.getCalcValue() / q.getMeasValue() + 1e-9);
		}

		// Only the cases similar to the HEU-MET-FAST-001 3-groups sensitivity.
		ThreeGroupsSensitivity sens3 = new ThreeGroupsSensitivity(lookups.getSensReaction(262), lookups.getIsotope("U235"), 0.0, 0.132097, 0.748553);
		// A threshold of 0.99 on the three-group sensitivity axis, with geometric averaging, must
		// leave points from HEU-MET-FAST-001 only.
		points = conn.getCritPlotKEFFService().getPoints(null, new DiceQuery(onlyKeno),
				Arrays.asList(new SimilarityCriteria(CritSimilarityAxis.SENSITIVITY_3_GROUPS, sens3, 0.99f)), AverageMethod.GEOMETRIC, null);
		Set<CritEvalId> evals = new TreeSet<CritEvalId>();
		for (PlotMeasCalcPoint<CritCaseId> p : points) {
			evals.add(p.getCaseId().getEvalId());
		}
		assertEquals(Collections.singleton(HMF1), evals);
		// The code names root has one child, "Monte Carlo codes".
		assertEquals(1, conn.getCritPlotKEFFService().getLookups(true).getCodeNamesNodes().size());
	}

	/**
	 * Drains a stream into a byte array through FileToolbox.copy.
	 */
	private static byte[] read(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileToolbox.copy(is, out, true);
		return out.toByteArray();
	}

	@Test
	public void downloadsACalculationFileAndAPicture() throws Exception {
		DiceConnection conn = open("jdbc-test-files");
		DICELookupsService lookups = conn.getLookupsService();
		CalculationId kenoAbbn = new CalculationId(lookups.getCodeName(102), lookups.getDataLibrary(111));
		CritCalcFileId input = new CritCalcFileId(CritCaseId.create(HMF1, 1), CalcFileType.INPUT, kenoAbbn);
		// The downloaded input file of HEU-MET-FAST-001 case 1 must not be empty.
		assertTrue(read(conn.getCritCalcFilesService().download(input)).length > 0);
		CritEvalPicId picture = new CritEvalPicId(LCT1, 1, EvalPicFormat.JPG);
		byte[] jpeg = read(conn.getCritEvalPicsService().download(picture));
		// Every JPEG stream opens with 0xFF 0xD8. Masking with 0xFF turns the signed byte into the
		// range 0 to 255 before the comparison.
		assertEquals(0xFF, jpeg[0] & 0xFF);
		assertEquals(0xD8, jpeg[1] & 0xFF);
	}

	@Test
	public void personalKeffStoredIsReadBack() throws Exception {
		DiceConnection conn = open("jdbc-test-personal");
		// The connection must report personal database support before anything is stored in it.
		assertEquals(PersonalDBSupport.SUPPORTED, conn.supportPersonalDB());
		PersonalDB personal = conn.getPersonalDB();
		CritCaseId caseId = CritCaseId.create(HMF1, 1);
		// The calculation is identified by its code and library descriptions, with the other two
		// parts left null.
		PersCalculationId calcId = new PersCalculationId(null, "KENO", "ABBN-93 / 299-Group", null);
		Map<PersCalculationId, PersCalculation> calcs = new HashMap<PersCalculationId, PersCalculation>();
		// A Keff of 1.01230 with an uncertainty of 0.00020.
		calcs.put(calcId, new PersCalculation(calcId, new BigDecimal("1.01230"), new BigDecimal("0.00020")));
		// Stored as a map from each case to its calculations, keyed by calculation id.
		Map<CritCaseId, Map<PersCalculationId, PersCalculation>> stored = new HashMap<CritCaseId, Map<PersCalculationId, PersCalculation>>();
		stored.put(caseId, calcs);
		personal.store(stored);

		// Exactly one calculation must be counted after the store.
		assertEquals(1, personal.getNbCalcs());
		List<Criteria> keno = new ArrayList<Criteria>();
		keno.add(new TreeCriteria<DicEntry>(new TreeColumnAccessor("ICBCALCS.CODENAME", "ICBDICEDGES"), "code", "Codes",
				conn.getLookupsService().getCodeName(102), TreeCriteria.Mode.AND, false));
		// Keff points are read with the same code filter as in keffPlotPointsAreFilteredAndSorted,
		// now with the personal value stored.
		List<PlotMeasCalcPoint<CritCaseId>> points = conn.getCritPlotKEFFService().getPoints(null, new DiceQuery(keno),
				Collections.<SimilarityCriteria> emptyList(), AverageMethod.ARITHMETIC, null);
		// The point for that case and library must carry the stored value; 1.01230 compares as
		// 1.0123 once it is a double.
		assertEquals(1.0123, find(points, caseId, "ABBN-93 / 299-Group").getCalcValue(), 1e-9);
	}
}
