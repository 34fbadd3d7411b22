/*
 * Reads and writes criticality evaluations through Spring's JdbcTemplate, turning rows into a tree
 * of evaluation, cases, subcases, benchmark models and calculations, with coded columns resolved
 * through the lookups service. Loading resolves a cross-referenced id to its main evaluation
 * first, then each row mapper issues the queries for its own children while mapping its parent
 * row. Storing walks the same tree downward. Parent rows are updated or inserted after an
 * existence count, and child tables are rewritten by deleting every row under the parent key and
 * inserting the current ones. Cases and subcases no longer present in memory are deleted child
 * tables first.
 */
package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.connection.mux.SwitchableLookupsService;
import org.brametro.dice.domain.crit.BenchmarkModel;
import org.brametro.dice.domain.crit.Calculation;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CladdingMaterial;
import org.brametro.dice.domain.crit.CompositionIsotope;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCase;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.domain.crit.CritMainDiff;
import org.brametro.dice.domain.crit.CritPurpose;
import org.brametro.dice.domain.crit.CritSubcase;
import org.brametro.dice.domain.crit.CritSubcaseId;
import org.brametro.dice.domain.crit.FissileMaterial;
import org.brametro.dice.domain.crit.ModeratorMaterial;
import org.brametro.dice.domain.crit.NabsSolid;
import org.brametro.dice.domain.crit.NabsSoluble;
import org.brametro.dice.domain.crit.NabsSolubleAndConc;
import org.brametro.dice.domain.crit.PitchType;
import org.brametro.dice.domain.crit.ReflectorMaterial;
import org.brametro.dice.domain.crit.ReflectorMaterialAndThickness;
import org.brametro.dice.domain.crit.SensReaction;
import org.brametro.dice.domain.crit.SeparatorMaterial;
import org.brametro.dice.domain.crit.SeparatorMaterialAndThickness;
import org.brametro.dice.domain.crit.ThreeGroupsData;
import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.dice.domain.crit.sensitiv.CalcsSens3Groups;
import org.brametro.dice.domain.search.crit.CritQueryResult;
import org.brametro.dice.schema.CritSchema;
import org.brametro.dice.service.CritService;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Isotope;
import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.dice.domain.crit.pics.EvalPicFormat;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.impl.db.SearchHelper;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * The implementation of dice database service.
 */
