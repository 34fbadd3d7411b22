/*
 * Reads and writes fund evaluations and their cases through a Spring JdbcTemplate built from the
 * injected DataSource. An evaluation is one icbevals_fund row plus evaluator, reviewer, reference
 * and keyword rows, and each of its cases is an icbcases_fund row plus target material, detector
 * and source rows. Loading walks this tree with row mappers that run nested queries for every row
 * they map. Storing upserts each parent row (UPDATE when a count finds exactly one row, otherwise
 * INSERT), replaces each child list by deleting all rows for the key and reinserting the current
 * values, then deletes stored cases missing from the evaluation's case map. Integer dictionary
 * keys read from coded columns are turned into domain objects through the LookupsService.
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
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.fund.FundCase;
import org.brametro.dice.domain.fund.FundCaseId;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvalIdFilter;
import org.brametro.dice.domain.fund.FundEvalIdInfo;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.dice.domain.fund.FundQueryResult;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.FundSchema;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.FundServiceRW;
import org.brametro.dice.service.LookupsService;
import org.brametro.spring.tools.MultiPropertiesMutableSortDefinition;
import org.springframework.beans.support.MutableSortDefinition;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring transaction; the read-only entry points narrow this with
 * readOnly=true.
 */
@Transactional
public class FundServiceImpl implements FundServiceRW {
	private static final Logger logger = Logger.getLogger(FundServiceImpl.class);
	
