/*
 * Scores how closely criticality benchmark cases match a requested three-group spectrum (fast,
 * intermediate and thermal shares of one quantity type). It reads each case's group values from
 * icbg3 and compares them with the requested vector through the inherited cosineSimilarity. Column
 * names are built from the lower-cased spectrum type plus _g31, _g32 and _g33, so one query shape
 * serves every type. Stored values are tied to one calculation identity built from the fixed code
 * and library descriptions below, and the detail view accepts only that identity.
 */
package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.balance.ThreeGroupsSpectra;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.domain.similar.CritSimilarityValueKey;
import org.brametro.dice.service.CritSimilaritySpectra3GroupsService;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.handbook.domain.similar.SimilarityDetailsType;
import org.brametro.handbook.service.impl.db.SimilarityServiceBase;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

public class CritSimilaritySpectra3GroupsServiceImpl extends SimilarityServiceBase<CritCaseId>
	implements CritSimilaritySpectra3GroupsService {
	
	/**
	 * Both descriptions are matched by exact string equality, against lookup entries in
	 * findCodeName and findDataLibrary and against the calculation id in computeSimilarityDetails.
	 */
	private static final String ICSBEP_BALANCE_CODE = "KENO";
	private static final String ICSBEP_DATA_LIBRARY = "ABBN-93 / 299-Group";
	
	protected DICELookupsService lookupsService;

	@Required
	public void setLookupsService(DICELookupsService lookupsService) {
		this.lookupsService = lookupsService;
	}
	
	/**
	 * Scans the whole code-name tree, and the first entry whose description equals descr wins.
	 * With no match it returns a placeholder with id -1 and " ?" appended, so "KENO" would become
	 * "KENO ?" and callers always get a non-null value.
	 */
	private CodeName findCodeName(String descr) {
		for (CodeName cn : lookupsService.getCodeNamesTree().getDescendantEntries()) {
			if (cn.getDescr().equals(descr))
				return cn;
		}
		return new CodeName(-1, descr + " ?");
	}

	/**
	 * Same lookup as findCodeName, but over the data-library tree, with the same -1 placeholder
	 * when nothing matches.
	 */
	private DataLibrary findDataLibrary(String descr) {
		for (DataLibrary dl : lookupsService.getDataLibrariesTree().getDescendantEntries()) {
			if (dl.getDescr().equals(descr))
				return dl;
		}
		return new DataLibrary(-1, descr + " ?");
	}
	
	/**
	 * The parameter is cast to ThreeGroupsSpectra, and any other type throws ClassCastException.
	 * Cases without data are excluded, and the keyed map is reduced to per-case values by the
	 * inherited filteringImpl.
	 */
	@Override
	public Map<CritCaseId, Float> computeSimilarities(SimilarityCriteria similarityCriteria) {
		ThreeGroupsSpectra param = (ThreeGroupsSpectra) similarityCriteria.getParameter(); 
		Map<CritSimilarityValueKey, Float> similarities = computeSimilarities(param, false);
		return filteringImpl(similarities, similarityCriteria);
	}
	
	@Override
	public Map<CritSimilarityValueKey, Float> computeSimilarities(final ThreeGroupsSpectra param, boolean includeNoData) {
		final Map<CritSimilarityValueKey, Float> result = new HashMap<>();
		
		String sql;
		// The right outer join yields a row for every case in icbcases, and cases with no icbg3
		// row come back with all three group columns null.
		if (includeNoData) {
			sql =
				"SELECT c.eval_id, c.case_id, %1$s_g31, %1$s_g32, %1$s_g33 " +
				"FROM icbg3 t " +
				"RIGHT OUTER JOIN icbcases c ON c.eval_id=t.eval_id AND c.case_id=t.case_id";
			sql = String.format(sql, param.getType().toString().toLowerCase());
		} else {
			// Only rows with some value among all nine flux, fission and capture columns are read.
			// The selected type's three columns can still all be null, which also yields a null
			// entry.
			sql = 
				"SELECT eval_id, case_id, %1$s_g31, %1$s_g32, %1$s_g33 " +
				"FROM icbg3 " +
				"WHERE (flux_g31 IS NOT NULL OR flux_g32 IS NOT NULL OR flux_g33 IS NOT NULL " +
				"  OR fission_g31 IS NOT NULL OR fission_g32 IS NOT NULL OR fission_g33 IS NOT NULL " +
				"  OR capture_g31 IS NOT NULL OR capture_g32 IS NOT NULL OR capture_g33 IS NOT NULL)";
			sql = String.format(sql, param.getType().toString().toLowerCase());
		}

		// Resolved once per call, before the query runs, so every row with data shares the same
		// CalculationId.
		final CodeName commonCodeName = findCodeName(ICSBEP_BALANCE_CODE);
		final DataLibrary commonDataLibrary = findDataLibrary(ICSBEP_DATA_LIBRARY);
		final CalculationId commonCalcId = new CalculationId(commonCodeName, commonDataLibrary);
		
		jdbcTemplate.query(sql, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				// The index c advances after each read, so reads must follow the SELECT order:
				// eval_id, case_id, g31, g32, g33.
				int c = 1;
				CritEvalId evalId = CritEvalId.valueOf(rs.getString(c++));
				CritCaseId caseId = CritCaseId.create(evalId, rs.getInt(c++));
				
				// g31 is read as the fast share, g32 as intermediate and g33 as thermal. The
				// constructor below takes them in reverse order: thermal, intermediate, fast.
				BigDecimal pcFast = rs.getBigDecimal(c++);
				BigDecimal pcInter = rs.getBigDecimal(c++);
				BigDecimal pcTherm = rs.getBigDecimal(c++);
				
				// A case with no value in any group is stored with a null calculation id and a
				// null similarity, so it stays visible when no-data cases were requested.
				if (pcFast == null && pcInter == null && pcTherm == null) {
					CritSimilarityValueKey vk = new CritSimilarityValueKey(caseId, null, CritSimilarityAxis.SPECTRA_3_GROUPS);
					result.put(vk, null);
				} else {
					ThreeGroupsSpectra threeGroups = new ThreeGroupsSpectra(param.getType(), pcTherm, pcInter, pcFast);
					CritSimilarityValueKey vk = new CritSimilarityValueKey(caseId, commonCalcId, CritSimilarityAxis.SPECTRA_3_GROUPS);
					float s = computeSimilarity(param, threeGroups);
					result.put(vk, s);
				}
			}
		});
		
		return result;
	}
	
	/**
	 * Returns null before querying unless calcId carries exactly the fixed code and library
	 * descriptions.
	 */
	@Override
	public SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails(final ThreeGroupsSpectra param, final CritCaseId caseId, CalculationId calcId) {
		if (! ICSBEP_BALANCE_CODE.equals(calcId.getCodeName().getDescr()))
			return null;
		if (! ICSBEP_DATA_LIBRARY.equals(calcId.getDataLibrary().getDescr()))
			return null;

		String sql = 
			"SELECT %1$s_g31, %1$s_g32, %1$s_g33 " +
			"FROM icbg3 " +
			"WHERE eval_id=? AND case_id=?";
		sql = String.format(sql, param.getType().toString().toLowerCase());
		
		// Spring's queryForObject expects exactly one row for the eval/case pair and throws on
		// zero or several.
		return jdbcTemplate.queryForObject(sql, new RowMapper<SimilarityDetails<CritCaseId, CritSimilarityAxis>>() {
			@Override
			public SimilarityDetails<CritCaseId, CritSimilarityAxis> mapRow(ResultSet rs, int rowNum) throws SQLException {
				int c = 1;
				BigDecimal pcFast = rs.getBigDecimal(c++);
				BigDecimal pcInter = rs.getBigDecimal(c++);
				BigDecimal pcTherm = rs.getBigDecimal(c++);
				ThreeGroupsSpectra other = new ThreeGroupsSpectra(param.getType(), pcTherm, pcInter, pcFast);
				CritSimilarityValueKey vk = new CritSimilarityValueKey(caseId, calcId, CritSimilarityAxis.SPECTRA_3_GROUPS);
				return computeSimilarityDetails(vk, param, other);
			}
		}, new Object[] {caseId.getEvalId().toString(), caseId.getNumber()});
	}

	/**
	 * Builds both vectors in the same order (fast, inter, thermal) and narrows the inherited
	 * cosineSimilarity result to float.
	 */
	private float computeSimilarity(ThreeGroupsSpectra param, ThreeGroupsSpectra other) {
		double pf = param.getPercentFast().doubleValue();
		double of = other.getPercentFast().doubleValue();
		double pi = param.getPercentInter().doubleValue();
		double oi = other.getPercentInter().doubleValue();
		double pt = param.getPercentThermal().doubleValue();
		double ot = other.getPercentThermal().doubleValue();

		return (float) cosineSimilarity(new double[] {pf, pi, pt}, new double[] {of, oi, ot});
	}

	/**
	 * Builds a three-row table, one row per energy group. The first column is the case's share
	 * formatted with US symbols, so 0.1234 becomes "12.34%". The second column is the full
	 * similarity minus the similarity after that group is zeroed in the requested spectrum.
	 */
	private SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails(CritSimilarityValueKey vk, ThreeGroupsSpectra param, ThreeGroupsSpectra other) {
		double pf = param.getPercentFast().doubleValue();
		double of = other.getPercentFast().doubleValue();
		double pi = param.getPercentInter().doubleValue();
		double oi = other.getPercentInter().doubleValue();
		double pt = param.getPercentThermal().doubleValue();
		double ot = other.getPercentThermal().doubleValue();
		
		String[] rowHeaders = new String[] {"Fast", "Inter", "Therm"};
		String[] colHeaders = new String[] {"% " + param.getType().toString().toLowerCase(), "Similarity"};
		SimilarityDetailsType[] colTypes = new SimilarityDetailsType[] {SimilarityDetailsType.TEXT, SimilarityDetailsType.SIMILARITY_LIN};
		DecimalFormat fmt = new DecimalFormat("0.00%", new DecimalFormatSymbols(Locale.US));

		double s = cosineSimilarity(new double[] {pf, pi, pt}, new double[] {of, oi, ot});
		// Each row zeroes one component of the requested vector only and leaves the case vector
		// whole, so a larger difference means that group contributes more to the match.
		Object[][] values = new Object[][] {
				{fmt.format(of), s - cosineSimilarity(new double[] { 0, pi, pt}, new double[] {of, oi, ot})},
				{fmt.format(oi), s - cosineSimilarity(new double[] {pf,  0, pt}, new double[] {of, oi, ot})},
				{fmt.format(ot), s - cosineSimilarity(new double[] {pf, pi,  0}, new double[] {of, oi, ot})},
			};
		
		return new SimilarityDetails<CritCaseId, CritSimilarityAxis>(vk, rowHeaders, colHeaders, colTypes, values, new String[0]);
	}
	
	@Override
	public Coverage computeCoverage() {
		// total counts distinct cases in icbcases. withData counts distinct icbg3 cases with any
		// of the nine group columns set, the same filter computeSimilarities applies when
		// includeNoData is false.
		int total = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM (SELECT DISTINCT eval_id, case_id FROM icbcases)", Integer.class);
		int withData = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM (SELECT DISTINCT eval_id, case_id FROM icbg3 WHERE flux_g31 IS NOT NULL OR flux_g32 IS NOT NULL OR flux_g33 IS NOT NULL " +
			"OR capture_g31 IS NOT NULL OR capture_g32 IS NOT NULL OR capture_g33 IS NOT NULL " +
			"OR fission_g31 IS NOT NULL OR fission_g32 IS NOT NULL OR fission_g33 IS NOT NULL)", Integer.class);
		return new Coverage(total, withData);
	}
	
}
