/*
 * Shared query-building and row-mapping code for the correlation matrix services. Subclasses
 * assemble SQL from their own SELECT and JOIN text plus the WHERE fragments built here, then pass
 * the finished string to getMatrixLvl1Impl or getMatrixLvl2Impl. Those two stream the rows through
 * jdbcTemplate into a sparse symmetric matrix and reorder it as the MatrixOrder asks. Every
 * fragment begins with AND, so it must follow a WHERE already in the caller's SQL, and the
 * facility fragment uses the edges_r and edges_c aliases that only the subclass joins supply. The
 * two getCorrelations methods run fixed parameterized queries for one evaluation or one case.
 */
package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;

import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.crit.CritCaseCorrelation;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalCorrelation;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.Matrix;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.brametro.dice.domain.matrix.MatrixFilterLvl2;
import org.brametro.dice.domain.matrix.MatrixOrder;
import org.brametro.dice.domain.matrix.MatrixUncsLvl1Cell;
import org.brametro.dice.domain.matrix.SparseSymMatrix;
import org.brametro.dice.domain.matrix.SymMatrix;
import org.brametro.dice.service.MatrixUncsService;
import org.brametro.dice.service.impl.db.ServiceBase;

import org.springframework.jdbc.core.RowCallbackHandler;

public abstract class MatrixUncsServiceBase extends ServiceBase implements MatrixUncsService {

    /**
     * Matches the filter text as a LIKE pattern against either the row or the column expression,
     * so a pair survives when one side matches. The column arguments are raw SQL expressions,
     * which lets callers pass NVL(...) forms. An empty filter yields an empty string and leaves
     * the query unchanged.
     */
    protected String filterEvalIdWhereClause(
            MatrixFilterLvl1 filter,
            String sqlColumnR, String sqlColumnC) {
        if (!filter.getEvalIdFilter().isEmpty()) {
            String str = filter.getEvalIdFilter().getFilterString();
            // escape quotes so the filter text cannot break out of the SQL literal
            if (str != null) {
                str = str.replace("'", "''");
            }
            // The same pattern is tested on both sides with OR: for a pattern AB%, a pair (AB1,
            // ZZ9) is kept because its row matches.
            return "  AND (" + sqlColumnR + " LIKE '" + str +
                    "' OR " + sqlColumnC + " LIKE '" + str + "') \n";
        } else {
            return "";
        }
    }

    /**
     * Limits level-2 rows to pairs whose two evaluations both lie in the union of the cut row ids
     * and cut column ids. The exact split into rows and columns is applied later by the cut in
     * getMatrixLvl2Impl. Returns an empty string when both sets are empty.
     */
    protected String filterEvalIdCutWhereClause(
            MatrixFilterLvl2 filter,
            String sqlColumnR, String sqlColumnC) {
        if (filter.getCutRowEvalIds().isEmpty() && filter.getCutColEvalIds().isEmpty()) {
            return "";
        } else {
            // TreeSet merges ids present in both sets and sorts them, so the IN list has no
            // repeats: rows {A,B} and columns {B,C} give IN ('A','B','C') on both columns. Without
            // a comparator, CritEvalId must be Comparable or adding fails.
            SortedSet<CritEvalId> cutEvalIds = new TreeSet<>();
            cutEvalIds.addAll(filter.getCutRowEvalIds());
            cutEvalIds.addAll(filter.getCutColEvalIds());
            StringBuilder in = new StringBuilder();
            for (CritEvalId cutEvalId : cutEvalIds) {
                if (in.length() > 0) {
                    in.append(',');
                }
                // Each id's text becomes a quoted SQL literal with any embedded quote doubled.
                in.append('\'').append(String.valueOf(cutEvalId).replace("'", "''")).append('\'');
            }
            String inClause = in.toString();
            StringBuilder sb = new StringBuilder();
            sb.append("  AND ").append(sqlColumnR).append(" IN (").append(inClause).append(") \n");
            sb.append("  AND ").append(sqlColumnC).append(" IN (").append(inClause).append(") \n");
            return sb.toString();
        }
    }