public class CritServiceNoHistory extends CritServiceBase implements
        SwitchableLookupsService<CritService> {

    /**
     * Builds a second service of this type that reads from the same datasource but resolves coded
     * values through the given lookups service. Only the datasource and the new lookups service
     * are set on it, so other state held by this instance is not carried over.
     */
    @Override
    public CritService instanceUsingOtherLookupsService(DICELookupsService newLookupsService) {
        CritServiceNoHistory newInst = new CritServiceNoHistory();
        newInst.setDatasource(datasource);
        newInst.setLookupsService(newLookupsService);
        return newInst;
    }

    /**
     * Used only to warn when a case has more than one three-groups row; every other failure is
     * left to propagate as an exception.
     */
    private static final Logger logger = Logger.getLogger(CritServiceNoHistory.class);

    public CritServiceNoHistory() {
        super(false);
    }

    /**
     * Runs a generic search against the criticality schema singleton. SearchHelper builds and
     * executes the query from the query and column selections, and CritQueryResult wraps the raw
     * result together with that same schema.
     */
    @Override
    @Transactional(readOnly = true)
    public DiceQueryResult search(DiceQuery query,
            DiceQueryColumns columns) throws Exception {
        Schema schema = CritSchema.getInstance();
        SearchHelper searchHelper = new SearchHelper(schema);
        DiceQueryResult rawQueryResult =
                searchHelper.search(jdbcTemplate, lookupsService, query, columns);
        return new CritQueryResult(schema, rawQueryResult);
    }

    /**
     * Counts matches for a query, with the evaluation id and case id columns passed to
     * SearchHelper as the two count keys. The column names must exist in CritSchema, since the
     * count is built from the Column objects returned here.
     */
    @Override
    @Transactional(readOnly = true)
    public DiceQueryCount count(DiceQuery query) throws Exception {
        Schema schema = CritSchema.getInstance();
        Column evalIdColumn = schema.getColumn("ICBEVALS.EVAL_ID");
        Column caseIdColumn = schema.getColumn("ICBCASES.CASE_ID");
        SearchHelper searchHelper = new SearchHelper(schema);
        return searchHelper.count(jdbcTemplate, query, evalIdColumn, caseIdColumn);
    }

    /**
     * True only when the count is exactly 1, so both a missing id (count 0) and duplicate rows
     * give false. storeEvaluation relies on this answer to choose between UPDATE and INSERT.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean existsEvaluation(CritEvalId evalId) {
        int nbEvals = jdbcTemplate.queryForObject(
                "SELECT count(1) FROM icbevals WHERE eval_id=?", Integer.class,
                evalId.toString());
        return nbEvals == 1;
    }

    /**
     * Loads a complete evaluation, resolving a cross-referenced id to its main evaluation first.
     * For example, with an icbxrefs row (main E1, xref E2), loadEvaluation(E2) returns the
     * evaluation built for E1 and carrying id E1. Cases come from the main evaluation and from
     * every evaluation linked to it through icbxrefs, and correlations are added and sorted last.
     */
    @Override
    @Transactional(readOnly = true)
    public CritEvaluation loadEvaluation(CritEvalId evalId) {
        List<String> mainEvalIdStrs = jdbcTemplate.queryForList(
                "SELECT DISTINCT main_eval_id FROM icbxrefs WHERE xref_eval_id = ?",
                String.class, evalId.toString());
        final CritEvalId mainEvalId;
        // No cross-reference row points at this id, so it is treated as a main evaluation itself.
        if (mainEvalIdStrs.isEmpty()) {
            mainEvalId = evalId;
        } else {
            // If the id is listed under several main evaluations, the first row returned is used;
            // the query has no ORDER BY, so which one is first is up to the database.
            mainEvalId = CritEvalId.valueOf(mainEvalIdStrs.get(0));
        }

        // Spring's queryForObject requires exactly one row, so a main id with no icbevals row
        // raises an exception instead of returning null. The row mapper also loads the
        // evaluation's people, purposes, references, keywords and pictures.
        final CritEvaluation eval = jdbcTemplate.queryForObject(
                "SELECT acceptable, complete, number_cases, "
                        + "facility, title,   "
                        + "date_approved, date_revised, rev_no, date_mod, "
                        + "core_geometry, desc_core "
                        + "FROM icbevals WHERE eval_id = ?",
                        getCritEvaluationRowMapper(mainEvalId),
                        mainEvalId.toString());

        List<CritCase> cases = loadCases(mainEvalId);
        // Cases are keyed by case number only. Cases drawn from several cross-referenced
        // evaluations therefore share one map, and a later case with the same number replaces an
        // earlier one.
        for (CritCase c : cases) {
            eval.getCasesMap().put(c.getId().getNumber(), c);
        }

        eval.getCorrelatedEvals().addAll(loadCorrelations(mainEvalId));
        // Sorted after adding so that the correlated list is ordered however the element type
        // compares, independent of query order.
        Collections.sort(eval.getCorrelatedEvals());

        return eval;
    }

    /**
     * Maps the single icbevals row into a CritEvaluation whose id is always the resolved main id,
     * not the id the caller asked for.
     */
    private RowMapper<CritEvaluation> getCritEvaluationRowMapper(
            final CritEvalId mainEvalId) {
        return new RowMapper<CritEvaluation>() {
            @Override
            public CritEvaluation mapRow(ResultSet rs, int rowNum)
                    throws SQLException {
                // Column index counter that follows the SELECT list order exactly; reordering or
                // adding columns in the SQL requires the same change in the reads below.
                int i = 1;
                CritEvaluation eval = new CritEvaluation(mainEvalId);
                eval.setAcceptable(rs.getBoolean(i++));
                eval.setComplete(getBoolean_char(rs, i++));
                eval.setCasesNumber(getInteger(rs, i++));
                Integer countryLabFacilityId = getInteger(rs, i++);
                eval.setCountryLabFacility(countryLabFacilityId != null
                        ? lookupsService.getFacility(countryLabFacilityId) : null);
                eval.setTitle(rs.getString(i++));
                eval.setDateApproved(rs.getDate(i++));
                eval.setDateRevised(rs.getDate(i++));
                eval.setRevisionNo(getInteger(rs, i++));
                // date_mod is stored as the NEA update date; storeEvaluation writes getNeaUpdate()
                // back into the same column, so the round trip is consistent.
                eval.setNeaUpdate(rs.getDate(i++));
                Integer dicKey = getInteger(rs, i++);
                // wasNull refers to the last column read, core_geometry, so a SQL NULL there
                // leaves the core geometry unset without calling the lookups service.
                eval.setCoreGeometry(rs.wasNull()
                        ? null : lookupsService.getCoreGeometry(dicKey));
                eval.setCoreDescription(rs.getString(i++));
                // Each of these loaders runs its own query per mapped row, so loading one
                // evaluation issues one query per related table.
                eval.setEvaluators(loadEvaluators(mainEvalId));
                eval.setInternalReviewers(loadInternalReviewers(mainEvalId));
                eval.setIndependentReviewers(loadIndependentReviewers(mainEvalId));
                eval.setPurposes(loadPurposes(mainEvalId));
                eval.setMainDiffs(loadMainDiffs(mainEvalId));
                eval.setReferences(loadReferences(mainEvalId));
                eval.setKeywords(loadKeywords(mainEvalId));
                // Pictures are appended to the list the evaluation already holds, rather than
                // replacing it.
                loadPictures(mainEvalId, eval.getPictures());
                return eval;
            }
        };
    }

    /**
     * Maps each evaluator code to an Evaluator through the lookups service. The list follows query
     * order, because the SQL has no ORDER BY.
     */
    private List<Evaluator> loadEvaluators(CritEvalId evalId) {
        return jdbcTemplate.query(
                "SELECT evaluator FROM icbevaluators WHERE eval_id=?",
                new RowMapper<Evaluator>() {
                    @Override
                    public Evaluator mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        return lookupsService.getEvaluator(getInteger(rs, 1));
                    }
                }, evalId.toString());
    }

    /**
     * Same shape as loadEvaluators but reads the internal reviewers table and resolves through
     * getInternalReviewer; rs.getInt is used here instead of getInteger.
     */
    private List<Evaluator> loadInternalReviewers(CritEvalId evalId) {
        return jdbcTemplate.query(
                "SELECT reviewer FROM icbinternal_reviewers WHERE eval_id = ?",
                new RowMapper<Evaluator>() {
                    @Override
                    public Evaluator mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        return lookupsService.getInternalReviewer(rs.getInt(1));
                    }
                }, evalId.toString());
    }

    private List<Evaluator> loadIndependentReviewers(CritEvalId evalId) {
        return jdbcTemplate.query(
                "SELECT reviewer FROM icbindependent_reviewers WHERE eval_id = ?",
                new RowMapper<Evaluator>() {
                    @Override
                    public Evaluator mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        return lookupsService.getIndependentReviewer(rs.getInt(1));
                    }
                }, evalId.toString());
    }

    private List<CritPurpose> loadPurposes(CritEvalId evalId) {
        return jdbcTemplate.query(
                "SELECT purpose FROM icbpurposes WHERE eval_id=?",
                new RowMapper<CritPurpose>() {
                    @Override
                    public CritPurpose mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        return lookupsService.getCritPurpose(getInteger(rs, 1));
                    }
                }, evalId.toString());
    }

    private List<CritMainDiff> loadMainDiffs(CritEvalId evalId) {
        return jdbcTemplate.query(
                "SELECT main_diff FROM icbmain_diff WHERE eval_id=?",
                new RowMapper<CritMainDiff>() {
                    @Override
                    public CritMainDiff mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        return lookupsService.getCritMainDiff(getInteger(rs, 1));
                    }
                }, evalId.toString());
    }

    /**
     * Ordered by ref_no, which storeReferences assigns as 1, 2, 3 and so on, so references come
     * back in the order they were saved.
     */
    private List<String> loadReferences(CritEvalId evalId) {
        return jdbcTemplate.queryForList(
                "SELECT reference FROM icbreferences WHERE eval_id=? ORDER BY ref_no",
                String.class, evalId.toString());
    }

    private List<String> loadKeywords(CritEvalId evalId) {
        List<String> keywords = jdbcTemplate.queryForList(
                "SELECT keyword FROM icbkeywords WHERE eval_id=?",
                String.class, evalId.toString());
        // Sorted ignoring case, so for example ["beta", "Alpha"] becomes ["Alpha", "beta"]; the
        // stored order of keywords is not kept.
        Collections.sort(keywords, String.CASE_INSENSITIVE_ORDER);
        return keywords;
    }

    /**
     * Adds one HandbookFile per icbpics row to the given list. Each file id combines the
     * evaluation id, the picture index and the format parsed from the fmt column by name.
     */
    private void loadPictures(final CritEvalId evalId,
            final List<HandbookFile<CritEvalPicId>> list) {
        String sql = "SELECT idx, fmt FROM icbpics WHERE eval_id=?";
        jdbcTemplate.query(sql, new Object[]{evalId.toString()},
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        int c = 1;
                        int index = rs.getInt(c++);
                        EvalPicFormat format = EvalPicFormat.valueOf(rs.getString(c++));
                        CritEvalPicId picId = new CritEvalPicId(evalId, index, format);
                        list.add(new HandbookFile<CritEvalPicId>(picId));
                    }
                });
    }

    /**
     * Collects cases through three routes, binding the same id three times: cases owned by the
     * evaluation itself, cases of evaluations listed as its cross-references, and cases of every
     * evaluation that shares a main evaluation with it when it is itself an xref.
     */
    private List<CritCase> loadCases(final CritEvalId mainEvalId) {
        final String mainEvalIdStr = mainEvalId.toString();
        return jdbcTemplate.query("SELECT c.eval_id, c.case_id, c.case_label, "
                + "c.exp_years, c.exp_years_end, c.commt, \n"
                + "  c.fissile_units, c.edge_dist, \n"
                + "  c.ealf, c.afge, c.neutron_gas_temperature, c.model_temperature, c.prod_abs_ratio \n"
                + "FROM icbcases c \n"
                + "WHERE c.eval_id = ? \n"
                + "  OR c.eval_id IN (SELECT xx.xref_eval_id FROM icbxrefs xx WHERE xx.main_eval_id = ?) \n"
                + "  OR c.eval_id IN (SELECT xm.xref_eval_id FROM icbxrefs xx INNER JOIN icbxrefs xm ON xx.main_eval_id=xm.main_eval_id WHERE xx.xref_eval_id = ?)",
                getCritCaseRowMapper(), mainEvalIdStr, mainEvalIdStr, mainEvalIdStr);
    }

    /**
     * Maps one icbcases row into a CritCase and then loads all of its dependent data:
     * sensitivities, three-groups data, separators, benchmark models with their calculations,
     * calculation file references, subcases and level-2 correlations.
     */
    private RowMapper<CritCase> getCritCaseRowMapper() {
        return new RowMapper<CritCase>() {
            @Override
            public CritCase mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;
                CritCase cc = new CritCase();
                CritEvalId evalId = CritEvalId.valueOf(rs.getString(i++));
                // The case id uses the eval_id of the row, not the main evaluation id, so a case
                // pulled in through a cross-reference keeps its own evaluation id.
                CritCaseId caseId = CritCaseId.create(evalId, rs.getInt(i++));
                cc.setId(caseId);
                cc.setLabel(rs.getString(i++));
                cc.setExpYearsBegin(getInteger(rs, i++));
                cc.setExpYearsEnd(getInteger(rs, i++));
                cc.setComment(rs.getString(i++));
                cc.setAssembliesUnitsCount(getInteger(rs, i++));
                cc.setEdgeToEdgeDistance(rs.getBigDecimal(i++));
                cc.setEalf(rs.getBigDecimal(i++));
                cc.setAfge(rs.getBigDecimal(i++));
                cc.setNeutronGasTemperature(rs.getBigDecimal(i++));
                cc.setModelTemperature(rs.getBigDecimal(i++));
                cc.setProductionsAbsorptionsRatio(rs.getBigDecimal(i++));
                cc.setCalcsSens3Groups(loadCalcsSens3Groups(caseId));
                cc.setThreeGroupsData(loadThreeGroupsData(caseId));
                cc.setSeparatorMaterialsAndThicks(loadSeparatorMaterialsAndThicks(caseId));
                // Every benchmark model of the case maps to its calculations, keyed by
                // CalculationId. A model with no calculations still appears in the map, with an
                // empty inner map.
                Map<BenchmarkModel, Map<CalculationId, Calculation>> modelsMap =
                        new HashMap<BenchmarkModel, Map<CalculationId, Calculation>>();
                List<BenchmarkModel> models = loadBenchmarkModels(caseId);
                for (BenchmarkModel model : models) {
                    Map<CalculationId, Calculation> calculationsMap =
                            new HashMap<CalculationId, Calculation>();
                    List<Calculation> calculations = loadCalculations(caseId, model.getId());
                    for (Calculation calculation : calculations) {
                        calculationsMap.put(calculation.getCalculationId(), calculation);
                    }
                    modelsMap.put(model, calculationsMap);
                }
                cc.setModelsMap(modelsMap);
                // All four calculation file tables feed the same set, with each entry
                // distinguished by its CalcFileType.
                loadCalculationsFiles(caseId, CalcFileType.INPUT,
                        "icbinputs", cc.getCalcFiles());
                loadCalculationsFiles(caseId, CalcFileType.BALANCE,
                        "icbbalances", cc.getCalcFiles());
                loadCalculationsFiles(caseId, CalcFileType.SENSITIVITY,
                        "icbsens", cc.getCalcFiles());
                loadCalculationsFiles(caseId, CalcFileType.SPECTRA,
                        "icbspectra", cc.getCalcFiles());
                // A TreeMap keeps subcases ordered by letter, so iteration and the later store
                // both walk them as 'a', 'b', 'c' whatever order the query returned.
                SortedMap<Character, CritSubcase> subcasesMap =
                        new TreeMap<Character, CritSubcase>();
                List<CritSubcase> subcases = loadSubcases(evalId, caseId);
                for (CritSubcase subcase : subcases) {
                    subcasesMap.put(subcase.getId().getLetter(), subcase);
                }
                cc.setSubcasesMap(subcasesMap);
                // Sorted after adding, matching the evaluation-level correlations.
                cc.getCorrelatedCases().addAll(loadCorrelationsLevel2(caseId));
                Collections.sort(cc.getCorrelatedCases());
                return cc;
            }
        };
    }

    /**
     * Gathers every icbsens_g3 row of the case into one CalcsSens3Groups, resolving code, library,
     * isotope and reaction through the lookups service and passing the thermal, intermediate, fast
     * and total values unchanged.
     */
    private CalcsSens3Groups loadCalcsSens3Groups(final CritCaseId caseId) {
        final CalcsSens3Groups calcsSens3Groups = new CalcsSens3Groups();
        jdbcTemplate.query("SELECT codename, library, isotope, reaction, "
                + "ther, inter, fast, total "
                + "FROM icbsens_g3 "
                + "WHERE eval_id=? AND case_id=?",
                getCaseIdArgs(caseId),
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        int i = 1;
                        CodeName codeName = lookupsService.getCodeName(rs.getInt(i++));
                        DataLibrary dataLibrary = lookupsService.getDataLibrary(rs.getInt(i++));
                        Isotope isotope = lookupsService.getIsotope(rs.getString(i++));
                        SensReaction reaction = lookupsService.getSensReaction(rs.getInt(i++));
                        BigDecimal sensTherm = rs.getBigDecimal(i++);
                        BigDecimal sensInter = rs.getBigDecimal(i++);
                        BigDecimal sensFast = rs.getBigDecimal(i++);
                        BigDecimal sensTotal = rs.getBigDecimal(i++);
                        calcsSens3Groups.add(
                                false, codeName, dataLibrary, isotope, reaction,
                                sensTherm, sensInter, sensFast, sensTotal);
                    }
                }
                );
        return calcsSens3Groups;
    }

    /**
     * Returns the case's three-groups flux, fission and capture values. There is always a result,
     * so callers never see null.
     */
    private ThreeGroupsData loadThreeGroupsData(final CritCaseId caseId) {
        List<ThreeGroupsData> threeGroupsDataList = jdbcTemplate.query(
                "SELECT flux_g31, flux_g32, flux_g33, \n"
                        + "   fission_g31, fission_g32, fission_g33, \n"
                        + "  capture_g31, capture_g32, capture_g33 \n"
                        + "FROM icbg3 \n"
                        + "WHERE eval_id=? AND case_id=?",
                        getCaseIdArgs(caseId),
                        new RowMapper<ThreeGroupsData>() {
                    @Override
                    public ThreeGroupsData mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        int i = 1;
                        ThreeGroupsData tgd = new ThreeGroupsData();
                        tgd.setFluxG31(rs.getBigDecimal(i++));
                        tgd.setFluxG32(rs.getBigDecimal(i++));
                        tgd.setFluxG33(rs.getBigDecimal(i++));
                        tgd.setFissionG31(rs.getBigDecimal(i++));
                        tgd.setFissionG32(rs.getBigDecimal(i++));
                        tgd.setFissionG33(rs.getBigDecimal(i++));
                        tgd.setCaptureG31(rs.getBigDecimal(i++));
                        tgd.setCaptureG32(rs.getBigDecimal(i++));
                        tgd.setCaptureG33(rs.getBigDecimal(i++));
                        return tgd;
                    }
                }
                );
        // Zero rows and more than one row both give an empty ThreeGroupsData, so a case with
        // duplicate rows loads as if it had none and a warning is logged.
        switch (threeGroupsDataList.size()) {
        case 0:
            return new ThreeGroupsData();
        case 1:
            return threeGroupsDataList.get(0);
        default:
            logger.warn("Too many 3 groups data for [" + caseId + "]");
            return new ThreeGroupsData(); // data integrity error
        }
    }

    /**
     * Reads each separator material with its thickness and collects them into a set.
     */
    private Set<SeparatorMaterialAndThickness> loadSeparatorMaterialsAndThicks(
            CritCaseId caseId) {
        List<SeparatorMaterialAndThickness> separators = jdbcTemplate.query(
                "SELECT separator, sep_thick FROM icbsepmat WHERE eval_id=? AND case_id=?",
                getCaseIdArgs(caseId),
                new RowMapper<SeparatorMaterialAndThickness>() {
                    @Override
                    public SeparatorMaterialAndThickness mapRow(ResultSet rs,
                            int rowNum) throws SQLException {
                        int i = 1;
                        SeparatorMaterial sm =
                                lookupsService.getSeparatorMaterial(getInteger(rs, i++));
                        SeparatorMaterialAndThickness smat = new SeparatorMaterialAndThickness(sm);
                        smat.setThickness(rs.getBigDecimal(i++));
                        return smat;
                    }
                }
                );
        // Copying into a HashSet keeps one entry per value as defined by the element's equals and
        // hashCode; list order is not kept.
        return new HashSet<SeparatorMaterialAndThickness>(separators);
    }

    /**
     * Loads the calculations of one benchmark model. A null model id is queried as "-", the same
     * placeholder storeCalculations writes and deleteCalculations matches.
     */
    private List<Calculation> loadCalculations(final CritCaseId caseId, String modelId) {
        return jdbcTemplate.query("SELECT codename, library, model_id, free_text, code_keff_scale, code_keff, code_dkeff_scale, code_dkeff \n"
                + "FROM icbcalcs \n"
                + "WHERE eval_id=? AND case_id=? AND model_id=?",
                getCaseIdArgs(caseId, (modelId != null) ? modelId : "-"),
                new RowMapper<Calculation>() {
                    @Override
                    public Calculation mapRow(ResultSet rs, int rowNum) throws SQLException {
                        int i = 1;
                        Calculation calculation = new Calculation();
                        CodeName codeName = lookupsService.getCodeName(rs.getInt(i++));
                        DataLibrary dataLibrary = lookupsService.getDataLibrary(rs.getInt(i++));
                        String benchmarkModel = rs.getString(i++);
                        String freeText = rs.getString(i++);
                        // "-" is the stored placeholder for no free text, written by
                        // storeCalculations, and is turned back into null here.
                        if ("-".equals(freeText)) {
                            freeText = null;
                        }
                        calculation.setCalculationId(new CalculationId(
                                benchmarkModel, codeName, dataLibrary, freeText));
                        // The scale written by storeCalculations is reapplied, so the value keeps
                        // the decimals it had when saved: 1.0000 saved with scale 4 comes back as
                        // 1.0000 whatever scale the driver returns. setScale without a rounding
                        // mode throws ArithmeticException if nonzero digits would be dropped.
                        int codeKeffScale = rs.getInt(i++);
                        BigDecimal codeKeff = rs.getBigDecimal(i++);
                        if (!rs.wasNull()) {
                            codeKeff = codeKeff.setScale(codeKeffScale);
                        }
                        calculation.setCodeKeff(codeKeff);
                        int codeDeltaKeffScale = rs.getInt(i++);
                        BigDecimal codeDeltaKeff = rs.getBigDecimal(i++);
                        if (!rs.wasNull()) {
                            codeDeltaKeff = codeDeltaKeff.setScale(codeDeltaKeffScale);
                        }
                        calculation.setCodeDeltaKeff(codeDeltaKeff);
                        return calculation;
                    }
                }
                );
    }

    /**
     * Loads the benchmark models of a case with their keff and delta keff. Each value is restored
     * to the scale that storeBenchmarkModels recorded next to it.
     */
    private List<BenchmarkModel> loadBenchmarkModels(final CritCaseId caseId) {
        return jdbcTemplate.query("SELECT model_id, keff_scale, keff, dkeff_scale, dkeff \n"
                + "FROM icbmodels \n"
                + "WHERE eval_id=? AND case_id=?",
                getCaseIdArgs(caseId),
                new RowMapper<BenchmarkModel>() {
                    @Override
                    public BenchmarkModel mapRow(ResultSet rs, int rowNum) throws SQLException {
                        int i = 1;
                        String modelId = rs.getString(i++);
                        int keffScale = rs.getInt(i++);
                        BigDecimal keff = rs.getBigDecimal(i++);
                        // wasNull here refers to keff, so a NULL keff stays null and its scale
                        // column, read as 0 by getInt, is ignored.
                        if (!rs.wasNull()) {
                            keff = keff.setScale(keffScale);
                        }
                        int deltaKeffScale = rs.getInt(i++);
                        BigDecimal deltaKeff = rs.getBigDecimal(i++);
                        if (!rs.wasNull()) {
                            deltaKeff = deltaKeff.setScale(deltaKeffScale);
                        }
                        return new BenchmarkModel(modelId, keff, deltaKeff);
                    }
                }
                );
    }

    /**
     * The evaluation id is bound from the evalId argument and the case number from caseId. The
     * mapper is built with caseId, which is the id every subcase is attached to.
     */
    private List<CritSubcase> loadSubcases(final CritEvalId evalId, final CritCaseId caseId) {
        return jdbcTemplate.query(
                "SELECT s.subcase_id, s.pitch, s.pitch_size, s.clad_radius, s.clad_radius_out, "
                        + "s.fuel_radius, s.fuel_thick, s.clad_thick, \n"
                        + "  s.mod_rat_type, s.mod_rat, s.fiss_conc, s.pu_u_ratio, "
                        + "s.mod_fuel_ratio, s.mod_fissile_ratio, s.fuel_unit_geometry \n"
                        + "FROM icbsubcases s \n"
                        + "WHERE s.eval_id = ? AND s.case_id = ?",
                        getCritSubcaseRowMapper(caseId),
                        evalId.toString(), caseId.getNumber());
    }

    /**
     * Maps one icbsubcases row into a CritSubcase and then loads its composition and material
     * sets.
     */
    private RowMapper<CritSubcase> getCritSubcaseRowMapper(final CritCaseId caseId) {
        return new RowMapper<CritSubcase>() {
            @Override
            public CritSubcase mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;
                CritSubcase subcase = new CritSubcase();
                // Only the first character of subcase_id is used as the subcase letter; an empty
                // or NULL value would fail here.
                CritSubcaseId subcaseId = CritSubcaseId.create(caseId, rs.getString(i++).charAt(0));
                subcase.setId(subcaseId);
                Integer dicKey = getInteger(rs, i++);
                // Pitch type is decoded by PitchType itself rather than the lookups service,
                // mirroring storeSubcase, which writes getDatabaseValue().
                subcase.setPitchType(rs.wasNull() ? null : PitchType.valueOfDatabase(dicKey));
                subcase.setPitchSize(rs.getBigDecimal(i++));
                subcase.setCladRadiusIn(rs.getBigDecimal(i++));
                subcase.setCladRadiusOut(rs.getBigDecimal(i++));
                subcase.setFuelPinRadius(rs.getBigDecimal(i++));
                subcase.setFuelThickness(rs.getBigDecimal(i++));
                subcase.setCladdingThickness(rs.getBigDecimal(i++));
                dicKey = getInteger(rs, i++);
                // Unlike pitch type, these two coded columns are tested with a null check on the
                // returned Integer instead of wasNull.
                subcase.setModeratingRatioType(
                        dicKey != null
                        ? lookupsService.getModeratingRatioType(dicKey) : null);
                subcase.setModeratingRatio(rs.getBigDecimal(i++));
                subcase.setFuelFissileConcentration(rs.getBigDecimal(i++));
                subcase.setPuURatio(rs.getBigDecimal(i++));
                subcase.setModFuelRatio(rs.getBigDecimal(i++));
                subcase.setModFissileRatio(rs.getBigDecimal(i++));
                dicKey = getInteger(rs, i++);
                subcase.setFuelUnitGeometry(
                        dicKey != null
                        ? lookupsService.getFuelUnitGeometry(dicKey) : null);
                Map<Isotope, CompositionIsotope> compositionIsotopes =
                        loadCompositionIsotopes(subcaseId);
                subcase.setCompositionIsotopesMap(compositionIsotopes);
                subcase.setCladdingMaterials(loadCladdingMaterials(subcaseId));
                subcase.setModeratorMaterials(loadModeratorMaterials(subcaseId));
                subcase.setNabsSolids(loadNabsSolids(subcaseId));
                subcase.setNabsSolubleAndConcs(loadNabsSolubleAndConcs(subcaseId));
                subcase.setReflectorMaterialsAndThicks(loadReflectorMaterialsAndThicks(subcaseId));
                subcase.setFissileMaterials(loadFissileMaterials(subcaseId));
                return subcase;
            }
        };
    }

    /**
     * Returns the subcase composition keyed by isotope. If two rows resolve to the same isotope,
     * the later row replaces the earlier one.
     */
    private Map<Isotope, CompositionIsotope> loadCompositionIsotopes(CritSubcaseId subcaseId) {
        List<CompositionIsotope> compositionIsotopes = jdbcTemplate.query(
                "SELECT isotope, percent, fissions, captures, weightpc \n"
                        + "FROM icbcomps \n"
                        + "WHERE eval_id=? AND case_id=? AND subcase_id=?",
                        getSubcaseIdArgs(subcaseId),
                        new RowMapper<CompositionIsotope>() {
                    @Override
                    public CompositionIsotope mapRow(ResultSet rs, int rowNum) throws SQLException {
                        int i = 1;
                        CompositionIsotope compositionIsotope = new CompositionIsotope();
                        compositionIsotope.setIsotope(lookupsService.getIsotope(rs.getString(i++)));
                        compositionIsotope.setPercent(rs.getBigDecimal(i++));
                        BigDecimal fiss = rs.getBigDecimal(i++);
                        // Fissions and captures are padded to three decimals, e.g. 0.5 becomes
                        // 0.500. A value with more nonzero decimals would raise
                        // ArithmeticException, because no rounding mode is given.
                        compositionIsotope.setFissions(
                                fiss == null ? null : fiss.setScale(3));
                        BigDecimal capt = rs.getBigDecimal(i++);
                        compositionIsotope.setCaptures(
                                capt == null ? null : capt.setScale(3));
                        compositionIsotope.setWeightpc(rs.getBigDecimal(i++));
                        return compositionIsotope;
                    }
                }
                );
        Map<Isotope, CompositionIsotope> result = new HashMap<Isotope, CompositionIsotope>();
        for (CompositionIsotope compositionIsotope : compositionIsotopes) {
            result.put(compositionIsotope.getIsotope(), compositionIsotope);
        }
        return result;
    }

    /**
     * The material loaders below share one pattern: query by the three subcase key columns,
     * resolve each code through the lookups service, and return a HashSet.
     */
    private Set<CladdingMaterial> loadCladdingMaterials(CritSubcaseId subcaseId) {
        List<CladdingMaterial> claddingMaterials = jdbcTemplate.query(
                "SELECT cladding FROM icbcladmat WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(subcaseId),
                new RowMapper<CladdingMaterial>() {
                    @Override
                    public CladdingMaterial mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getCladdingMaterial(getInteger(rs, 1));
                    }
                }
                );
        return new HashSet<CladdingMaterial>(claddingMaterials);
    }

    private Set<ModeratorMaterial> loadModeratorMaterials(CritSubcaseId subcaseId) {
        List<ModeratorMaterial> moderatorMaterials = jdbcTemplate.query(
                "SELECT moderator FROM icbmodmat WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(subcaseId),
                new RowMapper<ModeratorMaterial>() {
                    @Override
                    public ModeratorMaterial mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getModeratorMaterial(getInteger(rs, 1));
                    }
                }
                );
        return new HashSet<ModeratorMaterial>(moderatorMaterials);
    }

    private Set<NabsSolid> loadNabsSolids(CritSubcaseId subcaseId) {
        List<NabsSolid> nAbsSolids = jdbcTemplate.query(
                "SELECT nabs_sol FROM icbnabs_sol "
                        + "WHERE eval_id=? AND case_id=? AND subcase_id=?",
                        getSubcaseIdArgs(subcaseId),
                        new RowMapper<NabsSolid>() {
                            @Override
                            public NabsSolid mapRow(ResultSet rs, int rowNum) throws SQLException {
                                return lookupsService.getNabsSolid(getInteger(rs, 1));
                            }
                        }
                );
        return new HashSet<NabsSolid>(nAbsSolids);
    }

    /**
     * Each soluble absorber is paired with its concentration from the same row; the concentration
     * may be null.
     */
    private Set<NabsSolubleAndConc> loadNabsSolubleAndConcs(CritSubcaseId subcaseId) {
        List<NabsSolubleAndConc> nAbsSolubleAndConcs = jdbcTemplate.query(
                "SELECT nabs_liq, nabs_liq_conc "
                        + "FROM icbnabs_liq WHERE eval_id=? AND case_id=? AND subcase_id=?",
                        getSubcaseIdArgs(subcaseId),
                        new RowMapper<NabsSolubleAndConc>() {
                            @Override
                            public NabsSolubleAndConc mapRow(ResultSet rs, int rowNum)
                                    throws SQLException {
                                int i = 1;
                                NabsSoluble nabsSoluble =
                                        lookupsService.getNabsSoluble(getInteger(rs, i++));
                                BigDecimal concentration = rs.getBigDecimal(i++);
                                NabsSolubleAndConc nAbsSolubleAndConc =
                                        new NabsSolubleAndConc(nabsSoluble);
                                nAbsSolubleAndConc.setConcentration(concentration);
                                return nAbsSolubleAndConc;
                            }
                        }
                );
        return new HashSet<NabsSolubleAndConc>(nAbsSolubleAndConcs);
    }

    private Set<ReflectorMaterialAndThickness> loadReflectorMaterialsAndThicks(
            CritSubcaseId subcaseId) {
        List<ReflectorMaterialAndThickness> reflectors = jdbcTemplate.query(
                "SELECT reflector, ref_thick FROM icbrefmat WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(subcaseId),
                new RowMapper<ReflectorMaterialAndThickness>() {
                    @Override
                    public ReflectorMaterialAndThickness mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        int i = 1;
                        ReflectorMaterial rm =
                                lookupsService.getReflectorMaterial(getInteger(rs, i++));
                        ReflectorMaterialAndThickness rmat = new ReflectorMaterialAndThickness(rm);
                        rmat.setThickness(rs.getBigDecimal(i++));
                        return rmat;
                    }
                }
                );
        return new HashSet<ReflectorMaterialAndThickness>(reflectors);
    }

    /**
     * Reads the code with rs.getInt, so a NULL fiss_mat would be passed to the lookup as 0.
     */
    private Set<FissileMaterial> loadFissileMaterials(CritSubcaseId subcaseId) {
        List<FissileMaterial> fissMats = jdbcTemplate.query(
                "SELECT fiss_mat FROM icbfiss_mat WHERE eval_id = ? AND case_id = ? AND subcase_id = ?",
                getSubcaseIdArgs(subcaseId),
                new RowMapper<FissileMaterial>() {
                    @Override
                    public FissileMaterial mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return lookupsService.getFissileMaterial(rs.getInt(1));
                    }
                }
                );
        return new HashSet<FissileMaterial>(fissMats);
    }

    /**
     * Saves a whole evaluation tree. The icbevals row is written first, then the list tables, then
     * each case with its subcases. Stale cases are then removed, cross-references are rebuilt and
     * correlations are stored. Each list table is replaced wholesale, so what is in memory becomes
     * what is stored.
     */
    @Override
    @Transactional
    public void storeEvaluation(int userId, CritEvaluation mainEval, String comments) {
        final CritEvalId mainEvalId = mainEval.getId();
        final String mainEvalIdStr = mainEvalId.toString();
        // One argument array serves both statements: the values are ordered to match the UPDATE
        // SET list and the INSERT column list, with eval_id last for the WHERE clause or final
        // column. Keep the two SQL strings and this array in the same order.
        Object[] args = new Object[]{
                mainEval.getCasesNumber(), mainEval.getAcceptable(),
                mainEval.getComplete() != null
                ? (mainEval.getComplete() ? "Y" : null) : null, // NULL instead of 'N'
                mainEval.getCountryLabFacility() != null
                ? mainEval.getCountryLabFacility().getId() : null,
                mainEval.getTitle(),
                mainEval.getDateApproved(), mainEval.getDateRevised(), mainEval.getRevisionNo(),
                mainEval.getCoreGeometry() != null ? mainEval.getCoreGeometry().getId() : null,
                mainEval.getCoreDescription(), mainEval.getNeaUpdate(), mainEvalIdStr
        };
        // Choosing between UPDATE and INSERT depends on the count being exactly 1; see
        // existsEvaluation.
        boolean existsEvaluation = existsEvaluation(mainEvalId);
        if (existsEvaluation) {
            jdbcTemplate.update(
                    "UPDATE icbevals SET number_cases=?, acceptable=?, complete=?, "
                            + "facility=?, title=?, date_approved=?, date_revised=?, rev_no=?, "
                            + "core_geometry=?, desc_core=?, date_mod=? \n"
                            + "WHERE eval_id=?", args);
        } else {
            jdbcTemplate.update(
                    "INSERT INTO icbevals \n"
                            + "       (number_cases, acceptable, complete, "
                            + "facility, title, date_approved, date_revised, rev_no, "
                            + "core_geometry, desc_core, date_mod, eval_id) \n"
                            + "VALUES (           ?,          ?,        ?,"
                            + "        ?,     ?,             ?,            ?,      ?,"
                            + "             ?,         ?,        ?,       ?)", args);
        }
        // Each store call deletes every row for the evaluation and reinserts the current list, so
        // a removed evaluator or keyword disappears from the database.
        storeEvaluators(mainEvalId, mainEval.getEvaluators());
        storeInternalReviewers(mainEvalId, mainEval.getInternalReviewers());
        storeIndependentReviewers(mainEvalId, mainEval.getIndependentReviewers());
        storePurposes(mainEvalId, mainEval.getPurposes());
        storeMainDiffs(mainEvalId, mainEval.getMainDiffs());
        storeReferences(mainEvalId, mainEval.getReferences());
        storeKeywords(mainEvalId, mainEval.getKeywords());
        SortedMap<Integer, CritCase> casesMap = mainEval.getCasesMap();
        // Every case in the map is stored under its own id, which may belong to a cross-referenced
        // evaluation rather than to the main one.
        for (CritCase c : casesMap.values()) {
            storeCase(c);
        }
        // Clean up deleted cases
        List<Integer> storedCaseIdsInt = jdbcTemplate.queryForList(
                "SELECT case_id FROM icbcases WHERE eval_id=?",
                Integer.class, mainEvalIdStr);
        // Only cases stored under the main evaluation id are compared. For example, stored cases
        // 1, 2, 3 with map keys 1 and 3 cause case 2 and all its dependent rows to be deleted.
        for (Integer caseIdInt : storedCaseIdsInt) {
            if (!casesMap.containsKey(caseIdInt)) {
                deleteCase(CritCaseId.create(mainEvalId, caseIdInt));
            }
        }
        // Cross references
        jdbcTemplate.update("DELETE FROM icbxrefs WHERE main_eval_id = ?", mainEvalIdStr);
        // The icbxrefs rows of this main evaluation were just deleted. They are recreated only
        // when the evaluation forms a cross-reference group, with one row per case linking its
        // number, the main id and the case's own evaluation id.
        if (mainEval.isTrueXRefsGroup()) {
            for (CritCase c : mainEval.getCasesMap().values()) {
                CritCaseId caseId = c.getId();
                CritEvalId xrefEvalId = caseId.getEvalId();
                String sqlInsertXRefs =
                        "INSERT INTO icbxrefs "
                                + "(case_id, main_eval_id, xref_eval_id) "
                                + "VALUES (?, ?, ?)";
                jdbcTemplate.update(sqlInsertXRefs,
                        caseId.getNumber(), mainEvalIdStr, xrefEvalId.toString());
            }
        }
        // Correlations are stored last, after cases and cross-references are in place.
        storeCorrelations(mainEvalId, mainEval.getCorrelatedEvals());
    }

    /**
     * Delete-then-insert: the table ends up holding exactly the given evaluators. An empty list
     * leaves no rows, and the list must not be null since it is iterated.
     */
    private void storeEvaluators(CritEvalId evalId, List<Evaluator> evaluators) {
        final String evalIdStr = evalId.toString();
        jdbcTemplate.update("DELETE FROM icbevaluators WHERE eval_id=?", evalIdStr);
        for (Evaluator evaluator : evaluators) {
            jdbcTemplate.update("INSERT INTO icbevaluators (eval_id, evaluator) VALUES (?, ?)",
                    evalIdStr, evaluator.getId());
        }
    }

    private void storeInternalReviewers(CritEvalId evalId, List<Evaluator> internalReviewers) {
        final String evalIdStr = evalId.toString();
        jdbcTemplate.update("DELETE FROM icbinternal_reviewers WHERE eval_id = ?", evalIdStr);
        for (Evaluator reviewer : internalReviewers) {
            jdbcTemplate.update("INSERT INTO icbinternal_reviewers "
                    + "(eval_id, reviewer) VALUES (?, ?)", evalIdStr, reviewer.getId());
        }
    }

    private void storeIndependentReviewers(CritEvalId evalId,
            List<Evaluator> independentReviewers) {
        final String evalIdStr = evalId.toString();
        jdbcTemplate.update("DELETE FROM icbindependent_reviewers WHERE eval_id = ?", evalIdStr);
        for (Evaluator reviewer : independentReviewers) {
            jdbcTemplate.update("INSERT INTO icbindependent_reviewers "
                    + "(eval_id, reviewer) VALUES (?, ?)", evalIdStr, reviewer.getId());
        }
    }

    private void storePurposes(CritEvalId evalId, List<CritPurpose> purposes) {
        final String evalIdStr = evalId.toString();
        jdbcTemplate.update("DELETE FROM icbpurposes WHERE eval_id=?", evalIdStr);
        for (CritPurpose p : purposes) {
            jdbcTemplate.update("INSERT INTO icbpurposes (eval_id, purpose) VALUES (?, ?)",
                    evalIdStr, p.getId());
        }
    }

    private void storeMainDiffs(CritEvalId evalId, List<CritMainDiff> mainDiffs) {
        final String evalIdStr = evalId.toString();
        jdbcTemplate.update("DELETE FROM icbmain_diff WHERE eval_id=?", evalIdStr);
        for (CritMainDiff md : mainDiffs) {
            jdbcTemplate.update("INSERT INTO icbmain_diff (eval_id, main_diff) VALUES (?, ?)",
                    evalIdStr, md.getId());
        }
    }

    /**
     * Null entries are skipped without using up a number, so the numbering stays contiguous: ["a",
     * null, "b"] is stored as ref_no 1 and 2, which loadReferences reads back in that order.
     */
    private void storeReferences(CritEvalId evalId, List<String> references) {
        final String evalIdStr = evalId.toString();
        jdbcTemplate.update("DELETE FROM icbreferences WHERE eval_id=?", evalIdStr);
        int refNo = 1;
        for (String ref : references) {
            if (ref == null) {
                continue;
            }
            jdbcTemplate.update(
                    "INSERT INTO icbreferences (eval_id, ref_no, reference) VALUES (?, ?, ?)",
                    evalIdStr, refNo, ref);
            refNo++;
        }
    }

    /**
     * Null keywords are skipped; duplicates are inserted as separate rows.
     */
    private void storeKeywords(CritEvalId evalId, List<String> keywords) {
        final String evalIdStr = evalId.toString();
        jdbcTemplate.update("DELETE FROM icbkeywords WHERE eval_id=?", evalIdStr);
        for (String keyword : keywords) {
            if (keyword == null) {
                continue;
            }
            jdbcTemplate.update("INSERT INTO icbkeywords (eval_id, keyword) VALUES (?, ?)",
                    evalIdStr, keyword);
        }
    }

    /**
     * Upserts one case row and then rewrites its dependent tables. Subcases are stored before
     * stale ones are removed, so a subcase that is still present is never deleted and recreated.
     */
    private void storeCase(CritCase c) {
        CritCaseId caseId = c.getId();
        // Same ordering contract as in storeEvaluation: the values match both the UPDATE SET list
        // and the INSERT column list, with eval_id and case_id last.
        Object[] args = new Object[]{
                c.getLabel(), c.getExpYearsBegin(), c.getExpYearsEnd(), c.getComment(),
                c.getAssembliesUnitsCount(), c.getEdgeToEdgeDistance(),
                c.getEalf(), c.getAfge(), c.getNeutronGasTemperature(),
                c.getModelTemperature(), c.getProductionsAbsorptionsRatio(),
                caseId.getEvalId().toString(), caseId.getNumber()
        };
        boolean existsCase = existsCase(caseId);
        if (existsCase) {
            jdbcTemplate.update(
                    "UPDATE icbcases SET case_label=?, exp_years=?, exp_years_end=?, commt=?,   "
                            + "fissile_units=?, edge_dist=?,   "
                            + "ealf=?, afge=?, neutron_gas_temperature=?, model_temperature=?, "
                            + "prod_abs_ratio=? "
                            + "WHERE eval_id=? AND case_id=?", args);
        } else {
            jdbcTemplate.update(
                    "INSERT INTO icbcases \n"
                            + "       (case_label, exp_years, exp_years_end, commt, "
                            + "fissile_units, edge_dist, "
                            + "ealf, afge, neutron_gas_temperature, model_temperature, prod_abs_ratio, "
                            + "eval_id, case_id)  "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
        }
        // Separators are deleted and reinserted. Three-groups data is upserted, so tgd must be
        // non-null. Benchmark models and their calculations are fully rebuilt.
        storeSeparatorMaterialsAndThicks(caseId, c.getSeparatorMaterialsAndThicks());
        storeThreeGroupsData(caseId, c.getThreeGroupsData());
        storeBenchmarkModels(caseId, c.getModelsMap());
        // Subcases
        for (CritSubcase subcase : c.getSubcasesMap().values()) {
            storeSubcase(subcase);
        }
        storeCorrelationsLevel2(caseId, c.getCorrelatedCases());
        // Clean up deleted subcases
        List<String> storedSubcaseIdsStr = jdbcTemplate.queryForList(
                "SELECT subcase_id FROM icbsubcases WHERE eval_id=? AND case_id=?",
                String.class, caseId.getEvalId().toString(), caseId.getNumber());
        // The first character of each stored subcase_id is compared with the map keys; letters no
        // longer present have their subcase and all its material rows deleted.
        for (String subcaseIdStr : storedSubcaseIdsStr) {
            Character subcaseLetter = subcaseIdStr.charAt(0);
            if (!c.getSubcasesMap().containsKey(subcaseLetter)) {
                deleteSubcase(CritSubcaseId.create(caseId, subcaseLetter));
            }
        }
    }

    /**
     * Counts rows for eval_id and case_id; only exactly one row counts as existing.
     */
    private boolean existsCase(CritCaseId caseId) {
        int nbCases = jdbcTemplate.queryForObject(
                "SELECT COUNT(1) FROM icbcases WHERE eval_id=? AND case_id=?",
                Integer.class, getCaseIdArgs(caseId));
        return nbCases == 1;
    }

    /**
     * Removes a case and everything under it. Dependent tables are cleared first, then each
     * subcase through deleteSubcase, and the icbcases row last, so no rows keyed by the case are
     * left behind.
     */
    private void deleteCase(CritCaseId caseId) {
        deleteSeparatorMaterials(caseId);
        deleteThreeGroupsData(caseId);
        deleteBenchmarkModels(caseId);
        List<String> subcaseIdsStr = jdbcTemplate.queryForList(
                "SELECT subcase_id FROM icbsubcases WHERE eval_id=? AND case_id=?",
                String.class, caseId.getEvalId().toString(), caseId.getNumber());
        for (String subcaseIdStr : subcaseIdsStr) {
            Character subcaseLetter = subcaseIdStr.charAt(0);
            deleteSubcase(CritSubcaseId.create(caseId, subcaseLetter));
        }
        jdbcTemplate.update("DELETE FROM icbcases WHERE eval_id=? AND case_id=?",
                getCaseIdArgs(caseId));
    }

    /**
     * Replaces all separator rows of the case with the given set; each element's material must be
     * non-null because its id is read.
     */
    private void storeSeparatorMaterialsAndThicks(CritCaseId caseId,
            Set<SeparatorMaterialAndThickness> smats) {
        deleteSeparatorMaterials(caseId);
        for (SeparatorMaterialAndThickness sm : smats) {
            jdbcTemplate.update("INSERT INTO icbsepmat "
                    + "(eval_id, case_id, separator, sep_thick) "
                    + "VALUES (?, ?, ?, ?)",
                    getCaseIdArgs(caseId, sm.getSeparatorMaterial().getId(), sm.getThickness()));
        }
    }

    private void deleteSeparatorMaterials(CritCaseId caseId) {
        jdbcTemplate.update("DELETE FROM icbsepmat WHERE eval_id=? AND case_id=?",
                getCaseIdArgs(caseId));
    }

    /**
     * Upserts the single icbg3 row of a case. The argument order fits both statements, and the
     * last two values are the key columns.
     */
    private void storeThreeGroupsData(CritCaseId caseId, ThreeGroupsData tgd) {
        Object[] args = new Object[]{
                tgd.getFluxG31(), tgd.getFluxG32(), tgd.getFluxG33(),
                tgd.getFissionG31(), tgd.getFissionG32(), tgd.getFissionG33(),
                tgd.getCaptureG31(), tgd.getCaptureG32(), tgd.getCaptureG33(),
                caseId.getEvalId().toString(), caseId.getNumber()
        };
        boolean isUpdateQuery = existsThreeGroupsData(caseId);
        if (isUpdateQuery) {
            jdbcTemplate.update("UPDATE icbg3 \n"
                    + "SET flux_g31=?, flux_g32=?, flux_g33=?, "
                    + "fission_g31=?, fission_g32=?, fission_g33=?, "
                    + "capture_g31=?, capture_g32=?, capture_g33=? \n"
                    + "WHERE eval_id=? AND case_id=?", args);
        } else {
            jdbcTemplate.update("INSERT INTO icbg3 \n"
                    + "       (flux_g31, flux_g32, flux_g33, "
                    + "fission_g31, fission_g32, fission_g33, "
                    + "capture_g31, capture_g32, capture_g33, "
                    + "eval_id, case_id) \n"
                    + "VALUES (       ?,        ?,        ?,"
                    + "           ?,           ?,           ?,"
                    + "           ?,           ?,           ?,"
                    + "       ?,       ?)", args);
        }
    }

    /**
     * Treats exactly one icbg3 row as existing, so with duplicates present the INSERT branch is
     * taken and another row is added.
     */
    private boolean existsThreeGroupsData(CritCaseId caseId) {
        int nbEvals = jdbcTemplate.queryForObject(
                "SELECT COUNT(1) FROM icbg3 WHERE eval_id=? AND case_id=?",
                Integer.class, getCaseIdArgs(caseId));
        return nbEvals == 1;
    }

    private void deleteThreeGroupsData(CritCaseId caseId) {
        jdbcTemplate.update("DELETE FROM icbg3 WHERE eval_id=? AND case_id=?",
                getCaseIdArgs(caseId));
    }

    /**
     * Rebuilds every model of the case from scratch. Old calculations and models are deleted, then
     * each model is inserted with the scale of keff and delta keff alongside the values, followed
     * by its calculations.
     */
    private void storeBenchmarkModels(final CritCaseId caseId,
            Map<BenchmarkModel, Map<CalculationId, Calculation>> models) {
        deleteBenchmarkModels(caseId);
        final String sql = "INSERT INTO icbmodels "
                + "(eval_id, case_id, model_id, keff_scale, keff, dkeff_scale, dkeff) \n"
                + "              VALUES (      ?,       ?,        ?,          ?,    ?,           ?,     ?)";
        for (Map.Entry<BenchmarkModel, Map<CalculationId, Calculation>> en : models.entrySet()) {
            BenchmarkModel model = en.getKey();
            // Each scale column records BigDecimal.scale(), e.g. 4 for 0.9985, so
            // loadBenchmarkModels can restore trailing zeros; a null value gets a null scale.
            int nbRowsUpdated = jdbcTemplate.update(sql,
                    caseId.getEvalId().toString(),
                    caseId.getNumber(),
                    model.getId(),
                    model.getKeff() != null ? model.getKeff().scale() : null,
                    model.getKeff(),
                    model.getDeltaKeff() != null ? model.getDeltaKeff().scale() : null,
                    model.getDeltaKeff());
            // An INSERT reporting anything other than one affected row aborts the store with a
            // Spring exception, before that model's calculations are written.
            if (nbRowsUpdated != 1) {
                throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
            }
            storeCalculations(caseId, model, en.getValue());
        }
    }

    /**
     * Calculations are removed for each model id found before the models themselves, because
     * calculations are keyed by model id and nothing else here deletes them per case.
     */
    private void deleteBenchmarkModels(final CritCaseId caseId) {
        jdbcTemplate.query(
                "SELECT model_id FROM icbmodels WHERE eval_id=? AND case_id=?",
                getCaseIdArgs(caseId),
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        String modelId = rs.getString(1);
                        deleteCalculations(caseId, modelId);
                    }
                }
                );
        jdbcTemplate.update("DELETE FROM icbmodels WHERE eval_id=? AND case_id=?",
                getCaseIdArgs(caseId));
    }

    /**
     * Inserts the calculations of one model. Entries that are empty, or that lack a code name or
     * data library, are skipped because those ids are required columns.
     */
    private void storeCalculations(final CritCaseId caseId,
            BenchmarkModel model, Map<CalculationId, Calculation> calculations) {
        for (Calculation calc : calculations.values()) {
            if (calc.isEmpty()) {
                continue;
            }
            CalculationId calcId = calc.getCalculationId();
            if (calcId.getCodeName() == null || calcId.getDataLibrary() == null) {
                continue;
            }
            // c_over_e is the code keff divided by the benchmark keff, in double precision, e.g.
            // 1.0020 / 0.9980 ≈ 1.004008. It stays null when either keff is missing or the
            // benchmark keff is zero, so no division by zero occurs.
            Double cOverE = null;
            BigDecimal benchmarkKeff = model.getKeff();
            if (calc.getCodeKeff() != null && benchmarkKeff != null && benchmarkKeff.signum() != 0) {
                cOverE = calc.getCodeKeff().doubleValue() / benchmarkKeff.doubleValue();
            }
            // Null model ids and null free text are written as "-", the placeholder that
            // loadCalculations and deleteCalculations also use.
            jdbcTemplate.update("INSERT INTO icbcalcs "
                    + "(eval_id, case_id, model_id, codename, library, free_text, code_keff_scale, "
                    + "code_keff, code_dkeff_scale, code_dkeff, c_over_e) \n"
                    + "              VALUES (      ?,       ?,        ?,        ?,       ?,"
                    + "         ?,               ?,         ?,                ?,          ?,        ?)",
                    caseId.getEvalId().toString(), caseId.getNumber(),
                    model.getId() != null ? model.getId() : "-",
                    calcId.getCodeName().getId(), calcId.getDataLibrary().getId(),
                    calcId.getFreeText() != null ? calcId.getFreeText() : "-",
                    calc.getCodeKeff() != null ? calc.getCodeKeff().scale() : null,
                    calc.getCodeKeff(),
                    calc.getCodeDeltaKeff() != null ? calc.getCodeDeltaKeff().scale() : null,
                    calc.getCodeDeltaKeff(),
                    cOverE
                    );
        }
    }

    /**
     * Matches the "-" placeholder for a null model id, so calculations stored under a null model
     * are found and removed.
     */
    private void deleteCalculations(CritCaseId caseId, String modelId) {
        jdbcTemplate.update("DELETE FROM icbcalcs WHERE eval_id=? AND case_id=? AND model_id=?",
                getCaseIdArgs(caseId, (modelId != null) ? modelId : "-"));
    }

    /**
     * The table name is concatenated into the SQL, and each call site passes one of four fixed
     * table names. Each row adds a file id built from the case, the file type and the code and
     * library.
     */
    private void loadCalculationsFiles(final CritCaseId caseId, final CalcFileType calcFileType,
            String tableName, final Set<HandbookFile<CritCalcFileId>> calcFiles) {
        jdbcTemplate.query("SELECT codename, library FROM "
                + tableName + " WHERE eval_id = ? AND case_id = ?", getCaseIdArgs(caseId),
                new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        int c = 1;
                        CodeName code = lookupsService.getCodeName(rs.getInt(c++));
                        DataLibrary library = lookupsService.getDataLibrary(rs.getInt(c++));
                        // Calculation files are keyed by code and library only, with no
                        // benchmark model.
                        CalculationId calcId = new CalculationId(code, library);
                        CritCalcFileId calcFileId = new CritCalcFileId(caseId, calcFileType, calcId);
                        calcFiles.add(new HandbookFile<CritCalcFileId>(calcFileId));
                    }
                });
    }

    /**
     * Upserts one subcase row and then replaces each of its material and composition tables. The
     * key columns eval_id, case_id and subcase_id close the argument array, matching both SQL
     * strings.
     */
    private void storeSubcase(CritSubcase subcase) {
        CritSubcaseId subcaseId = subcase.getId();
        Object[] args = new Object[]{
                subcase.getPitchType() != null ? subcase.getPitchType().getDatabaseValue() : null,
                subcase.getPitchSize(),
                subcase.getCladRadiusIn(), subcase.getCladRadiusOut(),
                subcase.getFuelPinRadius(), subcase.getFuelThickness(),
                subcase.getCladdingThickness(),
                subcase.getModeratingRatioType() != null ? subcase.getModeratingRatioType().getId()
                        : null,
                        subcase.getModeratingRatio(), subcase.getFuelFissileConcentration(),
                        subcase.getPuURatio(), subcase.getModFuelRatio(), subcase.getModFissileRatio(),
                        subcase.getFuelUnitGeometry() != null ? subcase.getFuelUnitGeometry().getSQLId()
                                : null,
                                subcaseId.getCaseId().getEvalId().toString(), subcaseId.getCaseId().getNumber(),
                                subcaseId.getLetter().toString()
        };
        // The subcase exists only if exactly one row matches all three key columns.
        boolean existsSubcase = existsSubcase(subcaseId);
        if (existsSubcase) {
            jdbcTemplate.update(
                    "UPDATE icbsubcases SET pitch=?, pitch_size=?, clad_radius=?, "
                            + "clad_radius_out=?, fuel_radius=?, fuel_thick=?, clad_thick=?, \n"
                            + "  mod_rat_type=?, mod_rat=?, fiss_conc=?, "
                            + "pu_u_ratio=?, mod_fuel_ratio=?, mod_fissile_ratio=?, fuel_unit_geometry=? \n"
                            + "WHERE eval_id=? AND case_id=? AND subcase_id=?", args);
        } else {
            jdbcTemplate.update(
                    "INSERT INTO icbsubcases (pitch, pitch_size, clad_radius, "
                            + "clad_radius_out, fuel_radius, fuel_thick, clad_thick, \n"
                            + "  mod_rat_type, mod_rat, fiss_conc, "
                            + "pu_u_ratio, mod_fuel_ratio, mod_fissile_ratio, fuel_unit_geometry, "
                            + "eval_id, case_id, subcase_id) \n"
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
        }
        // Each store call deletes the subcase's existing rows in its table before inserting, so
        // sets that are empty in memory leave those tables empty.
        storeFissileMaterials(subcaseId, subcase.getFissileMaterials());
        storeModeratorMaterials(subcaseId, subcase.getModeratorMaterials());
        storeCladdingMaterials(subcaseId, subcase.getCladdingMaterials());
        storeNabsSolids(subcaseId, subcase.getNabsSolids());
        storeNabsSolubleAndConcs(subcaseId, subcase.getNabsSolubleAndConcs());
        storeReflectorMaterialsAndThicks(subcaseId, subcase.getReflectorMaterialsAndThicks());
        storeCompositionIsotopes(subcaseId, subcase.getCompositionIsotopesMap());
    }

    private boolean existsSubcase(CritSubcaseId subcaseId) {
        int nbSubcases = jdbcTemplate.queryForObject(
                "SELECT count(1) FROM icbsubcases WHERE eval_id=? AND case_id=? AND subcase_id=?",
                Integer.class, getSubcaseIdArgs(subcaseId));
        return nbSubcases == 1;
    }

    /**
     * Clears every dependent table of the subcase before deleting the subcase row itself;
     * deleteCase and storeCase both rely on this to leave no orphan rows.
     */
    private void deleteSubcase(CritSubcaseId subcaseId) {
        deleteFissileMaterials(subcaseId);
        deleteModeratorMaterials(subcaseId);
        deleteCladdingMaterials(subcaseId);
        deleteNabsSolids(subcaseId);
        deleteNabsSolubleAndConcs(subcaseId);
        deleteReflectorMaterials(subcaseId);
        deleteCompositionIsotopes(subcaseId);
        jdbcTemplate.update(
                "DELETE FROM icbsubcases WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(subcaseId));
    }

    /**
     * The material store methods below share one pattern: delete by the subcase key, then insert
     * one row per element with its id appended after the three key values.
     */
    private void storeFissileMaterials(CritSubcaseId subcaseId, Set<FissileMaterial> fissileMaterials) {
        deleteFissileMaterials(subcaseId);
        for (FissileMaterial fm : fissileMaterials) {
            jdbcTemplate.update("INSERT INTO icbfiss_mat "
                    + "(eval_id, case_id, subcase_id, fiss_mat) VALUES (?, ?, ?, ?)",
                    getSubcaseIdArgs(subcaseId, fm.getId()));
        }
    }

    private void deleteFissileMaterials(CritSubcaseId subcaseId) {
        jdbcTemplate.update("DELETE FROM icbfiss_mat "
                + "WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(subcaseId));
    }

    private void storeModeratorMaterials(CritSubcaseId subcaseId, Set<ModeratorMaterial> moderatorMaterials) {
        deleteModeratorMaterials(subcaseId);
        for (ModeratorMaterial mm : moderatorMaterials) {
            jdbcTemplate.update(
                    "INSERT INTO icbmodmat (eval_id, case_id, subcase_id, moderator) VALUES (?, ?, ?, ?)",
                    getSubcaseIdArgs(subcaseId, mm.getId()));
        }
    }

    private void deleteModeratorMaterials(CritSubcaseId subcaseId) {
        jdbcTemplate.update("DELETE FROM icbmodmat WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(subcaseId));
    }

    private void storeCladdingMaterials(CritSubcaseId subcaseId, Set<CladdingMaterial> claddingMaterials) {
        deleteCladdingMaterials(subcaseId);
        for (CladdingMaterial cm : claddingMaterials) {
            jdbcTemplate.update("INSERT INTO icbcladmat (eval_id, case_id, subcase_id, cladding) "
                    + "VALUES (?, ?, ?, ?)", getSubcaseIdArgs(subcaseId, cm.getId()));
        }
    }

    private void deleteCladdingMaterials(CritSubcaseId subcaseId) {
        jdbcTemplate.update("DELETE FROM icbcladmat "
                + "WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(subcaseId));
    }

    private void storeNabsSolids(CritSubcaseId subcaseId, Set<NabsSolid> nAbsSolids) {
        deleteNabsSolids(subcaseId);
        for (NabsSolid n : nAbsSolids) {
            jdbcTemplate.update("INSERT INTO icbnabs_sol (eval_id, case_id, subcase_id, nabs_sol) "
                    + "VALUES (?, ?, ?, ?)", getSubcaseIdArgs(subcaseId, n.getId()));
        }
    }

    private void deleteNabsSolids(CritSubcaseId subcaseId) {
        jdbcTemplate.update("DELETE FROM icbnabs_sol "
                + "WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(subcaseId));
    }

    private void storeNabsSolubleAndConcs(CritSubcaseId subcaseId,
            Set<NabsSolubleAndConc> nAbsSolubleAndConcs) {
        deleteNabsSolubleAndConcs(subcaseId);
        for (NabsSolubleAndConc n : nAbsSolubleAndConcs) {
            jdbcTemplate.update("INSERT INTO icbnabs_liq "
                    + "(eval_id, case_id, subcase_id, nabs_liq, nabs_liq_conc) VALUES (?, ?, ?, ?, ?)",
                    getSubcaseIdArgs(subcaseId, n.getNabsSoluble().getId(), n.getConcentration()));
        }
    }

    private void deleteNabsSolubleAndConcs(CritSubcaseId subcaseId) {
        jdbcTemplate.update("DELETE FROM icbnabs_liq "
                + "WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(subcaseId));
    }

    private void storeReflectorMaterialsAndThicks(CritSubcaseId subcaseId,
            Set<ReflectorMaterialAndThickness> rmats) {
        deleteReflectorMaterials(subcaseId);
        for (ReflectorMaterialAndThickness rm : rmats) {
            jdbcTemplate.update("INSERT INTO icbrefmat "
                    + "(eval_id, case_id, subcase_id, reflector, ref_thick) "
                    + "VALUES (?, ?, ?, ?, ?)",
                    getSubcaseIdArgs(subcaseId, rm.getReflectorMaterial().getId(), rm.getThickness()));
        }
    }

    private void deleteReflectorMaterials(CritSubcaseId subcaseId) {
        jdbcTemplate.update(
                "DELETE FROM icbrefmat WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(subcaseId));
    }

    /**
     * Rewrites the composition of a subcase from the map; percent, fissions, captures and weight
     * percentage are stored as held, and their scale is not recorded.
     */
    private void storeCompositionIsotopes(CritSubcaseId subcaseId,
            Map<Isotope, CompositionIsotope> compositionIsotopes) {
        deleteCompositionIsotopes(subcaseId);
        for (Map.Entry<Isotope, CompositionIsotope> e : compositionIsotopes.entrySet()) {
            CompositionIsotope ci = e.getValue();
            Isotope iso = e.getKey();
            // Entries without an isotope or isotope id are skipped, since isotope is part of the
            // row key.
            if (iso == null || iso.getId() == null) {
                continue;
            }
            jdbcTemplate.update("INSERT INTO icbcomps \n"
                    + "       (eval_id, case_id, subcase_id, isotope, percent, fissions, captures, weightpc) \n"
                    + "VALUES (      ?,       ?,          ?,       ?,       ?,        ?,        ?,        ?)",
                    getSubcaseIdArgs(subcaseId, iso.getId(),
                            ci.getPercent(), ci.getFissions(), ci.getCaptures(), ci.getWeightpc()));
        }
    }

    private void deleteCompositionIsotopes(CritSubcaseId critSubcaseId) {
        jdbcTemplate.update(
                "DELETE FROM icbcomps WHERE eval_id=? AND case_id=? AND subcase_id=?",
                getSubcaseIdArgs(critSubcaseId));
    }

    /**
     * Prefixes the case key to any extra values, e.g. getCaseIdArgs(case 3 of E1, "M1") gives [E1
     * as string, 3, "M1"], fitting SQL that starts with eval_id=? AND case_id=?.
     */
    private Object[] getCaseIdArgs(CritCaseId caseId, Object... args) {
        Object[] r = new Object[args.length + 2];
        r[0] = caseId.getEvalId().toString();
        r[1] = caseId.getNumber();
        for (int i = 0; i < args.length; i++) {
            r[2 + i] = args[i];
        }
        return r;
    }

    /**
     * Same as getCaseIdArgs with the subcase letter as a string third, e.g. subcase 'b' of case 3
     * of E1 plus id 7 gives [E1 as string, 3, "b", 7].
     */
    private Object[] getSubcaseIdArgs(CritSubcaseId subcaseId, Object... args) {
        Object[] r = new Object[args.length + 3];
        r[0] = subcaseId.getCaseId().getEvalId().toString();
        r[1] = subcaseId.getCaseId().getNumber();
        r[2] = subcaseId.getLetter().toString();
        for (int i = 0; i < args.length; i++) {
            r[3 + i] = args[i];
        }
        return r;
    }
}
