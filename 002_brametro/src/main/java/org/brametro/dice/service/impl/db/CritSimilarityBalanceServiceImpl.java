/*
 * computeSimilarities builds the parameter's balance with paramBalance and each case's balance
 * with loadBalances, both through add and normalize. keys and vectors then align the two for the
 * cosine. computeSimilarityDetails repeats this for a single case and measures each line's share
 * of the result, and computeCoverage counts the cases with data. Every balance maps a line key to
 * a two-slot array indexed by FISSION and CAPTURE.
 */
package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.brametro.dice.domain.Isotope;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.crit.balance.BalanceSimilarityParam;
import org.brametro.dice.domain.crit.balance.CoreIsotopeLine;
import org.brametro.dice.domain.crit.balance.CoreTable;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.domain.similar.CritSimilarityValueKey;
import org.brametro.dice.service.CritSimilarityBalanceService;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.handbook.domain.similar.SimilarityDetailsType;
import org.brametro.handbook.service.impl.db.SimilarityServiceBase;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Similarity of the neutron balance of the cases to the CORE table of a balance. The balance of a
 * case is the share of the fissions and of the captures of each isotope of its fuel compositions
 * (icbcomps, summed over the subcases); the CORE table gives the fission and capture rates of each
 * isotope. Each side is normalized per reaction (fissions over all fissions, captures over all
 * captures), and the similarity is the cosine of the two vectors of the fission and capture
 * shares, isotope by isotope, or element by element when the parameter collapses the isotopes.
 * The balances in the database come from the KENO / ABBN-93 calculations, like the 3-groups
 * spectra.
 */
