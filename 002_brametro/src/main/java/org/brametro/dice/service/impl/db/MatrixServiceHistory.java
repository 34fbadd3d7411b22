/*
 * Builds and runs SQL that fills a correlation matrix in two levels, limited to evaluations that
 * have an active row in dice_versions. getMatrixLvl1 pairs the evaluations of each correlation
 * group, optionally shown through cross-referenced versions, and flags self-correlations and
 * whether case detail exists. getMatrixLvl2 loads the stored case-pair values. Both queries get
 * the same optional eval-id and facility filters from the four private helpers, and each result is
 * filled row by row through a RowCallbackHandler.
 */
package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.MatrixFilter;
import org.brametro.dice.domain.matrix.MatrixLvl1;
import org.brametro.dice.domain.matrix.MatrixLvl1Cell;
import org.brametro.dice.domain.matrix.MatrixLvl2;
import org.brametro.dice.service.MatrixService;
import org.springframework.jdbc.core.RowCallbackHandler;

public class MatrixServiceHistory extends ServiceBase implements MatrixService {

	private static final Logger logger = Logger.getLogger(MatrixServiceHistory.class);

	/**
	 * Adds a condition that keeps a pair when either column matches the pattern, with two
	 * placeholders. filterEvalIdArgs fills them and tests the same isEmpty, so the number of
	 * placeholders and bind values always agree.
	 */
	private String filterEvalIdWhereClause(MatrixFilter filter, String sqlColumn1, String sqlColumn2) {
		if (!filter.getEvalIdFilter().isEmpty()) {
			return "  AND (" + sqlColumn1 + " LIKE ? OR " + sqlColumn2 + " LIKE ?) \n";
		} else {
			return "";
		}
	}

	/**
	 * Supplies the same pattern once for each placeholder, or an empty array so the query runs
	 * with no bind values.
	 */
	private Object[] filterEvalIdArgs(MatrixFilter filter) {
		if (!filter.getEvalIdFilter().isEmpty()) {
			String filterString = filter.getEvalIdFilter().getFilterString();
			return new Object[] { filterString, filterString };
		}
		return new Object[0];
	}

	/**
	 * References the version aliases vr and vc, so callers must append it after those joins. Each
	 * side's evaluation facility is then linked to icbdicedges rows that point to it.
	 */
	private String filterFacilityJoins(MatrixFilter filter) {
		StringBuilder sql = new StringBuilder();
		if (!filter.getCountryLabFacilities().isEmpty()) {
			sql.append("  INNER JOIN icbevals eval_r ON eval_r.id = vr.id \n");
			sql.append("  INNER JOIN icbdicedges edges_r ON edges_r.to_id = eval_r.facility \n");
			sql.append("  INNER JOIN icbevals eval_c ON eval_c.id = vc.id \n");
			sql.append("  INNER JOIN icbdicedges edges_c ON edges_c.to_id = eval_c.facility \n");
		}
		return sql.toString();
	}

