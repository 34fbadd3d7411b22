/*
 * Stores alarm evaluations and their cases in relational tables through a Spring JdbcTemplate, and
 * answers listing, counting and search requests over them. A load reads the icbevals_alarm row;
 * its row mapper then pulls the per-evaluation lists (evaluators, reviewers, main differences,
 * references, keywords), and the cases follow, each with its own mapper pulling detectors and the
 * source. A store updates or inserts the main row depending on a prior count, replaces every child
 * list by deleting and reinserting it, stores each case the same way, and then deletes stored
 * cases no longer in the evaluation's case map. Integer keys in the tables are turned into domain
 * objects through the injected LookupsService on the way out, and back into ids with getId on the
 * way in. Both setters must run before any call, since the template only exists once the data
 * source is set.
 */
package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.Detector;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Source;
import org.brametro.dice.domain.alarm.AlarmCase;
import org.brametro.dice.domain.alarm.AlarmCaseId;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.alarm.AlarmEvalIdFilter;
import org.brametro.dice.domain.alarm.AlarmEvalIdInfo;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.dice.domain.alarm.AlarmQueryResult;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.AlarmSchema;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.AlarmServiceRW;
import org.brametro.dice.service.LookupsService;
import org.brametro.spring.tools.MultiPropertiesMutableSortDefinition;
import org.springframework.beans.support.MutableSortDefinition;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level setting makes each public method transactional; read methods narrow it to
 * read-only with their own annotation.
 */
@Transactional
public class AlarmServiceImpl implements AlarmServiceRW
{
    private static final Logger logger = Logger.getLogger(AlarmServiceImpl.class);

    private DataSource datasource;
    /**
     * Null until setDatasource runs; every statement in this class goes through it.
     */
    private JdbcTemplate jdbcTemplate;
    private LookupsService lookupsService;

    public void setDatasource(DataSource datasource)
    {
        this.datasource = datasource;
        // The template is built from the injected source here, so any query made before this
        // setter has run dereferences a null template.
        this.jdbcTemplate = new JdbcTemplate(datasource);
    }
    
    public void setLookupsService(LookupsService lookupsService)
    {
        // Used by the row mappers to turn stored integer keys into facility, purpose, evaluator,
        // reviewer, main-difference, detector and source lookup objects.
        this.lookupsService = lookupsService;
    }
    
    @Transactional(readOnly=true)
    public int countEvaluations(AlarmEvalIdFilter filter)
    {
        // The filter string is bound as a LIKE pattern, the same WHERE clause listEvaluations
        // uses, so this count matches the number of rows an unpaged listing of the same filter
        // returns.
        int result = jdbcTemplate.queryForInt("SELECT COUNT(1) FROM icbevals_alarm WHERE eval_id LIKE ?", new Object[] { filter.getFilterString() });
        return result;
    }
    
    @Transactional(readOnly=true)
    public List<AlarmEvalIdInfo> listEvaluations()
    {
        return listEvaluations(new AlarmEvalIdFilter());
    }
    
    @Transactional(readOnly=true)
    public List<AlarmEvalIdInfo> listEvaluations(AlarmEvalIdFilter filter)
    {
        // No sort and the range 0 to Integer.MAX_VALUE, so the paging conditions keep every
        // matching row, in whatever order the database returns them.
        return listEvaluations(filter, null, 0, Integer.MAX_VALUE);
    }

