/*
 * getPoints does the work. It runs the query through SearchHelper with fixed calculation columns
 * plus the caller's, pairs each result row with the measured keff loaded from icbmodels, and drops
 * duplicate rows and rows lacking a keff. It then filters by averageSimilarities and sorts, either
 * by sortValues, which runs a second search, or by similarity. The column path constants name both
 * the columns requested and the columns read back from the result rows. Lookups are cached in a
 * field guarded by the synchronized getLookups.
 */
package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritPlotAxis;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.CritSchema;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.CritPlotKEFFLookups;
import org.brametro.dice.service.CritPlotKEFFService;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.service.impl.CritSimilarityServicesRegistry;
import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keff plots without history. A point is one calculation of a case (icbcalcs: code, data library,
 * benchmark model, free text) with its calculated keff and the measured keff of its benchmark
 * model (icbmodels), each with its absolute uncertainty. The points are those the query selects,
 * kept only for the cases similar enough along every similarity criteria, and sorted by a value,
 * by the average similarity, or else by case and calculation.
 */
public class CritPlotKEFFServiceNoHistory extends ServiceBase implements CritPlotKEFFService {

	/*
	 * Axes: what a point tells of itself, by which the plot can group the points.
	 */
	public static final CritPlotAxis AXIS_CODE = new CritPlotAxis("Code");
	public static final CritPlotAxis AXIS_LIBRARY = new CritPlotAxis("Library");
	public static final CritPlotAxis AXIS_EVALUATION = new CritPlotAxis("Evaluation");
	public static final CritPlotAxis AXIS_FISSILE_MATERIAL = new CritPlotAxis("Fissile material");
	public static final CritPlotAxis AXIS_PHYSICAL_FORM = new CritPlotAxis("Physical form");
	public static final CritPlotAxis AXIS_SPECTRUM = new CritPlotAxis("Spectrum");

	private static final String EVAL_ID = "ICBEVALS.EVAL_ID";
	private static final String CASE_ID = "ICBCASES.CASE_ID";
	private static final String MODEL_ID = "ICBCALCS.MODEL_ID";
	private static final String CODENAME = "ICBCALCS.CODENAME";
	private static final String LIBRARY = "ICBCALCS.LIBRARY";
	private static final String FREE_TEXT = "ICBCALCS.FREE_TEXT";
	private static final String CODE_KEFF = "ICBCALCS.CODE_KEFF";
	private static final String CODE_DKEFF = "ICBCALCS.CODE_DKEFF";

	protected DICELookupsService lookupsService;

	private CritSimilarityServicesRegistry similaritySvcsRegistry;

	/** Built by the first getLookups, again when asked to reset. */
	private CritPlotKEFFLookups lookups;


	@Required
	public void setLookupsService(DICELookupsService lookupsService) {
		this.lookupsService = lookupsService;
	}

	/**
	 * @param similaritySvcsRegistry the similarity services the similarity criteria are computed by
	 */
	@Required
	public void setSimilaritySvcsRegistry(CritSimilarityServicesRegistry similaritySvcsRegistry) {
		this.similaritySvcsRegistry = similaritySvcsRegistry;
	}


	/**
	 * Each path is resolved through the CritSchema singleton, and the columns keep the order of
	 * the arguments.
	 */
	private static DiceQueryColumns columns(String... paths) {
		Schema schema = CritSchema.getInstance();
		DiceQueryColumns result = new DiceQueryColumns();
		for (String path : paths) {
			result.add(schema.getColumn(path));
		}
		return result;
	}

	/**
	 * Case, calculation and C/E.
	 */
	@Override
	public DiceQueryColumns getCollapsedColumns() {
		return columns(EVAL_ID, CASE_ID, CODENAME, LIBRARY, "ICBCALCS.C_OVER_E");
	}

	/**
	 * The collapsed columns with the case label, the benchmark and calculated keff and the
	 * spectrum indices.
	 */
	@Override
	public DiceQueryColumns getExpandedColumns() {
		return columns(EVAL_ID, CASE_ID, "ICBCASES.CASE_LABEL", "ICBCASES.KEFF", "ICBCASES.UNCERTAINTY",
				CODENAME, LIBRARY, CODE_KEFF, CODE_DKEFF, "ICBCALCS.C_OVER_E", "ICBCASES.EALF", "ICBCASES.AFGE");
	}

	@Override
	public List<CritPlotAxis> getAvailableAxes() {
		return Arrays.asList(AXIS_CODE, AXIS_LIBRARY, AXIS_EVALUATION, AXIS_FISSILE_MATERIAL, AXIS_PHYSICAL_FORM, AXIS_SPECTRUM);
	}

	@Override
	public CritPlotAxis getDefaultAxis1() {
		return AXIS_CODE;
	}