	private DataSource datasource;
	/**
	 * Created by setDatasource and null until then, so setDatasource must be called before any
	 * query or update method.
	 */
	private JdbcTemplate jdbcTemplate;
	/**
	 * Resolves the integer dictionary keys read from coded columns into evaluators, reviewers,
	 * purposes, target materials, detector types and source attributes, and is handed to
	 * SearchHelper for search and count.
	 */
	@SuppressWarnings("unused")
	private LookupsService lookupsService;

	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
		// The template is rebuilt on each call, so injecting a different DataSource redirects all
		// later queries.
		this.jdbcTemplate = new JdbcTemplate(datasource);
	}
	
	public void setLookupsService(LookupsService lookupsService) {
		this.lookupsService = lookupsService;
	}

    @Transactional(readOnly=true)
    public int countEvaluations(final FundEvalIdFilter filter) {
        // Uses the same LIKE predicate as listEvaluations, so this total matches the number of
        // rows a full, unpaged listing with the same filter returns.
        int result = jdbcTemplate.queryForInt("SELECT COUNT(1) FROM icbevals_fund WHERE eval_id LIKE ?", 
        		new Object[] {filter.getFilterString()});
        return result;
    }

    @Transactional(readOnly=true)
    public List<FundEvalIdInfo> listEvaluations() {
        // Lists with a default-constructed filter, whose filter string decides which ids the LIKE
        // matches.
        return listEvaluations(new FundEvalIdFilter());
    }

    @Transactional(readOnly=true)
    public List<FundEvalIdInfo> listEvaluations(final FundEvalIdFilter filter) {
        // A null sort adds no ORDER BY, and the range 0 to Integer.MAX_VALUE keeps every row,
        // because the paged query keeps rows numbered above fromElement and up to toElement.
        return listEvaluations(filter, null, 0, Integer.MAX_VALUE);
    }

    @Transactional(readOnly=true)
    public List<FundEvalIdInfo> listEvaluations(final FundEvalIdFilter filter, MultiPropertiesMutableSortDefinition sort, int fromElement, int toElement) {
    	StringBuilder sbSortClause = new StringBuilder();
    	
    	if (sort != null) {
	    	// Builds a comma-separated ORDER BY list in the order the sort definitions are given,
	    	// e.g. eval_id ascending then date_revised descending gives "eval_id, date_revised
	    	// DESC".
	    	for (Iterator iterSorts = sort.getSortDefinitions().iterator(); iterSorts.hasNext();) {
				MutableSortDefinition sd = (MutableSortDefinition) iterSorts.next();
				if (sbSortClause.length() > 0) {
					sbSortClause.append(", ");
				}
	    		String property = sd.getProperty();
				// Only these five property names are accepted, each mapped to the column of the
				// same name, so only fixed identifiers are ever concatenated into the SQL text.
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
					// Any other property aborts before any SQL is built or run.
					throw new IllegalArgumentException("Unexpected sort property [" + property + "]");
				}
				
				// Ascending is the SQL default, so only descending entries need a suffix.
				if (!sd.isAscending()) {
					sbSortClause.append(" DESC");
				}
			}
    	}
    	
    	// Three nested selects page the result: the innermost filters and sorts, the middle
    	// numbers the sorted rows with ROWNUM and keeps those up to toElement, the outer drops
    	// rows numbered fromElement or lower. For fromElement 10 and toElement 20 it returns rows
    	// 11 to 20; fromElement is exclusive and toElement inclusive.
    	StringBuilder sbSql = new StringBuilder();
    	sbSql.append("SELECT b.eval_id, b.acceptable, b.number_cases, b.date_approved, b.date_revised \n");
    	sbSql.append("FROM (\n");
    	sbSql.append("   SELECT a.eval_id, a.acceptable, a.number_cases, a.date_approved, a.date_revised, ROWNUM myrownum \n");
    	sbSql.append("   FROM (\n");
    	sbSql.append("      SELECT eval_id, acceptable, number_cases, date_approved, date_revised \n");
    	sbSql.append("      FROM \n");
    	sbSql.append("          icbevals_fund \n");
    	sbSql.append("      WHERE eval_id LIKE ?");
    	// The ORDER BY must sit in the innermost query because ROWNUM is assigned before ordering
    	// in the same select; sorting there makes the numbering follow the sort.
    	if (sbSortClause.length() > 0) {
    		sbSql.append("      ORDER BY " + sbSortClause.toString() + " \n");
    	}
    	sbSql.append("  ) a \n");
    	sbSql.append("  WHERE ROWNUM <= ? \n");
    	sbSql.append(") b \n");
    	sbSql.append("WHERE b.myrownum > ?");
        List<FundEvalIdInfo> result = jdbcTemplate.query(
        		sbSql.toString(),
        		new Object[] {filter.getFilterString(), toElement, fromElement}, 
                new RowMapper() {
                    public FundEvalIdInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                        // Column indexes advance in the same order as the outer SELECT list, so
                        // adding or moving a column there requires the same change here.
                        int columnIndex = 1;
                        String evalIdStr = rs.getString(columnIndex++);
                        FundEvalIdInfo result = new FundEvalIdInfo(FundEvalId.valueOf(evalIdStr));
                        result.setAcceptable(rs.getBoolean(columnIndex++));
                        result.setNbCases(rs.getInt(columnIndex++));
                        result.setDateApproved(rs.getDate(columnIndex++));
                        result.setDateRevised(rs.getDate(columnIndex++));
                        return result;
                    }
                });
        return result;
    }

    
    /**
     * getInt returns 0 for SQL NULL; checking wasNull right after the read lets callers tell a
     * stored 0 from a missing value.
     */
    private Integer getInteger(ResultSet rs, int columnIndex) throws SQLException {
        int value = rs.getInt(columnIndex);
        if (rs.wasNull()) {
            return null;
        }
        return value;
    }
    
    /**
     * Only the exact string "Y" maps to TRUE; NULL or any other value maps to FALSE, never to
     * null.
     */
    private Boolean getBoolean(ResultSet rs, int columnIndex) throws SQLException {
        String s = rs.getString(columnIndex);
        return "Y".equals(s) ? Boolean.TRUE : Boolean.FALSE;
    }
    
    
    /*
     * Evaluators
     */
    
    @SuppressWarnings("unchecked")
	@Transactional(readOnly=true)
    private List<Evaluator> loadEvaluators(final FundEvalId fundEvalId) {
    	// Has no ORDER BY, so the evaluators come back in whatever order the database returns;
    	// each stored integer id is resolved through lookupsService.getEvaluator.
    	List<Evaluator> evaluators = jdbcTemplate.query(
    					"SELECT evaluator \n" +
    					"FROM icbevaluators \n" +
    					"WHERE eval_id = ?", 
        				new Object[] {fundEvalId.toString()}, 
        				new RowMapper() {
                			public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
                				return lookupsService.getEvaluator(rs.getInt(1));
                			}
                		}
    			);
    	
    	return evaluators;
    }
    
    @SuppressWarnings("unused")
	@Transactional
    private void storeEvaluators(final FundEvalId fundEvalId, List<Evaluator> evaluators) {
		// Delete existing evaluators
		jdbcTemplate.update(
				"DELETE FROM icbevaluators WHERE eval_id = ?", 
				new Object[] {fundEvalId.toString()}
		);
		
		// Store current evaluators
		for (final Evaluator evaluator: evaluators) {
			// Replaces the whole set: after the delete above, only the evaluators in the given
			// list remain, and an empty list leaves the evaluation with none.
			jdbcTemplate.update(
					"INSERT INTO icbevaluators \n" +
					"       (eval_id, evaluator) \n" +
					"VALUES (      ?,         ?)",
					new Object[] {fundEvalId.toString(), evaluator.getId()}
			);
		}
    }
    
    /*
     * Internal reviewers
     */
    
    @SuppressWarnings("unchecked")
	@Transactional(readOnly=true)
    private List<Evaluator> loadInternalReviewers(final FundEvalId fundEvalId) {
    	// Same pattern as loadEvaluators against icbinternal_reviewers, resolving ids through
    	// getInternalReviewer; order is not defined.
    	List<Evaluator> reviewers = jdbcTemplate.query(
    					"SELECT reviewer \n" +
    					"FROM icbinternal_reviewers \n" +
    					"WHERE eval_id = ?",
    					new Object[] {fundEvalId.toString()}, 
        				new RowMapper() {
                			public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
                				return lookupsService.getInternalReviewer(rs.getInt(1));
                			}
                		}
    			);
    	
    	return reviewers;
    }
    
    @SuppressWarnings("unused")
	@Transactional
    private void storeInternalReviewers(final FundEvalId fundEvalId, List<Evaluator> internalReviewers) {
		// Delete existing internal reviewers
		jdbcTemplate.update(
				"DELETE FROM icbinternal_reviewers WHERE eval_id = ?", 
				new Object[] {fundEvalId.toString()}
		);
		// Store current internal reviewers
		for (final Evaluator reviewer: internalReviewers) {
			// Each reviewer's id is inserted after all previous rows for the evaluation were
			// deleted, so the table mirrors the list exactly.
			jdbcTemplate.update(
					"INSERT INTO icbinternal_reviewers \n" +
					"       (eval_id, reviewer) \n" +
					"VALUES (      ?,         ?)",
					new Object[] {fundEvalId.toString(), reviewer.getId()}
			);
		}
    }
    
    /*
     * Independent Reviewers
     */
    
    @SuppressWarnings("unchecked")
	@Transactional(readOnly=true)
    private List<Evaluator> loadIndependentReviewers(final FundEvalId fundEvalId) {
    	// Resolves ids through getIndependentReviewer; without ORDER BY the list order is
    	// unspecified.
    	List<Evaluator> reviewers = jdbcTemplate.query(
    					"SELECT reviewer \n" +
    					"FROM icbindependent_reviewers \n" +
    					"WHERE eval_id = ?",
    					new Object[] {fundEvalId.toString()}, 
        				new RowMapper() {
                			public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
                				return lookupsService.getIndependentReviewer(rs.getInt(1));
                			}
                		}
    			);
    	
    	return reviewers;
    }
    
    @SuppressWarnings("unused")
	@Transactional
    private void storeIndependentReviewers(final FundEvalId fundEvalId, List<Evaluator> independentReviewers) {
		// Delete existing independent reviewers
		jdbcTemplate.update(
				"DELETE FROM icbindependent_reviewers WHERE eval_id = ?", 
				new Object[] {fundEvalId.toString()}
		);
		// Store current independent reviewers
		for (final Evaluator reviewer: independentReviewers) {
			// Same delete-then-insert replacement as the other people lists.
			jdbcTemplate.update("INSERT INTO icbindependent_reviewers (eval_id, reviewer) VALUES (?, ?)",
					new Object[] {fundEvalId.toString(), reviewer.getId()}
			);
		}
    }
    
    /*
     * References
     */

    @SuppressWarnings("unchecked")
    @Transactional(readOnly=true)
    private List<String> loadReferences(final FundEvalId fundEvalId) {
    	// Ordering by ref_no restores the list order that storeReferences numbered.
    	List<String> references = jdbcTemplate.queryForList("SELECT reference FROM icbreferences WHERE eval_id=? ORDER BY ref_no", 
    			new Object[] {fundEvalId.toString()},	String.class);
    	return references;
    }

    @SuppressWarnings("unused")
    @Transactional
    private void storeReferences(final FundEvalId fundEvalId, List<String> references) {
		// Delete existing references
		jdbcTemplate.update("DELETE FROM icbreferences WHERE eval_id=?", new Object[] {fundEvalId.toString()});
		
		// Store current references
		int refNo = 1;
		// ref_no starts at 1 and only advances for stored entries, so ["a", null, "b"] is stored
		// as ref_no 1 and 2 and loads back as ["a", "b"].
		for (String ref: references) {
			if (ref == null) {
				continue;
			}
			jdbcTemplate.update("INSERT INTO icbreferences (eval_id, ref_no, reference) VALUES (?, ?, ?)",
					new Object[] {fundEvalId.toString(), refNo, ref}
			);
			refNo++;
		}
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly=true)
    private List<String> loadKeywords(FundEvalId fundEvalId) {
    	// Keywords carry no position column, so the stored order is lost and the list is sorted
    	// instead.
    	List<String> keywords = jdbcTemplate.queryForList("SELECT keyword FROM icbkeywords WHERE eval_id=?", 
    			new Object[] {fundEvalId.toString()}, String.class);
    	// Case-insensitive sort, so ["beta", "Alpha"] loads as ["Alpha", "beta"] regardless of
    	// insert order.
    	Collections.sort(keywords, String.CASE_INSENSITIVE_ORDER);
    	return keywords;
    }

    @SuppressWarnings("unused")
    @Transactional
    private void storeKeywords(FundEvalId fundEvalId, List<String> keywords) {
		// Delete existing keywords
		jdbcTemplate.update("DELETE FROM icbkeywords WHERE eval_id=?", new Object[] { fundEvalId.toString() } );
		
		// Store current keywords
		for (String keyword: keywords) {
			// Null keywords are dropped rather than inserted.
			if (keyword == null) {
				continue;
			}
			jdbcTemplate.update("INSERT INTO icbkeywords (eval_id, keyword) VALUES (?, ?)",
					new Object[] { fundEvalId.toString(), keyword } );
		}
    }
    
    /*
     * Evaluation
     */

    @Transactional(readOnly=true)
    public boolean existEvaluation(final FundEvalId fundEvalId) {
        // True only for exactly one matching row; storeEvaluation relies on this to choose UPDATE
        // over INSERT.
        int nbEvals = jdbcTemplate.queryForInt("SELECT count(1) FROM icbevals_fund WHERE eval_id = ?", new Object[] {fundEvalId.toString()});
        return nbEvals == 1;
    }

    /**
     * The SELECT in loadEvaluation does not return eval_id, so the id is captured from the caller
     * and set on the result.
     */
    private RowMapper getFundEvaluationRowMapper(final FundEvalId evalId) {
    	RowMapper mapper = new RowMapper() {
    		public FundEvaluation mapRow(ResultSet rs, int rowNum) throws SQLException {
    			int columnIndex = 1;
    			FundEvaluation eval = new FundEvaluation();
    			eval.setId(evalId);
    			eval.setAcceptable(rs.getBoolean(columnIndex++));
    			// complete is read through getBoolean, so a NULL column becomes FALSE;
    			// storeEvaluation writes "Y" only for TRUE.
    			eval.setComplete(getBoolean(rs, columnIndex++));
    			eval.setCasesNumber(getInteger(rs, columnIndex++));
    			eval.setTitle(rs.getString(columnIndex++));
    			Integer dicKey = getInteger(rs, columnIndex++);
    			// A NULL purpose key stays null instead of being looked up.
    			eval.setPurpose(dicKey != null ? lookupsService.getFundPurpose(dicKey) : null);
    			eval.setDateApproved(rs.getDate(columnIndex++));
    			eval.setDateRevised(rs.getDate(columnIndex++));
    			eval.setRevisionNo(getInteger(rs, columnIndex++));
    			// Each mapped evaluation triggers five further queries, one per child list.
    			eval.setEvaluators(loadEvaluators(evalId));
    			eval.setInternalReviewers(loadInternalReviewers(evalId));
    			eval.setIndependentReviewers(loadIndependentReviewers(evalId));
    			eval.setReferences(loadReferences(evalId));
    			eval.setKeywords(loadKeywords(evalId));
    			return eval;
    		}
    	};
    	
    	return mapper;
    }
    
    @Transactional(readOnly=true)
    public FundEvaluation loadEvaluation(final FundEvalId evalId) {
        // queryForObject expects exactly one row for the id; Spring raises an exception for zero
        // or several.
        FundEvaluation eval = (FundEvaluation) jdbcTemplate.queryForObject(
        		"SELECT acceptable, complete, number_cases, title, measurements_purpose,   date_approved, date_revised, rev_no " +
        		"FROM icbevals_fund " +
        		"WHERE eval_id = ?", 
                new Object[] {evalId.toString()},
                getFundEvaluationRowMapper(evalId)
    	);
        // Cases are keyed by their number in the evaluation's sorted map, which storeEvaluation
        // later compares with the stored case ids; a later case with the same number replaces an
        // earlier one.
        List<FundCase> cases = loadCases(evalId);
        for (FundCase c: cases) {
        	eval.getCasesMap().put(c.getId().getNumber(), c);
        }
        
        return eval;
    }

    @Transactional
    public void storeEvaluation(FundEvaluation eval) {
    	FundEvalId evalId = eval.getId();
        // The argument order matches both the UPDATE's SET list and the INSERT's column list, with
        // eval_id last for the WHERE clause, so both statements share this array. complete is
        // written as "Y" for TRUE and as NULL for FALSE or null, so a null flag reads back as
        // FALSE.
        Object[] args = new Object[] {
        		eval.getCasesNumber(),
        		eval.getAcceptable(),
        		(eval.getComplete() != null) ?  ((eval.getComplete().booleanValue()) ? "Y" : null) : null,
        		eval.getTitle(),
        		(eval.getPurpose() != null) ? eval.getPurpose().getId() : null,
        		eval.getDateApproved(),
        		eval.getDateRevised(),
        		eval.getRevisionNo(),
        		evalId.toString()
        };
        // The upsert choice depends on existEvaluation finding exactly one row.
        boolean existEvaluation = existEvaluation(evalId);
    	if (existEvaluation) {
	        jdbcTemplate.update(
	                "UPDATE icbevals_fund " +
	                "SET " +
	                "number_cases=?, acceptable=?, complete=?, title=?, measurements_purpose=?, date_approved=?, date_revised=?, rev_no=? \n" +
	                "WHERE eval_id=?",
	                args);
    	} else {
	    	jdbcTemplate.update(
	    			"INSERT INTO icbevals_fund \n" +
	    			"       (number_cases, acceptable, complete, title, measurements_purpose, date_approved, date_revised, rev_no, eval_id) \n" +
	    			"VALUES (           ?,          ?,        ?,     ?,                    ?,             ?,            ?,      ?,       ?)",
	    			args
	    	);
    	}

    	// (Re)store the people fields
    	storeEvaluators(evalId, eval.getEvaluators());
    	// Each child store deletes all rows for the evaluation and reinserts the current list, so
    	// a null list here fails in the for-each loop.
    	storeInternalReviewers(evalId, eval.getInternalReviewers());
    	storeIndependentReviewers(evalId, eval.getIndependentReviewers());
    	
    	// (Re)store list of references
    	storeReferences(evalId, eval.getReferences());
    	
    	// (Re)store keywords
    	storeKeywords(evalId, eval.getKeywords());

    	// (Re)store cases
    	SortedMap<Integer, FundCase> casesMap = eval.getCasesMap();
    	// Each case is itself upserted and has its target material, detectors and source replaced.
    	for (FundCase c: casesMap.values()) {
    		storeCase(c);
    	}
    	
		/* Remove cases that don't exist anymore: we have stored what we have retrieved
		 * so the cases CaseIds belong to evalId
		 */
    	
		@SuppressWarnings("unchecked")
		List<Integer> storedCaseIdsInt = jdbcTemplate.queryForList(
				"SELECT case_id FROM icbcases_fund WHERE eval_id=?", 
				new Object[] { evalId.toString() },
				Integer.class
		);
		// Deletes stored cases whose numbers are no longer map keys: with stored cases 1, 2 and 3
		// and a map holding 1 and 3, case 2 and its child rows are removed.
		for (int caseIdInt: storedCaseIdsInt) {
			if (! casesMap.containsKey(caseIdInt)) {
				deleteCase(new FundCaseId(evalId, caseIdInt));
			}
		}
    }
    
    
    /*
     * Target Material
     */
    
    @Transactional(readOnly=true)
    private TargetMaterial loadTargetMaterial(final FundCaseId fundCaseId) {
    	// A case with no icbtrgtmat row maps to null, and so does a NULL target.
    	List<TargetMaterial> targetMaterials = jdbcTemplate.query(
    					"SELECT target " +
						"FROM icbtrgtmat " +
						"WHERE eval_id = ? AND case_id = ?", 
        				new Object[] {fundCaseId.getEvalId().toString(), fundCaseId.getNumber()}, 
        				new RowMapper() {
                			// A NULL target key maps to null rather than to a looked-up material.
                			public TargetMaterial mapRow(ResultSet rs, int rowNum) throws SQLException {
                				int columnIndex = 1;
                				Integer dicKey = getInteger(rs, columnIndex++);
                				return (dicKey != null) ? lookupsService.getTargetMaterial(dicKey) : null;
                			}
                		}
    			);
    	
    	// Only the first row is used when several exist for the case.
    	return targetMaterials.isEmpty() ? null : targetMaterials.get(0);
    }
    
    @SuppressWarnings("unused")
	@Transactional
    private void storeTargetMaterial(final FundCaseId fundCaseId, TargetMaterial targetMaterial) {
    	// Always deletes first, so passing null clears the target material instead of leaving the
    	// old one.
    	deleteTargetMaterial(fundCaseId);
    	if (targetMaterial != null) {
			jdbcTemplate.update(
					"INSERT INTO icbtrgtmat \n" +
					"       (eval_id, case_id, target) \n" +
					"VALUES (      ?,       ?,      ?)",
					new Object[] {fundCaseId.getEvalId().toString(), fundCaseId.getNumber(), targetMaterial.getId()}
			);
    	}
    }
    
    @SuppressWarnings("unused")
	@Transactional
    private void deleteTargetMaterial(final FundCaseId fundCaseId) {
		jdbcTemplate.update(
				"DELETE FROM icbtrgtmat WHERE eval_id = ? AND case_id = ?", 
				new Object[] {fundCaseId.getEvalId().toString(), fundCaseId.getNumber()}
		);
    }

    /*
     * Detectors
     */
    
    @SuppressWarnings("unchecked")
	@Transactional(readOnly=true)
    private List<Detector> loadDetectors(final FundCaseId fundCaseId) {
    	// Ordering by det_no returns detectors in the order storeDetectors numbered them.
    	List<Detector> detectors = jdbcTemplate.query(
    					"SELECT det_type, det_size, det_efficiency \n" +
						"FROM icbdetectors \n" +
						"WHERE eval_id = ? AND case_id = ? \n" +
						"ORDER BY det_no", 
        				new Object[] {fundCaseId.getEvalId().toString(), fundCaseId.getNumber()}, 
        				new RowMapper() {
                			public Detector mapRow(ResultSet rs, int rowNum) throws SQLException {
                				int columnIndex = 1;
                				Detector detector = new Detector();
                				Integer dicKey = getInteger(rs, columnIndex++);
                				detector.setType((dicKey != null) ? lookupsService.getDetectorType(dicKey) : null);
                				detector.setSize(rs.getBigDecimal(columnIndex++));
                				detector.setEfficiency(rs.getBigDecimal(columnIndex++));
                				return detector;
                			}
                		}
    			);
    	
    	return detectors;
    }
    
    @SuppressWarnings("unused")
	@Transactional
    private void storeDetectors(final FundCaseId fundCaseId, List<Detector> detectors) {
    	// The old detector rows are removed before renumbering, so det_no values never collide
    	// with earlier ones.
    	deleteDetectors(fundCaseId);
    	int iDetector = 0;
    	for (Detector detector: detectors) {
    		// det_no starts at 0 and advances only for detectors with a type, so [typed, untyped,
    		// typed] is stored as det_no 0 and 1 and loads back as two detectors.
    		if (detector.getType() != null) {
    			// Only insert non-empty Detectors
    			jdbcTemplate.update(
    					"INSERT INTO icbdetectors \n" +
    					"       (eval_id, case_id, det_no, det_type, det_size, det_efficiency) \n" +
    					"VALUES (      ?,      ?,       ?,        ?,        ?,              ?)",
    					new Object[] {fundCaseId.getEvalId().toString(), fundCaseId.getNumber(), iDetector++, detector.getType().getId(), detector.getSize(), detector.getEfficiency()}
    			);
    		}
    	}
    }
    
    @SuppressWarnings("unused")
	@Transactional
    private void deleteDetectors(final FundCaseId fundCaseId) {
		jdbcTemplate.update(
				"DELETE FROM icbdetectors WHERE eval_id = ? AND case_id = ? ", 
				new Object[] {fundCaseId.getEvalId().toString(), fundCaseId.getNumber()}
		);
    }

    /*
     * Sources
     */
    
    @SuppressWarnings("unused")
	@Transactional(readOnly=true)
    private Source loadSource(final FundCaseId fundCaseId) {
    	// queryForObject needs exactly one icbsources row for the case; storeSource writes one row
    	// with src_no 0, and a case without a source row raises a Spring exception.
    	Source source = (Source) jdbcTemplate.queryForObject(
    					"SELECT src_type, src_particle, src_time_dep, src_frequency, src_strength_n, src_strength_g, src_geometry \n" +
						"FROM icbsources \n" +
						"WHERE eval_id = ? AND case_id = ? \n" +
						"ORDER BY src_no", 
        				new Object[] {fundCaseId.getEvalId().toString(), fundCaseId.getNumber()}, 
        				new RowMapper() {
                			public Source mapRow(ResultSet rs, int rowNum) throws SQLException {
                				int columnIndex = 1;
                				Source source = new Source();
                				// The same variable is reused for each coded column, each NULL key
                				// yielding a null attribute instead of a lookup.
                				Integer dicKey = getInteger(rs, columnIndex++);
                				source.setType((dicKey != null) ? lookupsService.getSourceType(dicKey) : null);
                				dicKey = getInteger(rs, columnIndex++);
                				source.setParticle((dicKey != null) ? lookupsService.getSourceParticle(dicKey) : null);
                				dicKey = getInteger(rs, columnIndex++);
                				source.setTimeDep((dicKey != null) ? lookupsService.getSourceTimeDep(dicKey) : null);
                				source.setFrequency(rs.getBigDecimal(columnIndex++));
                				source.setNeutronStrength(rs.getBigDecimal(columnIndex++));
                				source.setGammaStrength(rs.getBigDecimal(columnIndex++));
                				dicKey = getInteger(rs, columnIndex++);
                				source.setGeometry((dicKey != null) ? lookupsService.getSourceGeometry(dicKey) : null);
                				return source;
                			}
                		}
    			);
    	
    	return source;
    }
    
    @SuppressWarnings("unused")
	@Transactional
    private void storeSource(final FundCaseId fundCaseId, Source source) {
    	// The existing row is deleted first, and iSource stays 0, so each case keeps a single
    	// source row. Expects a non-null source, whose coded attributes are stored as ids or NULL.
    	deleteSource(fundCaseId);
    	int iSource = 0;
		jdbcTemplate.update(
				"INSERT INTO icbsources \n" +
				"       (eval_id, case_id, src_no, src_type, src_particle, src_time_dep, src_frequency, src_strength_n, src_strength_g, src_geometry) \n" +
				"VALUES (      ?,       ?,      ?,        ?,            ?,            ?,             ?,              ?,              ?,            ?)",
				new Object[] {fundCaseId.getEvalId().toString(), fundCaseId.getNumber(), iSource++,
						(source.getType() != null) ? source.getType().getId() : null,
								(source.getParticle() != null) ? source.getParticle().getId() : null,
										(source.getTimeDep() != null) ? source.getTimeDep().getId() : null,
												source.getFrequency(),
												source.getNeutronStrength(),
												source.getGammaStrength(),
												(source.getGeometry() != null) ? source.getGeometry().getId() : null
				}
		);
    }
    
    @SuppressWarnings("unused")
	@Transactional
    private void deleteSource(final FundCaseId fundCaseId) {
		jdbcTemplate.update(
				"DELETE FROM icbsources WHERE eval_id = ? AND case_id = ?", 
				new Object[] {fundCaseId.getEvalId().toString(), fundCaseId.getNumber()}
		);
    }
    
    
    /*
     * Cases 
     */
    
    @Transactional(readOnly=true)
    private boolean existCase(final FundCaseId fundCaseId) {
        // Like existEvaluation, true only for exactly one row with this evaluation and case
        // number.
        int nbCases = jdbcTemplate.queryForInt(
                "SELECT count(1) FROM icbcases_fund WHERE eval_id = ? AND case_id = ?",
                new Object[] {fundCaseId.getEvalId().toString(), fundCaseId.getNumber()}
        );
        return nbCases == 1 ;
    }

    /**
     * The mapper takes the evaluation id from each row's first column, not from the argument.
     */
    private RowMapper getFundCaseRowMapper(final FundEvalId fundEvalId) {
    	RowMapper mapper = new RowMapper() {
                    public FundCase mapRow(ResultSet rs, int rowNum) throws SQLException {
                		int columnIndex = 1;
                		FundCase fundCase = new FundCase();
                		// Column indexes follow the SELECT in loadCases: eval_id, case_id, label,
                		// begin year, end year, comment.
                		FundEvalId fundEvalId = FundEvalId.valueOf(rs.getString(columnIndex++));
                		int caseId = rs.getInt(columnIndex++);
                		FundCaseId fundCaseId = new FundCaseId(fundEvalId, caseId);
                		fundCase.setId(fundCaseId);
                		fundCase.setLabel(rs.getString(columnIndex++));
                		fundCase.setExpYearsBegin(getInteger(rs, columnIndex++));
                		fundCase.setExpYearsEnd(getInteger(rs, columnIndex++));
                		fundCase.setComment(rs.getString(columnIndex++));
                		
                		// Target material
            			TargetMaterial targetMaterial = loadTargetMaterial(fundCaseId);
            			fundCase.setTargetMaterial(targetMaterial);
                		
            			// Detectors
            			List<Detector> detectors = loadDetectors(fundCaseId);
            			fundCase.setDetectors(detectors);
                		
            			
            			// Source
            			Source source = loadSource(fundCaseId);
            			fundCase.setSource(source);
                		
                        return fundCase;
                    }
    	};
    	return mapper;
    }
    
    @Transactional(readOnly=true)
    private List<FundCase> loadCases(final FundEvalId fundEvalId) {
        // Has no ORDER BY; loadEvaluation puts the cases into a sorted map, so their final order
        // comes from the case numbers.
        List<FundCase> fundCases = jdbcTemplate.query(
        		"SELECT c.eval_id, c.case_id, c.case_label, c.exp_years, c.exp_years_end, c.commt \n" +
        		"FROM icbcases_fund c \n" +
        		"WHERE c.eval_id = ?", 
                new Object[] {fundEvalId.toString()},
                getFundCaseRowMapper(fundEvalId)
    	);
        return fundCases;
    }

    @Transactional
    private void storeCase(FundCase c) {
		FundCaseId caseId = c.getId();
		// Shared by UPDATE and INSERT: the four data columns come first and the two key columns
		// last, matching the WHERE clause and the INSERT column list.
		Object[] args = new Object[] {
        		c.getLabel(),
        		c.getExpYearsBegin(),
        		c.getExpYearsEnd(),
        		c.getComment(),
        		caseId.getEvalId().toString(),
        		caseId.getNumber()
        };
		// UPDATE when exactly one row exists, otherwise INSERT, before the child rows are
		// replaced.
		boolean existCase = existCase(caseId);
		if (existCase) {
			jdbcTemplate.update(
					"UPDATE icbcases_fund " +
					"SET " +
					"case_label=?, exp_years=?, exp_years_end=?, commt=? " +
					"WHERE eval_id=? AND case_id=?",
					args);
		} else {
			jdbcTemplate.update(
					"INSERT INTO icbcases_fund \n" +
					"(case_label, exp_years, exp_years_end, commt, eval_id, case_id) \n" +
					"VALUES (?, ?, ?, ?, ?, ?)",
					args
			);
		}
		
		// (Re)store Target material
		storeTargetMaterial(caseId, c.getTargetMaterial());
		
		// (Re)store Detectors
		storeDetectors(caseId, c.getDetectors());
		
		
		// (Re)store Sources
		storeSource(caseId, c.getSource());
	}

    @Transactional
    private void deleteCase(FundCaseId caseId) {
    	// Child rows keyed by the same evaluation and case are deleted before the case row, so
    	// none remain without their case.
    	deleteTargetMaterial(caseId);
    	deleteDetectors(caseId);
    	deleteSource(caseId);
        jdbcTemplate.update("DELETE FROM icbcases_fund " +
        		"WHERE eval_id=? AND case_id=?", 
        		new Object[] {caseId.getEvalId().toString(), caseId.getNumber()});
    }

    
    
    @Override
    @Transactional(readOnly=true)
    public DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) throws Exception {
        // Builds a SearchHelper over the fund schema, runs the query with the same template and
        // lookups, and wraps the raw result in a FundQueryResult bound to that schema.
        Schema schema = FundSchema.getInstance();
        SearchHelper searchHelper = new SearchHelper(schema);
        DiceQueryResult rawQueryResult = searchHelper.search(jdbcTemplate, lookupsService, query, columns);
        FundQueryResult fundQueryResult = new FundQueryResult(schema, rawQueryResult);
        return fundQueryResult;
    }


    @Transactional(readOnly=true)
    public DiceQueryCount count(DiceQuery query) throws Exception {
    	Schema  schema = FundSchema.getInstance();
    	// Counts are computed over evaluation ids and case ids, looked up by their qualified
    	// column names in the fund schema.
    	Column evalIdColumn = schema.getColumn("ICBEVALS_FUND.EVAL_ID");
    	Column caseIdColumn = schema.getColumn("ICBCASES_FUND.CASE_ID");
        SearchHelper searchHelper = new SearchHelper(schema);
        DiceQueryCount critQueryCount = searchHelper.count(jdbcTemplate, lookupsService, query, evalIdColumn, caseIdColumn);
        return critQueryCount;
    }
}
