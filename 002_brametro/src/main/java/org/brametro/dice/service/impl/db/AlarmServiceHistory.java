/*
 * Reads and writes versioned alarm evaluations through Spring's JdbcTemplate, with every row keyed
 * by an integer version id from dice_versions. Searches and counts go through SearchHelper over
 * the alarm schema. Loading first resolves a cross-reference group to its main evaluation, then
 * reads the header row and fans out into child tables (evaluators, reviewers, main diffs,
 * references, keywords, cases, detectors, sources) by that version id. Storing leaves old rows in
 * place apart from clearing their active flag, then draws new ids from an Oracle sequence and
 * inserts the whole group again under them, all inside one transaction. Dictionary columns become
 * entries through lookupsService on read and go back to their ids on write.
 */
package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.Detector;
import org.brametro.dice.domain.Source;
import org.brametro.dice.domain.alarm.AlarmCase;
import org.brametro.dice.domain.alarm.AlarmCaseId;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.dice.domain.alarm.AlarmQueryResult;
import org.brametro.dice.schema.AlarmSchema;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.impl.db.SearchHelper;
import org.brametro.tools.StringToolbox;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.incrementer.OracleSequenceMaxValueIncrementer;
import org.springframework.transaction.annotation.Transactional;

public class AlarmServiceHistory extends AlarmServiceBase {

  private static final Logger logger = Logger.getLogger(AlarmServiceHistory.class);
  
  public AlarmServiceHistory() {
    super(true);
  }