    /**
     * Keeps pairs where either side's facility edge starts from one of the chosen facilities, with
     * the ids appended unquoted: facilities 3 and 7 give from_id IN (3,7) on both edges. An empty
     * selection returns an empty string, the same test the subclasses use to leave out the edges
     * joins.
     */
    protected String filterFacilityWhereClause(MatrixFilterLvl1 filter) {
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
     * Expects the columns in this order: row eval id, column eval id, self flag, case count. It
     * builds one cell per returned pair, and pairs absent from the result get no cell at all. The
     * matrix is then returned in the requested order.
     */
    protected Matrix<CritEvalId, MatrixUncsLvl1Cell> getMatrixLvl1Impl(String sql, MatrixOrder order) {

        Map<SparseSymMatrix.CellId<CritEvalId>, MatrixUncsLvl1Cell> cells = new HashMap<>();
        jdbcTemplate.query(
                sql,
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        int c = 1;
                        CritEvalId idR = CritEvalId.valueOf(rs.getString(c++));
                        CritEvalId idC = CritEvalId.valueOf(rs.getString(c++));
                        boolean selfCorrelation = rs.getBoolean(c++);
                        // The fourth column counts case-level rows, and any positive count marks
                        // the cell as having level-2 detail.
                        boolean caseDetailAvailable = rs.getInt(c++) > 0;
                        MatrixUncsLvl1Cell value = new MatrixUncsLvl1Cell(selfCorrelation, caseDetailAvailable);
                        // A later row for the same (row, column) pair replaces the earlier cell in
                        // the map.
                        cells.put(new SparseSymMatrix.CellId<>(idR, idC), value);
                    }
                });

        SparseSymMatrix<CritEvalId, MatrixUncsLvl1Cell> mx = new SparseSymMatrix<>(MatrixUncsLvl1Cell.class, cells);

