/*
 * Builds and runs SQL for a correlation matrix in two levels directly on evaluation ids, with no
 * dice_versions joins. getMatrixLvl1 pairs the evaluations in each correlation group, optionally
 * shown through cross-references, and flags self-correlations and whether case detail exists.
 * getMatrixLvl2 loads the stored case-pair values. The private helpers add the same optional
 * eval-id and facility filters to both queries, and rows are copied into the result through a
 * RowCallbackHandler.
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
import org.springframework.transaction.annotation.Transactional;

public class MatrixServiceNoHistory extends ServiceBase implements MatrixService {

	private static final Logger logger = Logger.getLogger(MatrixServiceNoHistory.class);

	/**
	 * Adds two LIKE placeholders, one per column, so a pair is kept when either side matches. Its
	 * isEmpty test mirrors filterEvalIdArgs, which keeps the placeholder and bind-value counts
	 * equal.
	 */
	private String filterEvalIdWhereClause(MatrixFilter filter, String sqlColumn1, String sqlColumn2) {
		if (!filter.getEvalIdFilter().isEmpty()) {
			return "  AND (" + sqlColumn1 + " LIKE ? OR " + sqlColumn2 + " LIKE ?) \n";
		} else {
			return "";
		}
	}

	/**
	 * Returns the pattern twice in placeholder order, or no values when the filter is empty.
	 */
	private Object[] filterEvalIdArgs(MatrixFilter filter) {
		if (!filter.getEvalIdFilter().isEmpty()) {
			String filterString = filter.getEvalIdFilter().getFilterString();
			return new Object[] { filterString, filterString };
		}
		return new Object[0];
	}

	/**
	 * The lvl2 flag chooses the column holding each side's evaluation id: bare eval_id_r/eval_id_c
	 * in the case-pair query, which has no cr or cc aliases, and cr/cc.main_eval_id in the level-1
	 * query.
	 */
	private String filterFacilityJoins(MatrixFilter filter, boolean lvl2) {
		StringBuilder sql = new StringBuilder();
		if (!filter.getCountryLabFacilities().isEmpty()) {
			sql.append("  INNER JOIN icbevals eval_r ON eval_r.eval_id = " + (lvl2 ? "eval_id_r" : "cr.main_eval_id") + " \n");
			sql.append("  INNER JOIN icbdicedges edges_r ON edges_r.to_id = eval_r.facility \n");
			sql.append("  INNER JOIN icbevals eval_c ON eval_c.eval_id = " + (lvl2 ? "eval_id_c" : "cc.main_eval_id") + " \n");
			sql.append("  INNER JOIN icbdicedges edges_c ON edges_c.to_id = eval_c.facility \n");
		}
		return sql.toString();
	}

	/**
	 * The facility ids are joined with commas and inlined, for example "IN (3,7)". A pair is kept
	 * if either side's edge comes from one of those facilities.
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

	/**
	 * Runs in a read-only Spring transaction when it is called through a transactional proxy.
	 */
	@Override
	@Transactional(readOnly = true)
  public MatrixLvl1 getMatrixLvl1(final MatrixFilter filter) {
  	final MatrixLvl1 result = new MatrixLvl1();
  	StringBuilder sql = new StringBuilder();

  	if (filter.isShowXRefs()) {
  		// NVL shows a cross-referenced evaluation in place of the main one when icbxrefs has a row
  		// for it. One main pair can therefore yield several shown pairs, and DISTINCT removes
  		// repeated rows.
  		sql.append("SELECT DISTINCT NVL(xr.xref_eval_id, cr.main_eval_id) evr, NVL(xc.xref_eval_id, cc.main_eval_id) evc, \n");
  		// Evaluates to 1 whenever both main evaluation ids are equal, including when a
  		// cross-reference changed the shown id.
  		sql.append("  CASE WHEN ((xr.xref_eval_id IS NOT NULL AND xr.xref_eval_id <> cr.main_eval_id) OR (xc.xref_eval_id IS NOT NULL AND xc.xref_eval_id <> cc.main_eval_id)) AND cr.main_eval_id = cc.main_eval_id \n");
  		sql.append("    OR cr.main_eval_id = cc.main_eval_id \n");
  		sql.append("  THEN 1 ELSE 0 END self, \n");
  		// Counts case pairs for the two main evaluations in both orientations, and the handler
  		// treats any count above zero as detail available.
  		sql.append("  (SELECT COUNT(1) FROM icbmatrix_cases mc WHERE \n");
  		sql.append("    (mc.eval_id_r = cr.main_eval_id AND mc.eval_id_c = cc.main_eval_id) \n");
  		sql.append("    OR (mc.eval_id_r = cc.main_eval_id AND mc.eval_id_c = cr.main_eval_id) \n");
  		sql.append("  ) lvl2 \n");
  		sql.append("FROM icbcorr_evals cr \n");
  		sql.append("  INNER JOIN icbcorr_evals cc ON cr.gid = cc.gid \n");
  		sql.append(filterFacilityJoins(filter, false));
  		// Cross-references are matched by evaluation id alone, with no check for an active
  		// version.
  		sql.append("  LEFT OUTER JOIN icbxrefs xr ON xr.main_eval_id = cr.main_eval_id \n");
  		sql.append("  LEFT OUTER JOIN icbxrefs xc ON xc.main_eval_id = cc.main_eval_id \n");
  		// Row id >= column id keeps one entry per unordered pair plus the diagonal.
  		sql.append("WHERE NVL(xr.xref_eval_id, cr.main_eval_id) >= NVL(xc.xref_eval_id, cc.main_eval_id) \n");
	  	sql.append(filterEvalIdWhereClause(filter, "NVL(xr.xref_eval_id, cr.main_eval_id)", "NVL(xc.xref_eval_id, cc.main_eval_id)"));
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
	    sql.append(filterFacilityJoins(filter, false));
	    sql.append("WHERE cr.main_eval_id >= cc.main_eval_id \n");
	    sql.append(filterEvalIdWhereClause(filter, "cr.main_eval_id", "cc.main_eval_id"));
	    sql.append(filterFacilityWhereClause(filter));
  	}

  	long t0 = System.nanoTime();
  	// Columns are read in SELECT order: evr, evc, self as a boolean, then the lvl2 count.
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
  	// Logs the query and row-handling time in milliseconds at warn level, for example 2,500,000 ns
  	// as "   2.500 ms".
  	logger.warn(String.format("getMatrixLvl1: %8.3f ms", (t1 - t0) / 1.e6));

  	return result;
  }

	@Override
	@Transactional(readOnly = true)
  public MatrixLvl2 getMatrixLvl2(final MatrixFilter filter) {
  	final MatrixLvl2 result = new MatrixLvl2();
  	StringBuilder sql = new StringBuilder();
  	sql.append("SELECT eval_id_r, case_id_r, eval_id_c, case_id_c, value \n");
  	sql.append("FROM icbmatrix_cases mc \n");
  	// Passes true because this query has no cr or cc aliases, so the joins compare against
  	// eval_id_r and eval_id_c.
  	sql.append(filterFacilityJoins(filter, true));
  	// WHERE 1=1 lets the optional filters each begin with AND.
  	sql.append("WHERE 1=1 \n");
  	sql.append(filterEvalIdWhereClause(filter, "eval_id_r", "eval_id_c"));
  	sql.append(filterFacilityWhereClause(filter));

  	jdbcTemplate.query(sql.toString(), filterEvalIdArgs(filter), new RowCallbackHandler() {

			@Override
      public void processRow(ResultSet rs) throws SQLException {
				int c = 1;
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