	@Override
	public CritPlotAxis getDefaultAxis2() {
		return AXIS_LIBRARY;
	}

	/**
	 * The keff uncertainties of icbmodels and icbcalcs are absolute.
	 */
	@Override
	public boolean uncertaintiesInPercent() {
		return false;
	}

	/**
	 * The code name and data library trees, with the children of their roots as the top-level
	 * nodes.
	 */
	@Override
	public synchronized CritPlotKEFFLookups getLookups(boolean resetLookups) {
		// Being synchronized, concurrent first calls build the lookups once. The TreeSets hold the
		// top-level nodes in their natural order.
		if (lookups == null || resetLookups) {
			DicNode<CodeName> codeNamesTree = lookupsService.getCodeNamesTree();
			DicNode<DataLibrary> dataLibrariesTree = lookupsService.getDataLibrariesTree();
			lookups = new CritPlotKEFFLookups(codeNamesTree, new TreeSet<DicNode<CodeName>>(codeNamesTree.getChildrens()),
					dataLibrariesTree, new TreeSet<DicNode<DataLibrary>>(dataLibrariesTree.getChildrens()));
		}
		return lookups;
	}


	/**
	 * A point with the ids of the calculation row it comes from.
	 */
	private static class Row {
		final PlotMeasCalcPoint<CritCaseId> point;
		/**
		 * Kept with the point so that a sort by a calculation value can find the value of this
		 * row.
		 */
		final List<Object> calcKey;

		Row(PlotMeasCalcPoint<CritCaseId> point, List<Object> calcKey) {
			this.point = point;
			this.calcKey = calcKey;
		}
	}

	/**
	 * A list from Arrays.asList compares and hashes element by element, null elements included, so
	 * it works as a map key for one calculation.
	 */
	private static List<Object> calcKey(CritCaseId caseId, Object modelId, Object codeName, Object library, Object freeText) {
		return Arrays.asList(caseId, modelId, codeName, library, freeText);
	}