    @Transactional(readOnly=true)
    public List<AlarmEvalIdInfo> listEvaluations(AlarmEvalIdFilter filter,
            MultiPropertiesMutableSortDefinition sort, int fromElement, int toElement)
    {
        // prepare the sort 'order by' clause
        final StringBuilder sbSortClause = new StringBuilder();
        // Each sort property is mapped to a fixed column name rather than copied into the SQL, so
        // only the five listed columns can reach the ORDER BY text and any other property throws.
        // Properties are joined with commas in the order given, and a descending one gets DESC,
        // e.g. date_revised descending then eval_id gives "date_revised DESC, eval_id".
        if (sort != null) {
            for (Iterator i = sort.getSortDefinitions().iterator(); i.hasNext();) {
                MutableSortDefinition sd = (MutableSortDefinition) i.next();
                if (sbSortClause.length() > 0) {
                    sbSortClause.append(", ");
                }
                String property = sd.getProperty();
                if ("eval_id".equals(property)) {
                    sbSortClause.append("eval_id");
                } else if ("acceptable".equals(property)) {
                    sbSortClause.append("acceptable");
                } else if ("number_cases".equals(property)) {
                    sbSortClause.append("number_cases");
                } else if ("date_approved".equals(property)) {
                    sbSortClause.append("date_approved");
                } else if ("date_revised".equals(property)) {
                    sbSortClause.append("date_revised");
                } else {
                    throw new IllegalArgumentException("Unexpected sort property [" + property + "]");
                }
                if (!sd.isAscending()) {
                    sbSortClause.append(" DESC");
                }
            }
        }
        
        // prepare the query
        final StringBuilder sbSql = new StringBuilder(); 
// Paging uses nested ROWNUM queries: the inner query filters and sorts, the middle one numbers the
// rows and keeps those up to toElement, and the outer one keeps those above fromElement. For
// fromElement 20 and toElement 30 that yields rows 21 to 30, so the range excludes its start and
// includes its end.
sbSql.append("SELECT b.eval_id, b.acceptable, b.number_cases, b.date_approved, b.date_revised \n");
sbSql.append("FROM (\n");
sbSql.append("   SELECT a.eval_id, a.acceptable, a.number_cases, a.date_approved, a.date_revised, ROWNUM myrownum \n");
sbSql.append("   FROM (\n");
sbSql.append("      SELECT eval_id, acceptable, number_cases, date_approved, date_revised \n");
sbSql.append("      FROM \n");
sbSql.append("          icbevals_alarm \n");
sbSql.append("      WHERE eval_id LIKE ?");
// The ORDER BY sits in the innermost query so that ROWNUM is assigned to rows already sorted;
// numbering in the same query as the sort would number rows before sorting them.
if (sbSortClause.length()>0) {
sbSql.append("      ORDER BY " + sbSortClause.toString() + " \n");
}
sbSql.append("  ) a \n");
sbSql.append("  WHERE ROWNUM <= ? \n");
sbSql.append(") b \n");
sbSql.append("WHERE b.myrownum > ?");

        // Bind values follow the placeholders from inner to outer query: the LIKE pattern, the
        // upper bound, then the lower bound.
        List<AlarmEvalIdInfo> result = jdbcTemplate.query(sbSql.toString(), new Object[] { 
            filter.getFilterString(),
            toElement, 
            fromElement }, new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // Columns are read by position in SELECT order, with i advanced after each
                    // read.
                    int i = 1;
                    String evalIdStr = rs.getString(i++);

                    AlarmEvalIdInfo result = new AlarmEvalIdInfo(AlarmEvalId.valueOf(evalIdStr));
                    result.setAcceptable(rs.getBoolean(i++));
                    result.setNbCases(rs.getInt(i++));
                    result.setDateApproved(rs.getDate(i++));
                    result.setDateRevised(rs.getDate(i++));

                    return result;
                }
            });

        return result;
    }
    
    /**
     * Returns null instead of 0 for a SQL NULL; wasNull reports on the most recent read, so it
     * must come straight after getInt.
     */
    private Integer getInteger(ResultSet rs, int columnIndex) throws SQLException
    {
        int i = rs.getInt(columnIndex);
        if (rs.wasNull()) {
            return null;
        }
        return i;
    }
    
    /**
     * Only the exact string Y gives TRUE; NULL, an empty string or any other value gives FALSE.
     * storeEvaluation writes Y or NULL into the complete column, the two values this reads back.
     */
    private Boolean getBoolean(ResultSet rs, int columnIndex) throws SQLException
    {
        String s = rs.getString(columnIndex);
        if ("Y".equals(s)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    @Transactional(readOnly=true)
    private List<Evaluator> loadEvaluators(final AlarmEvalId alarmEvalId)
    {
        // Evaluator ids go through getInteger, so a NULL id reaches the lookup as null rather than
        // 0. There is no ORDER BY, so the list comes back in database order.
        List<Evaluator> evaluators = jdbcTemplate.query("SELECT evaluator \n" + 
             "FROM icbevaluators \n" + 
             "WHERE eval_id = ?",
             new Object[] {alarmEvalId.toString()}, new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    return lookupsService.getEvaluator(getInteger(rs, 1));
                }
            });

        return evaluators;
    }
    
    @Transactional
    private void storeEvaluators(AlarmEvalId alarmEvalId, List<Evaluator> evaluators) 
    {
        // delete all existing
        jdbcTemplate.update("DELETE FROM icbevaluators WHERE eval_id = ?", new Object[] { alarmEvalId.toString() });
        // reinsert all
String sInsert = 
"INSERT INTO icbevaluators \n" +
"       (eval_id, evaluator) \n" +
"VALUES (      ?,         ?)";
        // Runs after every row for this evaluation has been deleted, so the table ends up holding
        // exactly the given list, and an empty list leaves none; each entry, duplicates included,
        // is its own insert.
        for (Evaluator evaluator : evaluators) {
            jdbcTemplate.update(sInsert, new Object[] { alarmEvalId.toString(), evaluator.getId() });
        }
    }
    
    @Transactional(readOnly=true)
    private List<Evaluator> loadInternalReviewers(final AlarmEvalId alarmEvalId)
    {
        List<Evaluator> reviewers = jdbcTemplate.query("SELECT reviewer \n" + 
             "FROM icbinternal_reviewers \n" + 
             "WHERE eval_id = ?",
             new Object[] {alarmEvalId.toString()}, new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // The reviewer id is read with plain getInt, so a NULL column reaches the
                    // lookup as 0, unlike the evaluator loader above.
                    return lookupsService.getInternalReviewer(rs.getInt(1));
                }
            });

        return reviewers;
    }
    
    @Transactional
    private void storeInternalReviewers(AlarmEvalId alarmEvalId, List<Evaluator> internalReviewers) 
    {
        // delete all existing
        jdbcTemplate.update("DELETE FROM icbinternal_reviewers WHERE eval_id = ?", new Object[] { alarmEvalId.toString() });
        // reinsert all
String sInsert = 
"INSERT INTO icbinternal_reviewers \n" +
"       (eval_id, reviewer) \n" +
"VALUES (      ?,         ?)";
        // Same delete-then-reinsert pattern as the evaluators: after the delete, each entry in the
        // list becomes one row.
        for (Evaluator reviewer : internalReviewers) {
            jdbcTemplate.update(sInsert, new Object[] { alarmEvalId.toString(), reviewer.getId() });
        }
    }
    
    @Transactional(readOnly=true)
    private List<Evaluator> loadIndependentReviewers(final AlarmEvalId alarmEvalId)
    {
        List<Evaluator> reviewers = jdbcTemplate.query("SELECT reviewer \n" + 
             "FROM icbindependent_reviewers \n" + 
             "WHERE eval_id = ?",
             new Object[] {alarmEvalId.toString()}, new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // Independent reviewers are resolved by their own lookup, though they share
                    // the Evaluator type with internal reviewers.
                    return lookupsService.getIndependentReviewer(rs.getInt(1));
                }
            });

        return reviewers;
    }
    
    @Transactional
    private void storeIndependentReviewers(AlarmEvalId alarmEvalId, List<Evaluator> independentReviewers) 
    {
        // delete all existing
        jdbcTemplate.update("DELETE FROM icbindependent_reviewers WHERE eval_id = ?", new Object[] { alarmEvalId.toString() });
        // reinsert all
String sInsert = 
"INSERT INTO icbindependent_reviewers \n" +
"       (eval_id, reviewer) \n" +
"VALUES (      ?,         ?)";
        // After the delete, the table mirrors the given list for this evaluation.
        for (Evaluator reviewer : independentReviewers) {
            jdbcTemplate.update(sInsert, new Object[] { alarmEvalId.toString(), reviewer.getId() });
        }
    }
    
    @Transactional(readOnly=true)
    private List<AlarmMainDiff> loadMainDiffs(final AlarmEvalId alarmEvalId)
    {
        List<AlarmMainDiff> mainDiffs = jdbcTemplate.query("SELECT main_diff \n" + 
             "FROM icbmain_diff \n" + 
             "WHERE eval_id = ?",
             new Object[] {alarmEvalId.toString()}, new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // Main-difference keys use getInteger, so a NULL key is passed to the lookup
                    // as null.
                    return lookupsService.getAlarmMainDiff(getInteger(rs, 1));
                }
            });

        return mainDiffs;
    }
    
    @Transactional
    private void storeMainDiffs(AlarmEvalId alarmEvalId, List<AlarmMainDiff> mainDiffs) 
    {
        // delete all existing
        jdbcTemplate.update("DELETE FROM icbmain_diff WHERE eval_id = ?", new Object[] { alarmEvalId.toString() });
        // reinsert all
String sInsert = 
"INSERT INTO icbmain_diff \n" +
"       (eval_id, main_diff) \n" +
"VALUES (      ?,         ?)";
        // Each main difference is stored by its lookup id only; loadMainDiffs resolves it back
        // through LookupsService.
        for (AlarmMainDiff mainDiff : mainDiffs) {
            jdbcTemplate.update(sInsert, new Object[] { alarmEvalId.toString(), mainDiff.getId() });
        }
    }
    
    @Transactional(readOnly=true)
    private List<String> loadReferences(final AlarmEvalId alarmEvalId)
    {
        // ORDER BY ref_no returns the references in the order storeReferences numbered them.
        List<String> references = jdbcTemplate.queryForList(
                "SELECT reference" +
                " FROM icbreferences" +
                " WHERE eval_id=?" +
                " ORDER BY ref_no", 
                new Object[] { alarmEvalId.toString() }, 
                String.class);
        return references;
    }

    @Transactional
    private void storeReferences(AlarmEvalId alarmEvalId, List<String> references) 
    {
        jdbcTemplate.update("DELETE FROM icbreferences WHERE eval_id=?", 
            new Object[] { 
                alarmEvalId.toString() });
        // Numbering starts at 1 and advances only after a row is inserted, so null entries are
        // dropped without leaving gaps: the list [a, null, b] is stored as ref_no 1 for a and 2
        // for b.
        int refNo = 1;
        for (String ref : references) {
            if (ref == null) {
                continue;
            }
            jdbcTemplate.update("INSERT INTO icbreferences (eval_id, ref_no, reference) VALUES (?, ?, ?)",  
                    new Object[] { 
                        alarmEvalId.toString(), 
                        refNo,
                        ref });
            ++refNo;
        }
    }

    @Transactional(readOnly=true)
    private List<String> loadKeywords(final AlarmEvalId alarmEvalId)
    {
        List<String> keywords = jdbcTemplate.queryForList(
                "SELECT keyword FROM icbkeywords WHERE eval_id=?",
                new Object[] { alarmEvalId.toString() }, 
                String.class);
        // Keywords have no order column, so they are sorted here, case-insensitively, to give the
        // same order on every load; beta and Alpha load as Alpha, beta.
        Collections.sort(keywords, String.CASE_INSENSITIVE_ORDER);
        return keywords;
    }

    @Transactional
    private void storeKeywords(AlarmEvalId alarmEvalId, List<String> keywords) 
    {
        jdbcTemplate.update("DELETE FROM icbkeywords WHERE eval_id=?",  
            new Object[] { alarmEvalId.toString() });

        for (String keyword : keywords) {
            // Null keywords are skipped; every other entry, duplicates included, becomes its own
            // row.
            if (keyword == null) {
                continue;
            }
            jdbcTemplate.update("INSERT INTO icbkeywords (eval_id, keyword) VALUES (?, ?)", 
                new Object[] { 
                    alarmEvalId.toString(), 
                    keyword });
        }
    }
    
    
    @Transactional(readOnly=true)
    public boolean existEvaluation(AlarmEvalId alarmEvalId)
    {
        int nbEvals = jdbcTemplate.queryForInt("SELECT count(1) FROM icbevals_alarm WHERE eval_id = ?", 
                new Object[] { alarmEvalId.toString() });
        // True only for a count of exactly one row; a count of zero means the evaluation is absent
        // and storeEvaluation will insert it.
        return nbEvals==1;
    }

    /**
     * Builds the mapper for the single icbevals_alarm row; the id is captured from the caller
     * rather than read, because loadEvaluation's SELECT does not return eval_id.
     */
    private RowMapper getAlarmEvaluationRowMapper(final AlarmEvalId evalId)
    {
        RowMapper result = new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;
                AlarmEvaluation eval = new AlarmEvaluation();

                eval.setId(evalId);
                // Positions follow the SELECT in loadEvaluation. acceptable uses the JDBC boolean
                // conversion, while complete goes through getBoolean and is true only for Y.
                eval.setAcceptable(rs.getBoolean(i++));
                eval.setComplete(AlarmServiceImpl.this.getBoolean(rs, i++));
                eval.setCasesNumber(AlarmServiceImpl.this.getInteger(rs, i++));

                Integer countryLabFacilityId = AlarmServiceImpl.this.getInteger(rs, i++);
                // A null key skips the lookup and leaves the property null.
                eval.setCountryLabFacility(countryLabFacilityId!=null ? lookupsService.getFacility(countryLabFacilityId) : null);
                eval.setTitle(rs.getString(i++));

                Integer dicKey;
                dicKey = AlarmServiceImpl.this.getInteger(rs, i++);
                eval.setPurpose(dicKey!=null ? lookupsService.getAlarmPurpose(dicKey) : null);

                eval.setDateApproved(rs.getDate(i++));
                eval.setDateRevised(rs.getDate(i++));
                // Unqualified getInteger resolves to the enclosing class's method, the same as the
                // AlarmServiceImpl.this calls around it.
                eval.setRevisionNo(getInteger(rs, i++));

                // Each child list is loaded by its own query while this row is being mapped, so
                // mapping one evaluation issues six further queries, and loadCases adds more
                // afterwards.
                eval.setEvaluators(AlarmServiceImpl.this.loadEvaluators(evalId));
                eval.setInternalReviewers(AlarmServiceImpl.this.loadInternalReviewers(evalId));
                eval.setIndependentReviewers(AlarmServiceImpl.this.loadIndependentReviewers(evalId));
                eval.setMainDiffs(AlarmServiceImpl.this.loadMainDiffs(evalId));
                eval.setReferences(AlarmServiceImpl.this.loadReferences(evalId));
                eval.setKeywords(AlarmServiceImpl.this.loadKeywords(evalId));
                return eval;
            }
        };
        return result;
    }
    
    @Transactional(readOnly=true)
    public AlarmEvaluation loadEvaluation(AlarmEvalId evalId) 
    {
        // queryForObject requires exactly one row, so a missing evaluation raises a Spring data
        // access exception instead of returning null.
        AlarmEvaluation eval = (AlarmEvaluation)jdbcTemplate.queryForObject(
                "SELECT acceptable, complete, number_cases, facility, title, alarms_purpose," +
                "   date_approved, date_revised, rev_no" +
                " FROM icbevals_alarm" +
                " WHERE eval_id = ?", 
            new Object[] { 
                evalId.toString() }, 
            getAlarmEvaluationRowMapper(evalId));
        
        // Cases are keyed in the evaluation's sorted map by case number, which puts them in number
        // order whatever order the query returned them in.
        List<AlarmCase> cases = loadCases(evalId);
        
        for (AlarmCase c : cases) {
            eval.getCasesMap().put(c.getId().getNumber(), c);
        }
        return eval;
    }

    @Transactional
    public void storeEvaluation(AlarmEvaluation eval) 
    {
        AlarmEvalId evalId = eval.getId();

        // One argument array serves both statements because the UPDATE's SET list and the INSERT's
        // column list share one order, with eval_id last as the WHERE value or the final column.
        // complete becomes Y for TRUE and NULL for FALSE or null, the form getBoolean reads back.
        Object[] args = new Object[] { 
                eval.getCasesNumber(),
                eval.getAcceptable(), // acceptable, 
                eval.getComplete()!=null?(eval.getComplete().booleanValue()?"Y":null):null,  
                eval.getCountryLabFacility()!=null?eval.getCountryLabFacility().getId():null,
                eval.getTitle(),  // title, 
                eval.getPurpose()!=null?eval.getPurpose().getId():null,
                eval.getDateApproved(),  // date_approved, 
                eval.getDateRevised(),  // date_revised, 
                eval.getRevisionNo(), 
                evalId.toString()}; 

        // The prior count decides between UPDATE and INSERT.
        boolean existEvaluation = existEvaluation(evalId);
        
        if (existEvaluation) { // yes, need an update
String sUpdate = 
"UPDATE icbevals_alarm SET number_cases=?, acceptable=?, complete=?, facility=?, title=?, alarms_purpose=?, " +
"date_approved=?, date_revised=?, rev_no=? \n" +
"WHERE eval_id=?"; 
            jdbcTemplate.update(sUpdate, args);
        } else {
String sInsert = 
"INSERT INTO icbevals_alarm \n" +
"       (number_cases, acceptable, complete, " +
            "facility, title, alarms_purpose, date_approved, date_revised, rev_no, eval_id) \n" +
"VALUES (           ?,          ?,        ?,          ?,     ?,              ?,             ?,            ?,      ?,       ?)";
            jdbcTemplate.update(sInsert, args);
        }
        
        // Child lists are written after the main row; each store deletes then reinserts the rows
        // for this evaluation id, so the lists must not be null.
        storeEvaluators(evalId, eval.getEvaluators());
        storeInternalReviewers(evalId, eval.getInternalReviewers());
        storeIndependentReviewers(evalId, eval.getIndependentReviewers());
        storeMainDiffs(evalId, eval.getMainDiffs());
        storeReferences(evalId, eval.getReferences());
        storeKeywords(evalId, eval.getKeywords());
        
        SortedMap<Integer, AlarmCase> casesMap = eval.getCasesMap();
        // Each case in the map is updated or inserted, along with its detectors and source.
        for (AlarmCase c : casesMap.values()) {
            storeCase(c);
        }

        // now seek for other cases, previously saved, and delete them
        List<Integer> storedCaseIdsInt = jdbcTemplate.queryForList(
                "SELECT case_id FROM icbcases_alarm WHERE eval_id=?",
                new Object[] { evalId.toString() }, 
                Integer.class);
        // Any stored case number not among the map's keys is removed with its detectors and
        // source: stored cases 1, 2 and 3 against a map holding 1 and 3 delete case 2. Cases
        // stored just above are map keys, so they are kept.
        for (Integer caseIdInt : storedCaseIdsInt) {
            if (!casesMap.containsKey(caseIdInt)) {
                // need to remove this stored case
                deleteCase(new AlarmCaseId(evalId, caseIdInt));
            }
        }
    }
    
    @Transactional(readOnly=true)
    private List<Detector> loadDetectors(final AlarmCaseId alarmCaseId)
    {
        // Detectors come back ordered by det_no, the order storeDetectors assigned them.
        List<Detector> detectors = jdbcTemplate.query(
             "SELECT det_type, det_size, det_efficiency \n" + 
             "FROM icbdetectors \n" + 
             "WHERE eval_id = ? AND case_id = ? \n" +
             "ORDER BY det_no",
             new Object[] {alarmCaseId.getEvalId().toString(), alarmCaseId.getNumber()}, new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    int i = 1;
                    Detector detector = new Detector();
                    
                    Integer dicKey;
                    dicKey = AlarmServiceImpl.this.getInteger(rs, i++);
                    // A null type key leaves the detector's type null; size and efficiency are
                    // kept as BigDecimal values.
                    detector.setType(dicKey!=null?lookupsService.getDetectorType(dicKey):null);
                    detector.setSize(rs.getBigDecimal(i++));
                    detector.setEfficiency(rs.getBigDecimal(i++));

                    return detector;
                }
            });

        return detectors;
    }
    
    @Transactional
    private void storeDetectors(AlarmCaseId alarmCaseId, List<Detector> detectors) 
    {
        // Old rows go first, so the given list fully replaces this case's detectors.
        deleteDetectors(alarmCaseId);
        
        String sInsert = 
"INSERT INTO icbdetectors \n" +
"       (eval_id, case_id, det_no, det_type, det_size, det_efficiency) \n" +
"VALUES (      ?,       ?,      ?,        ?,        ?,              ?)";
        // det_no starts at 0 and advances only for detectors that have a type; typeless ones are
        // not stored, so [typed, untyped, typed] is written as det_no 0 and 1.
        int iDetector = 0;
        for (Detector detector : detectors) {
            if (detector.getType()!=null) {
                jdbcTemplate.update(sInsert, new Object[] { alarmCaseId.getEvalId().toString(),
                        alarmCaseId.getNumber(), 
                        iDetector++, 
                        detector.getType().getId(), 
                        detector.getSize(), 
                        detector.getEfficiency()}
                );
            }
        }
    }
    
    @Transactional
    private void deleteDetectors(AlarmCaseId alarmCaseId)
    {
        // delete all existing detectors of this case
        jdbcTemplate.update("DELETE FROM icbdetectors WHERE eval_id=? AND case_id=?", 
            new Object[] { 
            alarmCaseId.getEvalId().toString(), 
            alarmCaseId.getNumber()});
    }
    
    @Transactional(readOnly=true)
    private Source loadSource(final AlarmCaseId alarmCaseId)
    {
        // queryForObject expects exactly one source row per case, which storeSource keeps by
        // always writing exactly one.
        Source source = (Source)jdbcTemplate.queryForObject(
             "SELECT src_type, src_particle, src_time_dep, src_frequency, src_strength_n, src_strength_g, src_geometry \n" + 
             "FROM icbsources \n" + 
             "WHERE eval_id = ? AND case_id = ? \n" +
             "ORDER BY src_no",
             new Object[] {alarmCaseId.getEvalId().toString(), alarmCaseId.getNumber()}, new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    int i = 1;
                    Source source = new Source();
                    
                    Integer dicKey;
                    // Four of the seven columns are lookup keys, read with getInteger; each null
                    // key leaves the matching property null instead of calling the lookup.
                    dicKey = AlarmServiceImpl.this.getInteger(rs, i++);
                    source.setType(dicKey!=null?lookupsService.getSourceType(dicKey):null);
                    dicKey = AlarmServiceImpl.this.getInteger(rs, i++);
                    source.setParticle(dicKey!=null?lookupsService.getSourceParticle(dicKey):null);
                    dicKey = AlarmServiceImpl.this.getInteger(rs, i++);
                    source.setTimeDep(dicKey!=null?lookupsService.getSourceTimeDep(dicKey):null);
                    source.setFrequency(rs.getBigDecimal(i++));
                    source.setNeutronStrength(rs.getBigDecimal(i++));
                    source.setGammaStrength(rs.getBigDecimal(i++));
                    dicKey = AlarmServiceImpl.this.getInteger(rs, i++);
                    source.setGeometry(dicKey!=null?lookupsService.getSourceGeometry(dicKey):null);

                    return source;
                }
            });

        return source;
    }
    
    @Transactional
    private void storeSource(AlarmCaseId alarmCaseId, Source source) 
    {
        // Deleting before the single insert leaves exactly one source row per case, as loadSource
        // requires.
        deleteSource(alarmCaseId);
        
String sInsert = 
"INSERT INTO icbsources \n" +
"       (eval_id, case_id, src_no, src_type, src_particle, src_time_dep, src_frequency, src_strength_n, src_strength_g, src_geometry) \n" +
"VALUES (      ?,       ?,      ?,        ?,            ?,            ?,             ?,              ?,              ?,            ?)";
        // Only one row is written, so src_no is always 0; the source object itself must be
        // non-null, since its getters are called below.
        int iSource = 0;
        // always one row in ICBSOURCES, even if the source object is completely empty.
        jdbcTemplate.update(sInsert, new Object[] { alarmCaseId.getEvalId().toString(),
                alarmCaseId.getNumber(), 
                iSource++, 
                source.getType()!=null? source.getType().getId():null, 
                source.getParticle()!=null? source.getParticle().getId():null, 
                source.getTimeDep()!=null? source.getTimeDep().getId():null, 
                source.getFrequency(), 
                source.getNeutronStrength(), 
                source.getGammaStrength(), 
                source.getGeometry()!=null? source.getGeometry().getId():null}
        );
    }
    
    @Transactional
    private void deleteSource(AlarmCaseId alarmCaseId)
    {
        // delete existing source of this case
        jdbcTemplate.update(
            "DELETE FROM icbsources WHERE eval_id = ? AND case_id = ?", 
            new Object[] { 
            alarmCaseId.getEvalId().toString(), 
            alarmCaseId.getNumber()});
    }
    
    @Transactional(readOnly=true)
    private boolean existCase(AlarmCaseId alarmCaseId)
    {
        // Counts rows matching both halves of the composite key, evaluation id and case number.
        int nbCases = jdbcTemplate.queryForInt("SELECT count(1) FROM icbcases_alarm WHERE eval_id = ? AND case_id = ?", 
                new Object[] { 
                    alarmCaseId.getEvalId().toString(), 
                    alarmCaseId.getNumber() });
        // True only for exactly one row; storeCase inserts the case when this is false.
        return nbCases==1;
    }

    /**
     * The evaluation id of each case is parsed from the row's own eval_id column; the detectors
     * and source of each case are loaded by further queries while it is being mapped.
     */
    private RowMapper getAlarmCaseRowMapper(final AlarmEvalId alarmEvalId)
    {
        RowMapper result = new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;
                AlarmCase alarmCase = new AlarmCase();
                
                // Columns are read in loadCases' SELECT order, starting with the two parts of the
                // composite id.
                AlarmEvalId alarmEvalId = AlarmEvalId.valueOf(rs.getString(i++));
                int caseId = rs.getInt(i++);
                AlarmCaseId alarmCaseId = new AlarmCaseId(alarmEvalId, caseId);
                
                alarmCase.setId(alarmCaseId);
                
                alarmCase.setLabel(rs.getString(i++));
                
                // The year columns use getInteger so an absent year stays null instead of 0.
                alarmCase.setExpYearsBegin(getInteger(rs, i++));
                alarmCase.setExpYearsEnd(getInteger(rs, i++));
                alarmCase.setComment(rs.getString(i++));

                List<Detector> detectors = loadDetectors(alarmCaseId);
                alarmCase.setDetectors(detectors);

                Source source = loadSource(alarmCaseId);
                alarmCase.setSource(source);
                
                return alarmCase;
            }
        };
        
        return result;
    }

    @Transactional(readOnly=true)
    private List<AlarmCase> loadCases(AlarmEvalId alarmEvalId) 
    {
// There is no ORDER BY here; loadEvaluation puts the cases into the evaluation's sorted map, which
// orders them by case number.
String sSelect = 
"SELECT c.eval_id, c.case_id, c.case_label, c.exp_years, c.exp_years_end, c.commt \n" + 
"FROM icbcases_alarm c \n" + 
"WHERE c.eval_id = ?";

        List<AlarmCase> alarmCases = jdbcTemplate.query(sSelect, 
           new Object[] { 
                alarmEvalId.toString() }, 
           getAlarmCaseRowMapper(alarmEvalId));
        
        return alarmCases;
    }
    
    @Transactional
    private void storeCase(AlarmCase c) 
    {
        AlarmCaseId caseId = c.getId();
        // One argument array fits both statements, since both list the columns in the same order
        // and put eval_id and case_id last, as WHERE values or as final columns.
        Object[] args = new Object[] { 
                c.getLabel(),  // case_label, 
                c.getExpYearsBegin(),  // exp_years, 
                c.getExpYearsEnd(),  // exp_years_end, 
                c.getComment(), // commt, 
                caseId.getEvalId().toString(), 
                caseId.getNumber()}; 

        // The prior count decides between UPDATE and INSERT for this case.
        boolean existCase = existCase(caseId);

        if (existCase) { // yes, need an update
String sUpdate = 
"UPDATE icbcases_alarm SET case_label=?, exp_years=?, exp_years_end=?, commt=? WHERE eval_id=? AND case_id=?";
            jdbcTemplate.update(sUpdate, args);
        } else {
String sInsert = 
"INSERT INTO icbcases_alarm \n" + 
"(case_label, exp_years, exp_years_end, commt, eval_id, case_id) \n" +
"VALUES (?, ?, ?, ?, ?, ?)";
            jdbcTemplate.update(sInsert, args);
        }

        // Detectors and source are rewritten on every store, whether the case row was inserted or
        // updated.
        storeDetectors(caseId, c.getDetectors());
        storeSource(caseId, c.getSource());
    }
    
    @Transactional
    private void deleteCase(AlarmCaseId caseId)
    {
        // Child rows are removed first and the case row last, so no detectors or source remain for
        // a deleted case.
        deleteDetectors(caseId);
        deleteSource(caseId);
        // finally delete the case itself
        jdbcTemplate.update("DELETE FROM icbcases_alarm WHERE eval_id=? AND case_id=?", 
            new Object[] { 
                caseId.getEvalId().toString(), 
                caseId.getNumber()});
    }
    
    @Transactional(readOnly=true)
    public DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) throws Exception
    {
        // The alarm schema instance drives the generic SearchHelper, and its raw result is wrapped
        // in an AlarmQueryResult built with the same schema.
        Schema schema = AlarmSchema.getInstance();
        SearchHelper searchHelper = new SearchHelper(schema);
        DiceQueryResult rawQueryResult = searchHelper.search(jdbcTemplate, lookupsService, query, columns);
        AlarmQueryResult alarmQueryResult = new AlarmQueryResult(schema, rawQueryResult);
        return alarmQueryResult;
    }

    @Transactional(readOnly=true)
    public DiceQueryCount count(DiceQuery query) throws Exception
    {
        Schema schema = AlarmSchema.getInstance();
        // Columns are fetched by qualified TABLE.COLUMN name; the evaluation id and case id
        // columns are passed to SearchHelper.count together with the query.
        Column evalIdColumn = schema.getColumn("ICBEVALS_ALARM.EVAL_ID");
        Column caseIdColumn = schema.getColumn("ICBCASES_ALARM.CASE_ID");
        SearchHelper searchHelper = new SearchHelper(schema);
        DiceQueryCount critQueryCount = searchHelper.count(jdbcTemplate, lookupsService, query, evalIdColumn, caseIdColumn);
        return critQueryCount;
    }

}
