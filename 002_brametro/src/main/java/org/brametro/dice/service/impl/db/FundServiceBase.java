package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvalIdFilter;
import org.brametro.dice.domain.fund.FundEvalIdInfo;
import org.brametro.dice.domain.fund.FundEvalIdInfoSortProperty;
import org.brametro.dice.domain.fund.FundEvalXRefsGroup;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.service.FundServiceRW;
import org.brametro.dice.service.impl.db.ServiceBase;
import org.brametro.spring.tools.MultiPropertiesSortDefinition;
import org.brametro.spring.tools.MultiPropertiesSortHelper;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.support.MutableSortDefinition;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * @see FundServiceRW
 *
 */
public abstract class FundServiceBase extends ServiceBase implements FundServiceRW {

	protected DICELookupsService lookupsService;
	
	/**
	 * Fixed at construction, it selects the history tables or the live tables in every query of
	 * this class.
	 */
	private final boolean history;
	

	/**
	 * @param history true for the service operating on the history tables, false for the live tables.
	 */
	public FundServiceBase(boolean history) {
		super();
		this.history = history;
	}

	/**
	 * Setup the lookup service required for accessing lookup information.
	 *
	 * @param lookupsService for accessing look-up information
	 */
	@Required
	public void setLookupsService(DICELookupsService lookupsService) {
		this.lookupsService = lookupsService;
	}

	/**
	 * Counts the evaluations whose eval_id matches the filter. If {@link #history}, only
	 * evaluations whose version in dice_versions is active are counted.
	 */ 
	@Override
	@Transactional(readOnly = true)
	public int countEvaluations(FundEvalIdFilter filter) {
		String sql;
		// The history count joins the active versions so that it matches the rows that
		// listEvaluations returns in history mode.
		if (history) {
			// count evaluations joined to their active version
			sql = "SELECT COUNT(1)" +
					" FROM dice_versions v" + 
					" INNER JOIN icbevals_fund e ON (e.id=v.id AND active=1)" + 
					" WHERE eval_id LIKE ?"; 
		} else {
			sql = "SELECT COUNT(1) FROM icbevals_fund WHERE eval_id LIKE ?";
		}
		// COUNT always returns exactly one row, so queryForObject never sees an empty result here.
		int nbEvaluations = jdbcTemplate.queryForObject(sql, Integer.class,
				filter.getFilterString());
		return nbEvaluations;
	}

	/**
	 * @see #listEvaluations(FundEvalIdFilter)
	 */
	@Override
	@Transactional(readOnly = true)
	public List<FundEvalIdInfo> listEvaluations() {
		return listEvaluations(new FundEvalIdFilter());
	}