	private DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) {
		// Runtime exceptions pass through unchanged; only checked ones are wrapped, with the query
		// text in the message.
		try {
			return new SearchHelper(CritSchema.getInstance()).search(jdbcTemplate, lookupsService, query, columns);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new DataRetrievalFailureException("Keff plot search failed : " + query, e);
		}
	}

	/**
	 * @param customColumns read with the points: their tables are joined like the query's
	 * @param query the cases and calculations to plot
	 * @param avgScList the similarity criteria every plotted case must meet, possibly none
	 * @param avgMethod how the similarities of a case along the criteria are averaged
	 * @param sortByValueCriteria the value the points are sorted by, increasing, points without
	 *            value last; null sorts by decreasing average similarity when there are similarity
	 *            criteria, else by case and calculation
	 */
	@Override
	@Transactional(readOnly = true)
	public List<PlotMeasCalcPoint<CritCaseId>> getPoints(DiceQueryColumns customColumns, DiceQuery query,
			List<SimilarityCriteria> avgScList, AverageMethod avgMethod, SortByValueCriteria sortByValueCriteria) {

		Schema schema = CritSchema.getInstance();
		// These are the columns the loop below reads. Custom columns are appended only when not
		// already present, so no column is requested twice.
		DiceQueryColumns columns = columns(EVAL_ID, CASE_ID, MODEL_ID, CODENAME, LIBRARY, FREE_TEXT, CODE_KEFF, CODE_DKEFF);
		if (customColumns != null) {
			for (Column column : customColumns) {
				if (!columns.contains(column)) {
					columns.add(column);
				}
			}
		}
		DiceQueryResult result = search(query, columns);

		// Measured keff of the benchmark models, by case and model.
		final Map<List<Object>, BigDecimal[]> measured = new HashMap<List<Object>, BigDecimal[]>();
		// The whole table is read, not only the models the query selects, and each result row is
		// matched against it by key.
		jdbcTemplate.query("SELECT eval_id, case_id, model_id, keff, dkeff FROM icbmodels", new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				int c = 1;
				// The key is [eval id string, case number, model id string]. The lookup below must
				// build equal elements of the same types, or no measured value is found.
				List<Object> key = Arrays.<Object> asList(rs.getString(c++), rs.getInt(c++), rs.getString(c++));
				measured.put(key, new BigDecimal[] { rs.getBigDecimal(c++), rs.getBigDecimal(c++) });
			}
		});

		// One point per calculation row: the custom columns may repeat a row.
		Map<List<Object>, Row> rows = new LinkedHashMap<List<Object>, Row>();
		Column evalIdCol = schema.getColumn(EVAL_ID);
		Column caseIdCol = schema.getColumn(CASE_ID);
		Column modelIdCol = schema.getColumn(MODEL_ID);
		Column codeNameCol = schema.getColumn(CODENAME);
		Column libraryCol = schema.getColumn(LIBRARY);
		Column freeTextCol = schema.getColumn(FREE_TEXT);
		Column codeKeffCol = schema.getColumn(CODE_KEFF);
		Column codeDkeffCol = schema.getColumn(CODE_DKEFF);
		for (Map<Column, Comparable> r : result.getRows()) {
			String evalIdStr = (String) r.get(evalIdCol);
			Integer caseNumber = (Integer) r.get(caseIdCol);
			BigDecimal codeKeff = (BigDecimal) r.get(codeKeffCol);
			// The case number and model id from the result row must equal the types stored in the
			// measured keys for the list lookup to match.
			BigDecimal[] meas = measured.get(Arrays.<Object> asList(evalIdStr, caseNumber, r.get(modelIdCol)));
			// Without both keff values there is no point.
			if (codeKeff == null || meas == null || meas[0] == null) {
				continue;
			}
			CritCaseId caseId = CritCaseId.create(CritEvalId.valueOf(evalIdStr), caseNumber);
			List<Object> key = calcKey(caseId, r.get(modelIdCol), r.get(codeNameCol), r.get(libraryCol), r.get(freeTextCol));
			// The first row for a calculation wins. The LinkedHashMap keeps the order of the query
			// result.
			if (rows.containsKey(key)) {
				continue;
			}
			BigDecimal codeDkeff = (BigDecimal) r.get(codeDkeffCol);
			PlotMeasCalcPoint<CritCaseId> point = new PlotMeasCalcPoint<CritCaseId>(caseId,
					(CodeName) r.get(codeNameCol), (DataLibrary) r.get(libraryCol),
					meas[0].doubleValue(), meas[1] == null ? 0 : meas[1].doubleValue(),
					codeKeff.doubleValue(), codeDkeff == null ? 0 : codeDkeff.doubleValue());
			rows.put(key, new Row(point, key));
		}
		List<Row> points = new ArrayList<Row>(rows.values());

		// Similarity criteria: only the cases similar along every axis are kept.
		final Map<CritCaseId, Double> similarities;
		// A null or empty list disables both the filtering and the sort by similarity.
		if (avgScList != null && !avgScList.isEmpty()) {
			similarities = averageSimilarities(avgScList, avgMethod);
			List<Row> kept = new ArrayList<Row>();
			for (Row row : points) {
				// A case missing from the map failed at least one criteria, so every point of that
				// case is dropped.
				if (similarities.containsKey(row.point.getCaseId())) {
					kept.add(row);
				}
			}
			points = kept;
		} else {
			similarities = null;
		}

		// Natural order first, then a stable sort by the chosen value.
		Collections.sort(points, new Comparator<Row>() {
			@Override
			public int compare(Row o1, Row o2) {
				PlotMeasCalcPoint<CritCaseId> p1 = o1.point;
				PlotMeasCalcPoint<CritCaseId> p2 = o2.point;
				int r = p1.getCaseId().compareTo(p2.getCaseId());
				if (r == 0) {
					r = p1.getCodeName().compareTo(p2.getCodeName());
				}
				if (r == 0) {
					r = p1.getDataLibrary().compareTo(p2.getDataLibrary());
				}
				return r;
			}
		});
		if (sortByValueCriteria != null) {
			// The value counts per calculation when its column lives in the same table as the code
			// name column, and per case otherwise.
			final boolean byCalc = sortByValueCriteria.getColumn().getTable().equals(codeNameCol.getTable());
			final Map<Object, Double> values = sortValues(sortByValueCriteria, byCalc);
			Collections.sort(points, new Comparator<Row>() {
				@Override
				public int compare(Row o1, Row o2) {
					// The values map is keyed by calculation key lists or by case ids, matching
					// the byCalc choice made in sortValues.
					Double v1 = values.get(byCalc ? o1.calcKey : o1.point.getCaseId());
					Double v2 = values.get(byCalc ? o2.calcKey : o2.point.getCaseId());
					// Example: values 1.2, none and 0.9 sort as 0.9, 1.2, then the point without
					// value; equal values keep the natural order.
					if (v1 == null) {
						return v2 == null ? 0 : 1;
					}
					if (v2 == null) {
						return -1;
					}
					return v1.compareTo(v2);
				}
			});
		} else if (similarities != null) {
			Collections.sort(points, new Comparator<Row>() {
				@Override
				public int compare(Row o1, Row o2) {
					// Arguments are swapped to get decreasing similarity. get never returns null
					// here, since the points were filtered to the cases in the map.
					return similarities.get(o2.point.getCaseId()).compareTo(similarities.get(o1.point.getCaseId()));
				}
			});
		}

		List<PlotMeasCalcPoint<CritCaseId>> resultPoints = new ArrayList<PlotMeasCalcPoint<CritCaseId>>();
		for (Row row : points) {
			resultPoints.add(row.point);
		}
		return resultPoints;
	}

	/**
	 * @return the average similarity of each case that meets every criteria
	 */
	private Map<CritCaseId, Double> averageSimilarities(List<SimilarityCriteria> avgScList, AverageMethod avgMethod) {
		// One similarity map per criteria, in list order. The caller ensures the list is not
		// empty, so maps.get(0) below exists.
		List<Map<CritCaseId, Float>> maps = new ArrayList<Map<CritCaseId, Float>>();
		for (SimilarityCriteria sc : avgScList) {
			HandbookSimilarityService<?, CritCaseId, ?> service = similaritySvcsRegistry.getService(sc.getAxis());
			// An axis without a registered service fails the whole request rather than being
			// skipped.
			if (service == null) {
				throw new IllegalArgumentException("No similarity service for axis [" + sc.getAxis() + "]");
			}
			maps.add(service.computeSimilarities(sc));
		}
		Map<CritCaseId, Double> result = new HashMap<CritCaseId, Double>();
		// Only the cases of the first map are tried, and any case missing from another map is
		// skipped, so the result is the intersection over all criteria.
		FOR_CASE: for (CritCaseId caseId : maps.get(0).keySet()) {
			double sum = 0;
			double product = 1;
			for (Map<CritCaseId, Float> map : maps) {
				Float s = map.get(caseId);
				if (s == null) {
					continue FOR_CASE;
				}
				sum += s;
				product *= s;
			}
			// Example: similarities 0.8 and 0.5 give 0.65 arithmetically and the square root of
			// 0.4, about 0.632, geometrically.
			switch (avgMethod) {
			case ARITHMETIC:
				result.put(caseId, sum / maps.size());
				break;
			case GEOMETRIC:
				result.put(caseId, Math.pow(product, 1.0 / maps.size()));
				break;
			default:
				throw new IllegalArgumentException("Unexpected average method : " + avgMethod);
			}
		}
		return result;
	}

	/**
	 * Reads the sort value on the rows its criteria select. A value of a calculation column is
	 * kept by calculation, any other by case; several values of one key (e.g. one per subcase) are
	 * averaged.
	 *
	 * @return the values by calculation key or by case id
	 */
	private Map<Object, Double> sortValues(SortByValueCriteria sortByValueCriteria, boolean byCalc) {
		Schema schema = CritSchema.getInstance();
		Column valueCol = sortByValueCriteria.getColumn();
		// A calculation value needs every column of the calculation key to rebuild that key; a
		// case value needs only the case id columns.
		DiceQueryColumns columns = byCalc
				? columns(EVAL_ID, CASE_ID, MODEL_ID, CODENAME, LIBRARY, FREE_TEXT)
				: columns(EVAL_ID, CASE_ID);
		if (!columns.contains(valueCol)) {
			columns.add(valueCol);
		}
		List<Criteria> criteria = new ArrayList<Criteria>();
		// Only the sort criteria's own filters apply; the plot query is not reused, so values may
		// exist for cases outside the plot.
		if (sortByValueCriteria.getCriteria() != null) {
			criteria.addAll(Arrays.asList(sortByValueCriteria.getCriteria()));
		}
		DiceQueryResult result = search(new DiceQuery(criteria), columns);

		Map<Object, double[]> sums = new HashMap<Object, double[]>();
		for (Map<Column, Comparable> r : result.getRows()) {
			Object value = r.get(valueCol);
			// Rows without a value add nothing, so a key whose rows are all null gets no value and
			// sorts last.
			if (value == null) {
				continue;
			}
			// Any non-numeric value fails the sort instead of being ignored.
			if (!(value instanceof Number)) {
				throw new IllegalArgumentException("Not a numerical column : " + valueCol);
			}
			CritCaseId caseId = CritCaseId.create(CritEvalId.valueOf((String) r.get(schema.getColumn(EVAL_ID))),
					(Integer) r.get(schema.getColumn(CASE_ID)));
			Object key = byCalc
					? calcKey(caseId, r.get(schema.getColumn(MODEL_ID)), r.get(schema.getColumn(CODENAME)),
							r.get(schema.getColumn(LIBRARY)), r.get(schema.getColumn(FREE_TEXT)))
					: caseId;
			double[] sum = sums.get(key);
			if (sum == null) {
				sum = new double[2];
				sums.put(key, sum);
			}
			// sum[0] accumulates the total and sum[1] the count. Example: values 1.0 and 1.4 for
			// one key give 1.2.
			sum[0] += ((Number) value).doubleValue();
			sum[1]++;
		}
		Map<Object, Double> values = new HashMap<Object, Double>();
		for (Map.Entry<Object, double[]> e : sums.entrySet()) {
			values.put(e.getKey(), e.getValue()[0] / e.getValue()[1]);
		}
		return values;
	}

}
