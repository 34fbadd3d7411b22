/*
 * Reads and writes alarm evaluations and their cases through Spring's JdbcTemplate, and runs
 * search and count through SearchHelper over AlarmSchema. Loading maps a possibly cross-referenced
 * evaluation to its group's main evaluation, maps that row, then fills the child lists and the
 * cases, each case with its detectors and source. Storing runs the other way: upsert the
 * evaluation row, replace each child list by delete-then-insert, upsert every case and replace its
 * detectors and source, drop stored cases no longer in the map, then rebuild the cross-reference
 * group. Coded values are stored as lookup ids and turned back into objects through the shared
 * lookupsService, and every query goes through the shared jdbcTemplate.
 */
package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;

import org.brametro.dice.domain.Detector;
import org.brametro.dice.domain.Source;
import org.brametro.dice.domain.alarm.AlarmCase;
import org.brametro.dice.domain.alarm.AlarmCaseId;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.dice.domain.alarm.AlarmQueryResult;
import org.brametro.dice.schema.AlarmSchema;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.impl.db.SearchHelper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service implementation for the ALARM handbook, without history.
 *
 */
public class AlarmServiceNoHistory extends AlarmServiceBase {

	
	public AlarmServiceNoHistory() {
		super(false);
	}
	
	
	@Override
    @Transactional(readOnly=true)
	public DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) throws Exception {

		// The raw result from SearchHelper is wrapped in AlarmQueryResult built on the same schema
		// instance, so both use one column set.
		Schema schema = AlarmSchema.getInstance();
		SearchHelper searchHelper = new SearchHelper(schema);
		DiceQueryResult rawQueryResult = searchHelper.search(jdbcTemplate, lookupsService, query, columns);
		return new AlarmQueryResult(schema, rawQueryResult);
	}
	
	
	@Override
    @Transactional(readOnly=true)
	public DiceQueryCount count(DiceQuery query) throws Exception {
		
		Schema schema = AlarmSchema.getInstance();
		// The helper counts with the evaluation key column and the case key column, so the totals
		// are based on those two identifiers.
		Column evalIdColumn = schema.getColumn("ICBEVALS_ALARM.EVAL_ID");
		Column caseIdColumn = schema.getColumn("ICBCASES_ALARM.CASE_ID");
		SearchHelper searchHelper = new SearchHelper(schema);
		return searchHelper.count(jdbcTemplate, query, evalIdColumn, caseIdColumn);
	}	
	
	
	/**
	 * Checks if the specified evaluation exists.
	 *
	 * @param evalId The evaluation ID.
	 */
	@Override
    @Transactional(readOnly=true)
	public boolean existsEvaluation(AlarmEvalId evalId) {
			
		// The result is true only when exactly one row has this id; zero rows, or more than one,
		// give false.
		int nbEvals =
			jdbcTemplate.queryForObject(
							"SELECT count(1) FROM icbevals_alarm WHERE eval_id = ?",
							Integer.class,
							new Object[] { evalId.toString() }
						   );

		return nbEvals == 1;			
	}

	

	/**
	 * Retrieves an alarm evaluation.
	 *
	 * @param evalId The evaluation ID.
	 * @return The alarm evaluation.
	 */
	@Override
    @Transactional(readOnly=true)
	public AlarmEvaluation loadEvaluation(AlarmEvalId evalId) {

		// The given evaluation may belong to a group of related evaluations, 
		// in which case first determine the main evaluation ID of the group in order to query the actual evaluation. 

		List<String> mainEvalIdStrs =
			jdbcTemplate.queryForList(
							"SELECT DISTINCT main_eval_id FROM icbxrefs_alarm WHERE xref_eval_id = ?",
							String.class,
							new Object[] { evalId.toString() }
						   );
		// If the id appears as xref_eval_id, the first main_eval_id returned is used as the
		// group's main evaluation; otherwise the id is its own main. For example, if B is listed
		// under main A, the row of A is read.
		AlarmEvalId mainEvalId;
		if(mainEvalIdStrs.isEmpty()) {
			mainEvalId = evalId;
		}
		else {
			mainEvalId = AlarmEvalId.valueOf(mainEvalIdStrs.get(0));
		}

		
		// queryForObject requires exactly one row for mainEvalId and throws if there is none. The
		// mapper still builds the object with the requested evalId, so a request for B returns A's
		// data under B's id.
		AlarmEvaluation eval = jdbcTemplate.queryForObject(
									"SELECT acceptable, complete, number_cases, facility, title, alarms_purpose,  "
										+ " date_approved, date_revised, rev_no "
									+ "FROM icbevals_alarm "
									+ "WHERE eval_id = ?",
									getAlarmEvaluationRowMapper(evalId),
									new Object[] { mainEvalId.toString() }
			                          );
		// The mapper has already loaded the child lists for the requested id. When the evaluation
		// belongs to a group, these calls replace them with the main evaluation's lists, so every
		// member of a group shows the same evaluators, reviewers, diffs, references and keywords.
		if (!mainEvalIdStrs.isEmpty()) {
			eval.setEvaluators(loadEvaluators(mainEvalId));
			eval.setInternalReviewers(loadInternalReviewers(mainEvalId));
			eval.setIndependentReviewers(loadIndependentReviewers(mainEvalId));
			eval.setMainDiffs(loadMainDiffs(mainEvalId));
			eval.setReferences(loadReferences(mainEvalId));
			eval.setKeywords(loadKeywords(mainEvalId));
		}
		
		List<AlarmCase> cases = loadCases(mainEvalId);
		for (AlarmCase c : cases) {
			// Cases are keyed only by case number. If two evaluations in a group have a case with
			// the same number, the case read later replaces the earlier one in the map.
			eval.getCasesMap().put(c.getId().getNumber(), c);
		}
		
		return eval;
	}
	

	
	/**
	 * Builds a mapper for one row of icbevals_alarm. It fills the scalar fields, then runs the
	 * child-list queries for the id passed in, which is the requested id and not necessarily the
	 * id of the row being read.
	 */
	private RowMapper<AlarmEvaluation> getAlarmEvaluationRowMapper(final AlarmEvalId evalId) {
		
		return new RowMapper<AlarmEvaluation>() {

			@Override 
			public AlarmEvaluation mapRow(ResultSet rs, int rowNum) throws SQLException {

				// Columns are read by position, and i advances once per read. Any column added to
				// the SELECT must be read at the same position here.
				int i = 1;
				
				AlarmEvaluation eval = new AlarmEvaluation(evalId);
												
				// "acceptable, complete, number_cases, facility, title, alarms_purpose, date_approved, date_revised, rev_no"
				eval.setAcceptable(rs.getBoolean(i++));
				// complete is read through the char-based helper, which matches storeEvaluation
				// writing "Y" or NULL.
				eval.setComplete(getBoolean_char(rs, i++));
				eval.setCasesNumber(getInteger(rs, i++));
				// Facility and purpose are stored as integer keys, and a NULL key leaves the field
				// null instead of calling the lookup.
				Integer countryLabFacilityId = getInteger(rs, i++);
				eval.setCountryLabFacility(
					countryLabFacilityId != null 
						? lookupsService.getFacility(countryLabFacilityId) 
						: null
				);
				eval.setTitle(rs.getString(i++));
				Integer dicKey = getInteger(rs, i++);
				eval.setPurpose(
					dicKey != null 
						? lookupsService.getAlarmPurpose(dicKey) 
						: null
				);
				eval.setDateApproved(rs.getDate(i++));
				eval.setDateRevised(rs.getDate(i++));
				eval.setRevisionNo(getInteger(rs, i++));
									
						
				// Advanced attributes
				eval.setEvaluators(loadEvaluators(evalId));
				eval.setInternalReviewers(loadInternalReviewers(evalId));
				eval.setIndependentReviewers(loadIndependentReviewers(evalId));
				eval.setMainDiffs(loadMainDiffs(evalId));
				eval.setReferences(loadReferences(evalId));
				eval.setKeywords(loadKeywords(evalId));

				return eval;			
			}
		};		
	}
	
	
	
	/**
	 * Each evaluator key is read with getInteger and resolved through lookupsService.
	 */
	private List<Evaluator> loadEvaluators(AlarmEvalId evalId) {
		return jdbcTemplate.query("SELECT evaluator FROM icbevaluators WHERE eval_id = ?", 
								  new RowMapper<Evaluator>() {
									@Override public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
										return lookupsService.getEvaluator(getInteger(rs, 1));
									}
								  },
								  new Object[] { evalId.toString() }
		                         );
	}

	
	private List<Evaluator> loadInternalReviewers(AlarmEvalId evalId) {
		return jdbcTemplate.query("SELECT reviewer \n"
							      + "FROM icbinternal_reviewers \n"
				                  + "WHERE eval_id = ?", 
								  new RowMapper<Evaluator>() {
									@Override public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
										// getInt returns 0 for a SQL NULL, so a NULL reviewer key
										// reaches the lookup as 0.
										return lookupsService.getInternalReviewer(rs.getInt(1));
									}
								  },
								  new Object[] { evalId.toString() }
		                         );
	}


	private List<Evaluator> loadIndependentReviewers(AlarmEvalId evalId) {
		return jdbcTemplate.query("SELECT reviewer \n"
							      + "FROM icbindependent_reviewers \n"
				                  + "WHERE eval_id = ?",  
								  new RowMapper<Evaluator>() {
									@Override public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
										return lookupsService.getIndependentReviewer(rs.getInt(1));
									}
								  },
								  new Object[] { evalId.toString() }
		                         );
	}
	

	private List<AlarmMainDiff> loadMainDiffs(AlarmEvalId evalId) {
		return jdbcTemplate.query("SELECT main_diff \n"
							      + "FROM icbmain_diff \n"
				                  + "WHERE eval_id = ?", 
								  new RowMapper<AlarmMainDiff>() {
									@Override public AlarmMainDiff mapRow(ResultSet rs, int rowNum) throws SQLException {
										return lookupsService.getAlarmMainDiff(getInteger(rs, 1));
									}
								  },
								  new Object[] { evalId.toString() }
		                         );
	}
	

	/**
	 * ORDER BY ref_no gives back the list order that storeReferences wrote.
	 */
	private List<String> loadReferences(AlarmEvalId evalId) {
		return jdbcTemplate.queryForList(
									"SELECT reference FROM icbreferences WHERE eval_id=? ORDER BY ref_no",
									String.class,
									new Object[] { evalId.toString() }
                                    );
	}

	
	private List<String> loadKeywords(AlarmEvalId evalId) {
		List<String> keywords = 
				jdbcTemplate.queryForList(
										  "SELECT keyword FROM icbkeywords WHERE eval_id=?",
										  String.class,
										  new Object[] { evalId.toString() }
		                                 );
		// Keywords are stored unordered, so they are sorted here ignoring case. For example,
		// "beta", "Alpha" and "gamma" come back as Alpha, beta, gamma.
		Collections.sort(keywords, String.CASE_INSENSITIVE_ORDER);
		return keywords;
	}
	
	
	/**
	 * True only when exactly one row matches this evaluation id and case number. storeCase uses it
	 * to choose between UPDATE and INSERT.
	 */
	private boolean existCase(AlarmCaseId caseId) {
		
		int nbCases =
			jdbcTemplate.queryForObject(
							"SELECT COUNT(1) FROM icbcases_alarm WHERE eval_id=? AND case_id=?",
							Integer.class,
							new Object[] { caseId.getEvalId().toString(), caseId.getNumber() }
                                       );
		return nbCases == 1;		                               
	}
	

	private RowMapper<AlarmCase> getAlarmCaseRowMapper() {

		// Each mapped case runs two more queries, one for detectors and one for its source, so
		// loading N cases issues 2N extra queries.
		return new RowMapper<AlarmCase>() {
			
			@Override 
			public AlarmCase mapRow(ResultSet rs, int rowNum) throws SQLException {

				int i = 1;

				AlarmCase ac = new AlarmCase();

				// "c.eval_id, c.case_id, c.case_label, c.exp_years, c.exp_years_end, c.commt "
				AlarmEvalId evalId = AlarmEvalId.valueOf(rs.getString(i++));
				// The case id is built from the row's own eval_id, so in a group each case keeps
				// the evaluation it was read from.
				AlarmCaseId caseId = AlarmCaseId.create(evalId, rs.getInt(i++));
				ac.setId(caseId);
				ac.setLabel(rs.getString(i++));
				ac.setExpYearsBegin(getInteger(rs, i++));
				ac.setExpYearsEnd(getInteger(rs, i++));
				ac.setComment(rs.getString(i++));
				
				// Advanced attributes
				List<Detector> detectors = loadDetectors(caseId);
				ac.setDetectors(detectors);
				Source source = loadSource(caseId);
				ac.setSource(source);

				return ac;			
			}
		};							
	}	
	

	/**
	 * The same id is bound three times. The first branch picks cases of the evaluation itself. The
	 * second picks cases of evaluations listed under it as main. The third picks cases of every
	 * evaluation that shares a main evaluation with one where this id is the cross-referenced
	 * member.
	 */
	private List<AlarmCase> loadCases(AlarmEvalId mainEvalId) {
		
		String mainEvalIdStr = mainEvalId.toString(); 
		
		return jdbcTemplate.query(
									"SELECT c.eval_id, c.case_id, c.case_label, c.exp_years, c.exp_years_end, c.commt \n"
									+ "FROM icbcases_alarm c \n"
									+ "WHERE c.eval_id = ? \n"
									+ "  OR c.eval_id IN (SELECT xx.xref_eval_id FROM icbxrefs_alarm xx WHERE xx.main_eval_id = ?) \n"
									+ "  OR c.eval_id IN (SELECT xm.xref_eval_id FROM icbxrefs_alarm xx INNER JOIN icbxrefs_alarm xm ON xx.main_eval_id=xm.main_eval_id WHERE xx.xref_eval_id = ?)",
									getAlarmCaseRowMapper(),
									new Object[] { mainEvalIdStr, mainEvalIdStr, mainEvalIdStr}
                                  );
	}
	
	
	/**
	 * det_no orders the detectors, and storeDetectors numbers them from 0 without gaps.
	 */
	private List<Detector> loadDetectors(AlarmCaseId caseId) {
		return jdbcTemplate.query(
									"SELECT det_type, det_size, det_efficiency \n"
									+ "FROM icbdetectors \n"
									+ "WHERE eval_id = ? AND case_id = ? \n"
									+ "ORDER BY det_no",
									new RowMapper<Detector>() {
										@Override public Detector mapRow(ResultSet rs, int rowNum) throws SQLException {
											
											int i = 1;
											
											Detector detector = new Detector();

											Integer dicKey = getInteger(rs, i++);
											detector.setType(
											  dicKey != null
											  		? lookupsService.getDetectorType(dicKey)											    
											  		: null
											);
											// Size and efficiency are read as BigDecimal and may
											// be null.
											detector.setSize(rs.getBigDecimal(i++));
											detector.setEfficiency(rs.getBigDecimal(i++));
											
											return detector;
										}
									},
									new Object[] { caseId.getEvalId().toString(), caseId.getNumber() }
		                         );
	}


	/**
	 * queryForObject expects exactly one source row per case; storeSource writes a single row with
	 * src_no 0.
	 */
	private Source loadSource(AlarmCaseId caseId) {
		
		return jdbcTemplate.queryForObject(
									"SELECT src_type, src_particle, src_time_dep, src_frequency, src_strength_n, src_strength_g, src_geometry \n"
									+ "FROM icbsources \n"
									+ "WHERE eval_id = ? AND case_id = ? \n"
									+ "ORDER BY src_no",
									new RowMapper<Source>() {
										@Override public Source mapRow(ResultSet rs, int rowNum) throws SQLException {
											
											int i = 1;
											
											Source source = new Source();
											Integer dicKey;

											// dicKey is reused for each coded column, and the
											// lookup is skipped whenever the key is NULL.
											dicKey = getInteger(rs, i++);
											source.setType(
												dicKey != null
																	? lookupsService.getSourceType(dicKey)											    
																	: null														
											);
											dicKey = getInteger(rs, i++);
											source.setParticle(
												dicKey != null
																	? lookupsService.getSourceParticle(dicKey)											    
																	: null
											);
											dicKey = getInteger(rs, i++);
											source.setTimeDep(
												dicKey != null
																	? lookupsService.getSourceTimeDep(dicKey)											    
																	: null
											);
											// The three BigDecimal columns are copied as they are,
											// with no lookup.
											source.setFrequency(rs.getBigDecimal(i++));
											source.setNeutronStrength(rs.getBigDecimal(i++));
											source.setGammaStrength(rs.getBigDecimal(i++));
											dicKey = getInteger(rs, i++);
											source.setGeometry(
												dicKey != null
																	? lookupsService.getSourceGeometry(dicKey)											    
																	: null
											);

											return source;
										}
									},
									new Object[] { caseId.getEvalId().toString(), caseId.getNumber() }
									);
	}



	/**
	 * Stores the specified evaluation in the persistent storage.
	 * <p>Either adds a new evaluation or otherwise updates an existing evaluation with the same ID.
	 *
	 * @param userId User ID, the user performing this operation.
	 * @param mainEval The alarm evaluation to store.
	 */
	@Override
	@Transactional
	public void storeEvaluation(int userId, AlarmEvaluation mainEval) {
		
		// The evaluation id is used as given, and every child table and the cross-reference table
		// are written under this id.
		AlarmEvalId mainEvalId = mainEval.getId();
		String mainEvalIdStr = mainEvalId.toString();
		
		// The order of args matches the placeholders of both the UPDATE and the INSERT below, with
		// eval_id last, so one array serves both. complete maps TRUE to "Y", while FALSE and null
		// both become NULL.
		Object[] args = new Object[] {
				mainEval.getCasesNumber(),
				mainEval.getAcceptable(),
				mainEval.getComplete() != null 
				? (mainEval.getComplete().booleanValue() ? "Y" : null) 
				: null,
				mainEval.getCountryLabFacility() != null ? mainEval.getCountryLabFacility().getId() : null,
				mainEval.getTitle(),
				mainEval.getPurpose() != null ? mainEval.getPurpose().getId() : null,
				mainEval.getDateApproved(),
				mainEval.getDateRevised(),
				mainEval.getRevisionNo(),
				mainEvalIdStr
			};
		
		// The exists check and the following write run in the same transaction declared on this
		// method.
		boolean existEvaluation = existsEvaluation(mainEvalId);
		if(existEvaluation) {					
			jdbcTemplate.update("UPDATE icbevals_alarm SET number_cases=?, acceptable=?, complete=?, facility=?, title=?, alarms_purpose=?, date_approved=?, date_revised=?, rev_no=? \n"
								+ "WHERE eval_id=?",
								args);
		}
		else {
			jdbcTemplate.update("INSERT INTO icbevals_alarm \n"
								+ "       (number_cases, acceptable, complete, facility, title, alarms_purpose, date_approved, date_revised, rev_no, eval_id) \n"
								+ "VALUES (           ?,          ?,        ?,          ?,     ?,              ?,             ?,            ?,      ?,       ?)",
								args);	
		}
		
		
		// Each child list is fully replaced: its rows for this id are deleted, then the given
		// items are inserted.
		storeEvaluators(mainEvalId, mainEval.getEvaluators());
		storeInternalReviewers(mainEvalId, mainEval.getInternalReviewers());
		storeIndependentReviewers(mainEvalId, mainEval.getIndependentReviewers());
		storeMainDiffs(mainEvalId, mainEval.getMainDiffs());
		storeReferences(mainEvalId, mainEval.getReferences());
		storeKeywords(mainEvalId, mainEval.getKeywords());

		// ALARM cases
		SortedMap<Integer, AlarmCase> casesMap = mainEval.getCasesMap();
		// storeCase writes each case under its own evaluation id. In a group, this can update rows
		// that belong to other evaluations.
		for(AlarmCase c: casesMap.values()) {
			storeCase(c);
		}

		// Remove persistent cases that are not in the new evaluation 
		List<Integer> storedCaseIdsInt =
			jdbcTemplate.queryForList(
						"SELECT case_id FROM icbcases_alarm WHERE eval_id=?",
						Integer.class,
						new Object[] { mainEvalIdStr }
                                     );
		// Only rows whose eval_id is the main id are compared with the map keys, which are case
		// numbers. For example, stored cases 1, 2 and 3 against map keys 1 and 3 delete case 2
		// together with its detectors and source.
		for(Integer caseIdInt: storedCaseIdsInt) {
			if(!casesMap.containsKey(caseIdInt)) {
				deleteCase(AlarmCaseId.create(mainEvalId, caseIdInt));
			} 
		}
		
		// References - Group of related evaluations
		jdbcTemplate.update("DELETE FROM icbxrefs_alarm WHERE main_eval_id = ?", 
							new Object[] { mainEvalIdStr }
                           );
		
		// The group is first cleared by main_eval_id, then one link per case is written only when
		// isTrueXRefsGroup holds. Otherwise the evaluation ends up with no cross-references.
		if(mainEval.isTrueXRefsGroup()) {
			for(AlarmCase c: mainEval.getCasesMap().values()) {
				AlarmCaseId caseId = c.getId();
				AlarmEvalId xrefEvalId = caseId.getEvalId();
				// Each link records the case number, the main id and the evaluation the case
				// belongs to. loadEvaluation and loadCases read these columns back.
				String sqlInsertXRefs = "INSERT INTO icbxrefs_alarm (case_id, main_eval_id, xref_eval_id) VALUES (?, ?, ?)";
				jdbcTemplate.update(sqlInsertXRefs,
						            new Object[] { caseId.getNumber(), mainEvalIdStr, xrefEvalId.toString() }
				                   );
			}
		}
	}
		
	
	/**
	 * Deleting before inserting means an empty list clears every evaluator of the evaluation.
	 */
	private void storeEvaluators(AlarmEvalId evalId, List<Evaluator> evaluators) {
		
		String evalIdStr = evalId.toString();
		
		jdbcTemplate.update("DELETE FROM icbevaluators WHERE eval_id = ?", 
				            new Object[] { evalIdStr } 
                           );
		for(Evaluator evaluator: evaluators) {
			jdbcTemplate.update("INSERT INTO icbevaluators (eval_id, evaluator) VALUES (?, ?)",
					            new Object[] { evalIdStr, evaluator.getId() }
                                );
		}		
	}
	
	
	private void storeInternalReviewers(AlarmEvalId evalId, List<Evaluator> internalReviewers) {
		
		String evalIdStr = evalId.toString();
		
		jdbcTemplate.update("DELETE FROM icbinternal_reviewers WHERE eval_id = ?", 
				            new Object[] { evalIdStr } 
                           );
		for(Evaluator reviewer: internalReviewers) {
			jdbcTemplate.update("INSERT INTO icbinternal_reviewers (eval_id, reviewer) VALUES (?, ?)",
					            new Object[] { evalIdStr, reviewer.getId() }
                               );
		}		
	}
	
	
	private void storeIndependentReviewers(AlarmEvalId evalId, List<Evaluator> independentReviewers) {
		
		String evalIdStr = evalId.toString();
		
		jdbcTemplate.update("DELETE FROM icbindependent_reviewers WHERE eval_id = ?", 
				            new Object[] { evalIdStr } 
                            );
		for(Evaluator reviewer: independentReviewers) {
			jdbcTemplate.update("INSERT INTO icbindependent_reviewers (eval_id, reviewer) VALUES (?, ?)",
					            new Object[] { evalIdStr, reviewer.getId() }
		                       );
		}		
	}
	
	
	private void storeMainDiffs(AlarmEvalId evalId, List<AlarmMainDiff> mainDiffs) {
		
		String evalIdStr = evalId.toString();
		
		jdbcTemplate.update("DELETE FROM icbmain_diff WHERE eval_id = ?", 
				            new Object[] { evalIdStr } 
                            );
		for(AlarmMainDiff mainDiff: mainDiffs) {
			jdbcTemplate.update("INSERT INTO icbmain_diff (eval_id, main_diff) VALUES (?, ?)",
					            new Object[] { evalIdStr, mainDiff.getId() }
		                       );
		}		
	}
	
	
	/**
	 * refNo starts at 1 and advances only for non-null entries, so numbers stay dense. For
	 * example, ["a", null, "b"] is stored as 1:"a" and 2:"b".
	 */
	private void storeReferences(AlarmEvalId evalId, List<String> references) {
		
		String evalIdStr = evalId.toString();
		
		jdbcTemplate.update("DELETE FROM icbreferences WHERE eval_id=?",
				            new Object[] { evalIdStr }
                            );
		int refNo = 1;
		for(String ref : references) {
			if(ref == null) { continue; }				
			jdbcTemplate.update("INSERT INTO icbreferences (eval_id, ref_no, reference) VALUES (?, ?, ?)",
					            new Object[] { evalIdStr, refNo, ref }
				                );
			refNo++;
		}		
	}

	
	/**
	 * Null keywords are skipped, and order is not kept because loadKeywords sorts on read.
	 */
	private void storeKeywords(AlarmEvalId evalId, List<String> keywords) {
		
		String evalIdStr = evalId.toString();
		
		jdbcTemplate.update("DELETE FROM icbkeywords WHERE eval_id=?",
							new Object[] { evalIdStr }
							);
		for(String keyword : keywords) {
			if(keyword == null) { continue; }				
			jdbcTemplate.update("INSERT INTO icbkeywords (eval_id, keyword) VALUES (?, ?)",
					            new Object[] { evalIdStr, keyword }
				                );
		}
	}

	
	/**
	 * Upserts one case row, then replaces its detectors and source. The args order matches both
	 * statements, with the key columns eval_id and case_id last.
	 */
	private void storeCase(AlarmCase c) {
		
		AlarmCaseId caseId = c.getId();
		
		Object[] args = new Object[] {
				c.getLabel(),
				c.getExpYearsBegin(),
				c.getExpYearsEnd(),
				c.getComment(),
				caseId.getEvalId().toString(), 
				caseId.getNumber()
		};
		
		boolean existCase = existCase(caseId);
		if(existCase) {			
			jdbcTemplate.update("UPDATE icbcases_alarm SET case_label=?, exp_years=?, exp_years_end=?, commt=? WHERE eval_id=? AND case_id=?", 
					            args);
		}
		else {
			jdbcTemplate.update("INSERT INTO icbcases_alarm (case_label, exp_years, exp_years_end, commt, eval_id, case_id) VALUES (?, ?, ?, ?, ?, ?)", 
					            args);
		}
		
		// Advanced
		storeDetectors(caseId, c.getDetectors());
		storeSource(caseId, c.getSource());
		
	}
	
	
	/**
	 * Detector and source rows are removed before the case row, so no child rows for the removed
	 * case remain.
	 */
	private void deleteCase(AlarmCaseId caseId) {
		
		// Advanced
		deleteDetectors(caseId);
		deleteSource(caseId);

		// Simple
		jdbcTemplate.update("DELETE FROM icbcases_alarm WHERE eval_id=? AND case_id=?",
				            new Object[] { caseId.getEvalId().toString(), caseId.getNumber() }
                            );
	}


	/**
	 * Existing detectors are deleted first, so a list with no typed detector leaves the case with
	 * none.
	 */
	private void storeDetectors(AlarmCaseId caseId, List<Detector> detectors) {
		
		deleteDetectors(caseId);
		
		int iDetector = 0;
		
		for(Detector detector: detectors) {
			// Detector is stored if at least its type is specified
			if(detector.getType() != null) {
				jdbcTemplate.update(
						"INSERT INTO icbdetectors \n"
					    + "       (eval_id, case_id, det_no, det_type, det_size, det_efficiency) \n"
					    + "VALUES (      ?,       ?,      ?,        ?,        ?,              ?)",
						new Object[] { caseId.getEvalId().toString(), 
								       caseId.getNumber(), 
								       iDetector++,
									   detector.getType().getId(),
									   detector.getSize(),
									   detector.getEfficiency()
						}
				);
			}
		}
	}


	private void deleteDetectors(AlarmCaseId caseId) {
		jdbcTemplate.update("DELETE FROM icbdetectors WHERE eval_id=? AND case_id=?", 
				            new Object[] { caseId.getEvalId().toString(), caseId.getNumber() }
                            );
	}


	/**
	 * Replaces the case's source with a single row numbered 0. Each coded field is stored as its
	 * lookup id, or NULL when that field is null.
	 */
	private void storeSource(AlarmCaseId caseId, Source source) {
		
		deleteSource(caseId);
		
		jdbcTemplate.update(
				"INSERT INTO icbsources \n"
			    + "       (eval_id, case_id, src_no, src_type, src_particle, src_time_dep, src_frequency, src_strength_n, src_strength_g, src_geometry) \n"
			    + "VALUES (      ?,       ?,      ?,        ?,            ?,            ?,             ?,              ?,              ?,            ?)",
				new Object[] { caseId.getEvalId().toString(), 
						       caseId.getNumber(),
						       0,
						       source.getType() != null ? source.getType().getId() : null,
						       source.getParticle() != null ? source.getParticle().getId() : null,
						       source.getTimeDep() != null ? source.getTimeDep().getId() : null,
						       source.getFrequency(),
						       source.getNeutronStrength(),
						       source.getGammaStrength(),
						       source.getGeometry() != null ? source.getGeometry().getId() : null
						}
				);
	}


	private void deleteSource(AlarmCaseId caseId) {
		jdbcTemplate.update("DELETE FROM icbsources WHERE eval_id = ? AND case_id = ?", 
                            new Object[] { caseId.getEvalId().toString(), caseId.getNumber() }
                            );
	}
	
}
