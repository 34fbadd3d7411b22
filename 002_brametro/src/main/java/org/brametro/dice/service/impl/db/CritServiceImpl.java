package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.domain.crit.Calculation;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CladdingMaterial;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CompositionIsotope;
import org.brametro.dice.domain.crit.CountCritCases;
import org.brametro.dice.domain.crit.CritCase;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvalIdFilter;
import org.brametro.dice.domain.crit.CritEvalIdInfo;
import org.brametro.dice.domain.crit.CritEvalXRefsGroup;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.domain.crit.CritMainDiff;
import org.brametro.dice.domain.crit.CritPurpose;
import org.brametro.dice.domain.crit.CritSubcase;
import org.brametro.dice.domain.crit.CritSubcaseId;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.crit.FissileMaterial;
import org.brametro.dice.domain.crit.ModeratorMaterial;
import org.brametro.dice.domain.crit.NabsSolid;
import org.brametro.dice.domain.crit.NabsSoluble;
import org.brametro.dice.domain.crit.NabsSolubleAndConc;
import org.brametro.dice.domain.crit.PitchType;
import org.brametro.dice.domain.crit.ReflectorMaterial;
import org.brametro.dice.domain.crit.ReflectorMaterialAndThickness;
import org.brametro.dice.domain.crit.SeparatorMaterial;
import org.brametro.dice.domain.crit.SeparatorMaterialAndThickness;
import org.brametro.dice.domain.crit.ThreeGroupsData;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.domain.search.crit.CritQueryResult;
import org.brametro.dice.schema.AbstractTable;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.CritSchema;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.CritServiceRW;
import org.brametro.dice.service.LookupsService;
import org.brametro.dice.service.MatrixServiceRW;
import org.brametro.spring.tools.MultiPropertiesMutableSortDefinition;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.support.MutableSortDefinition;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation uses DataSource/JdbcTemplate for data access, not Hibernate. In fact there is no Hibernate here.
 * 
 */
@Transactional
public class CritServiceImpl implements CritServiceRW {

    /**
     * Used only in loadThreeGroupsData, to warn when more than one three-group row matches a case.
     */
    private static final Logger logger = Logger.getLogger(CritServiceImpl.class);

    // Database access
    private DataSource datasource;
    /**
     * Built from the data source in setDatasource, and every query in this class goes through it,
     * so the data source must be injected before any other method is called.
     */
    private JdbcTemplate jdbcTemplate;

    // Dependency injection - Service
    private LookupsService lookupsService;

    // Matrix relationship service
    private MatrixServiceRW matrixServiceRW;

    /**
     * Written to icbcalcs.free_text in place of a null free-text label and turned back into null
     * when read. The column therefore never holds NULL, and existsCalculation can match it with a
     * plain equality.
     */
    private static final String CALCULATIONS_NO_LABEL = "-";

    @Required
    public void setDatasource(DataSource datasource) {
        this.datasource = datasource;
        // The template is created here rather than injected; calling the setter again replaces it
        // with one bound to the new data source.
        this.jdbcTemplate = new JdbcTemplate(datasource);
    }

    @Required
    public void setLookupsService(LookupsService lookupsService) {
        // Every row mapper below turns integer or string ids read from the database into domain
        // objects (facilities, reviewers, materials, isotopes and so on) through this service.
        this.lookupsService = lookupsService;
    }

    @Required
    public void setMatrixServiceRW(MatrixServiceRW matrixService) {
        // Holds the evaluation correlations that loadEvaluation reads and storeEvaluation
        // rewrites; none of them are stored in the tables this class touches.
        this.matrixServiceRW = matrixService;
    }

    @Transactional(readOnly = true)
    public int countEvaluations(CritEvalIdFilter filter) {

        // The filter string is bound as a LIKE pattern, so any % or _ it contains acts as a
        // wildcard. The count covers icbevals rows only, without the cross-reference join used by
        // listEvaluations.
        int result = this.jdbcTemplate.queryForInt("SELECT COUNT(1) FROM icbevals WHERE eval_id LIKE ?", new Object[] { filter.getFilterString() });
        return result;
    }

    @Transactional(readOnly = true)
    public List<CritEvalIdInfo> listEvaluations() {
        // A default filter is passed on; what it matches is decided by
        // CritEvalIdFilter.getFilterString().
        return this.listEvaluations(new CritEvalIdFilter());
    }

    @Transactional(readOnly = true)
    public List<CritEvalIdInfo> listEvaluations(CritEvalIdFilter filter) {
        // With fromElement 0, the outer condition myrownum > 0 keeps every numbered row. With
        // toElement Integer.MAX_VALUE, ROWNUM <= bound stays true for all rows. No sort definition
        // is given, so no ORDER BY is emitted.
        return listEvaluations(filter, null, 0, Integer.MAX_VALUE); // Equivalent to no pagination at all.
    }