public class CritSimilarityBalanceServiceImpl extends SimilarityServiceBase<CritCaseId>
	implements CritSimilarityBalanceService {

	/**
	 * These descriptions are looked up in the lookup trees to build the shared CalculationId, and
	 * compared with the descriptions of a requested calcId in the details.
	 */
	private static final String ICSBEP_BALANCE_CODE = "KENO";
	private static final String ICSBEP_DATA_LIBRARY = "ABBN-93 / 299-Group";

	/** Index of the fissions in the values of a balance line. */
	private static final int FISSION = 0;
	/** Index of the captures in the values of a balance line. */
	private static final int CAPTURE = 1;

	protected DICELookupsService lookupsService;

	@Required
	public void setLookupsService(DICELookupsService lookupsService) {
		this.lookupsService = lookupsService;
	}

	private CodeName findCodeName(String descr) {
		// Each call scans the descendants of the whole tree, and the first entry with an equal
		// description wins.
		for (CodeName cn : lookupsService.getCodeNamesTree().getDescendantEntries()) {
			if (cn.getDescr().equals(descr))
				return cn;
		}
		// A placeholder with id -1, so that a CalculationId can still be built.
		return new CodeName(-1, descr + " ?");
	}

	private DataLibrary findDataLibrary(String descr) {
		for (DataLibrary dl : lookupsService.getDataLibrariesTree().getDescendantEntries()) {
			if (dl.getDescr().equals(descr))
				return dl;
		}
		// The same placeholder scheme as findCodeName.
		return new DataLibrary(-1, descr + " ?");
	}

	/**
	 * The key a line is summed under: the isotope, or its element (Z) when collapsing.
	 */
	private static Comparable<?> lineKey(Isotope isotope, boolean collapseIsotope) {
		// The cast gives both branches one type. An Integer Z key or an Isotope key never mix
		// within one balance, since the flag is fixed per call.
		return collapseIsotope ? (Comparable<?>) Integer.valueOf(isotope.getZ()) : isotope;
	}

	private static String lineLabel(Object key) {
		if (key instanceof Integer) {
			// Element keys are labelled with their chemical symbol, isotope keys with their own
			// string form.
			return Isotope.getSymbolFromZ((Integer) key);
		}
		return key.toString();
	}

	private static void add(Map<Comparable<?>, double[]> balance, Comparable<?> key, BigDecimal fission, BigDecimal capture) {
		double[] values = balance.get(key);
		if (values == null) {
			values = new double[2];
			balance.put(key, values);
		}
		// A null rate adds nothing, while the entry is still created with zeros, so the key takes
		// part in the union of keys.
		if (fission != null)
			values[FISSION] += fission.doubleValue();
		if (capture != null)
			values[CAPTURE] += capture.doubleValue();
	}

	/**
	 * Divides the fissions by their sum and the captures by theirs; a reaction summing to 0 is
	 * left as it is.
	 */
	private static void normalize(Map<Comparable<?>, double[]> balance) {
		// Example: fissions of 3 and 1 on two lines become 0.75 and 0.25, whatever the captures
		// total.
		double[] totals = new double[2];
		for (double[] values : balance.values()) {
			totals[FISSION] += values[FISSION];
			totals[CAPTURE] += values[CAPTURE];
		}
		for (double[] values : balance.values()) {
			for (int r = 0; r < 2; r++) {
				// A reaction whose total is 0 is left at 0, which avoids dividing by zero.
				if (totals[r] != 0)
					values[r] /= totals[r];
			}
		}
	}

	/**
	 * The normalized balance of the CORE table of the parameter. The n,2n rates are not compared:
	 * the database holds no such values.
	 */
	private static Map<Comparable<?>, double[]> paramBalance(BalanceSimilarityParam param) {
		CoreTable core = param.getCoreTable();
		Map<Comparable<?>, double[]> balance = new HashMap<Comparable<?>, double[]>();
		for (CoreIsotopeLine line : core.getIsotopesLines().values()) {
			add(balance, lineKey(line.getIsotope(), param.isCollapseIsotope()), line.getFission(), line.getCapture());
		}
		normalize(balance);
		return balance;
	}

	/**
	 * @return the vectors of the two balances over the union of their keys, in the order of
	 *         keys: [0] the parameter, [1] the case
	 */
	private static double[][] vectors(List<Comparable<?>> keys, Map<Comparable<?>, double[]> p, Map<Comparable<?>, double[]> o) {
		// Each key takes two adjacent slots, fission then capture, so key i sits at 2i and 2i+1. A
		// key missing on one side gives zeros there.
		double[][] result = new double[2][2 * keys.size()];
		int i = 0;
		for (Comparable<?> key : keys) {
			double[] pv = p.get(key);
			double[] ov = o.get(key);
			for (int r = 0; r < 2; r++) {
				result[0][i + r] = pv == null ? 0 : pv[r];
				result[1][i + r] = ov == null ? 0 : ov[r];
			}
			i += 2;
		}
		return result;
	}

	/**
	 * The union of the keys of the two balances, sorted (isotopes, or element numbers).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<Comparable<?>> keys(Map<Comparable<?>, double[]> p, Map<Comparable<?>, double[]> o) {
		// The raw TreeSet sorts by natural order. Both maps hold the same key type for one
		// collapse flag, so the keys compare.
		TreeSet sorted = new TreeSet();
		sorted.addAll(p.keySet());
		sorted.addAll(o.keySet());
		return new ArrayList<Comparable<?>>(sorted);
	}

	private static float computeSimilarity(Map<Comparable<?>, double[]> p, Map<Comparable<?>, double[]> o) {
		double[][] v = vectors(keys(p, o), p, o);
		// The cosine is narrowed to float, the type of the similarity maps.
		return (float) cosineSimilarity(v[0], v[1]);
	}

	/**
	 * Reads the balances of the cases from icbcomps. With includeNoData, every case of icbcases
	 * is listed, the cases without fissions nor captures with an empty balance.
	 */
	private Map<CritCaseId, Map<Comparable<?>, double[]>> loadBalances(final boolean collapseIsotope, boolean includeNoData) {
		final Map<CritCaseId, Map<Comparable<?>, double[]>> result = new HashMap<CritCaseId, Map<Comparable<?>, double[]>>();
		String sql;
		if (includeNoData) {
			// The outer join keeps every case, with null isotope and values when it has no
			// composition.
			sql = "SELECT c.eval_id, c.case_id, t.isotope, t.fissions, t.captures FROM icbcomps t"
				+ " RIGHT OUTER JOIN icbcases c ON c.eval_id=t.eval_id AND c.case_id=t.case_id";
		} else {
			sql = "SELECT eval_id, case_id, isotope, fissions, captures FROM icbcomps"
				+ " WHERE fissions IS NOT NULL OR captures IS NOT NULL";
		}
		jdbcTemplate.query(sql, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				int c = 1;
				CritEvalId evalId = CritEvalId.valueOf(rs.getString(c++));
				CritCaseId caseId = CritCaseId.create(evalId, rs.getInt(c++));
				// The case id is read before the isotope, so a case with no composition row from
				// the outer join still gets its own, empty balance.
				String isotopeStr = rs.getString(c++);
				BigDecimal fission = rs.getBigDecimal(c++);
				BigDecimal capture = rs.getBigDecimal(c++);
				Map<Comparable<?>, double[]> balance = result.get(caseId);
				if (balance == null) {
					balance = new HashMap<Comparable<?>, double[]>();
					result.put(caseId, balance);
				}
				// Rows with no isotope or no rate register the case but add no line, which leaves
				// its balance empty.
				if (isotopeStr != null && (fission != null || capture != null)) {
					Isotope isotope = lookupsService.getIsotope(isotopeStr);
					add(balance, lineKey(isotope, collapseIsotope), fission, capture);
				}
			}
		});
		// Each case is normalized on its own totals, after all its rows across subcases are
		// summed.
		for (Map<Comparable<?>, double[]> balance : result.values()) {
			normalize(balance);
		}
		return result;
	}

	@Override
	public Map<CritCaseId, Float> computeSimilarities(SimilarityCriteria similarityCriteria) {
		BalanceSimilarityParam param = (BalanceSimilarityParam) similarityCriteria.getParameter();
		Map<CritSimilarityValueKey, Float> similarities = computeSimilarities(param, false);
		// filteringImpl from SimilarityServiceBase applies the criteria's own limits to the
		// computed values.
		return filteringImpl(similarities, similarityCriteria);
	}

	/**
	 * Every case with a balance gets the similarity of its balance, under the KENO / ABBN-93
	 * calculation; with includeNoData, the cases without balance get a null calculation and a null
	 * value.
	 */
	@Override
	public Map<CritSimilarityValueKey, Float> computeSimilarities(BalanceSimilarityParam param, boolean includeNoData) {
		Map<Comparable<?>, double[]> p = paramBalance(param);
		Map<CritCaseId, Map<Comparable<?>, double[]>> balances = loadBalances(param.isCollapseIsotope(), includeNoData);

		// One calculation id is shared by every case, since all the balances come from the same
		// calculation.
		CalculationId commonCalcId = new CalculationId(findCodeName(ICSBEP_BALANCE_CODE), findDataLibrary(ICSBEP_DATA_LIBRARY));
		Map<CritSimilarityValueKey, Float> result = new HashMap<CritSimilarityValueKey, Float>();
		for (Map.Entry<CritCaseId, Map<Comparable<?>, double[]>> e : balances.entrySet()) {
			// An empty balance means no data: the key has a null calculation and the value is
			// null, unlike a computed similarity of 0.
			if (e.getValue().isEmpty()) {
				result.put(new CritSimilarityValueKey(e.getKey(), null, CritSimilarityAxis.NEUTRON_BALANCE), null);
			} else {
				CritSimilarityValueKey vk = new CritSimilarityValueKey(e.getKey(), commonCalcId, CritSimilarityAxis.NEUTRON_BALANCE);
				result.put(vk, computeSimilarity(p, e.getValue()));
			}
		}
		return result;
	}

	/**
	 * One row per isotope (or element) of either balance: the fission and capture shares of the
	 * case, and how much the similarity drops when the line is removed from the parameter. Only
	 * the KENO / ABBN-93 calculation has details; another gives null.
	 */
	@Override
	public SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails(BalanceSimilarityParam param, final CritCaseId caseId, CalculationId calcId) {
		// Only the balance calculation is matched, by description, so a placeholder id with the
		// same description also passes.
		if (!ICSBEP_BALANCE_CODE.equals(calcId.getCodeName().getDescr()))
			return null;
		if (!ICSBEP_DATA_LIBRARY.equals(calcId.getDataLibrary().getDescr()))
			return null;

		final boolean collapseIsotope = param.isCollapseIsotope();
		final Map<Comparable<?>, double[]> o = new HashMap<Comparable<?>, double[]>();
		jdbcTemplate.query("SELECT isotope, fissions, captures FROM icbcomps WHERE eval_id=? AND case_id=?",
			new RowCallbackHandler() {
				@Override
				public void processRow(ResultSet rs) throws SQLException {
					int c = 1;
					// The isotope is looked up before the rates are checked, so it is resolved
					// even for rows that add nothing.
					Isotope isotope = lookupsService.getIsotope(rs.getString(c++));
					BigDecimal fission = rs.getBigDecimal(c++);
					BigDecimal capture = rs.getBigDecimal(c++);
					if (fission != null || capture != null)
						add(o, lineKey(isotope, collapseIsotope), fission, capture);
				}
			}, caseId.getEvalId().toString(), caseId.getNumber());
		// Normalized just like loadBalances does, so the detailed similarity equals the one from
		// computeSimilarities.
		normalize(o);
		Map<Comparable<?>, double[]> p = paramBalance(param);

		List<Comparable<?>> keys = keys(p, o);
		double[][] v = vectors(keys, p, o);
		// The baseline similarity that each line's removal is compared against.
		double s = cosineSimilarity(v[0], v[1]);
		String[] rowHeaders = new String[keys.size()];
		Object[][] values = new Object[keys.size()][];
		for (int i = 0; i < keys.size(); i++) {
			rowHeaders[i] = lineLabel(keys.get(i));
			// Cloned so that zeroing one line leaves the parameter vector intact for the next
			// line.
			double[] without = v[0].clone();
			without[2 * i + FISSION] = 0;
			without[2 * i + CAPTURE] = 0;
			// Only the parameter's line is removed; the case's vector stays whole. A positive drop
			// means the line raises the similarity, and a negative one means it lowers it.
			values[i] = new Object[] { v[1][2 * i + FISSION], v[1][2 * i + CAPTURE], s - cosineSimilarity(without, v[1]) };
		}
		String[] colHeaders = new String[] { "Fissions", "Captures", "Similarity" };
		SimilarityDetailsType[] colTypes = new SimilarityDetailsType[] { SimilarityDetailsType.NUMERICAL, SimilarityDetailsType.NUMERICAL, SimilarityDetailsType.SIMILARITY_LIN };
		CritSimilarityValueKey vk = new CritSimilarityValueKey(caseId, calcId, CritSimilarityAxis.NEUTRON_BALANCE);
		return new SimilarityDetails<CritCaseId, CritSimilarityAxis>(vk, rowHeaders, colHeaders, colTypes, values, new String[0]);
	}

	@Override
	public Coverage computeCoverage() {
		// Both counts are of distinct (eval_id, case_id) pairs, so subcases or several isotopes of
		// one case count once.
		int total = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM (SELECT DISTINCT eval_id, case_id FROM icbcases)", Integer.class);
		int withData = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM (SELECT DISTINCT eval_id, case_id FROM icbcomps WHERE fissions IS NOT NULL OR captures IS NOT NULL)", Integer.class);
		return new Coverage(total, withData);
	}

}