        switch (order) {
            case IDS_ALPHABETICAL:
                return mx.reorderByIds(CritEvalId.AlphabeticalOrder.INSTANCE);
            case IDS_HANDBOOK:
                return mx.reorderByIds(CritEvalId.HandbookOrder.INSTANCE);
            case CLUSTERS:
                // The cluster distance is binary: only whether a pair was returned matters, not
                // its self or detail flags.
                return mx.reorderByClusters(new Function<MatrixUncsLvl1Cell, Double>() {
                    @Override
                    public Double apply(MatrixUncsLvl1Cell cell) {
                        // missing cells are dissimilar, present ones similar
                        return (cell==null)? 1.0 : 0.0;
                    }
                });
            default:
                // An order value not handled above throws instead of returning an unordered
                // matrix.
                throw new IllegalStateException("Unexpected order : " + order);
        }

    }

    /**
     * Expects the columns as row eval id, row case number, column eval id, column case number and
     * value, each side combined into a CritCaseId. Reordering runs before the optional cut, so the
     * cut works on the reordered matrix.
     */
    protected Matrix<CritCaseId, BigDecimal> getMatrixLvl2Impl(String sql, MatrixFilterLvl2 filter, MatrixOrder order) {
        Map<SparseSymMatrix.CellId<CritCaseId>, BigDecimal> cells = new HashMap<>();
        jdbcTemplate.query(
                sql,
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        int c = 1;
                        CritEvalId evalIdR = CritEvalId.valueOf(rs.getString(c++));
                        int caseIdR = rs.getInt(c++);
                        CritEvalId evalIdC = CritEvalId.valueOf(rs.getString(c++));
                        int caseIdC = rs.getInt(c++);
                        BigDecimal value = rs.getBigDecimal(c++);
                        CritCaseId idR = CritCaseId.create(evalIdR, caseIdR);
                        CritCaseId idC = CritCaseId.create(evalIdC, caseIdC);
                        // getBigDecimal yields null for a SQL NULL value, and the clustering
                        // distance below treats such a cell as correlation 0.
                        cells.put(new SparseSymMatrix.CellId<>(idR, idC), value);

                        //fill the diagonal too
                        cells.put(new SparseSymMatrix.CellId<>(idR, idR), BigDecimal.ONE);
                        cells.put(new SparseSymMatrix.CellId<>(idC, idC), BigDecimal.ONE);
                    }
                });

        SymMatrix<CritCaseId, BigDecimal> mx = new SparseSymMatrix<>(BigDecimal.class, cells);
        switch (order) {
            case IDS_ALPHABETICAL:
                mx = mx.reorderByIds(CritCaseId.AlphabeticalOrder.INSTANCE);
                break;
            case IDS_HANDBOOK:
                mx = mx.reorderByIds(CritCaseId.HandbookOrder.INSTANCE);
                break;
            case CLUSTERS:
                mx = mx.reorderByClusters(new Function<BigDecimal, Double>() {
                    @Override
                    public Double apply(BigDecimal t) {
                        // The distance is sqrt(1 - correlation): 1 gives 0, 0 gives 1 and -1 gives
                        // about 1.414. A missing cell counts as correlation 0, so its distance is
                        // 1.
                        double corr = (t == null) ? 0 : t.doubleValue();
                        return Math.sqrt(1 - corr);
                    }
                });
                break;
            default:
                throw new IllegalStateException("Unexpected order : " + order);
        }

        // When cutting, rows keep only cases whose evaluation is in the cut-row set, and columns
        // only those in the cut-column set.
        if (filter.isCut()) {
            return mx.cut(
                    rowId -> filter.getCutRowEvalIds().contains(rowId.getEvalId()),
                    colId -> filter.getCutColEvalIds().contains(colId.getEvalId())
            );
        } else {
            return mx;
        }
    }

    /**
     * Self-joins the correlation groups on gid to list every evaluation that shares a group with
     * mainEvalId, including mainEvalId itself because c1 also pairs with its own row. The lvl2
     * subquery counts case rows in either orientation. A mainEvalId in no group gives an empty
     * set.
     */
    @Override
    public Set<CritEvalCorrelation> getCorrelationsLvl1(CritEvalId mainEvalId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT c2.main_eval_id, \n");
        sql.append("  (SELECT COUNT(1) FROM icbmatrix_cases mc WHERE \n");
        sql.append("    (mc.eval_id_r = c1.main_eval_id AND mc.eval_id_c = c2.main_eval_id) \n");
        sql.append("    OR (mc.eval_id_r = c2.main_eval_id AND mc.eval_id_c = c1.main_eval_id) \n");
        sql.append("  ) lvl2 \n");
        sql.append("FROM icbcorr_evals c1 \n");
        sql.append("   INNER JOIN icbcorr_evals c2 ON c2.gid = c1.gid \n");
        sql.append("WHERE c1.main_eval_id = ?");

        Set<CritEvalCorrelation> result = new HashSet<>();
        jdbcTemplate.query(
                sql.toString(),
                new Object[]{mainEvalId.toString()},
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        int c = 1;
                        CritEvalId idCorrwith = CritEvalId.valueOf(rs.getString(c++));
                        // A positive count means case-level correlations exist for this pair of
                        // evaluations.
                        boolean caseDetailAvailable = rs.getInt(c++) > 0;
                        CritEvalCorrelation corr = new CritEvalCorrelation(idCorrwith);
                        corr.setLevel2Available(caseDetailAvailable);
                        result.add(corr);
                    }
                });
        return result;
    }

    /**
     * Returns the case's own correlation of one, then one entry per stored pair that holds the
     * case on either side.
     */
    @Override
    public Set<CritCaseCorrelation<?>> getCorrelationsLvl2(CritCaseId caseId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT eval_id_r, case_id_r, eval_id_c, case_id_c, value FROM icbmatrix_cases mc \n");
        sql.append("WHERE \n");
        sql.append("  (mc.eval_id_r = ? AND mc.case_id_r = ?)");
        sql.append("  OR (mc.eval_id_c = ? AND mc.case_id_c = ?) \n");

        Set<CritCaseCorrelation<?>> result = new HashSet<>();
        CritCaseCorrelation<BigDecimal> selfCorr = new CritCaseCorrelation<>(caseId);
        selfCorr.setValue(BigDecimal.ONE);
        result.add(selfCorr);

        // The eval id and case number are bound twice, once for the row columns and once for the
        // column columns, matching the four placeholders in order.
        jdbcTemplate.query(
                sql.toString(),
                new Object[]{
                        caseId.getEvalId().toString(), caseId.getNumber(),
                        caseId.getEvalId().toString(), caseId.getNumber()
                },
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        int c = 1;
                        CritEvalId idR = CritEvalId.valueOf(rs.getString(c++));
                        int caseNumIdR = rs.getInt(c++);
                        CritEvalId idC = CritEvalId.valueOf(rs.getString(c++));
                        int caseNumIdC = rs.getInt(c++);
                        BigDecimal value = rs.getBigDecimal(c++);
                        CritCaseId caseIdR = CritCaseId.create(idR, caseNumIdR);
                        CritCaseId caseIdC = CritCaseId.create(idC, caseNumIdC);
                        // The stored pair may hold the case in either position, so the other side
                        // is taken as the partner: row (A,1,B,2) yields B-2 for case A-1 and A-1
                        // for case B-2.
                        CritCaseId caseIdCorrWith = caseIdR.equals(caseId) ? caseIdC : caseIdR;
                        CritCaseCorrelation<BigDecimal> corr = new CritCaseCorrelation<>(caseIdCorrWith);
                        corr.setValue(value);
                        result.add(corr);
                    }
                });
        return result;
    }

}