	/**
	 * Lists the evaluations whose eval_id matches the filter, together with their main eval_id
	 * taken from a left outer join on <code>ICBXREFS_FUND</code>. If {@link #history}, the
	 * evaluations are joined to their active version in <code>DICE_VERSIONS</code>.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<FundEvalIdInfo> listEvaluations(FundEvalIdFilter filter) {
		StringBuilder sbSql = new StringBuilder();
		if (history) {
			// DISTINCT removes the duplicate rows made when an evaluation matches several
			// cross-reference rows as main.
			sbSql.append("SELECT DISTINCT v.eval_id eval_id, vm.eval_id main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.title \n");
			sbSql.append("FROM icbevals_fund ev ");
			sbSql.append("  INNER JOIN dice_versions v ON (v.id=ev.id AND active=1) \n");
			sbSql.append("  LEFT OUTER JOIN (icbxrefs_fund xr INNER JOIN dice_versions vm ON xr.main_id = vm.id) \n");
			sbSql.append("    ON v.id IN (xr.xref_id, xr.main_id) \n");
			sbSql.append("WHERE v.eval_id LIKE ?");
		} else {
			sbSql.append(
					"SELECT DISTINCT ev.eval_id, xr.main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.title \n");
			sbSql.append("FROM icbevals_fund ev \n");
			sbSql.append("  LEFT OUTER JOIN icbxrefs_fund xr ON ev.eval_id IN (xr.xref_eval_id, xr.main_eval_id) \n");
			sbSql.append("WHERE eval_id LIKE ?");
		}
		List<FundEvalIdInfo> list = jdbcTemplate.query(sbSql.toString(),
				getFundEvalIdInfoRowMapper(), filter.getFilterString());
		return list;
	}

	/**
	 * Lists one page of the evaluations matching the filter, sorted as requested.
	 * Uses nested Oracle selects for ROWNUM: the innermost select returns the sorted rows, the
	 * middle one keeps the rows up to <code>toElement</code> and adds their row number, and the
	 * outermost one drops the rows up to <code>fromElement</code>.<br>
	 * If {@link #history} the innermost select joins the eval tables to <code>DICE_VERSIONS</code>
	 * to use the active versions.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<FundEvalIdInfo> listEvaluations(
			FundEvalIdFilter filter, MultiPropertiesSortDefinition sort, int fromElement,
			int toElement) {
		// The returned names must match the column aliases of the inner select. The history branch
		// aliases v.eval_id and vm.eval_id so that the same names fit both branches.
		String sortClause = MultiPropertiesSortHelper.generateSQLSortClause(sort,
				FundEvalIdInfoSortProperty.alwaysPresent(), (MutableSortDefinition sd) -> {
					FundEvalIdInfoSortProperty prop = FundEvalIdInfoSortProperty
							.fromWeb(sd.getProperty());
					switch (prop) {
					case EVAL_ID:
						return "eval_id";
					case MAIN_EVAL_ID:
						return "main_eval_id";
					case ACCEPTABLE:
						return "acceptable";
					case NUMBER_CASES:
						return "number_cases";
					case DATE_APPROVED:
						return "date_approved";
					case DATE_REVISED:
						return "date_revised";
					// Sort properties with no mapped column give null here.
					default:
						return null;
					}
				});
		StringBuilder sbSql = new StringBuilder();
		sbSql.append(
				"SELECT b.eval_id, b.main_eval_id, b.acceptable, b.number_cases, b.date_approved, b.date_revised, b.title \n");
		sbSql.append("FROM (\n");
		// ROWNUM is given to rows in the order they leave the sorted inner select, so it has to be
		// read here, one level above the ORDER BY. A direct "ROWNUM > n" test would never match
		// any row.
		sbSql.append(
				"   SELECT a.eval_id, a.main_eval_id, a.acceptable, a.number_cases, a.date_approved, a.date_revised, a.title, ROWNUM myrownum \n");
		sbSql.append("   FROM (\n"); 
		if (history) {
			// In history mode, the eval tables are the versioned equivalents and need to be joined
			// before selecting.
			sbSql.append(
					"      SELECT DISTINCT v.eval_id eval_id, vm.eval_id main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.title \n");
			sbSql.append("      FROM icbevals_fund ev ");
			sbSql.append("        INNER JOIN dice_versions v ON (v.id=ev.id AND active=1) \n");
			sbSql.append("        LEFT OUTER JOIN (icbxrefs_fund xr INNER JOIN dice_versions vm ON xr.main_id = vm.id) \n");
			sbSql.append("          ON v.id IN (xr.xref_id, xr.main_id) \n");
			sbSql.append("      WHERE v.eval_id LIKE ?");
		} else {
			// When not in history, the live tables are used without joining the versions.
			sbSql.append(
					"      SELECT DISTINCT ev.eval_id, xr.main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.title \n");
			sbSql.append("      FROM icbevals_fund ev \n");
			sbSql.append("        LEFT OUTER JOIN icbxrefs_fund xr ON ev.eval_id IN (xr.xref_eval_id, xr.main_eval_id) \n");
			sbSql.append("      WHERE eval_id LIKE ?");
		}
		sbSql.append("      ORDER BY ").append(sortClause).append(" \n");
		sbSql.append("  ) a \n"); 
		sbSql.append("  WHERE ROWNUM <= ? \n"); 
		sbSql.append(") b \n"); 
		// The outer select keeps rows after fromElement and the middle one keeps rows up to
		// toElement, so fromElement is exclusive and toElement inclusive. For example, fromElement
		// 20 and toElement 40 return rows 21 to 40.
		sbSql.append("WHERE b.myrownum > ?"); 
		// The bound values follow the placeholder order: filter string, then toElement, then
		// fromElement.
		List<FundEvalIdInfo> list = jdbcTemplate.query(sbSql.toString(),
				getFundEvalIdInfoRowMapper(), filter.getFilterString(), toElement,
				fromElement);
		return list;
	}

	private RowMapper<FundEvalIdInfo> getFundEvalIdInfoRowMapper() {
		return new RowMapper<FundEvalIdInfo>() {
			@Override
			public FundEvalIdInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				// Columns are read by position, so every select using this mapper must keep the
				// order eval_id, main_eval_id, acceptable, number_cases, date_approved,
				// date_revised, title.
				String evalIdStr = rs.getString(i++);
				FundEvalIdInfo result = new FundEvalIdInfo(FundEvalId.valueOf(evalIdStr));
				String xrefMainEvalId = rs.getString(i++);
				// main_eval_id is null when the left outer join found no cross-reference.
				result.setMainEvalId(xrefMainEvalId == null ? null : FundEvalId.valueOf(xrefMainEvalId));
				// JDBC reads a SQL NULL as false for getBoolean and 0 for getInt.
				result.setAcceptable(rs.getBoolean(i++));
				result.setNbCases(rs.getInt(i++));
				result.setDateApproved(rs.getDate(i++));
				result.setDateRevised(rs.getDate(i++));
				result.setTitle(rs.getString(i++));
				return result;
			}
		};
	}

	/**
	 * Builds the cross-references group of an evaluation.
	 * <p>
	 * $1. Find the cases cross-referenced by this evaluation as main evaluation in
	 * <code>ICBXREFS_FUND</code>. If there are any, they form the group.
	 * <p>
	 * $2. Otherwise find the main evaluation referencing this one. More than one main evaluation
	 * is an error; if there is exactly one, the group of that main evaluation is returned.
	 * <p>
	 * $3. Otherwise the group is made of the cases of this evaluation, possibly none.
	 * <p>
	 * If {@link #history}, the evaluations are matched through their active version in
	 * <code>DICE_VERSIONS</code>.
	 */
	@Override
	@Transactional(readOnly = true)
	public FundEvalXRefsGroup getEvaluationXRefsInfo(FundEvalId evalId) {		
		final Map<Integer, FundEvalId> xrefsCasesMap;

		StringBuilder sql1 = new StringBuilder();
		if (history) {
			// $1. xref cases of the active versions
			sql1.append("SELECT case_id, vx.eval_id FROM icbxrefs_fund x "); 
			sql1.append("  INNER JOIN dice_versions vx ON (x.xref_id=vx.id AND vx.active=1) ");
			sql1.append("  INNER JOIN dice_versions vm ON (x.main_id=vm.id AND vm.active=1) ");
			sql1.append("WHERE vm.eval_id=?");
		} else {
			sql1.append("SELECT case_id, xref_eval_id FROM icbxrefs_fund WHERE main_eval_id=?");
		}
		// Filled by the row callback below, which is why it is declared final.
		xrefsCasesMap = new HashMap<>(); 
		jdbcTemplate.query(sql1.toString(), new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				int i = 1;
				int caseId = rs.getInt(i++);
				FundEvalId xrefEvalId = FundEvalId.valueOf(rs.getString(i++));
				// Keyed by case_id, so if several rows share a case_id, the last row read wins.
				xrefsCasesMap.put(caseId, xrefEvalId);
			}
		}, evalId.toString());
		// A non-empty result means evalId is a main evaluation, and its cross-referenced cases
		// form the whole group.
		if (!xrefsCasesMap.isEmpty()) {
			// Evaluation is main evaluation. 
			return new FundEvalXRefsGroup(evalId, xrefsCasesMap);
		}

		// We did not find any xref for this evalId as a main_eval_id. 
		// Check if we have a main_eval_id.
		StringBuilder sql2 = new StringBuilder();
		if (history) {
			// $2 Find main eval by the active version of the xref
			sql2.append("SELECT DISTINCT vm.eval_id FROM icbxrefs_fund xrefs ") ;
			sql2.append("  INNER JOIN dice_versions vx ON (xrefs.xref_id=vx.id AND vx.active=1) ");
			sql2.append("  INNER JOIN dice_versions vm ON (xrefs.main_id=vm.id AND vm.active=1) ");
			sql2.append("WHERE vx.eval_id=?");
		} else{
			sql2.append("SELECT DISTINCT main_eval_id FROM icbxrefs_fund WHERE xref_eval_id=?");
		}
		final List<FundEvalId> mainEvalIdList = new ArrayList<>();
		jdbcTemplate.query(sql2.toString(), new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				FundEvalId mainEvalId = FundEvalId.valueOf(rs.getString(1));
				mainEvalIdList.add(mainEvalId);
			}
		}, evalId.toString());
		// A cross-referenced evaluation may belong to only one main evaluation.
		if (mainEvalIdList.size() > 1) {
			throw new IllegalStateException(
					"Expecting 0 or 1 main_eval_id, got " + mainEvalIdList.size());
		}
		// The recursion is at most one level deep. The main evaluation found here appears as
		// main_id in at least one row that $1 matches under the same joins, so the recursive call
		// returns at $1.
		if (mainEvalIdList.size() == 1) {
			return getEvaluationXRefsInfo(mainEvalIdList.get(0));
		}

		// No cross-references for this evalId: the group is made of its own cases.

		// $3 Find the list of cases of this evalId.
		StringBuilder sql3 = new StringBuilder();
		if (history) {
			sql3.append("SELECT c.case_id ");
			sql3.append("FROM icbcases_fund c INNER JOIN dice_versions v ON (v.id=c.id AND v.active=1) ");
			sql3.append("WHERE v.eval_id=?");
		} else {
			sql3.append("SELECT case_id FROM icbcases_fund WHERE eval_id=?");
		}
		List<Integer> casesNumIds = jdbcTemplate.queryForList(sql3.toString(), Integer.class, evalId.toString());
		Map<Integer, FundEvalId> simpleCasesMap = new HashMap<>();
		for (Integer caseNumId : casesNumIds) {
			// With no cross-references, every case maps to the evaluation itself.
			simpleCasesMap.put(caseNumId, evalId);
		}
		// The map is empty when the evaluation has no cases. It is still returned as a group.
		return new FundEvalXRefsGroup(evalId, simpleCasesMap);
	}

}