	/**
	 * Keeps a pair when either side's edge comes from a selected facility. The ids are written
	 * into the SQL rather than bound, so no placeholders are added; for example, ids 3 and 7 give
	 * "IN (3,7)" on both sides.
	 */
	private String filterFacilityWhereClause(MatrixFilter filter) {
		if (!filter.getCountryLabFacilities().isEmpty()) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (Facility clf : filter.getCountryLabFacilities()) {
				if (!first) {
					sb.append(',');
				}
				sb.append(clf.getId());
				first = false;
			}
			return "  AND (edges_r.from_id IN (" + sb.toString() + ") OR edges_c.from_id IN (" + sb.toString() + ")) \n";
		} else {
			return "";
		}
	}

	@Override
  public MatrixLvl1 getMatrixLvl1(final MatrixFilter filter) {
  	final MatrixLvl1 result = new MatrixLvl1();
  	StringBuilder sql = new StringBuilder();

  	// With cross-references, NVL replaces each side's main evaluation with the evaluation of an
  	// active cross-referenced version, or keeps the main id if there is none. One main pair can
  	// then show as several pairs, and DISTINCT removes the duplicate rows that the outer joins
  	// produce.
  	if (filter.isShowXRefs()) {
  		sql.append("SELECT DISTINCT NVL(vxr.eval_id, cr.main_eval_id) evr, NVL(vxc.eval_id, cc.main_eval_id) evc, \n");
  		// Evaluates to 1 whenever both rows share the same main evaluation, even when a
  		// cross-reference replaced the id shown on one side.
  		sql.append("  CASE WHEN ((vxr.eval_id IS NOT NULL AND vxr.eval_id <> cr.main_eval_id) OR (vxc.eval_id IS NOT NULL AND vxc.eval_id <> cc.main_eval_id)) AND cr.main_eval_id = cc.main_eval_id \n");
  		sql.append("    OR cr.main_eval_id = cc.main_eval_id \n");
  		sql.append("  THEN 1 ELSE 0 END self, \n");
  		// Counts stored case pairs for the two main evaluations in either orientation, so the
  		// result does not depend on which side is the row.
  		sql.append("  (SELECT COUNT(1) FROM icbmatrix_cases mc WHERE \n");
  		sql.append("    (mc.eval_id_r = cr.main_eval_id AND mc.eval_id_c = cc.main_eval_id) \n");
  		sql.append("    OR (mc.eval_id_r = cc.main_eval_id AND mc.eval_id_c = cr.main_eval_id) \n");
  		sql.append("  ) lvl2 \n");
  		sql.append("FROM icbcorr_evals cr \n");
  		sql.append("  INNER JOIN icbcorr_evals cc ON cr.gid = cc.gid \n");
  		sql.append("  INNER JOIN dice_versions vr ON vr.eval_id = cr.main_eval_id AND vr.active=1 \n");
  		sql.append("  INNER JOIN dice_versions vc ON vc.eval_id = cc.main_eval_id AND vc.active=1 \n");
  		sql.append(filterFacilityJoins(filter));
  		sql.append("  LEFT OUTER JOIN (icbxrefs xr INNER JOIN dice_versions vxr ON vxr.id = xr.xref_id AND vxr.active=1) ON xr.main_id = vr.id \n");
  		sql.append("  LEFT OUTER JOIN (icbxrefs xc INNER JOIN dice_versions vxc ON vxc.id = xc.xref_id AND vxc.active=1) ON xc.main_id = vc.id \n");
  		// Keeping row id >= column id stores each unordered pair once, for example (B, A) but not
  		// (A, B), and keeps the diagonal.
  		sql.append("WHERE NVL(vxr.eval_id, cr.main_eval_id) >= NVL(vxc.eval_id, cc.main_eval_id) \n");
	  	sql.append(filterEvalIdWhereClause(filter, "NVL(vxr.eval_id, cr.main_eval_id)", "NVL(vxc.eval_id, cc.main_eval_id)"));
	  	sql.append(filterFacilityWhereClause(filter));
  	} else {
  		sql.append("SELECT DISTINCT cr.main_eval_id evr, cc.main_eval_id evc, \n");
  		sql.append("  CASE WHEN cr.main_eval_id = cc.main_eval_id \n");
  		sql.append("  THEN 1 ELSE 0 END self, \n");
  		sql.append("  (SELECT COUNT(1) FROM icbmatrix_cases mc WHERE \n");
  		sql.append("    (mc.eval_id_r = cr.main_eval_id AND mc.eval_id_c = cc.main_eval_id) \n");
  		sql.append("    OR (mc.eval_id_r = cc.main_eval_id AND mc.eval_id_c = cr.main_eval_id) \n");
  		sql.append("  ) lvl2 \n");
	    sql.append("FROM icbcorr_evals cr \n");
	    sql.append("  INNER JOIN icbcorr_evals cc ON cr.gid = cc.gid \n");
	    sql.append("  INNER JOIN dice_versions vr ON vr.eval_id = cr.main_eval_id AND vr.active=1 \n");
	    sql.append("  INNER JOIN dice_versions vc ON vc.eval_id = cc.main_eval_id AND vc.active=1 \n");
	    sql.append(filterFacilityJoins(filter));
	    sql.append("WHERE cr.main_eval_id >= cc.main_eval_id \n");
	    sql.append(filterEvalIdWhereClause(filter, "cr.main_eval_id", "cc.main_eval_id"));
	    sql.append(filterFacilityWhereClause(filter));
  	}

  	long t0 = System.nanoTime();
  	// Columns are read by position in SELECT order. The 1/0 self column is read as a boolean, and
  	// any lvl2 count above zero marks case detail as available.
  	jdbcTemplate.query(sql.toString(), filterEvalIdArgs(filter), new RowCallbackHandler() {

			@Override
      public void processRow(ResultSet rs) throws SQLException {
				int c = 1;
				CritEvalId idR = CritEvalId.valueOf(rs.getString(c++));
				CritEvalId idC = CritEvalId.valueOf(rs.getString(c++));
				boolean selfCorrelation = rs.getBoolean(c++);
				boolean caseDetailAvailable = rs.getInt(c++) > 0;
				result.setValue(idR, idC, new MatrixLvl1Cell(selfCorrelation, caseDetailAvailable));
      }
		});

  	long t1 = System.nanoTime();
  	// Nanoseconds divided by 1e6 give milliseconds, so 12,345,678 ns is logged as "  12.346 ms".
  	// Only the query and its row handling are timed.
  	logger.debug(String.format("getMatrixLvl1: %8.3f ms", (t1 - t0) / 1.e6));

  	return result;
  }

	@Override
  public MatrixLvl2 getMatrixLvl2(final MatrixFilter filter) {
  	final MatrixLvl2 result = new MatrixLvl2();
  	StringBuilder sql = new StringBuilder();
  	// WHERE 1=1 lets each optional filter start with AND. The vr and vc joins both require an
  	// active version and also provide the aliases that filterFacilityJoins uses.
  	sql.append("SELECT eval_id_r, case_id_r, eval_id_c, case_id_c, value \n");
  	sql.append("FROM icbmatrix_cases mc \n");
    sql.append("  INNER JOIN dice_versions vr ON vr.eval_id = eval_id_r AND vr.active=1 \n");
    sql.append("  INNER JOIN dice_versions vc ON vc.eval_id = eval_id_c AND vc.active=1 \n");
  	sql.append(filterFacilityJoins(filter));
  	sql.append("WHERE 1=1 \n");
  	sql.append(filterEvalIdWhereClause(filter, "eval_id_r", "eval_id_c"));
  	sql.append(filterFacilityWhereClause(filter));

  	jdbcTemplate.query(sql.toString(), filterEvalIdArgs(filter), new RowCallbackHandler() {

			@Override
      public void processRow(ResultSet rs) throws SQLException {
				int c = 1;
				// Both axes are keyed by an evaluation together with a case number read from the
				// same row.
				CritEvalId evalIdR = CritEvalId.valueOf(rs.getString(c++));
				int caseIdR = rs.getInt(c++);
				CritEvalId evalIdC = CritEvalId.valueOf(rs.getString(c++));
				int caseIdC = rs.getInt(c++);
				BigDecimal value = rs.getBigDecimal(c++);

				CritCaseId idR = new CritCaseId(evalIdR, caseIdR);
				CritCaseId idC = new CritCaseId(evalIdC, caseIdC);

				result.setValue(idR, idC, value);
      }
		});

  	return result;
  }

}