    @Transactional(readOnly = true)
    public List<CritEvalIdInfo> listEvaluations(CritEvalIdFilter filter, MultiPropertiesMutableSortDefinition sort, int fromElement, int toElement) {

        // Sorting using multiple criteria
        StringBuilder sbSortClause = new StringBuilder();
        // Without a sort definition the clause stays empty and no ORDER BY is added, so page
        // boundaries follow whatever order the database returns.
        if (sort != null) {
            // Each definition adds one key in list order, so the first is the primary sort key.
            // For example, [number_cases descending, eval_id ascending] produces "number_cases
            // DESC, eval_id".
            for (Iterator iterator = sort.getSortDefinitions().iterator(); iterator.hasNext();) {
                MutableSortDefinition sd = (MutableSortDefinition) iterator.next();
                // Add comma for criteria other than first one
                if (sbSortClause.length() > 0) {
                    sbSortClause.append(", ");
                }
                // Append each criteria
                String property = sd.getProperty();
                // Property names are matched against a fixed list, and only the matching literal
                // column name is appended, so no text from the sort definition is copied into the
                // SQL.
                if ("eval_id".equals(property)) {
                    sbSortClause.append("eval_id");
                } else if ("main_eval_id".equals(property)) {
                    sbSortClause.append("main_eval_id");
                } else if ("acceptable".equals(property)) {
                    sbSortClause.append("acceptable");
                } else if ("number_cases".equals(property)) {
                    sbSortClause.append("number_cases");
                } else if ("date_approved".equals(property)) {
                    sbSortClause.append("date_approved");
                } else if ("date_revised".equals(property)) {
                    sbSortClause.append("date_revised");
                } else {
                    // Any other property aborts the whole call before a query is built or sent.
                    throw new IllegalArgumentException("Unexpected sort property [" + property + "]");
                }
                // Ascending is the SQL default, so only the descending case needs a keyword.
                if (!sd.isAscending()) {
                    sbSortClause.append(" DESC");
                }
            }
        }

        // 3 nested views for use of rownum special field.
        StringBuilder sbSql = new StringBuilder();
        // Outer level: drops the helper myrownum column so the result has exactly the eight
        // columns, in the order that getCritEvalIdInfoRowMapper reads by index.
        sbSql.append("SELECT b.eval_id, b.main_eval_id, b.acceptable, b.number_cases, b.date_approved, b.date_revised, b.facility, b.title \n");
        sbSql.append("FROM (\n");
        // Middle level: numbers the already sorted rows with ROWNUM and keeps the first toElement
        // of them. The sort sits one level deeper so that ROWNUM is assigned after ordering rather
        // than before it.
        sbSql.append("   SELECT a.eval_id, a.main_eval_id, a.acceptable, a.number_cases, a.date_approved, a.date_revised, a.facility, a.title, ROWNUM myrownum \n");
        sbSql.append("   FROM (\n");
        // Inner level: the LEFT OUTER JOIN keeps evaluations that are no cross-reference, with a
        // null main_eval_id. DISTINCT gives one row per evaluation and main evaluation pair.
        sbSql.append("      SELECT DISTINCT ev.eval_id, xr.main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
        sbSql.append("      FROM icbevals ev \n");
        sbSql.append("        LEFT OUTER JOIN icbxrefs xr ON xr.xref_eval_id = ev.eval_id \n");
        sbSql.append("      WHERE eval_id LIKE ?");

        if (sbSortClause.length() > 0) {
            sbSql.append("      ORDER BY " + sbSortClause.toString() + " \n");
        }
        sbSql.append("  ) a \n");
        sbSql.append("  WHERE ROWNUM <= ? \n");
        sbSql.append(") b \n");
        // Rows numbered fromElement+1 through toElement survive, so fromElement is an exclusive
        // lower bound and toElement an inclusive upper bound. For example, fromElement 20 and
        // toElement 40 return rows 21 to 40, twenty rows.
        sbSql.append("WHERE b.myrownum > ?");
        // Oracle ROWNUM pagination

        List<CritEvalIdInfo> result = jdbcTemplate.query(sbSql.toString(), new Object[] { filter.getFilterString(), toElement, fromElement }, getCritEvalIdInfoRowMapper());
        return result;
    }

    /**
     * Same columns and join as the inner query of listEvaluations, but for one exact id.
     * queryForObject requires exactly one row, so an unknown id, or an id cross-referenced by
     * several main evaluations, makes the call throw.
     */
    public CritEvalIdInfo getEvaluationInfo(CritEvalId evalId) {

        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT DISTINCT ev.eval_id, xr.main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
        sbSql.append("FROM icbevals ev \n");
        sbSql.append("  LEFT OUTER JOIN icbxrefs xr ON xr.xref_eval_id = ev.eval_id \n");
        sbSql.append("WHERE eval_id=? \n");

        CritEvalIdInfo result = (CritEvalIdInfo) jdbcTemplate.queryForObject(sbSql.toString(), new Object[] { evalId.toString() },
                getCritEvalIdInfoRowMapper());

        return result;
    }

    /**
     * Shared by listEvaluations and getEvaluationInfo. The column order it reads by index must
     * stay in step with both SELECT lists.
     */
    private RowMapper getCritEvalIdInfoRowMapper() {
        return new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;
                CritEvalIdInfo result = new CritEvalIdInfo(CritEvalId.valueOf(rs.getString(i++)));
                String xrefMainEvalId = rs.getString(i++);
                // A null main_eval_id comes from the outer join when the evaluation is not a
                // cross-reference; it stays null instead of being parsed.
                result.setMainEvalId(xrefMainEvalId == null ? null : CritEvalId.valueOf(xrefMainEvalId));
                // JDBC getBoolean on the numeric acceptable column gives false for 0 and also for
                // SQL NULL.
                result.setAcceptable(rs.getBoolean(i++));
                result.setNbCases(rs.getInt(i++));
                result.setDateApproved(rs.getDate(i++));
                result.setDateRevised(rs.getDate(i++));
                // getInteger returns null for a NULL facility column, so no lookup is made with a
                // meaningless id 0.
                Integer facilityId = getInteger(rs, i++);
                result.setFacility(facilityId != null ? lookupsService.getFacility(facilityId.intValue()) : null);
                result.setTitle(rs.getString(i++));
                return result;
            }
        };
    }

    // Count total criticality cases in DB.
    // Cases from unacceptable evaluations are NOT counted in.
    @Transactional(readOnly = true)
    public CountCritCases countCases() {

        // Final so the anonymous callback below can fill it row by row.
        final CountCritCases result = new CountCritCases();

        // The inner join counts only evaluations that have at least one case row, and GROUP BY
        // yields one row per evaluation with its case count.
        jdbcTemplate.query("SELECT e.eval_id, COUNT(1) FROM icbevals e INNER JOIN icbcases c ON c.eval_id = e.eval_id WHERE acceptable=1"
                + " GROUP BY e.eval_id", new Object[] {}, new RowCallbackHandler() {

            public void processRow(ResultSet rs) throws SQLException {
                CritEvalId evalId = CritEvalId.valueOf(rs.getString(1));
                int nbCases = rs.getInt(2);
                // Each evaluation is reported once, with its own count; how totals are combined is
                // up to CountCritCases.
                result.incrementEvaluationCount(evalId, nbCases);
            }
        });

        return result;
    }

    /**
     * rs.getInt returns 0 for SQL NULL, so wasNull() must be checked immediately afterwards to
     * tell a stored 0 from a missing value.
     */
    private Integer getInteger(ResultSet rs, int columnIndex) throws SQLException {
        int i = rs.getInt(columnIndex);
        return rs.wasNull() ? null : Integer.valueOf(i);
    }

    /**
     * Reads a character flag: only the exact string "Y" is true, while "N", any other text and SQL
     * NULL all give false. It never returns null. storeEvaluation writes "Y" or null for the
     * complete flag, so a stored false reads back as FALSE.
     */
    private Boolean getBoolean(ResultSet rs, int columnIndex) throws SQLException {
        String s = rs.getString(columnIndex);
        if ("Y".equals(s)) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    @Transactional(readOnly = true)
    private List<Evaluator> loadEvaluators(CritEvalId critEvalId) {
        // Rows come back in database order, since there is no ORDER BY. Each evaluator id is
        // resolved through the lookup service, and getInteger passes null for a NULL column.
        List<Evaluator> evaluators = jdbcTemplate.query("SELECT evaluator FROM icbevaluators WHERE eval_id=?",
                new Object[] { critEvalId.toString() }, new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getEvaluator(getInteger(rs, 1));
                    }
                });
        return evaluators;
    }

    @Transactional
    private void storeEvaluators(CritEvalId critEvalId, List<Evaluator> evaluators) {
        // Replace-all: every existing row for the evaluation is removed first, so the table ends
        // up mirroring the given list, removals included. An empty list leaves no rows at all.
        jdbcTemplate.update("DELETE FROM icbevaluators WHERE eval_id=?", new Object[] { critEvalId.toString() });

        for (Evaluator evaluator : evaluators) {
            // One row per list element, so duplicates in the list are written as separate inserts.
            jdbcTemplate.update("INSERT INTO icbevaluators (eval_id, evaluator) VALUES (?, ?)", new Object[] { critEvalId.toString(), evaluator.getId() });
        }
    }

    @Transactional(readOnly = true)
    private Set<FissileMaterial> loadFissileMaterials(CritSubcaseId critSubcaseId) {
        // getSubcaseIdArgs supplies the evaluation id, the case number and the subcase letter, in
        // the same order as the three placeholders.
        List<FissileMaterial> fissMats = jdbcTemplate.query("SELECT fiss_mat FROM icbfiss_mat WHERE eval_id = ? AND case_id = ? AND subcase_id = ?",
                getSubcaseIdArgs(critSubcaseId), new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        // rs.getInt is used directly here, so a NULL column reaches the lookup as
                        // id 0 instead of null.
                        return lookupsService.getFissileMaterial(rs.getInt(1));
                    }
                });

        // Use of a set to avoid duplicates
        return new HashSet<FissileMaterial>(fissMats);
    }

    @Transactional
    private void storeFissileMaterials(CritSubcaseId critSubcaseId, Set<FissileMaterial> fissileMaterials) {
        // The same three key values are reused for the delete and for every insert below.
        Object[] args = getSubcaseIdArgs(critSubcaseId);
        jdbcTemplate.update("DELETE FROM icbfiss_mat WHERE eval_id = ? AND case_id = ? AND subcase_id = ?", args);

        for (FissileMaterial fissMat : fissileMaterials) {
            // Rows are inserted in the set's iteration order; no position column is written, so
            // that order is not preserved.
            jdbcTemplate.update("INSERT INTO icbfiss_mat (eval_id, case_id, subcase_id, fiss_mat) VALUES (?, ?, ?, ?)", new Object[] { args[0], args[1],
                    args[2], fissMat.getId() });
        }
    }

    @Transactional
    private void deleteFissileMaterials(CritSubcaseId critSubcaseId) {
        // Used by deleteSubcase; unlike storeFissileMaterials, it inserts nothing afterwards.
        jdbcTemplate.update("DELETE FROM icbfiss_mat WHERE eval_id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(critSubcaseId));
    }

    @Transactional(readOnly = true)
    private List<Evaluator> loadInternalReviewers(CritEvalId critEvalId) {
        // Same pattern as loadEvaluators, against the internal reviewer table and its own lookup
        // method.
        List<Evaluator> reviewers = jdbcTemplate.query("SELECT reviewer FROM icbinternal_reviewers WHERE eval_id = ?", new Object[] { critEvalId.toString() },
                new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getInternalReviewer(rs.getInt(1));
                    }
                });
        return reviewers;
    }

    @Transactional
    private void storeInternalReviewers(CritEvalId critEvalId, List<Evaluator> internalReviewers) {
        // Delete-then-insert, as for evaluators, so reviewers removed from the list disappear from
        // the table.
        jdbcTemplate.update("DELETE FROM icbinternal_reviewers WHERE eval_id = ?", new Object[] { critEvalId.toString() });

        for (Evaluator reviewer : internalReviewers) {
            jdbcTemplate.update("INSERT INTO icbinternal_reviewers (eval_id, reviewer) VALUES (?, ?)", new Object[] { critEvalId.toString(), reviewer.getId() });
        }
    }

    @Transactional(readOnly = true)
    private List<Evaluator> loadIndependentReviewers(CritEvalId critEvalId) {
        // Independent reviewers use a table and lookup method separate from internal reviewers,
        // although both are returned as Evaluator objects.
        List<Evaluator> reviewers = jdbcTemplate.query("SELECT reviewer FROM icbindependent_reviewers WHERE eval_id = ?",
                new Object[] { critEvalId.toString() }, new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getIndependentReviewer(rs.getInt(1));
                    }
                });
        return reviewers;
    }

    @Transactional
    private void storeIndependentReviewers(CritEvalId critEvalId, List<Evaluator> independentReviewers) {
        // Delete-then-insert over the independent reviewer table, keyed by evaluation id only.
        jdbcTemplate.update("DELETE FROM icbindependent_reviewers WHERE eval_id = ?", new Object[] { critEvalId.toString() });

        for (Evaluator reviewer : independentReviewers) {
            jdbcTemplate.update("INSERT INTO icbindependent_reviewers (eval_id, reviewer) VALUES (?, ?)",
                    new Object[] { critEvalId.toString(), reviewer.getId() });
        }
    }

    @Transactional(readOnly = true)
    private List<CritPurpose> loadPurposes(CritEvalId critEvalId) {
        // One purpose id per row, resolved through the lookup service; a NULL column is passed on
        // as null.
        List<CritPurpose> purposes = jdbcTemplate.query("SELECT purpose FROM icbpurposes WHERE eval_id=?", new Object[] { critEvalId.toString() },
                new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getCritPurpose(getInteger(rs, 1));
                    }
                });
        return purposes;
    }

    @Transactional
    private void storePurposes(CritEvalId critEvalId, List<CritPurpose> purposes) {
        // Replaces all purposes of the evaluation with the given list.
        jdbcTemplate.update("DELETE FROM icbpurposes WHERE eval_id=?", new Object[] { critEvalId.toString() });

        for (CritPurpose p : purposes) {
            jdbcTemplate.update("INSERT INTO icbpurposes (eval_id, purpose) VALUES (?, ?)", new Object[] { critEvalId.toString(), p.getId() });
        }
    }

    @Transactional(readOnly = true)
    private List<CritMainDiff> loadMainDiffs(CritEvalId critEvalId) {
        // Main differences follow the same id-per-row pattern as purposes, in database order.
        List<CritMainDiff> mainDiffs = jdbcTemplate.query("SELECT main_diff FROM icbmain_diff WHERE eval_id=?",
                new Object[] { critEvalId.toString() }, new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getCritMainDiff(getInteger(rs, 1));
                    }
                });
        return mainDiffs;
    }

    @Transactional
    private void storeMainDiffs(CritEvalId critEvalId, List<CritMainDiff> mainDiffs) {
        // Replace-all for main differences: delete every row of the evaluation, then insert one
        // row per list element.
        jdbcTemplate.update("DELETE FROM icbmain_diff WHERE eval_id=?", new Object[] { critEvalId.toString() });
        for (CritMainDiff mainDiff : mainDiffs) {
            jdbcTemplate.update("INSERT INTO icbmain_diff (eval_id, main_diff) VALUES (?, ?)", new Object[] { critEvalId.toString(), mainDiff.getId() });
        }
    }

    @Transactional(readOnly = true)
    private List<String> loadReferences(CritEvalId critEvalId) {
        // ORDER BY ref_no restores the order in which storeReferences numbered the references.
        List<String> references = jdbcTemplate.queryForList("SELECT reference FROM icbreferences WHERE eval_id=? ORDER BY ref_no",
                new Object[] { critEvalId.toString() }, String.class);
        return references;
    }

    @Transactional
    private void storeReferences(CritEvalId critEvalId, List<String> references) {
        // All references of the evaluation are removed first, so renumbering always starts from a
        // clean table.
        jdbcTemplate.update("DELETE FROM icbreferences WHERE eval_id=?", new Object[] { critEvalId.toString() });

        // refNo advances only for non-null entries, so the stored numbers stay consecutive. For
        // example, ["A", null, "B"] is stored as 1=A and 2=B and read back as [A, B].
        int refNo = 1;
        for (String ref : references) {
            if (ref == null) {
                continue;
            }
            jdbcTemplate.update("INSERT INTO icbreferences (eval_id, ref_no, reference) VALUES (?, ?, ?)", new Object[] { critEvalId.toString(),
                    refNo, ref });
            ++refNo;
        }
    }

    @Transactional(readOnly = true)
    private List<String> loadKeywords(CritEvalId critEvalId) {
        // No ORDER BY here; the order is set by the Java sort below.
        List<String> keywords = jdbcTemplate.queryForList("SELECT keyword FROM icbkeywords WHERE eval_id=?", new Object[] { critEvalId.toString() },
                String.class);
        // Case-insensitive sort, so ["beta", "Alpha"] comes back as [Alpha, beta]. The order in
        // which keywords were stored is not kept.
        Collections.sort(keywords, String.CASE_INSENSITIVE_ORDER);
        return keywords;
    }

    @Transactional
    private void storeKeywords(CritEvalId critEvalId, List<String> keywords) {
        jdbcTemplate.update("DELETE FROM icbkeywords WHERE eval_id=?", new Object[] { critEvalId.toString() });

        for (String keyword : keywords) {
            // Null keywords are skipped rather than written; unlike references, keywords carry no
            // number, so skipping leaves no gap.
            if (keyword == null) {
                continue;
            }
            jdbcTemplate.update("INSERT INTO icbkeywords (eval_id, keyword) VALUES (?, ?)", new Object[] { critEvalId.toString(), keyword });
        }
    }

    @Transactional(readOnly = true)
    public boolean existsEvaluation(CritEvalId critEvalId) {
        // Check for evaluation
        int nbEvals = this.jdbcTemplate.queryForInt("SELECT count(1) FROM icbevals WHERE eval_id=?", new Object[] { critEvalId.toString() });
        // True only for exactly one row. Zero rows, or any duplicate count, give false, and
        // storeEvaluation then takes the insert path.
        return nbEvals == 1;
    }

    /**
     * The evaluation id is passed in rather than read from the row, because the SELECT in
     * loadEvaluation does not return eval_id.
     */
    private RowMapper getCritEvaluationRowMapper(final CritEvalId evalId) {
        return new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;

                CritEvaluation eval = new CritEvaluation();
                eval.setId(evalId);
                eval.setAcceptable(rs.getBoolean(i++));
                // complete is read as a "Y" character flag, while acceptable on the line above is
                // read as a numeric boolean.
                eval.setComplete(getBoolean(rs, i++));
                eval.setCasesNumber(getInteger(rs, i++));
                Integer countryLabFacilityId = getInteger(rs, i++);
                eval.setCountryLabFacility(countryLabFacilityId != null ? lookupsService.getFacility(countryLabFacilityId.intValue()) : null);
                eval.setTitle(rs.getString(i++));
                eval.setDateApproved(rs.getDate(i++));
                eval.setDateRevised(rs.getDate(i++));
                eval.setRevisionNo(getInteger(rs, i++));
                // date_mod feeds the NEA update date; storeEvaluation writes that value back to
                // the same column.
                eval.setNeaUpdate(rs.getDate(i++));
                Integer dicKey = getInteger(rs, i++);
                // rs.wasNull() here still refers to the core_geometry read inside getInteger, so
                // the lookup is called only when dicKey is non-null.
                eval.setCoreGeometry(rs.wasNull() ? null : lookupsService.getCoreGeometry(dicKey.intValue()));
                eval.setCoreDescription(rs.getString(i++));

                // Load collections
                eval.setEvaluators(loadEvaluators(evalId));
                // Like the evaluators on the line above, each collection is loaded with its own
                // query while the row is being mapped. Because loadEvaluation expects one row,
                // this happens once per call.
                eval.setInternalReviewers(loadInternalReviewers(evalId));
                eval.setIndependentReviewers(loadIndependentReviewers(evalId));
                eval.setPurposes(loadPurposes(evalId));
                eval.setMainDiffs(loadMainDiffs(evalId));
                eval.setReferences(loadReferences(evalId));
                eval.setKeywords(loadKeywords(evalId));

                return eval;
            }
        };
    }

    @Transactional(readOnly = true)
    public CritEvaluation loadEvaluation(CritEvalId evalId) {

        // queryForObject() makes sense, because there must be one and only one evaluation.

        // Evaluation
        CritEvaluation eval = (CritEvaluation) this.jdbcTemplate
                .queryForObject(
                        "SELECT acceptable, complete, number_cases, facility, title, "
                                + "  date_approved, date_revised, rev_no, date_mod, core_geometry, desc_core FROM icbevals WHERE eval_id = ?",
                        new Object[] { evalId.toString() }, getCritEvaluationRowMapper(evalId));

        // Cases, with their subcases and nested data, are loaded separately and keyed by case
        // number in the evaluation's sorted case map. storeEvaluation later uses the same key to
        // decide which stored cases to delete.
        List<CritCase> cases = loadCases(evalId);
        for (CritCase c : cases) {
            eval.getCasesMap().put(c.getId().getNumber(), c);
        }

        // Correlations come from the matrix service, not from tables read here, and are sorted by
        // CritEvalId's natural order once added.
        eval.getCorrelatedEvals().addAll(this.matrixServiceRW.getEvaluationCorrelations(evalId));
        Collections.sort(eval.getCorrelatedEvals());

        return eval;
    }

    @Transactional
    public void storeEvaluation(CritEvaluation eval) {

        CritEvalId evalId = eval.getId();

        // Argument order matches both the UPDATE SET list and the INSERT column list, with eval_id
        // last as the update's WHERE key. Changing the column order of one statement without the
        // other would shift every value. The complete flag becomes "Y" for true and null for false
        // or unset.
        Object[] args = { eval.getCasesNumber(), eval.getAcceptable(),
                eval.getComplete() != null ? (eval.getComplete().booleanValue() ? "Y" : null) : null,
                eval.getCountryLabFacility() != null ? Integer.valueOf(eval.getCountryLabFacility().getId()) : null, eval.getTitle(),
                eval.getDateApproved(), eval.getDateRevised(), eval.getRevisionNo(),
                eval.getCoreGeometry() != null ? Integer.valueOf(eval.getCoreGeometry().getId()) : null, eval.getCoreDescription(), eval.getNeaUpdate(),
                evalId.toString() };

        // Upsert: existsEvaluation counts rows with this id, so an existing row is updated and a
        // missing one is inserted.
        boolean existsEvaluation = existsEvaluation(evalId);
        if (existsEvaluation) {
            // Update evaluation data
            this.jdbcTemplate.update("UPDATE icbevals SET number_cases=?, acceptable=?, complete=?, facility=?, title=?, date_approved=?, " +
                    "date_revised=?, rev_no=?, core_geometry=?, desc_core=?, date_mod=? \n" +
                    "WHERE eval_id=?", args);
        } else {
            // Insert evaluation data
            this.jdbcTemplate
                    .update(
                            "INSERT INTO icbevals \n"
                                    + "       (number_cases, acceptable, complete, facility, title, date_approved, date_revised, rev_no, core_geometry, desc_core, date_mod, eval_id) \n"
                                    + "VALUES (           ?,          ?,        ?,        ?,     ?,             ?,            ?,      ?,             ?,         ?,        ?,       ?)",
                            args);
        }

        // Child lists are rewritten after the main row, so they always belong to an evaluation row
        // that now exists. Each store deletes the old rows before inserting the new ones.
        storeEvaluators(evalId, eval.getEvaluators());
        storeInternalReviewers(evalId, eval.getInternalReviewers());
        storeIndependentReviewers(evalId, eval.getIndependentReviewers());
        storePurposes(evalId, eval.getPurposes());
        storeMainDiffs(evalId, eval.getMainDiffs());
        storeReferences(evalId, eval.getReferences());
        storeKeywords(evalId, eval.getKeywords());

        // Store cases
        SortedMap<Integer, CritCase> casesMap = eval.getCasesMap();
        // Cases are stored in ascending case-number order, and each one stores its own dependent
        // data and subcases.
        for (CritCase c : casesMap.values()) {
            storeCase(c);
        }

        // Detect cases to delete: current ones - new ones
        List<Integer> storedCaseIdsInt = this.jdbcTemplate.queryForList("SELECT case_id FROM icbcases WHERE eval_id=?",
                new Object[] { evalId.toString() }, Integer.class);
        // A case number found in the database but absent from the map is deleted with all its
        // dependent rows, so removing a case from the object removes it on store. This runs after
        // the stores, so newly inserted cases are also listed, but they are all in the map and
        // stay.
        for (Integer caseIdInt : storedCaseIdsInt) {
            if (!casesMap.containsKey(caseIdInt)) {
                // Case to delete
                deleteCase(new CritCaseId(evalId, caseIdInt));
            }
        }

        // Update Correlations information
        this.matrixServiceRW.storeEvaluationCorrelations(evalId, eval.getCorrelatedEvals());
    }

    /**
     * Case key binding order: evaluation id string, then case number. Every case-level WHERE
     * clause lists eval_id before case_id.
     */
    private Object[] getCaseIdArgs(CritCaseId critCaseId) {
        return new Object[] { critCaseId.getEvalId().toString(), critCaseId.getNumber() };
    }

    @Transactional(readOnly = true)
    private List<Calculation> loadCalculations(CritCaseId critCaseId) {
        // Returns the calculations of one case in database order. The case mapper keys them by
        // CalculationId, so rows with equal code, library and free text collapse to the last one
        // read.
        List<Calculation> calculations = jdbcTemplate.query("SELECT codename, library, free_text, code_keff_scale, code_keff, code_dkeff_scale, code_dkeff \n"
                + "FROM icbcalcs \n" + "WHERE eval_id=? AND case_id=?", getCaseIdArgs(critCaseId), new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

                int i = 1;
                Calculation calculation = new Calculation();

                // rs.getInt is used, so a NULL code name or library column is looked up as id 0.
                CodeName codeName = lookupsService.getCodeName(rs.getInt(i++));
                DataLibrary dataLibrary = lookupsService.getDataLibrary(rs.getInt(i++));
                String freeText = rs.getString(i++);
                // The placeholder label written by storeCalculations is turned back into null, so
                // the CalculationId matches one built from user data without a label.
                if (freeText.equals(CALCULATIONS_NO_LABEL)) {
                    freeText = null;
                }

                CalculationId calculationId = new CalculationId(codeName, dataLibrary, freeText);
                calculation.setCalculationId(calculationId);

                // k-eff
                int codeKeffScale = rs.getInt(i++);
                // The scale column is read before its value; when the value is NULL, the scale (0
                // from getInt) is ignored.
                BigDecimal codeKeff = rs.getBigDecimal(i++);
                if (!rs.wasNull()) {
                    // The stored scale restores trailing zeros the numeric column may not keep;
                    // for example, 1.001 read back with scale 5 becomes 1.00100. setScale(int)
                    // throws ArithmeticException if the value would need rounding to fit.
                    codeKeff = codeKeff.setScale(codeKeffScale);
                }
                calculation.setCodeKeff(codeKeff);

                // 'delta k-eff column'
                int codeDeltaKeffScale = rs.getInt(i++);
                // Delta k-eff gets the same scale-then-value handling as k-eff, from its own scale
                // column.
                BigDecimal codeDeltaKeff = rs.getBigDecimal(i++);
                if (!rs.wasNull()) {
                    codeDeltaKeff = codeDeltaKeff.setScale(codeDeltaKeffScale);
                }
                calculation.setCodeDeltaKeff(codeDeltaKeff);

                return calculation;
            }

        });

        return calculations;
    }

    /**
     * Matches on the full calculation key, mapping a null free text to the placeholder exactly as
     * storeCalculations writes it. Returns true only for exactly one match.
     */
    @Transactional(readOnly = true)
    private boolean existsCalculation(CritCaseId critCaseId, CalculationId calculationId) {
        int nbCalcs = this.jdbcTemplate.queryForInt(
                "SELECT count(1) FROM icbcalcs WHERE eval_id=? AND case_id=? AND codename=? AND library=? AND free_text=?",
                new Object[] { critCaseId.getEvalId().toString(), critCaseId.getNumber(), calculationId.getCodeName().getId(),
                        calculationId.getDataLibrary().getId(), (calculationId.getFreeText() == null) ? CALCULATIONS_NO_LABEL : calculationId.getFreeText() });
        return nbCalcs == 1;
    }

    @Transactional
    private void storeCalculations(CritCaseId critCaseId, Map<CalculationId, Calculation> calculations, BigDecimal benchmarkKeff) {
        // note: Simple delete then insert. Then calculations are consistent with user data (complete replacement).

        deleteCalculations(critCaseId);

        // Calculations are inserted in map iteration order. Only those with content and with both
        // code name and library set are written.
        for (Calculation calculation : calculations.values()) {

            // Ignore empty
            if (calculation.isEmpty()) {
                // What counts as empty is decided by Calculation.isEmpty().
                continue;
            }

            // Ignore when fields required for the unique key are null
            CalculationId calculationId = calculation.getCalculationId();
            // Both ids are dereferenced in the insert below, so calculations without them are
            // dropped silently instead of failing.
            if (calculationId.getCodeName() == null || calculationId.getDataLibrary() == null) {
                continue;
            }
            Double cOverE = null;
            // C/E is computed only when both k-eff values exist and the benchmark is non-zero, so
            // there is never a division by zero. For example, code k-eff 1.0020 over benchmark
            // 1.0000 gives 1.002; in every other case NULL is stored.
            if (calculation.getCodeKeff() != null && benchmarkKeff != null && benchmarkKeff.signum() != 0) {
                cOverE = calculation.getCodeKeff().doubleValue() / benchmarkKeff.doubleValue();
            }

            // The scale of each BigDecimal is stored next to its value so loadCalculations can
            // restore it exactly; a NULL value gets a NULL scale.
            this.jdbcTemplate
                    .update(
                            "INSERT INTO icbcalcs (eval_id, case_id, codename, library, free_text, code_keff_scale, code_keff, code_dkeff_scale, code_dkeff, c_over_e) \n"
                                    + "              VALUES (      ?,       ?,        ?,       ?,         ?,               ?,         ?,                ?,          ?,        ?)",
                            new Object[] { critCaseId.getEvalId().toString(), critCaseId.getNumber(), calculationId.getCodeName().getId(),
                                    calculationId.getDataLibrary().getId(),
                                    calculationId.getFreeText() != null ? calculationId.getFreeText() : CALCULATIONS_NO_LABEL,
                                    calculation.getCodeKeff() != null ? Integer.valueOf(calculation.getCodeKeff().scale()) : null, calculation.getCodeKeff(),
                                    calculation.getCodeDeltaKeff() != null ? Integer.valueOf(calculation.getCodeDeltaKeff().scale()) : null,
                                    calculation.getCodeDeltaKeff(), cOverE });

        }
    }

    @Transactional
    private void deleteCalculations(CritCaseId critCaseId) {
        // Removes every calculation of the case regardless of key; storeCalculations relies on
        // this to make the stored rows equal to the map.
        jdbcTemplate.update("DELETE FROM icbcalcs WHERE eval_id=? AND case_id=?", getCaseIdArgs(critCaseId));
    }

    @Transactional(readOnly = true)
    private boolean existsThreeGroupsData(CritCaseId critCaseId) {
        // True only for exactly one row; zero or several rows give false.
        int nbEvals = this.jdbcTemplate.queryForInt("SELECT count(1) FROM icbg3 WHERE eval_id=? AND case_id=?", getCaseIdArgs(critCaseId));
        return nbEvals == 1;
    }

    @Transactional(readOnly = true)
    private ThreeGroupsData loadThreeGroupsData(CritCaseId critCaseId) {
        List<ThreeGroupsData> threeGroupsDataList = jdbcTemplate.query("SELECT flux_g31, flux_g32, flux_g33, \n" + "   fission_g31, fission_g32, fission_g33, \n"
                + "  capture_g31, capture_g32, capture_g33 \n" + "FROM icbg3 \n" + "WHERE eval_id=? AND case_id=?", getCaseIdArgs(critCaseId), new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;
                ThreeGroupsData threeGroupsData = new ThreeGroupsData();
                threeGroupsData.setFluxG31(rs.getBigDecimal(i++));
                threeGroupsData.setFluxG32(rs.getBigDecimal(i++));
                threeGroupsData.setFluxG33(rs.getBigDecimal(i++));

                threeGroupsData.setFissionG31(rs.getBigDecimal(i++));
                threeGroupsData.setFissionG32(rs.getBigDecimal(i++));
                threeGroupsData.setFissionG33(rs.getBigDecimal(i++));

                threeGroupsData.setCaptureG31(rs.getBigDecimal(i++));
                threeGroupsData.setCaptureG32(rs.getBigDecimal(i++));
                threeGroupsData.setCaptureG33(rs.getBigDecimal(i++));
                return threeGroupsData;
            }
        });

        // Zero rows and more than one row both give a blank object, so callers never receive null.
        // Only the ambiguous case is logged.
        switch (threeGroupsDataList.size()) {
        case 0:
            return new ThreeGroupsData(); // Nothing in DB for this search key. Return default (blank) object.
        case 1:
            return threeGroupsDataList.get(0);
        default:
            logger.warn("Too many 3 groups data for [" + critCaseId + "]");
            return new ThreeGroupsData(); // Ambiguous data for this search key. Return default (blank) object.
        }

    }

    @Transactional
    private void storeThreeGroupsData(CritCaseId critCaseId, ThreeGroupsData threeGroupsData) {

        // The nine group values come first, then the evaluation id and case number, matching the
        // placeholder order of both statements below.
        Object[] args = { threeGroupsData.getFluxG31(), threeGroupsData.getFluxG32(), threeGroupsData.getFluxG33(), threeGroupsData.getFissionG31(),
                threeGroupsData.getFissionG32(), threeGroupsData.getFissionG33(), threeGroupsData.getCaptureG31(), threeGroupsData.getCaptureG32(),
                threeGroupsData.getCaptureG33(), critCaseId.getEvalId().toString(), critCaseId.getNumber() };

        // Unlike the child lists, three-group data is updated in place when exactly one row
        // exists, and inserted otherwise.
        boolean isUpdateQuery = existsThreeGroupsData(critCaseId);
        if (isUpdateQuery) {
            jdbcTemplate.update("UPDATE icbg3 \n"
                    + "SET flux_g31=?, flux_g32=?, flux_g33=?, fission_g31=?, fission_g32=?, fission_g33=?, capture_g31=?, capture_g32=?, capture_g33=? \n"
                    + "WHERE eval_id=? AND case_id=?", args);
        } else {
            jdbcTemplate.update("INSERT INTO icbg3 \n"
                    + "       (flux_g31, flux_g32, flux_g33, fission_g31, fission_g32, fission_g33, capture_g31, capture_g32, capture_g33, eval_id, case_id) \n"
                    + "VALUES (       ?,        ?,        ?,           ?,           ?,           ?,           ?,           ?,           ?,       ?,       ?)",
                    args);
        }

    }

    @Transactional
    private void deleteThreeGroupsData(CritCaseId critCaseId) {
        // Called only from deleteCase, as part of removing a whole case.
        jdbcTemplate.update("DELETE FROM icbg3 WHERE eval_id=? AND case_id=?", getCaseIdArgs(critCaseId));
    }

    @Transactional(readOnly = true)
    private boolean existsCompositionIsotope(CritSubcaseId critSubcaseId, Isotope isotope) {
        int nbCompositionIsotopes = this.jdbcTemplate.queryForInt("SELECT count(1) FROM icbcomps WHERE eval_id=? AND case_id=? AND subcase_id=? AND isotope=?",
                getSubcaseIdArgs(critSubcaseId));
        return nbCompositionIsotopes == 1;
    }

    @Transactional(readOnly = true)
    private Map<Isotope, CompositionIsotope> loadCompositionIsotopes(CritSubcaseId critSubcaseId) {
        // Composition rows of one subcase; each isotope is resolved from its string id through the
        // lookup service.
        List<CompositionIsotope> compositionIsotopes = jdbcTemplate.query("SELECT isotope, percent, fissions, captures, weightpc \n" + "FROM icbcomps \n"
                + "WHERE eval_id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(critSubcaseId), new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;
                CompositionIsotope compositionIsotope = new CompositionIsotope();
                compositionIsotope.setIsotope(lookupsService.getIsotope(rs.getString(i++)));
                compositionIsotope.setPercent(rs.getBigDecimal(i++));
                BigDecimal fiss = rs.getBigDecimal(i++);
                // Fissions and captures are set to three decimal places; for example, 0.5 becomes
                // 0.500. A value with more than three decimals makes setScale(int) throw
                // ArithmeticException.
                compositionIsotope.setFissions(fiss == null ? null : fiss.setScale(3));
                BigDecimal capt = rs.getBigDecimal(i++);
                compositionIsotope.setCaptures(capt == null ? null : capt.setScale(3));

                compositionIsotope.setWeightpc(rs.getBigDecimal(i++));
                return compositionIsotope;
            }
        });

        // Keyed by isotope, so if two rows resolve to equal isotopes the later row replaces the
        // earlier one.
        Map<Isotope, CompositionIsotope> result = new HashMap<Isotope, CompositionIsotope>();

        for (CompositionIsotope compositionIsotope : compositionIsotopes) {
            result.put(compositionIsotope.getIsotope(), compositionIsotope);
        }

        return result;
    }

    @Transactional
    private void storeCompositionIsotopes(CritSubcaseId critSubcaseId, Map<Isotope, CompositionIsotope> compositionIsotopes) {

        // note: Simple delete then insert. Then compositionIsotopes are consistent with user data (complete
        // replacement).

        deleteCompositionIsotopes(critSubcaseId);

        // Entries are iterated rather than values because the isotope written is taken from the
        // map key, not from the CompositionIsotope itself.
        for (Map.Entry<Isotope, CompositionIsotope> compositionIsotopeEntry : compositionIsotopes.entrySet()) {

            CompositionIsotope compositionIsotope = compositionIsotopeEntry.getValue();
            Isotope isotope = compositionIsotopeEntry.getKey();

            // Skip entries without a known isotope
            if (isotope == null || isotope.getId() == null) {
                // An entry whose key has no id cannot be written, since the isotope id is part of
                // the inserted row, so it is dropped.
                continue;
            }

            this.jdbcTemplate.update("INSERT INTO icbcomps \n" + "       (eval_id, case_id, subcase_id, isotope, percent, fissions, captures, weightpc) \n"
                    + "VALUES (      ?,       ?,          ?,       ?,       ?,        ?,        ?,        ?)", new Object[] {
                    critSubcaseId.getCaseId().getEvalId().toString(), critSubcaseId.getCaseId().getNumber(), critSubcaseId.getLetter().toString(),
                    isotope.getId(), compositionIsotope.getPercent(), compositionIsotope.getFissions(), compositionIsotope.getCaptures(),
                    compositionIsotope.getWeightpc() });
        }
    }

    @Transactional
    private void deleteCompositionIsotopes(CritSubcaseId critSubcaseId) {
        jdbcTemplate.update("DELETE FROM icbcomps WHERE eval_id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(critSubcaseId));
    }

    @Transactional(readOnly = true)
    private boolean existsCase(CritCaseId critCaseId) {
        // Check for case
        int nbCases = this.jdbcTemplate.queryForInt("SELECT count(1) FROM icbcases WHERE eval_id=? AND case_id=?", getCaseIdArgs(critCaseId));
        // True only for exactly one row, as with the other exists checks; storeCase uses it to
        // choose update or insert.
        return nbCases == 1;
    }

    /**
     * Each case row triggers further queries for its three-group data, separators, calculations
     * and subcases, and each subcase loads its own collections. A single loadEvaluation therefore
     * issues many queries, growing with the number of cases and subcases.
     */
    private RowMapper getCritCaseRowMapper(final CritEvalId critEvalId) {
        return new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

                int i = 1;

                CritCase critCase = new CritCase();

                // The id is rebuilt from the row's own eval_id column, and that local value is
                // used for the nested loads below.
                CritEvalId critEvalId = CritEvalId.valueOf(rs.getString(i++));
                CritCaseId critCaseId = new CritCaseId(critEvalId, rs.getInt(i++));

                critCase.setId(critCaseId);
                critCase.setLabel(rs.getString(i++));
                // getInteger keeps missing years and unit counts as null rather than 0.
                critCase.setExpYearsBegin(getInteger(rs, i++));
                critCase.setExpYearsEnd(getInteger(rs, i++));
                critCase.setComment(rs.getString(i++));
                critCase.setAssembliesUnitsCount(getInteger(rs, i++));
                critCase.setEdgeToEdgeDistance(rs.getBigDecimal(i++));
                critCase.setEalf(rs.getBigDecimal(i++));
                critCase.setAfge(rs.getBigDecimal(i++));
                critCase.setTemperature(rs.getBigDecimal(i++));
                critCase.setProductionsAbsorptionsRatio(rs.getBigDecimal(i++));

                // Uncertainty and benchmark k-eff use the same scale-then-value column pairs as
                // calculations, restored with setScale when not NULL.
                int benchmarkUncertaintyScale = rs.getInt(i++);
                BigDecimal benchmarkUncertainty = rs.getBigDecimal(i++);
                if (!rs.wasNull()) {
                    benchmarkUncertainty = benchmarkUncertainty.setScale(benchmarkUncertaintyScale);
                }
                critCase.setBenchmarkUncertainty(benchmarkUncertainty);

                int benchmarkKeffScale = rs.getInt(i++);
                BigDecimal benchmarkKeff = rs.getBigDecimal(i++);
                if (!rs.wasNull()) {
                    benchmarkKeff = benchmarkKeff.setScale(benchmarkKeffScale);
                }
                critCase.setBenchmarkKeff(benchmarkKeff);

                // Never null, since loadThreeGroupsData returns a blank object when there is not
                // exactly one row.
                critCase.setThreeGroupsData(loadThreeGroupsData(critCaseId));

                critCase.setSeparatorMaterialsAndThicks(loadSeparatorMaterialsAndThicks(critCaseId));

                // Calculations
                Map<CalculationId, Calculation> calculationsMap = new HashMap<CalculationId, Calculation>();
                // Calculations are keyed by their CalculationId, the same map that storeCase later
                // passes back to storeCalculations.
                List<Calculation> calculations = loadCalculations(critCaseId);
                for (Calculation calculation : calculations) {
                    calculationsMap.put(calculation.getCalculationId(), calculation);
                }
                critCase.setCalculationsMap(calculationsMap);

                // TreeMap keeps subcases in letter order, for example A before B, and storeCase
                // stores them in that order.
                SortedMap<Character, CritSubcase> subcasesMap = new TreeMap<Character, CritSubcase>();
                List<CritSubcase> subcases = loadSubcases(critEvalId, critCaseId);
                for (CritSubcase subcase : subcases) {
                    subcasesMap.put(subcase.getId().getLetter(), subcase);
                }
                critCase.setSubcasesMap(subcasesMap);

                return critCase;
            }
        };
    }

    @Transactional(readOnly = true)
    private List<CritCase> loadCases(CritEvalId critEvalId) {

        // No ORDER BY; loadEvaluation restores case order through its sorted case map.
        List<CritCase> critCases = jdbcTemplate.query(
                "SELECT c.eval_id, c.case_id, c.case_label, c.exp_years, c.exp_years_end, c.commt, \n"
                        + "  c.fissile_units, c.edge_dist, \n"
                        + "  c.ealf, c.afge, c.temperature, c.prod_abs_ratio, c.uncertainty_scale, c.uncertainty, c.keff_scale, c.keff \n"
                        + "FROM icbcases c \n" + "WHERE c.eval_id = ?", new Object[] { critEvalId.toString() }, getCritCaseRowMapper(critEvalId));

        return critCases;
    }

    @Transactional
    private void storeCase(CritCase c) {

        CritCaseId caseId = c.getId();

        // Value order matches the UPDATE SET list and the INSERT column list, with evaluation id
        // and case number last. Each scale is taken from the BigDecimal itself, or is null when
        // the value is null.
        Object[] args = { c.getLabel(), c.getExpYearsBegin(), c.getExpYearsEnd(), c.getComment(), c.getAssembliesUnitsCount(), c.getEdgeToEdgeDistance(),
                c.getEalf(), c.getAfge(), c.getTemperature(), c.getProductionsAbsorptionsRatio(),
                c.getBenchmarkUncertainty() != null ? Integer.valueOf(c.getBenchmarkUncertainty().scale()) : null, c.getBenchmarkUncertainty(),
                c.getBenchmarkKeff() != null ? Integer.valueOf(c.getBenchmarkKeff().scale()) : null, c.getBenchmarkKeff(), caseId.getEvalId().toString(),
                caseId.getNumber() };

        // Upsert keyed by evaluation id and case number.
        boolean existsCase = existsCase(caseId);
        if (existsCase) {
            jdbcTemplate
                    .update(
                            "UPDATE icbcases SET case_label=?, exp_years=?, exp_years_end=?, commt=?, "
                                    + "  fissile_units=?, edge_dist=?, "
                                    + "  ealf=?, afge=?, temperature=?, prod_abs_ratio=?, uncertainty_scale=?, uncertainty=?, keff_scale=?, keff=? "
                                    + "WHERE eval_id=? AND case_id=?", args);
        } else {
            jdbcTemplate
                    .update(
                            "INSERT INTO icbcases \n"
                                    + "       (case_label, exp_years, exp_years_end, commt, fissile_units, edge_dist, ealf, afge, temperature, "
                                    + "prod_abs_ratio, uncertainty_scale, uncertainty, keff_scale, keff, eval_id, case_id) " + " VALUES "
                                    + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
        }

        // Dependent data is stored after the case row. Separators and calculations are replaced
        // wholesale, while three-group data is upserted. The benchmark k-eff is passed on so C/E
        // can be computed for each calculation.
        storeSeparatorMaterialsAndThicks(caseId, c.getSeparatorMaterialsAndThicks());
        storeThreeGroupsData(caseId, c.getThreeGroupsData());
        storeCalculations(caseId, c.getCalculationsMap(), c.getBenchmarkKeff());

        // Each subcase is upserted together with its own collections.
        for (CritSubcase subcase : c.getSubcasesMap().values()) {
            storeSubcase(subcase);
        }

        // Detect subcases to delete: current ones - new ones
        List<String> storedSubcaseIdsStr = this.jdbcTemplate.queryForList("SELECT subcase_id FROM icbsubcases WHERE eval_id=? AND case_id=?", new Object[] {
                caseId.getEvalId().toString(), caseId.getNumber() }, String.class);
        // Stored subcases whose letter is missing from the map are deleted. Only the first
        // character of subcase_id is used, matching how the subcase mapper reads it.
        for (String subcaseIdStr : storedSubcaseIdsStr) {
            Character subcaseLetter = Character.valueOf(subcaseIdStr.charAt(0));
            if (!c.getSubcasesMap().containsKey(subcaseLetter)) {
                // Subcase to delete
                deleteSubcase(new CritSubcaseId(caseId, subcaseLetter));
            }
        }
    }

    @Transactional
    private void deleteCase(CritCaseId caseId) {
        // Dependent rows are removed before the case row, so no row keyed by this case is left
        // behind.
        deleteSeparatorMaterials(caseId);
        deleteThreeGroupsData(caseId);
        deleteCalculations(caseId);

        // Subcases
        List<String> subcaseIdsStr = this.jdbcTemplate.queryForList("SELECT subcase_id FROM icbsubcases WHERE eval_id=? AND case_id=?", new Object[] {
                caseId.getEvalId().toString(), caseId.getNumber() }, String.class);
        // Every stored subcase is deleted with its collections, whatever the caller's object
        // holds, because the whole case is going away.
        for (String subcaseIdStr : subcaseIdsStr) {
            Character subcaseLetter = Character.valueOf(subcaseIdStr.charAt(0));
            deleteSubcase(new CritSubcaseId(caseId, subcaseLetter));
        }

        // Case 
        this.jdbcTemplate.update("DELETE FROM icbcases WHERE eval_id=? AND case_id=?", getCaseIdArgs(caseId));
    }

    /**
     * Subcase key binding order: evaluation id, case number, then the letter as a one-character
     * string. This matches every WHERE eval_id, case_id, subcase_id clause.
     */
    private Object[] getSubcaseIdArgs(CritSubcaseId critSubcaseId) {
        return new Object[] { critSubcaseId.getCaseId().getEvalId().toString(), critSubcaseId.getCaseId().getNumber(), critSubcaseId.getLetter().toString() };
    }

    @Transactional(readOnly = true)
    private boolean existsSubcase(CritSubcaseId critSubcaseId) {
        int nbSubcases = this.jdbcTemplate.queryForInt("SELECT count(1) FROM icbsubcases WHERE eval_id = ? AND case_id = ? ANd subcase_id = ?",
                getSubcaseIdArgs(critSubcaseId));
        return nbSubcases == 1;
    }

    /**
     * Builds one subcase per row, then loads its composition and material collections using the
     * subcase id read from that row.
     */
    private RowMapper getCritSubcaseRowMapper(final CritCaseId critCaseId) {

        return new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;

                CritSubcase critSubcase = new CritSubcase();

                CritEvalId critEvalId = CritEvalId.valueOf(rs.getString(i++));
                CritCaseId critCaseId = new CritCaseId(critEvalId, rs.getInt(i++));
                // The subcase letter is the first character of the subcase_id column.
                CritSubcaseId critSubcaseId = new CritSubcaseId(critCaseId, Character.valueOf(rs.getString(i++).charAt(0)));

                critSubcase.setId(critSubcaseId);
                Integer dicKey = getInteger(rs, i++);
                // Pitch type is converted by PitchType.valueOfDatabase, not by the lookup service;
                // a NULL column leaves it null.
                critSubcase.setPitchType(rs.wasNull() ? null : PitchType.valueOfDatabase(dicKey.intValue()));
                critSubcase.setPitchSize(rs.getBigDecimal(i++));
                critSubcase.setCladRadiusIn(rs.getBigDecimal(i++));
                critSubcase.setCladRadiusOut(rs.getBigDecimal(i++));
                critSubcase.setFuelPinRadius(rs.getBigDecimal(i++));
                critSubcase.setFuelThickness(rs.getBigDecimal(i++));
                critSubcase.setCladdingThickness(rs.getBigDecimal(i++));
                dicKey = getInteger(rs, i++);
                // Moderating ratio type and fuel unit geometry are lookup ids; NULL columns stay
                // null instead of being looked up.
                critSubcase.setModeratingRatioType(dicKey != null ? lookupsService.getModeratingRatioType(dicKey.intValue()) : null);
                critSubcase.setModeratingRatio(rs.getBigDecimal(i++));
                critSubcase.setFuelFissileConcentration(rs.getBigDecimal(i++));
                critSubcase.setPuURatio(rs.getBigDecimal(i++));
                critSubcase.setModFuelRatio(rs.getBigDecimal(i++));
                critSubcase.setModFissileRatio(rs.getBigDecimal(i++));
                dicKey = getInteger(rs, i++);
                critSubcase.setFuelUnitGeometry(dicKey != null ? lookupsService.getFuelUnitGeometry(dicKey.intValue()) : null);

                // Compositions are keyed by isotope, and the material sets below follow, each with
                // its own query.
                Map<Isotope, CompositionIsotope> compositionIsotopes = loadCompositionIsotopes(critSubcaseId);
                critSubcase.setCompositionIsotopesMap(compositionIsotopes);

                critSubcase.setCladdingMaterials(loadCladdingMaterials(critSubcaseId));
                critSubcase.setModeratorMaterials(loadModeratorMaterials(critSubcaseId));
                critSubcase.setNabsSolids(loadNabsSolids(critSubcaseId));
                critSubcase.setNabsSolubleAndConcs(loadNabsSolubleAndConcs(critSubcaseId));
                critSubcase.setReflectorMaterialsAndThicks(loadReflectorMaterialsAndThicks(critSubcaseId));
                //fissile
                critSubcase.setFissileMaterials(loadFissileMaterials(critSubcaseId));

                return critSubcase;
            }
        };
    }

    @Transactional(readOnly = true)
    private List<CritSubcase> loadSubcases(CritEvalId critEvalId, CritCaseId critCaseId) {

        // Filters by the evaluation id and case number, returning rows in database order; the case
        // mapper puts them into a letter-sorted map.
        List<CritSubcase> critSubcases = jdbcTemplate
                .query(
                        "SELECT s.eval_id, s.case_id, s.subcase_id, s.pitch, s.pitch_size, s.clad_radius, s.clad_radius_out, s.fuel_radius, s.fuel_thick, s.clad_thick, \n"
                                + "  s.mod_rat_type, s.mod_rat, s.fiss_conc, s.pu_u_ratio, s.mod_fuel_ratio, s.mod_fissile_ratio, s.fuel_unit_geometry \n"
                                + "FROM icbsubcases s \n" + "WHERE s.eval_id = ? AND s.case_id = ?", new Object[] { critEvalId.toString(),
                                critCaseId.getNumber() }, getCritSubcaseRowMapper(critCaseId));

        return critSubcases;
    }

    @Transactional
    private void storeSubcase(CritSubcase subcase) {

        CritSubcaseId subcaseId = subcase.getId();

        // Pitch type is written with its database value and fuel unit geometry with getSQLId, the
        // counterparts of how the mapper reads them. The three key values come last for both
        // statements.
        Object[] args = { subcase.getPitchType() != null ? Integer.valueOf(subcase.getPitchType().getDatabaseValue()) : null, subcase.getPitchSize(),
                subcase.getCladRadiusIn(), subcase.getCladRadiusOut(), subcase.getFuelPinRadius(), subcase.getFuelThickness(), subcase.getCladdingThickness(),
                (subcase.getModeratingRatioType() != null ? Integer.valueOf(subcase.getModeratingRatioType().getId()) : null),
                subcase.getModeratingRatio(), subcase.getFuelFissileConcentration(), subcase.getPuURatio(), subcase.getModFuelRatio(),
                subcase.getModFissileRatio(), subcase.getFuelUnitGeometry() != null ? subcase.getFuelUnitGeometry().getSQLId() : null,
                subcaseId.getCaseId().getEvalId().toString(), subcaseId.getCaseId().getNumber(), subcaseId.getLetter().toString() };
        // Upsert keyed by evaluation id, case number and letter.
        boolean existsSubcase = existsSubcase(subcaseId);
        if (existsSubcase) {
            jdbcTemplate.update("UPDATE icbsubcases SET pitch=?, pitch_size=?, clad_radius=?, clad_radius_out=?, fuel_radius=?, fuel_thick=?, clad_thick=?, \n"
                    + "  mod_rat_type=?, mod_rat=?, fiss_conc=?, pu_u_ratio=?, mod_fuel_ratio=?, mod_fissile_ratio=?, fuel_unit_geometry=? \n"
                    + "WHERE eval_id=? AND case_id=? AND subcase_id=?", args);
        } else {
            jdbcTemplate
                    .update(
                            "INSERT INTO icbsubcases (pitch, pitch_size, clad_radius, clad_radius_out, fuel_radius, fuel_thick, clad_thick, \n"
                                    + "  mod_rat_type, mod_rat, fiss_conc, pu_u_ratio, mod_fuel_ratio, mod_fissile_ratio, fuel_unit_geometry, eval_id, case_id, subcase_id) \n"
                                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
        }

        // Every material set and the composition map are replaced by delete-then-insert, so after
        // this call the stored rows match the subcase object.
        storeFissileMaterials(subcaseId, subcase.getFissileMaterials());
        storeModeratorMaterials(subcaseId, subcase.getModeratorMaterials());
        storeCladdingMaterials(subcaseId, subcase.getCladdingMaterials());
        storeNabsSolids(subcaseId, subcase.getNabsSolids());
        storeNabsSolubleAndConcs(subcaseId, subcase.getNabsSolubleAndConcs());
        storeReflectorMaterialsAndThicks(subcaseId, subcase.getReflectorMaterialsAndThicks());
        storeCompositionIsotopes(subcaseId, subcase.getCompositionIsotopesMap());

    }

    @Transactional
    private void deleteSubcase(CritSubcaseId subcaseId) {
        // All child tables are emptied before the subcase row is removed.
        deleteModeratorMaterials(subcaseId);
        deleteCladdingMaterials(subcaseId);
        deleteNabsSolids(subcaseId);
        deleteNabsSolubleAndConcs(subcaseId);
        deleteReflectorMaterials(subcaseId);
        deleteCompositionIsotopes(subcaseId);
        deleteFissileMaterials(subcaseId);

        jdbcTemplate.update("DELETE FROM icbsubcases WHERE eval_id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(subcaseId));
    }

    @Transactional(readOnly = true)
    private boolean existsCladdingMaterial(CritSubcaseId critSubcaseId) {
        // True only for exactly one row, so a subcase with two cladding rows gives count 2 and
        // therefore false.
        int nbCladdingMaterials = this.jdbcTemplate.queryForInt("SELECT count(1) FROM icbcladmat WHERE eval_id=? AND case_id=? AND subcase_id=?", new Object[] {
                critSubcaseId.getCaseId().getEvalId().toString(), critSubcaseId.getCaseId().getNumber(), critSubcaseId.getLetter().toString() });
        return nbCladdingMaterials == 1;
    }

    @Transactional(readOnly = true)
    private Set<CladdingMaterial> loadCladdingMaterials(CritSubcaseId critSubcaseId) {

        Object[] args = getSubcaseIdArgs(critSubcaseId);
        // Each cladding id is resolved through the lookup service, with getInteger passing null
        // for a NULL column.
        List<CladdingMaterial> claddingMaterials = jdbcTemplate.query("SELECT cladding FROM icbcladmat WHERE eval_id=? AND case_id=? AND subcase_id=?", args,
                new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getCladdingMaterial(getInteger(rs, 1));
                    }
                });

        // Use of a set to avoid duplicates
        return new HashSet<CladdingMaterial>(claddingMaterials);
    }

    @Transactional
    private void storeCladdingMaterials(CritSubcaseId critSubcaseId, Set<CladdingMaterial> claddingMaterials) {

        // All cladding rows of the subcase are removed before the set is written back.
        deleteCladdingMaterials(critSubcaseId);

        for (CladdingMaterial claddingMaterial : claddingMaterials) {
            // The cladding id comes first in this insert, so the argument array is built inline
            // instead of with getSubcaseIdArgs.
            this.jdbcTemplate.update("INSERT INTO icbcladmat (cladding, eval_id, case_id, subcase_id) VALUES (?, ?, ?, ?)", new Object[] { claddingMaterial.getId(),
                    critSubcaseId.getCaseId().getEvalId().toString(), critSubcaseId.getCaseId().getNumber(), critSubcaseId.getLetter().toString() });
        }
    }

    @Transactional
    private void deleteCladdingMaterials(CritSubcaseId critSubcaseId) {
        this.jdbcTemplate.update("DELETE FROM icbcladmat WHERE eval_id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(critSubcaseId));
    }

    @Transactional(readOnly = true)
    private boolean existsModeratorMaterial(CritSubcaseId critSubcaseId) {
        // Same single-row rule as for cladding: two moderator rows give false.
        int nbModeratorMaterials = this.jdbcTemplate.queryForInt("SELECT count(1) FROM icbmodmat WHERE eval_id=? AND case_id=? AND subcase_id=?", new Object[] {
                critSubcaseId.getCaseId().getEvalId().toString(), critSubcaseId.getCaseId().getNumber(), critSubcaseId.getLetter().toString() });
        return nbModeratorMaterials == 1;
    }

    @Transactional
    private void storeModeratorMaterials(CritSubcaseId critSubcaseId, Set<ModeratorMaterial> moderatorMaterials) {
        deleteModeratorMaterials(critSubcaseId);

        for (ModeratorMaterial moderatorMaterial : moderatorMaterials) {
            this.jdbcTemplate.update("INSERT INTO icbmodmat (moderator, eval_id, case_id, subcase_id) VALUES (?, ?, ?, ?)", new Object[] { moderatorMaterial.getId(),
                    critSubcaseId.getCaseId().getEvalId().toString(), critSubcaseId.getCaseId().getNumber(), critSubcaseId.getLetter().toString() });
        }
    }

    @Transactional
    private void deleteModeratorMaterials(CritSubcaseId critSubcaseId) {
        this.jdbcTemplate.update("DELETE FROM icbmodmat WHERE eval_id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(critSubcaseId));
    }

    @Transactional(readOnly = true)
    private boolean existsSeparatorMaterial(CritCaseId critCaseId) {
        // Check for whole separator material(s), for a case.
        int nbSeparatorMaterials = jdbcTemplate.queryForInt("SELECT count(1) FROM icbsepmat WHERE eval_id=? AND case_id=?", new Object[] {
                critCaseId.getEvalId().toString(), critCaseId.getNumber() });
        // True only for exactly one row, so a case with two separators gives false.
        return nbSeparatorMaterials == 1;
    }

    @Transactional(readOnly = true)
    private Set<ModeratorMaterial> loadModeratorMaterials(CritSubcaseId critSubcaseId) {

        Object[] args = getSubcaseIdArgs(critSubcaseId);
        // Moderator ids are resolved through the lookup service; a set is returned, so repeated
        // rows collapse.
        List<ModeratorMaterial> moderatorMaterials = jdbcTemplate.query("SELECT moderator FROM icbmodmat WHERE eval_id=? AND case_id=? AND subcase_id=?", args,
                new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getModeratorMaterial(getInteger(rs, 1));
                    }
                });

        // Use of a set to avoid duplicates
        return new HashSet<ModeratorMaterial>(moderatorMaterials);
    }

    @Transactional(readOnly = true)
    private Set<SeparatorMaterialAndThickness> loadSeparatorMaterialsAndThicks(CritCaseId caseId) {

        Object[] args = getCaseIdArgs(caseId);
        // Separators belong to a case rather than a subcase, so the case key is used; each row
        // pairs a material with its thickness.
        List<SeparatorMaterialAndThickness> separators = jdbcTemplate.query("SELECT separator, sep_thick FROM icbsepmat WHERE eval_id=? AND case_id=?", args,
                new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        int i = 1;
                        // The material id is resolved first, then the thickness is set on the
                        // wrapper object.
                        final SeparatorMaterial sm = lookupsService.getSeparatorMaterial(getInteger(rs, i++));
                        SeparatorMaterialAndThickness smat = new SeparatorMaterialAndThickness(sm);
                        smat.setThickness(rs.getBigDecimal(i++));
                        return smat;
                    }
                });

        // Use of a set to avoid duplicates
        return new HashSet<SeparatorMaterialAndThickness>(separators);
    }

    @Transactional
    private void storeSeparatorMaterialsAndThicks(CritCaseId caseId, Set<SeparatorMaterialAndThickness> smats) {
        // All separator rows of the case are removed first, so the set fully replaces them.
        deleteSeparatorMaterials(caseId);

        for (SeparatorMaterialAndThickness smat : smats) {
            // getSeparatorMaterial() is dereferenced, so every element must carry a material.
            jdbcTemplate.update("INSERT INTO icbsepmat (separator, sep_thick, eval_id, case_id) VALUES (?, ?, ?, ?)",
                    new Object[] { smat.getSeparatorMaterial().getId(), smat.getThickness(), caseId.getEvalId().toString(), caseId.getNumber() });
        }
    }

    @Transactional
    private void deleteSeparatorMaterials(CritCaseId caseId) {
        // Shared by storeSeparatorMaterialsAndThicks and deleteCase.
        this.jdbcTemplate.update("DELETE FROM icbsepmat WHERE eval_id=? AND case_id=?", getCaseIdArgs(caseId));
    }

    @Transactional(readOnly = true)
    private Set<ReflectorMaterialAndThickness> loadReflectorMaterialsAndThicks(CritSubcaseId subcaseId) {

        Object[] args = getSubcaseIdArgs(subcaseId);
        // Reflectors are stored per subcase, each with a thickness, unlike separators, which are
        // stored per case.
        List<ReflectorMaterialAndThickness> reflectors = jdbcTemplate.query(
                "SELECT reflector, ref_thick FROM icbrefmat WHERE eval_id=? AND case_id=? AND subcase_id=?", args, new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        int i = 1;
                        final ReflectorMaterial rm = lookupsService.getReflectorMaterial(getInteger(rs, i++));
                        ReflectorMaterialAndThickness rmat = new ReflectorMaterialAndThickness(rm);
                        rmat.setThickness(rs.getBigDecimal(i++));
                        return rmat;
                    }
                });

        // Use of a set to avoid duplicates
        return new HashSet<ReflectorMaterialAndThickness>(reflectors);
    }

    @Transactional
    private void storeReflectorMaterialsAndThicks(CritSubcaseId subcaseId, Set<ReflectorMaterialAndThickness> rmats) {
        // All reflector rows of the subcase are removed before the set is written.
        deleteReflectorMaterials(subcaseId);

        for (ReflectorMaterialAndThickness rmat : rmats) {
            // getReflectorMaterial() is dereferenced, so every element must carry a material.
            jdbcTemplate.update("INSERT INTO icbrefmat (reflector, ref_thick, eval_id, case_id, subcase_id) VALUES (?, ?, ?, ?, ?)",
                    new Object[] { rmat.getReflectorMaterial().getId(), rmat.getThickness(), subcaseId.getCaseId().getEvalId().toString(),
                            subcaseId.getCaseId().getNumber(), subcaseId.getLetter().toString() });
        }
    }

    @Transactional
    private void deleteReflectorMaterials(CritSubcaseId subcaseId) {
        this.jdbcTemplate.update("DELETE FROM icbrefmat WHERE eval_id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(subcaseId));
    }

    @Transactional(readOnly = true)
    private Set<NabsSolid> loadNabsSolids(CritSubcaseId critSubcaseId) {

        Object[] args = getSubcaseIdArgs(critSubcaseId);
        // Solid absorber ids are resolved through the lookup service, with null for a NULL column.
        List<NabsSolid> nAbsSolids = jdbcTemplate.query("SELECT nabs_sol FROM icbnabs_sol WHERE eval_id=? AND case_id=? AND subcase_id=?", args,
                new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getNabsSolid(getInteger(rs, 1));
                    }
                });

        // Use of a set to avoid duplicates.
        return new HashSet<NabsSolid>(nAbsSolids);
    }

    @Transactional
    private void storeNabsSolids(CritSubcaseId critSubcaseId, Set<NabsSolid> nAbsSolids) {

        // All solid absorber rows of the subcase are removed before the set is written.
        deleteNabsSolids(critSubcaseId);

        for (NabsSolid nAbsSolid : nAbsSolids) {
            this.jdbcTemplate.update("INSERT INTO icbnabs_sol (nabs_sol, eval_id, case_id, subcase_id) VALUES (?, ?, ?, ?)", new Object[] { nAbsSolid.getId(),
                    critSubcaseId.getCaseId().getEvalId().toString(), critSubcaseId.getCaseId().getNumber(), critSubcaseId.getLetter().toString() });
        }
    }

    @Transactional
    private void deleteNabsSolids(CritSubcaseId critSubcaseId) {
        this.jdbcTemplate.update("DELETE FROM icbnabs_sol WHERE eval_id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(critSubcaseId));
    }

    @Transactional(readOnly = true)
    private Set<NabsSolubleAndConc> loadNabsSolubleAndConcs(CritSubcaseId critSubcaseId) {

        Object[] args = getSubcaseIdArgs(critSubcaseId);
        // Each row pairs a soluble absorber with its concentration.
        List<NabsSolubleAndConc> nAbsSolubleAndConcs = jdbcTemplate.query(
                "SELECT nabs_liq, nabs_liq_conc FROM icbnabs_liq WHERE eval_id=? AND case_id=? AND subcase_id=?", args, new RowMapper() {

                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        int i = 1;
                        final NabsSoluble nabsSoluble = lookupsService.getNabsSoluble(getInteger(rs, i++));
                        final BigDecimal concentration = rs.getBigDecimal(i++);
                        NabsSolubleAndConc nAbsSolubleAndConc = new NabsSolubleAndConc(nabsSoluble);
                        nAbsSolubleAndConc.setConcentration(concentration);
                        return nAbsSolubleAndConc;
                    }
                });

        // Use of a set to avoid duplicates
        return new HashSet<NabsSolubleAndConc>(nAbsSolubleAndConcs);
    }

    @Transactional
    private void storeNabsSolubleAndConcs(CritSubcaseId critSubcaseId, Set<NabsSolubleAndConc> nAbsSolubleAndConcs) {
        // All soluble absorber rows of the subcase are removed before the set is written.
        deleteNabsSolubleAndConcs(critSubcaseId);

        for (NabsSolubleAndConc nAbsSolubleAndConc : nAbsSolubleAndConcs) {
            // Absorber id, concentration, then the three subcase key values, in the order of the
            // insert column list.
            jdbcTemplate
                    .update(
                            "INSERT INTO icbnabs_liq (nabs_liq, nabs_liq_conc, eval_id, case_id, subcase_id) VALUES (?, ?, ?, ?, ?)",
                            new Object[] {
                                    nAbsSolubleAndConc.getNabsSoluble().getId(),
                                    nAbsSolubleAndConc.getConcentration(),
                                    critSubcaseId.getCaseId().getEvalId().toString(),
                                    critSubcaseId.getCaseId().getNumber(),
                                    critSubcaseId.getLetter().toString() });
        }
    }

    @Transactional
    private void deleteNabsSolubleAndConcs(CritSubcaseId critSubcaseId) {
        // Shared by storeNabsSolubleAndConcs and deleteSubcase.
        this.jdbcTemplate.update("DELETE FROM icbnabs_liq WHERE eval_id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(critSubcaseId));
    }

    @Transactional(readOnly = true)
    public DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) throws Exception {

        // Schema singleton
        Schema schema = CritSchema.getInstance();

        // SearchHelper builds and runs the query against the criticality schema; the raw result is
        // then wrapped in CritQueryResult with the same schema.
        SearchHelper searchHelper = new SearchHelper(schema);
        DiceQueryResult rawQueryResult = searchHelper.search(this.jdbcTemplate, this.lookupsService, query, columns);
        // Wrap the raw results with the criticality schema
        CritQueryResult critQueryResult = new CritQueryResult(schema, rawQueryResult);

        return critQueryResult;
    }

    @Transactional(readOnly = true)
    public DiceQueryCount count(DiceQuery query) throws Exception {

        // Schema singleton
        Schema schema = CritSchema.getInstance();
        // The two key columns are looked up by their qualified names in the schema and passed to
        // SearchHelper.count together with the query.
        Column evalIdColumn = schema.getColumn("ICBEVALS.EVAL_ID");
        Column caseIdColumn = schema.getColumn("ICBCASES.CASE_ID");

        SearchHelper searchHelper = new SearchHelper(schema);
        DiceQueryCount critQueryCount = searchHelper.count(this.jdbcTemplate, this.lookupsService, query, evalIdColumn, caseIdColumn);
        return critQueryCount;
    }

    @Transactional(readOnly = true)
    public SortedSet<CritEvalId> getCritEvaluationsUsingDicEntry(DicEntry dicEntry, Column column) {

        // Table and column ids from the schema are concatenated into the SQL text, so only the
        // dictionary entry id is bound as a parameter.
        AbstractTable table = column.getTable();

        StringBuilder sqlQuery = new StringBuilder("SELECT ");
        sqlQuery.append('\n');
        sqlQuery.append("  eval_id");
        sqlQuery.append('\n');
        sqlQuery.append("FROM");
        sqlQuery.append('\n');
        sqlQuery.append(table.getId());
        sqlQuery.append('\n');
        sqlQuery.append("WHERE");
        sqlQuery.append('\n');
        sqlQuery.append("  ");
        sqlQuery.append(column.getId());
        sqlQuery.append(" = ?");
        sqlQuery.append('\n');
        // GROUP BY eval_id returns each evaluation once, even when several rows use the entry.
        sqlQuery.append("GROUP BY");
        sqlQuery.append('\n');
        sqlQuery.append("  eval_id");

        List<CritEvalId> evalIdsList = this.jdbcTemplate.query(sqlQuery.toString(), new Object[] { Integer.valueOf(dicEntry.getId()) }, new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;

                String evalIdStr = rs.getString(i++);
                return CritEvalId.valueOf(evalIdStr);
            }
        });

        // TreeSet sorts ids by their natural order and drops any duplicates left.
        return new TreeSet<CritEvalId>(evalIdsList);
    }

    @Transactional(readOnly = true)
    public SortedSet<CritCaseId> getCritCasesUsingDicEntry(DicEntry dicEntry, Column column) {

        // Same query shape as for evaluations, but grouped by evaluation and case, so each case
        // using the entry appears once.
        AbstractTable table = column.getTable();

        StringBuilder sqlQuery = new StringBuilder("SELECT ");
        sqlQuery.append('\n');
        sqlQuery.append("  eval_id, case_id");
        sqlQuery.append('\n');
        sqlQuery.append("FROM");
        sqlQuery.append('\n');
        sqlQuery.append(table.getId());
        sqlQuery.append('\n');
        sqlQuery.append("WHERE");
        sqlQuery.append('\n');
        sqlQuery.append("  ");
        sqlQuery.append(column.getId());
        sqlQuery.append(" = ?");
        sqlQuery.append('\n');
        // Grouping by both key columns gives one row per case.
        sqlQuery.append("GROUP BY");
        sqlQuery.append('\n');
        sqlQuery.append("  eval_id, case_id");

        List<CritCaseId> caseIdsList = this.jdbcTemplate.query(sqlQuery.toString(), new Object[] { Integer.valueOf(dicEntry.getId()) }, new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;

                String evalIdStr = rs.getString(i++);
                CritEvalId evalId = CritEvalId.valueOf(evalIdStr);

                int caseNumber = rs.getInt(i++);

                return new CritCaseId(evalId, caseNumber);
            }
        });

        // Sorted by CritCaseId's natural order.
        return new TreeSet<CritCaseId>(caseIdsList);
    }

    @Transactional(readOnly = true)
    public SortedSet<CritSubcaseId> getCritSubcasesUsingDicEntry(DicEntry dicEntry, Column column) {

        // Subcase-level variant: the table must have eval_id, case_id and subcase_id columns,
        // since all three are selected and grouped.
        AbstractTable table = column.getTable();

        StringBuilder sqlQuery = new StringBuilder("SELECT ");
        sqlQuery.append('\n');
        sqlQuery.append("  eval_id, case_id, subcase_id");
        sqlQuery.append('\n');
        sqlQuery.append("FROM");
        sqlQuery.append('\n');
        sqlQuery.append(table.getId());
        sqlQuery.append('\n');
        sqlQuery.append("WHERE");
        sqlQuery.append('\n');
        sqlQuery.append("  ");
        sqlQuery.append(column.getId());
        sqlQuery.append(" = ?");
        sqlQuery.append('\n');
        sqlQuery.append("GROUP BY");
        sqlQuery.append('\n');
        sqlQuery.append("  eval_id, case_id, subcase_id");

        List<CritSubcaseId> subcaseIdsList = this.jdbcTemplate.query(sqlQuery.toString(), new Object[] { Integer.valueOf(dicEntry.getId()) }, new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;

                String evalIdStr = rs.getString(i++);
                CritEvalId evalId = CritEvalId.valueOf(evalIdStr);

                int caseNumber = rs.getInt(i++);
                CritCaseId critCaseId = new CritCaseId(evalId, caseNumber);

                // The subcase letter is the first character of subcase_id, as elsewhere in this
                // class.
                Character letter = Character.valueOf(rs.getString(i++).charAt(0));

                return new CritSubcaseId(critCaseId, letter);
            }
        });

        // Sorted by CritSubcaseId's natural order.
        return new TreeSet<CritSubcaseId>(subcaseIdsList);
    }

    @Transactional(readOnly = true)
    public List<CritEvalId> listXRefsMainEvaluations() {
        // DISTINCT returns each main evaluation once, in database order.
        List<CritEvalId> result = this.jdbcTemplate.query("SELECT DISTINCT main_eval_id FROM icbxrefs", new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                return CritEvalId.valueOf(rs.getString(1));
            }
        });
        return result;
    }

    @Transactional(readOnly = true)
    public CritEvalXRefsGroup getEvaluationXRefsInfo(final CritEvalId evalId) {
        // Try evalId as a main evaluation
        final Map<Integer, CritEvalId> xrefsCasesMap = new HashMap<Integer, CritEvalId>();
        // First treats evalId as a main evaluation: each row maps a case number to the evaluation
        // cross-referenced for it. A repeated case number keeps the evaluation from the last row.
        this.jdbcTemplate.query("SELECT case_id, xref_eval_id FROM icbxrefs WHERE main_eval_id=?", new Object[] { evalId.toString() }, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                int i = 1;
                int caseId = rs.getInt(i++);
                CritEvalId xrefEvalId = CritEvalId.valueOf(rs.getString(i++));
                xrefsCasesMap.put(caseId, xrefEvalId);
            }
        });

        // A non-empty map means evalId is itself a main evaluation, so its group is returned
        // directly.
        if (!xrefsCasesMap.isEmpty()) {
            // Found that evaluation is a main evaluation for X-Refs
            return new CritEvalXRefsGroup(evalId, xrefsCasesMap);
        }

        // param evalId could be a cross-reference
        final List<CritEvalId> mainEvalIdList = new ArrayList<CritEvalId>();
        // Otherwise, looks for main evaluations that list evalId as a cross-reference.
        this.jdbcTemplate.query("SELECT DISTINCT main_eval_id FROM icbxrefs WHERE xref_eval_id=?", new Object[] { evalId.toString() }, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                int i = 1;
                CritEvalId mainEvalId = CritEvalId.valueOf(rs.getString(i++));
                mainEvalIdList.add(mainEvalId);
            }
        });

        // More than one main evaluation for the same cross-reference is treated as inconsistent
        // data and stops the call with an exception.
        if (mainEvalIdList.size() > 1) {
            throw new IllegalStateException("Expecting 0 or 1 main_eval_id, got " + mainEvalIdList.size());
        }

        // A single match restarts the lookup from that main evaluation, so asking about a
        // cross-referenced id returns the whole group of its main evaluation. When neither query
        // finds anything, a group holding only evalId is returned.
        if (mainEvalIdList.size() == 1) {
            // Found that evalId was a cross-reference so recall this method to get X-Refs
            return this.getEvaluationXRefsInfo(mainEvalIdList.get(0));
        }

        // Empty X-RefsGroup
        return new CritEvalXRefsGroup(evalId);
    }
}