  @Override
  @Transactional(readOnly=true)
  public DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) throws Exception {
    // The raw result built from the alarm schema is wrapped in an AlarmQueryResult that is given
    // the same schema.
    Schema schema = AlarmSchema.getInstance();
    SearchHelper searchHelper = new SearchHelper(schema);
    DiceQueryResult rawQueryResult = searchHelper.search(jdbcTemplate, lookupsService, query, columns);
    return new AlarmQueryResult(schema, rawQueryResult);
  }

  @Override
  @Transactional(readOnly=true)
  public DiceQueryCount count(DiceQuery query) throws Exception {
    Schema schema = AlarmSchema.getInstance();
    // The evaluation id and case id columns are handed to SearchHelper.count as the key columns
    // for the count.
    Column evalIdColumn = schema.getColumn("ICBEVALS_ALARM.EVAL_ID");
    Column caseIdColumn = schema.getColumn("ICBCASES_ALARM.CASE_ID");
    SearchHelper searchHelper = new SearchHelper(schema);
    return searchHelper.count(jdbcTemplate, query, evalIdColumn, caseIdColumn);
  }

  @Override
  @Transactional(readOnly = true)
  public boolean existsEvaluation(final AlarmEvalId evalId) {
    // Returns true only when exactly one active version exists; zero, or more than one active row
    // for the same eval_id, gives false.
    int nbEvals = jdbcTemplate.queryForObject(
        "SELECT COUNT(1) FROM dice_versions WHERE eval_id=? AND active=1",
        Integer.class,
        evalId.toString());
    return nbEvals == 1;
  }

  @Override
  @Transactional(readOnly = true)
  public AlarmEvaluation loadEvaluation (AlarmEvalId evalId) {
    // If it is a "true X-REFs-group", we must find the "main" evaluation eval_id
    StringBuilder sql = new StringBuilder();
    // Finds the main evaluation of any group in which the given evaluation appears as a
    // cross-reference, using only active versions on both sides; with DISTINCT, several mains
    // would still come back as separate rows and the first is taken.
    sql.append("SELECT DISTINCT vm.eval_id FROM icbxrefs_alarm x \n");
    sql.append(" INNER JOIN dice_versions vm ON (vm.id = x.main_id AND vm.active=1) \n");
    sql.append(" INNER JOIN dice_versions vx ON (vx.id = x.xref_id AND vx.active=1) \n");
    sql.append("WHERE vx.eval_id = ?");
    List<String> mainEvalIdStrs = jdbcTemplate.queryForList(
        sql.toString(),
        String.class,
        evalId.toString());
    AlarmEvalId mainEvalId;
    // An empty result means the evaluation is not linked into any group, so it is loaded as its
    // own main.
    if (mainEvalIdStrs.isEmpty()) {
      mainEvalId = evalId;
    } else {
      mainEvalId = AlarmEvalId.valueOf(mainEvalIdStrs.get(0));
    }
    // queryForObject throws when there is no active row or more than one, so a missing or doubly
    // active evaluation fails here instead of loading.
    int id = jdbcTemplate.queryForObject("SELECT id FROM dice_versions WHERE eval_id=? AND active=1", Integer.class, mainEvalId.toString());
    return loadEvaluation(id, mainEvalId);
  }
  
  /**
   * Columns are read by position, so the order of i++ reads must match the SELECT list in
   * loadEvaluation(int, AlarmEvalId); each child list is loaded with extra queries using the same
   * version id.
   */
  private RowMapper<AlarmEvaluation> getAlarmEvaluationRowMapper(final int id, final AlarmEvalId evalId) {
    return new RowMapper<AlarmEvaluation>() {
      @Override
      public AlarmEvaluation mapRow(ResultSet rs, int rowNum) throws SQLException {
        int i = 1;
        AlarmEvaluation eval = new AlarmEvaluation(evalId);
        eval.setAcceptable(rs.getBoolean(i++));
        // The complete flag is held as a character column; storeEvaluation writes "Y" for true and
        // null for false or null.
        eval.setComplete(getBoolean_char(rs, i++));
        eval.setCasesNumber(getInteger(rs, i++));
        Integer countryLabFacilityId = getInteger(rs, i++);
        // A null facility key keeps the field null instead of asking lookupsService for key null.
        eval.setCountryLabFacility(countryLabFacilityId != null
            ? lookupsService.getFacility(countryLabFacilityId)
            : null);
        eval.setTitle(rs.getString(i++));
        Integer dicKey = getInteger(rs, i++);
        eval.setPurpose(dicKey != null
            ? lookupsService.getAlarmPurpose(dicKey)
            : null);
        eval.setDateApproved(rs.getDate(i++));
        eval.setDateRevised(rs.getDate(i++));
        eval.setRevisionNo(getInteger(rs, i++));

        eval.setEvaluators(loadEvaluators(id));
        eval.setInternalReviewers(loadInternalReviewers(id));
        eval.setIndependentReviewers(loadIndependentReviewers(id));
        eval.setMainDiffs(loadMainDiffs(id));
        eval.setReferences(loadReferences(id));
        eval.setKeywords(loadKeywords(id));
        return eval;
      }
      
    };
    
  }
  /**
   * Reads the single header row for the version id, then adds the cases of every evaluation in the
   * group, keyed by case number in the evaluation's sorted cases map.
   */
  private AlarmEvaluation loadEvaluation(final int id, AlarmEvalId mainEvalId) {
    AlarmEvaluation eval = jdbcTemplate.queryForObject(
        "SELECT acceptable, complete, number_cases, facility, title, alarms_purpose, "
        + "  date_approved, date_revised, rev_no "
        + "FROM icbevals_alarm "
        + "WHERE id = ?",
        getAlarmEvaluationRowMapper(id, mainEvalId),
        new Object[]{id});
    List<AlarmCase> cases = loadCases(id);
    for (AlarmCase c : cases) {
      eval.getCasesMap().put(c.getId().getNumber(), c);
    }
    return eval;
  }
  
  /**
   * There is no ORDER BY, so evaluators come back in whatever order the database returns.
   */
  private List<Evaluator> loadEvaluators(int id) {
    return jdbcTemplate.query(
        "SELECT evaluator \nFROM icbevaluators \nWHERE id = ?",
        new RowMapper<Evaluator>() {
          @Override
          public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
            return lookupsService.getEvaluator(getInteger(rs, 1));
          }
        },
        new Object[] { id });
  }
  
  private List<Evaluator> loadInternalReviewers(int id) {
    return jdbcTemplate.query(
        "SELECT reviewer \nFROM icbinternal_reviewers \nWHERE id = ?",
        new RowMapper<Evaluator>() {
          @Override
          public Evaluator mapRow (ResultSet rs, int rowNum) throws SQLException {
            // rs.getInt returns 0 for a SQL NULL, so a null reviewer is looked up with key 0,
            // unlike loadEvaluators, which uses getInteger.
            return lookupsService.getInternalReviewer(rs.getInt(1));
          }
        },
        new Object[] { id });
  }

  private List<Evaluator> loadIndependentReviewers(int id) {
    return jdbcTemplate.query(
        "SELECT reviewer \nFROM icbindependent_reviewers \nWHERE id = ?",
        new RowMapper<Evaluator>() {
          @Override
          public Evaluator mapRow (ResultSet rs, int rowNum) throws SQLException {
            return lookupsService.getIndependentReviewer(rs.getInt(1));
          }
        },
        new Object[] { id });
  }

  private List<AlarmMainDiff> loadMainDiffs(int id) {
    return jdbcTemplate.query(
        "SELECT main_diff \nFROM icbmain_diff \nWHERE id = ?", 
        new RowMapper<AlarmMainDiff>() {
          @Override
          public AlarmMainDiff mapRow (ResultSet rs, int rowNum) throws SQLException {
            return lookupsService.getAlarmMainDiff(getInteger(rs, 1));
          }
        }, 
        new Object[] { id });
            
  }
  
  private List<String> loadReferences(int id) {
    // Ordering by ref_no restores the sequence storeReferences wrote, numbered from 1.
    return jdbcTemplate.queryForList("SELECT reference FROM icbreferences WHERE id=? ORDER BY ref_no", String.class, id);
  }

  private List<String> loadKeywords(int id) {
    List<String> keywords = jdbcTemplate.queryForList("SELECT keyword FROM icbkeywords WHERE id=?", String.class, id);
    // Keywords are stored with no position, so they are sorted case-insensitively after each load
    // to give a stable order.
    Collections.sort(keywords, String.CASE_INSENSITIVE_ORDER);
    return keywords;
  }
  
  /**
   * Detectors of one case are filtered by both the version id and the case number and come back in
   * det_no order, which storeDetectors assigns from 0.
   */
  private List<Detector> loadDetectors(int id, final AlarmCaseId caseId) {
    return jdbcTemplate.query(
        "SELECT det_type, det_size, det_efficiency \n"
        + "FROM icbdetectors \n"
        + "WHERE id = ? AND case_id = ? \n"
        + "ORDER BY det_no", 
        new RowMapper<Detector>() {
          @Override
          public Detector mapRow(ResultSet rs, int rowNum) throws SQLException {
            int i = 1;
            Detector detector = new Detector();
            Integer dicKey = getInteger(rs, i++);
            detector.setType(dicKey != null
                ? lookupsService.getDetectorType(dicKey)
                : null);
            detector.setSize(rs.getBigDecimal(i++));
            detector.setEfficiency(rs.getBigDecimal(i++));
            return detector;
          }
        }, 
        new Object[] { id, caseId.getNumber() });
  }

  private Source loadSource(int id, final AlarmCaseId caseId) {
    // queryForObject requires exactly one source row per case; storeSource always writes one with
    // src_no 0, and a case with none throws here.
    return jdbcTemplate.queryForObject(
        "SELECT src_type, src_particle, src_time_dep, src_frequency, src_strength_n, src_strength_g, src_geometry \n"
        + "FROM icbsources \n"
        + "WHERE id = ? AND case_id = ? \n"
        + "ORDER BY src_no", 
        new RowMapper<Source>() {
          @Override
          public Source mapRow(ResultSet rs, int rowNum) throws SQLException {
            int i = 1;
            Source source = new Source();
            Integer dicKey = getInteger(rs, i++);
            source.setType(dicKey != null
                ? lookupsService.getSourceType(dicKey)
                : null);
            dicKey = getInteger(rs, i++);
            source.setParticle(dicKey != null
                ? lookupsService.getSourceParticle(dicKey)
                : null);
            dicKey = getInteger(rs, i++);
            source.setTimeDep(dicKey != null
                ? lookupsService.getSourceTimeDep(dicKey)
                : null);
            source.setFrequency(rs.getBigDecimal(i++));
            source.setNeutronStrength(rs.getBigDecimal(i++));
            source.setGammaStrength(rs.getBigDecimal(i++));
            dicKey = getInteger(rs, i++);
            source.setGeometry(dicKey != null
                ? lookupsService.getSourceGeometry(dicKey)
                : null);
            return source;
          }
        }, 
        new Object[] { id, caseId.getNumber() });
  }
  
  /**
   * The version id and eval_id come from the dice_versions join, so each case keeps the evaluation
   * it belongs to even when loaded through the main, and its detectors and source are read under
   * that case's own version id.
   */
  private RowMapper<AlarmCase> getAlarmCaseRowMapper() {
    return new RowMapper<AlarmCase>() {
      @Override
      public AlarmCase mapRow(ResultSet rs, int rowNum) throws SQLException {
        int i = 1;
        AlarmCase ac = new AlarmCase();
        
        int id = rs.getInt(i++);
        AlarmEvalId evalId = AlarmEvalId.valueOf(rs.getString(i++));
       
        AlarmCaseId caseId = AlarmCaseId.create(evalId, rs.getInt(i++));
        ac.setId(caseId);

        ac.setLabel(rs.getString(i++));
        ac.setExpYearsBegin(getInteger(rs, i++));
        ac.setExpYearsEnd(getInteger(rs, i++));
        ac.setComment(rs.getString(i++));
        ac.setDetectors(loadDetectors(id, caseId));
        ac.setSource(loadSource(id, caseId));
        return ac;
      }
      
    };
    
  }

  /**
   * The union collects the version itself, its cross-references when it is a main, and its
   * siblings when it is itself a cross-reference; the same id is bound to all three placeholders,
   * and UNION drops ids found twice.
   */
  private List<AlarmCase> loadCases(final int id) {
    return jdbcTemplate.query(
        "SELECT v.id, v.eval_id, c.case_id, c.case_label, c.exp_years, c.exp_years_end, c.commt \n"
        + "FROM icbcases_alarm c \n"
        + "  INNER JOIN dice_versions v ON v.id = c.id \n"
        + "WHERE c.id IN \n"
        + "  (SELECT id FROM dice_versions v WHERE v.id = ? \n"
        + "  UNION SELECT xx.xref_id FROM icbxrefs_alarm xx WHERE xx.main_id = ? \n"
        + "  UNION SELECT xm.xref_id FROM icbxrefs_alarm xx INNER JOIN icbxrefs_alarm xm ON xx.main_id=xm.main_id WHERE xx.xref_id = ?)",
        getAlarmCaseRowMapper(),
        new Object[] { id, id, id });
  }

  /**
   * The unchecked warning comes from the raw List casts that pass evaluator lists to
   * storeNAryDicEntries.
   */
  @SuppressWarnings("unchecked")
  @Override
  @Transactional
  public void storeEvaluation(int userId, AlarmEvaluation mainEval) {
    AlarmEvalId mainEvalId = mainEval.getId();
    String mainEvalIdStr = mainEvalId.toString();
    
    // Maps each evaluation in the group to its currently active version id, which is deactivated
    // before the new versions are written.
    final Map<AlarmEvalId, Integer> oldIds = new HashMap<AlarmEvalId, Integer>();
    // Selects the active main version plus every version listed as a cross-reference of it; for a
    // main with two linked evaluations this yields three entries.
    String sqlOldIds =
        "SELECT eval_id, id FROM dice_versions \n"
        + "WHERE (id IN (SELECT xref_id FROM icbxrefs_alarm xx INNER JOIN dice_versions vx ON vx.id=xx.main_id WHERE vx.eval_id = ? AND vx.active=1) \n"
        + "  OR eval_id = ?) AND active=1";
    jdbcTemplate.query(sqlOldIds, 
        new RowCallbackHandler() {
          @Override
          public void processRow(ResultSet rs) throws SQLException {
            int i = 1;
            AlarmEvalId evalId = AlarmEvalId.valueOf(rs.getString(i++));
            int id = rs.getInt(i++);
            oldIds.put(evalId, id);
          }
        },
        new Object[] { mainEvalIdStr, mainEvalIdStr });
    // Evaluations newly joining the group may still have their own active version.
    for (AlarmEvalId evalId : mainEval.getXRefsEvalIds()) {
      // Only the first active id is taken if several are returned.
      List<Integer> activeIds = jdbcTemplate.queryForList(
          "SELECT id FROM dice_versions WHERE eval_id=? AND active=1", Integer.class, evalId.toString());
      if (!activeIds.isEmpty()) {
        oldIds.put(evalId, activeIds.get(0));
      }
    }
    
    // Deactivate old versions id if present
    if (!oldIds.isEmpty()) {
      // One placeholder per old id, so three old versions give "id IN (?, ?, ?)".
      Character questionMarks[] = new Character[oldIds.size()];
      Arrays.fill(questionMarks, '?');

      Object args[] = oldIds.values().toArray(new Integer[0]);
      String sqlDeactivate = "UPDATE dice_versions SET active=0 \nWHERE id IN ("
          + StringToolbox.join(", ", questionMarks) + ") AND active=1";
      int nbRowsDeactivated = jdbcTemplate.update(sqlDeactivate, args);
      logger.debug("storeEvaluation : deactivated " + nbRowsDeactivated + " row(s)");
      // A count other than the number of old ids means a row was no longer active or was missing;
      // the exception is a runtime DataAccessException, so the transaction rolls back.
      if (nbRowsDeactivated != oldIds.size()) {
        throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sqlDeactivate, oldIds.size(), nbRowsDeactivated);
      }
    }

    // (Re)-store the new ones
    Set<AlarmEvalId> evalIds = mainEval.getXRefsEvalIds();
    Map<AlarmEvalId, Integer> newIds = new HashMap<AlarmEvalId, Integer>();
    // New ids are all drawn before any insert so that cases and cross-reference rows can find the
    // id of their own evaluation. getXRefsEvalIds must contain the main id and the evaluation of
    // every case, or newIds.get returns null and unboxing throws.
    OracleSequenceMaxValueIncrementer inc = new OracleSequenceMaxValueIncrementer(datasource, "dice_versions_seq");

    for (AlarmEvalId evalId : evalIds) {
      newIds.put(evalId, inc.nextIntValue());
    }

    // One timestamp is shared by every version written in this call.
    Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
    
    String sqlInsertActive;
    // Each evaluation in the group gets the main evaluation's header and child lists; only the
    // version id and eval_id differ between the copies.
    for (AlarmEvalId evalId : evalIds) {
      int id = newIds.get(evalId);
      sqlInsertActive =
          "INSERT INTO dice_versions (id, eval_id, updated_by, update_ts, active) VALUES (?, ?, ?, ?, 1)";
      jdbcTemplate.update(sqlInsertActive, new Object[] { id, evalId.toString(), userId, currentTimestamp });

      // A complete value of true is written as "Y", while false and null are both written as null.
      jdbcTemplate.update(
          "INSERT INTO icbevals_alarm (id, number_cases, acceptable, complete, facility, title, alarms_purpose, date_approved, date_revised, rev_no) \n"
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
          new Object[] {
              id,
              mainEval.getCasesNumber(),
              mainEval.getAcceptable(),
              mainEval.getComplete() != null
                  ? mainEval.getComplete() ? "Y" : null
                  : null,
              mainEval.getCountryLabFacility() != null
                  ? mainEval.getCountryLabFacility().getId()
                  : null,
              mainEval.getTitle(),
              mainEval.getPurpose() != null
                  ? mainEval.getPurpose().getId()
                  : null,
              mainEval.getDateApproved(),
              mainEval.getDateRevised(),
              mainEval.getRevisionNo()});
      
      storeNAryDicEntries("icbevaluators", "evaluator", id, (List) mainEval.getEvaluators());
      storeNAryDicEntries("icbinternal_reviewers", "reviewer", id, (List) mainEval.getInternalReviewers());
      storeNAryDicEntries("icbindependent_reviewers", "reviewer", id, (List) mainEval.getIndependentReviewers());
      storeNAryDicEntries("icbmain_diff", "main_diff", id, mainEval.getMainDiffs());
      storeReferences(id, mainEval.getReferences());
      storeKeywords(id, mainEval.getKeywords());
    }

    // Each case is stored under the new version id of the evaluation named in its own case id, not
    // under the main's id.
    SortedMap<Integer, AlarmCase> casesMap = mainEval.getCasesMap();
    for (AlarmCase c : casesMap.values()) {
      AlarmEvalId evalId = c.getId().getEvalId();
      int id = newIds.get(evalId);
      storeCase(id, c);
    }
    
    // Writes one link per case from the main version to the version owning the case; the main's
    // own cases produce rows whose main_id and xref_id are equal, which is what lets
    // loadEvaluation find the main from any member.
    if (mainEval.isTrueXRefsGroup()) {
      int mainId = newIds.get(mainEvalId);
      for (AlarmCase c : mainEval.getCasesMap().values()) {
        AlarmCaseId caseId = c.getId();
        AlarmEvalId evalId = caseId.getEvalId();
        int xrefId = newIds.get(evalId);
        String sqlInsertXRefs = "INSERT INTO icbxrefs_alarm (case_id, main_id, xref_id) VALUES (?, ?, ?)";
        jdbcTemplate.update(
            sqlInsertXRefs, 
            new Object[] { caseId.getNumber(), mainId, xrefId });
      }
    }
  }

  /**
   * Table and column names are joined into the SQL text, so this is only called with constant
   * names; each entry gives one row, and any other row count aborts the transaction.
   */
  private void storeNAryDicEntries(String tableName, String columnName, int id, List<? extends DicEntry> entries) {
    String sql = "INSERT INTO " + tableName + " (id, " + columnName + ") VALUES (?, ?)";
    for (DicEntry de : entries) {
      int nbRowsUpdated = jdbcTemplate.update(sql, new Object[] { id, de.getId() });
      if (nbRowsUpdated != 1) {
        throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
      }
    }
  }

  private void storeReferences(int id, List<String> references) {
    String sql = "INSERT INTO icbreferences (id, ref_no, reference) VALUES (?, ?, ?)";
    // refNo advances only after a stored reference, so nulls leave no gaps: [a, null, b] is stored
    // as 1 and 2.
    int refNo = 1;
    for (String ref : references) {
      if (ref == null) {
        continue;
      }
      int nbRowsUpdated = jdbcTemplate.update(sql, id, refNo, ref);
      if (nbRowsUpdated != 1) {
        throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
      }
      ++refNo;
    }
  }

  private void storeKeywords(int id, List<String> keywords) {
    String sql = "INSERT INTO icbkeywords (id, keyword) VALUES (?, ?)";
    // Null keywords are skipped; list order is not kept, since loadKeywords sorts on read.
    for (String keyword : keywords) {
      if (keyword == null) {
        continue;
      }
      int nbRowsUpdated = jdbcTemplate.update(sql, id, keyword);
      if (nbRowsUpdated != 1) {
        throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
      }
    }
  }

  /**
   * The case row, its detectors and its source are all keyed by the version id and the case
   * number, matching the lookups in loadDetectors and loadSource.
   */
  private void storeCase(int id, AlarmCase c) {
    AlarmCaseId caseId = c.getId();
    jdbcTemplate.update(
        "INSERT INTO icbcases_alarm (id, case_id, case_label, exp_years, exp_years_end, commt) VALUES (?, ?, ?, ?, ?, ?)",
        new Object[] { id, caseId.getNumber(), c.getLabel(), c.getExpYearsBegin(), c.getExpYearsEnd(), c.getComment() }
    );
    storeDetectors(id, caseId, c.getDetectors());
    storeSource(id, caseId, c.getSource());
  }

  private void storeDetectors(int id, AlarmCaseId caseId, List<Detector> detectors) {
    // det_no counts only detectors that are stored, starting at 0: types [A, null, B] give det_no
    // 0 and 1, and the untyped detector is dropped.
    int iDetector = 0;
    for (Detector detector : detectors) {
      if (detector.getType() != null) {
        jdbcTemplate.update(
            "INSERT INTO icbdetectors (id, case_id, det_no, det_type, det_size, det_efficiency) VALUES (?, ?, ?, ?, ?, ?)",
            new Object[] { id, caseId.getNumber(), iDetector++, detector.getType().getId(), detector.getSize(), detector.getEfficiency()}
        );
      }
    }
  }

  private void storeSource(int id, AlarmCaseId caseId, Source source) {
    // Exactly one source row is written with src_no 0; a null source throws on its first getter,
    // and each null dictionary entry is stored as a null id.
    jdbcTemplate.update(
        "INSERT INTO icbsources (id, case_id, src_no, src_type, src_particle, src_time_dep,"
        + " src_frequency, src_strength_n, src_strength_g, src_geometry) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        new Object[] { id, caseId.getNumber(), 0, 
            source.getType() != null ? source.getType().getId() : null,
            source.getParticle() != null ? source.getParticle().getId() : null, 
            source.getTimeDep() != null ? source.getTimeDep().getId() : null,
            source.getFrequency(), 
            source.getNeutronStrength(), 
            source.getGammaStrength(), 
            source.getGeometry() != null ? source.getGeometry().getId() : null }
    );
  }

}
