/*
 * Builds the level-1 and level-2 matrix queries over versioned data. An evaluation takes part only
 * through an active row of dice_versions, and cross-references are resolved between version ids.
 * Each public method joins its SELECT, the facility joins from filterFacilityJoins and the base
 * class WHERE fragments into one SQL string. It passes that string to the base implementation and
 * logs the elapsed time at debug level, inside a read-only transaction.
 */
package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.Matrix;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.brametro.dice.domain.matrix.MatrixFilterLvl2;
import org.brametro.dice.domain.matrix.MatrixOrder;
import org.brametro.dice.domain.matrix.MatrixUncsLvl1Cell;
import org.springframework.transaction.annotation.Transactional;

public class MatrixUncsServiceHistory extends MatrixUncsServiceBase {

    private static final Logger logger = Logger.getLogger(MatrixUncsServiceHistory.class);

    /**
     * Joins each side's version to its evaluation record and that record's facility edges, under
     * the edges_r and edges_c aliases that filterFacilityWhereClause refers to. It uses the same
     * emptiness test as that clause, so the joins and the clause always appear together. The joins
     * reference vr and vc, so they must be appended after those aliases are joined.
     */
    private String filterFacilityJoins(MatrixFilterLvl1 filter) {
        StringBuilder sql = new StringBuilder();
        if (!filter.getCountryLabFacilities().isEmpty()) {
            sql.append("  INNER JOIN icbevals eval_r ON eval_r.id = vr.id \n");
            sql.append("  INNER JOIN icbdicedges edges_r ON edges_r.to_id = eval_r.facility \n");
            sql.append("  INNER JOIN icbevals eval_c ON eval_c.id = vc.id \n");
            sql.append("  INNER JOIN icbdicedges edges_c ON edges_c.to_id = eval_c.facility \n");
        }
        return sql.toString();
    }

    @Override
    @Transactional(readOnly = true)
    public Matrix<CritEvalId, MatrixUncsLvl1Cell> getMatrixLvl1(MatrixFilterLvl1 filter, MatrixOrder order) {

        StringBuilder sql = new StringBuilder();

        if (filter.isShowXRefs()) {

            // NVL puts the eval id of an active cross-referenced version in place of a side's main
            // id when one exists. A main evaluation with two active cross-references therefore
            // contributes one row per cross-reference, and DISTINCT drops exact repeats.
            sql.append("SELECT DISTINCT NVL(vxr.eval_id, cr.main_eval_id) evr, NVL(vxc.eval_id, cc.main_eval_id) evc, \n");
            // The flag is 1 exactly when both sides come from the same main evaluation, because
            // the first branch already requires that equality. A cross-reference paired with its
            // own main evaluation is therefore still flagged as self.
            sql.append("  CASE WHEN ((vxr.eval_id IS NOT NULL AND vxr.eval_id <> cr.main_eval_id) OR (vxc.eval_id IS NOT NULL AND vxc.eval_id <> cc.main_eval_id)) AND cr.main_eval_id = cc.main_eval_id \n");
            sql.append("    OR cr.main_eval_id = cc.main_eval_id \n");
            sql.append("  THEN 1 ELSE 0 END self, \n");
            // lvl2 counts case rows for the underlying main evaluations in either orientation,
            // even when the displayed ids are cross-references.
            sql.append("  (SELECT COUNT(1) FROM icbmatrix_cases mc WHERE \n");
            sql.append("    (mc.eval_id_r = cr.main_eval_id AND mc.eval_id_c = cc.main_eval_id) \n");
            sql.append("    OR (mc.eval_id_r = cc.main_eval_id AND mc.eval_id_c = cr.main_eval_id) \n");
            sql.append("  ) lvl2 \n");
            sql.append("FROM icbcorr_evals cr \n");
            sql.append("  INNER JOIN icbcorr_evals cc ON cr.gid = cc.gid \n");
            // Only evaluations with an active version take part, so an evaluation whose versions
            // are all inactive drops out of both sides.
            sql.append("  INNER JOIN dice_versions vr ON vr.eval_id = cr.main_eval_id AND vr.active=1 \n");
            sql.append("  INNER JOIN dice_versions vc ON vc.eval_id = cc.main_eval_id AND vc.active=1 \n");
            sql.append(filterFacilityJoins(filter));
            // The parenthesized join treats the xref and its version as one unit, so an xref whose
            // version is inactive leaves both NULL instead of removing the main row.
            sql.append("  LEFT OUTER JOIN (icbxrefs xr INNER JOIN dice_versions vxr ON vxr.id = xr.xref_id AND vxr.active=1) ON xr.main_id = vr.id \n");
            sql.append("  LEFT OUTER JOIN (icbxrefs xc INNER JOIN dice_versions vxc ON vxc.id = xc.xref_id AND vxc.active=1) ON xc.main_id = vc.id \n");
            // Keeping only pairs whose row id is not below the column id returns each unordered
            // pair once, for example (B, A) but not (A, B), plus the diagonal.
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
        Matrix<CritEvalId, MatrixUncsLvl1Cell> result = getMatrixLvl1Impl(sql.toString(), order);
        long t1 = System.nanoTime();
        // Nanoseconds divided by 1e6 give milliseconds, so 12,345,678 ns is logged as 12.346 ms.
        logger.debug(String.format("getMatrixLvl1: %8.3f ms", (t1 - t0) / 1e6));

        return result;

    }

    @Override
    @Transactional(readOnly = true)
    public Matrix<CritCaseId, BigDecimal> getMatrixLvl2(MatrixFilterLvl2 filter, MatrixOrder order) {

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT eval_id_r, case_id_r, eval_id_c, case_id_c, value \n");
        sql.append("FROM icbmatrix_cases mc \n");
        // Both evaluations of a stored case pair need an active version, or the pair is excluded.
        sql.append("  INNER JOIN dice_versions vr ON vr.eval_id = eval_id_r AND vr.active=1 \n");
        sql.append("  INNER JOIN dice_versions vc ON vc.eval_id = eval_id_c AND vc.active=1 \n");
        sql.append(filterFacilityJoins(filter));
        // WHERE 1=1 lets every following fragment start with AND, whether or not any fragment
        // comes before it.
        sql.append("WHERE 1=1 \n");
        sql.append(filterEvalIdWhereClause(filter, "eval_id_r", "eval_id_c"));
        sql.append(filterEvalIdCutWhereClause(filter, "eval_id_r", "eval_id_c"));
        sql.append(filterFacilityWhereClause(filter));

        long t0 = System.nanoTime();
        Matrix<CritCaseId, BigDecimal> result = getMatrixLvl2Impl(sql.toString(), filter, order);
        long t1 = System.nanoTime();
        logger.debug(String.format("getMatrixLvl2: %8.3f ms", (t1 - t0) / 1e6));

        return result;

    }

}
