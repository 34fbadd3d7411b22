/*
 * Reads and writes FUND evaluations in tables keyed by evaluation id, all through the inherited
 * jdbcTemplate, with coded integer columns turned into domain objects by lookupsService. Loading
 * goes from the evaluation row to its people, references and keywords, then to its cases, and from
 * each case to its target material, detectors and source. Each level runs its own queries from
 * inside the row mapper of the level above. Rows of icbxrefs_fund tie evaluations into a group
 * under a main evaluation: reads resolve a requested id to its main one, and stores rewrite the
 * rows of the group. Stores replace child rows by delete-then-insert, and are marked
 * @Transactional so the many statements of one store belong to one transaction.
 */
package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;

import org.brametro.dice.domain.Detector;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Source;
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.fund.FundCase;
import org.brametro.dice.domain.fund.FundCaseId;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.dice.domain.fund.FundQueryResult;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.FundSchema;
import org.brametro.dice.schema.Schema;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service implementation for the FUND handbook, without history: the tables are keyed by eval_id.
 */
public class FundServiceNoHistory extends FundServiceBase {


	/**
	 * The flag given to FundServiceBase is false for this variant.
	 */
	public FundServiceNoHistory() {
		super(false);
	}


	@Override
	@Transactional(readOnly=true)
	public DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) throws Exception {

		// SearchHelper runs the search on the FUND schema, and the raw result is then wrapped in a
		// FundQueryResult that is given the same schema.
		Schema schema = FundSchema.getInstance();
		SearchHelper searchHelper = new SearchHelper(schema);
		DiceQueryResult rawQueryResult = searchHelper.search(jdbcTemplate, lookupsService, query, columns);
		return new FundQueryResult(schema, rawQueryResult);
	}


	@Override
	@Transactional(readOnly=true)
	public DiceQueryCount count(DiceQuery query) throws Exception {

		Schema schema = FundSchema.getInstance();
		// SearchHelper.count is given both the evaluation id column and the case id column, looked
		// up by their qualified names.
		Column evalIdColumn = schema.getColumn("ICBEVALS_FUND.EVAL_ID");
		Column caseIdColumn = schema.getColumn("ICBCASES_FUND.CASE_ID");
		SearchHelper searchHelper = new SearchHelper(schema);
		return searchHelper.count(jdbcTemplate, query, evalIdColumn, caseIdColumn);
	}


	/**
	 * Only a count of exactly one counts as existing.
	 */
	@Override
	@Transactional(readOnly=true)
	public boolean existsEvaluation(FundEvalId evalId) {

		// count(1) always yields one row, so queryForObject returns a value here; counts of 0 and
		// of 2 both give false.
		int nbEvals = jdbcTemplate.queryForObject(
				"SELECT count(1) FROM icbevals_fund WHERE eval_id = ?",
				Integer.class,
				evalId.toString());
		return nbEvals == 1;
	}


	/**
	 * Loads a fund evaluation. An evaluation listed as a cross-reference is read through the main
	 * evaluation of its group, whose cases are all loaded; the result keeps the requested id.
	 */
	@Override
	@Transactional(readOnly=true)
	public FundEvaluation loadEvaluation(FundEvalId evalId) {

		// A requested id found as xref_eval_id belongs to a group. storeEvaluation writes one xref
		// row per case, so DISTINCT collapses those rows into one main id per group.
		List<String> mainEvalIdStrs = jdbcTemplate.queryForList(
				"SELECT DISTINCT main_eval_id FROM icbxrefs_fund WHERE xref_eval_id = ?",
				String.class,
				evalId.toString());
		FundEvalId mainEvalId;
		if (mainEvalIdStrs.isEmpty()) {
			mainEvalId = evalId;
		} else {
			// When the id sits under several main ids, the first one returned is used; the query
			// has no ORDER BY.
			mainEvalId = FundEvalId.valueOf(mainEvalIdStrs.get(0));
		}

		// queryForObject throws when the main id has no row or several.
		FundEvaluation eval = jdbcTemplate.queryForObject(
				"SELECT acceptable, complete, number_cases, title, measurements_purpose, "
					+ " date_approved, date_revised, rev_no "
				+ "FROM icbevals_fund "
				+ "WHERE eval_id = ?",
				getFundEvaluationRowMapper(evalId),
				mainEvalId.toString());
		// The row mapper already loaded people, references and keywords for the requested id. For
		// a cross-reference these are replaced by those of the main evaluation, so all values come
		// from the main id while the object keeps the requested id.
		if (!mainEvalIdStrs.isEmpty()) {
			eval.setEvaluators(loadEvaluators(mainEvalId));
			eval.setInternalReviewers(loadInternalReviewers(mainEvalId));
			eval.setIndependentReviewers(loadIndependentReviewers(mainEvalId));
			eval.setReferences(loadReferences(mainEvalId));
			eval.setKeywords(loadKeywords(mainEvalId));
		}

		// loadCases is given the main id, so a cross-reference gets the cases of its whole group.
		List<FundCase> cases = loadCases(mainEvalId);
		// Keyed by case number alone, so a later case with the same number replaces an earlier one.
		for (FundCase c : cases) {
			eval.getCasesMap().put(c.getId().getNumber(), c);
		}
		return eval;
	}


	/**
	 * The mapper closes over the requested id, so the evaluation carries that id even when its row
	 * was read under the main id.
	 */
	private RowMapper<FundEvaluation> getFundEvaluationRowMapper(final FundEvalId evalId) {

		return new RowMapper<FundEvaluation>() {

			@Override
			public FundEvaluation mapRow(ResultSet rs, int rowNum) throws SQLException {

				// The order follows the SELECT list of loadEvaluation.
				int i = 1;
				FundEvaluation eval = new FundEvaluation(evalId);
				eval.setAcceptable(rs.getBoolean(i++));
				eval.setComplete(getBoolean_char(rs, i++));
				eval.setCasesNumber(getInteger(rs, i++));
				eval.setTitle(rs.getString(i++));
				Integer dicKey = getInteger(rs, i++);
				// A null measurements_purpose gives a null purpose and skips the lookup; the same
				// pattern guards every coded column below.
				eval.setPurpose(dicKey != null ? lookupsService.getFundPurpose(dicKey) : null);
				eval.setDateApproved(rs.getDate(i++));
				eval.setDateRevised(rs.getDate(i++));
				eval.setRevisionNo(getInteger(rs, i++));

				// These child queries run inside the mapping of the outer row, once per mapped
				// row; loadEvaluation maps at most one row.
				eval.setEvaluators(loadEvaluators(evalId));
				eval.setInternalReviewers(loadInternalReviewers(evalId));
				eval.setIndependentReviewers(loadIndependentReviewers(evalId));
				eval.setReferences(loadReferences(evalId));
				eval.setKeywords(loadKeywords(evalId));
				return eval;
			}
		};
	}


	/**
	 * Each row is resolved by its integer key through lookupsService. The query has no ORDER BY,
	 * so the list order is whatever the database returns.
	 */
	private List<Evaluator> loadEvaluators(FundEvalId evalId) {
		return jdbcTemplate.query("SELECT evaluator FROM icbevaluators WHERE eval_id = ?",
				new RowMapper<Evaluator>() {
					@Override public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
						return lookupsService.getEvaluator(rs.getInt(1));
					}
				},
				evalId.toString());
	}


	private List<Evaluator> loadInternalReviewers(FundEvalId evalId) {
		return jdbcTemplate.query("SELECT reviewer FROM icbinternal_reviewers WHERE eval_id = ?",
				new RowMapper<Evaluator>() {
					@Override public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
						return lookupsService.getInternalReviewer(rs.getInt(1));
					}
				},
				evalId.toString());
	}


	private List<Evaluator> loadIndependentReviewers(FundEvalId evalId) {
		return jdbcTemplate.query("SELECT reviewer FROM icbindependent_reviewers WHERE eval_id = ?",
				new RowMapper<Evaluator>() {
					@Override public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
						return lookupsService.getIndependentReviewer(rs.getInt(1));
					}
				},
				evalId.toString());
	}


	/**
	 * storeReferences numbers references from 1 in list order, so ORDER BY ref_no gives them back
	 * in the order they were stored.
	 */
	private List<String> loadReferences(FundEvalId evalId) {
		return jdbcTemplate.queryForList(
				"SELECT reference FROM icbreferences WHERE eval_id=? ORDER BY ref_no",
				String.class,
				evalId.toString());
	}


	private List<String> loadKeywords(FundEvalId evalId) {
		List<String> keywords = jdbcTemplate.queryForList(
				"SELECT keyword FROM icbkeywords WHERE eval_id=?",
				String.class,
				evalId.toString());
		// Keywords have no stored order: they are sorted without regard to case.
		Collections.sort(keywords, String.CASE_INSENSITIVE_ORDER);
		return keywords;
	}


	/**
	 * The case row is counted under the case's own evaluation id and number. As in
	 * existsEvaluation, only exactly one row gives true.
	 */
	private boolean existCase(FundCaseId caseId) {
		int nbCases = jdbcTemplate.queryForObject(
				"SELECT COUNT(1) FROM icbcases_fund WHERE eval_id=? AND case_id=?",
				Integer.class,
				caseId.getEvalId().toString(), caseId.getNumber());
		return nbCases == 1;
	}


	private RowMapper<FundCase> getFundCaseRowMapper() {

		return new RowMapper<FundCase>() {

			@Override
			public FundCase mapRow(ResultSet rs, int rowNum) throws SQLException {

				// The order follows the SELECT of loadCases. The case id is built from the row's
				// own eval_id, which may differ from the main id.
				int i = 1;
				FundCase fc = new FundCase();
				// Reading eval_id from the row lets the cases of a group keep their own evaluation
				// ids, which storeCase and the xref rows rely on later.
				FundEvalId evalId = FundEvalId.valueOf(rs.getString(i++));
				FundCaseId caseId = FundCaseId.create(evalId, rs.getInt(i++));
				fc.setId(caseId);
				fc.setLabel(rs.getString(i++));
				fc.setExpYearsBegin(getInteger(rs, i++));
				fc.setExpYearsEnd(getInteger(rs, i++));
				fc.setComment(rs.getString(i++));

				// Each case costs three more queries, so a group of 5 cases runs 15 queries beyond
				// the case query.
				fc.setTargetMaterial(loadTargetMaterial(caseId));
				fc.setDetectors(loadDetectors(caseId));
				fc.setSource(loadSource(caseId));
				return fc;
			}
		};
	}


	/**
	 * The cases of the main evaluation, of the evaluations listed under it, and, when the id is
	 * itself a cross-reference, of every evaluation under the same main evaluation.
	 */
	private List<FundCase> loadCases(FundEvalId mainEvalId) {

		String mainEvalIdStr = mainEvalId.toString();
		// The same id fills all three placeholders. Example: with xref rows (main A, xref B) and
		// (main A, xref C), loading A matches the cases of A by the first test and those of B and
		// C by the second. Because the tests are joined by OR, a case row that matches several
		// tests is still returned once.
		return jdbcTemplate.query(
				"SELECT c.eval_id, c.case_id, c.case_label, c.exp_years, c.exp_years_end, c.commt \n"
				+ "FROM icbcases_fund c \n"
				+ "WHERE c.eval_id = ? \n"
				+ "  OR c.eval_id IN (SELECT xx.xref_eval_id FROM icbxrefs_fund xx WHERE xx.main_eval_id = ?) \n"
				+ "  OR c.eval_id IN (SELECT xm.xref_eval_id FROM icbxrefs_fund xx INNER JOIN icbxrefs_fund xm ON xx.main_eval_id=xm.main_eval_id WHERE xx.xref_eval_id = ?)",
				getFundCaseRowMapper(),
				mainEvalIdStr, mainEvalIdStr, mainEvalIdStr);
	}


	/**
	 * A case has at most one target row: none gives a null target material.
	 */
	private TargetMaterial loadTargetMaterial(FundCaseId caseId) {
		// A null target key maps to a null element, which is then returned as a null target
		// material.
		List<TargetMaterial> targets = jdbcTemplate.query(
				"SELECT target FROM icbtrgtmat WHERE eval_id = ? AND case_id = ?",
				new RowMapper<TargetMaterial>() {
					@Override public TargetMaterial mapRow(ResultSet rs, int rowNum) throws SQLException {
						Integer dicKey = getInteger(rs, 1);
						return dicKey != null ? lookupsService.getTargetMaterial(dicKey) : null;
					}
				},
				caseId.getEvalId().toString(), caseId.getNumber());
		// With several rows only the first is kept, and the query has no ORDER BY.
		return targets.isEmpty() ? null : targets.get(0);
	}


	private List<Detector> loadDetectors(FundCaseId caseId) {
		// ORDER BY det_no returns the detectors in the order in which storeDetectors numbered
		// them.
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
						detector.setType(dicKey != null ? lookupsService.getDetectorType(dicKey) : null);
						detector.setSize(rs.getBigDecimal(i++));
						detector.setEfficiency(rs.getBigDecimal(i++));
						return detector;
					}
				},
				caseId.getEvalId().toString(), caseId.getNumber());
	}


	/**
	 * Exactly one source row must exist per case: queryForObject throws on none or several.
	 */
	private Source loadSource(FundCaseId caseId) {
		return jdbcTemplate.queryForObject(
				"SELECT src_type, src_particle, src_time_dep, src_frequency, src_strength_n, src_strength_g, src_geometry \n"
				+ "FROM icbsources \n"
				+ "WHERE eval_id = ? AND case_id = ? \n"
				+ "ORDER BY src_no",
				new RowMapper<Source>() {
					@Override public Source mapRow(ResultSet rs, int rowNum) throws SQLException {
						int i = 1;
						Source source = new Source();
						// Each of the four coded columns may be null and then leaves its field
						// null. These are the same ids that storeSource writes.
						Integer dicKey = getInteger(rs, i++);
						source.setType(dicKey != null ? lookupsService.getSourceType(dicKey) : null);
						dicKey = getInteger(rs, i++);
						source.setParticle(dicKey != null ? lookupsService.getSourceParticle(dicKey) : null);
						dicKey = getInteger(rs, i++);
						source.setTimeDep(dicKey != null ? lookupsService.getSourceTimeDep(dicKey) : null);
						source.setFrequency(rs.getBigDecimal(i++));
						source.setNeutronStrength(rs.getBigDecimal(i++));
						source.setGammaStrength(rs.getBigDecimal(i++));
						dicKey = getInteger(rs, i++);
						source.setGeometry(dicKey != null ? lookupsService.getSourceGeometry(dicKey) : null);
						return source;
					}
				},
				caseId.getEvalId().toString(), caseId.getNumber());
	}


	/**
	 * Stores the evaluation: updates it when it exists, otherwise inserts it. Its people,
	 * references, keywords and cases are replaced; stored cases of the main id that are no longer
	 * in the evaluation are deleted, and the cross-references of the group are rewritten.
	 *
	 * @param userId the user performing this operation (not recorded without history)
	 * @param mainEval the fund evaluation to store
	 */
	@Override
	@Transactional
	public void storeEvaluation(int userId, FundEvaluation mainEval) {

		// The main id decides where the evaluation row, people, references, keywords and xref rows
		// go. Cases may be stored under other ids.
		FundEvalId mainEvalId = mainEval.getId();
		String mainEvalIdStr = mainEvalId.toString();

		// One array serves the UPDATE and the INSERT: eval_id comes last in both. complete is "Y"
		// for true and NULL otherwise.
		Object[] args = new Object[] {
				mainEval.getCasesNumber(),
				mainEval.getAcceptable(),
				mainEval.getComplete() != null
						? (mainEval.getComplete().booleanValue() ? "Y" : null)
						: null,
				mainEval.getTitle(),
				mainEval.getPurpose() != null ? mainEval.getPurpose().getId() : null,
				mainEval.getDateApproved(),
				mainEval.getDateRevised(),
				mainEval.getRevisionNo(),
				mainEvalIdStr
			};

		// existsEvaluation runs inside this same transaction and chooses between UPDATE and
		// INSERT.
		if (existsEvaluation(mainEvalId)) {
			jdbcTemplate.update("UPDATE icbevals_fund SET number_cases=?, acceptable=?, complete=?, title=?, measurements_purpose=?, date_approved=?, date_revised=?, rev_no=? \n"
								+ "WHERE eval_id=?",
								args);
		} else {
			jdbcTemplate.update("INSERT INTO icbevals_fund \n"
								+ "       (number_cases, acceptable, complete, title, measurements_purpose, date_approved, date_revised, rev_no, eval_id) \n"
								+ "VALUES (           ?,          ?,        ?,     ?,                    ?,             ?,            ?,      ?,       ?)",
								args);
		}

		// Each of these calls deletes all rows for the main id before inserting, so an empty list
		// clears them.
		storeEvaluators("icbevaluators", "evaluator", mainEvalIdStr, mainEval.getEvaluators());
		storeEvaluators("icbinternal_reviewers", "reviewer", mainEvalIdStr, mainEval.getInternalReviewers());
		storeEvaluators("icbindependent_reviewers", "reviewer", mainEvalIdStr, mainEval.getIndependentReviewers());
		storeReferences(mainEvalIdStr, mainEval.getReferences());
		storeKeywords(mainEvalIdStr, mainEval.getKeywords());

		// A case of a group may carry another evaluation's id: it is stored under that id.
		SortedMap<Integer, FundCase> casesMap = mainEval.getCasesMap();
		// Cases are stored in ascending case-number order, the order of the SortedMap.
		for (FundCase c : casesMap.values()) {
			storeCase(c);
		}

		// Stored cases of the main id whose number is no longer in the evaluation are deleted.
		List<Integer> storedCaseIdsInt = jdbcTemplate.queryForList(
				"SELECT case_id FROM icbcases_fund WHERE eval_id=?",
				Integer.class,
				mainEvalIdStr);
		// Only numbers are compared. A stored case of the main id is kept whenever the map holds
		// that number, even under another evaluation id. Cases stored under other ids of the group
		// are not examined here.
		for (Integer caseIdInt : storedCaseIdsInt) {
			if (!casesMap.containsKey(caseIdInt)) {
				deleteCase(FundCaseId.create(mainEvalId, caseIdInt));
			}
		}

		// Group of related evaluations: one row per case.
		jdbcTemplate.update("DELETE FROM icbxrefs_fund WHERE main_eval_id = ?", mainEvalIdStr);
		// The rows of the group were deleted just above. When isTrueXRefsGroup is false, no xref
		// rows remain for the main id. When it is true, every case, including those of the main id
		// itself, is listed with its own evaluation id.
		if (mainEval.isTrueXRefsGroup()) {
			for (FundCase c : casesMap.values()) {
				FundCaseId caseId = c.getId();
				// Example: group A holding case 1 of A and case 2 of B gives rows (1, A, A) and
				// (2, A, B), so B then resolves to A on load.
				jdbcTemplate.update("INSERT INTO icbxrefs_fund (case_id, main_eval_id, xref_eval_id) VALUES (?, ?, ?)",
									caseId.getNumber(), mainEvalIdStr, caseId.getEvalId().toString());
			}
		}
	}


	/**
	 * Replaces the rows of a people table for the evaluation. The table and column names are the
	 * literals passed by storeEvaluation.
	 */
	private void storeEvaluators(String tableName, String columnName, String evalIdStr, List<Evaluator> evaluators) {
		jdbcTemplate.update("DELETE FROM " + tableName + " WHERE eval_id = ?", evalIdStr);
		// evaluators must not be null, and each entry is stored by its id only.
		for (Evaluator evaluator : evaluators) {
			jdbcTemplate.update("INSERT INTO " + tableName + " (eval_id, " + columnName + ") VALUES (?, ?)",
								evalIdStr, evaluator.getId());
		}
	}


	/**
	 * Numbers start at 1 and null entries are skipped, so [a, null, b] is stored as 1=a, 2=b.
	 */
	private void storeReferences(String evalIdStr, List<String> references) {
		jdbcTemplate.update("DELETE FROM icbreferences WHERE eval_id=?", evalIdStr);
		int refNo = 1;
		for (String ref : references) {
			if (ref == null) { continue; }
			jdbcTemplate.update("INSERT INTO icbreferences (eval_id, ref_no, reference) VALUES (?, ?, ?)",
								evalIdStr, refNo, ref);
			refNo++;
		}
	}


	private void storeKeywords(String evalIdStr, List<String> keywords) {
		jdbcTemplate.update("DELETE FROM icbkeywords WHERE eval_id=?", evalIdStr);
		// Null keywords are skipped, as in storeReferences. Duplicates are inserted again, and on
		// load keywords come back sorted without regard to case.
		for (String keyword : keywords) {
			if (keyword == null) { continue; }
			jdbcTemplate.update("INSERT INTO icbkeywords (eval_id, keyword) VALUES (?, ?)",
								evalIdStr, keyword);
		}
	}


	/**
	 * The case row is updated or inserted under the case's own evaluation id; its target material,
	 * detectors and source are then replaced.
	 */
	private void storeCase(FundCase c) {

		FundCaseId caseId = c.getId();
		// The UPDATE and the INSERT both take eval_id and case_id last, so one array serves both.
		Object[] args = new Object[] {
				c.getLabel(),
				c.getExpYearsBegin(),
				c.getExpYearsEnd(),
				c.getComment(),
				caseId.getEvalId().toString(),
				caseId.getNumber()
		};
		if (existCase(caseId)) {
			jdbcTemplate.update("UPDATE icbcases_fund SET case_label=?, exp_years=?, exp_years_end=?, commt=? WHERE eval_id=? AND case_id=?",
								args);
		} else {
			jdbcTemplate.update("INSERT INTO icbcases_fund (case_label, exp_years, exp_years_end, commt, eval_id, case_id) VALUES (?, ?, ?, ?, ?, ?)",
								args);
		}

		// The children are written after the case row exists, under the same case id.
		storeTargetMaterial(caseId, c.getTargetMaterial());
		storeDetectors(caseId, c.getDetectors());
		storeSource(caseId, c.getSource());
	}


	/**
	 * The children rows are removed before the case row.
	 */
	private void deleteCase(FundCaseId caseId) {
		Object[] args = new Object[] { caseId.getEvalId().toString(), caseId.getNumber() };
		jdbcTemplate.update("DELETE FROM icbtrgtmat WHERE eval_id=? AND case_id=?", args);
		jdbcTemplate.update("DELETE FROM icbdetectors WHERE eval_id=? AND case_id=?", args);
		jdbcTemplate.update("DELETE FROM icbsources WHERE eval_id=? AND case_id=?", args);
		jdbcTemplate.update("DELETE FROM icbcases_fund WHERE eval_id=? AND case_id=?", args);
	}


	/**
	 * A null target material leaves no row.
	 */
	private void storeTargetMaterial(FundCaseId caseId, TargetMaterial targetMaterial) {
		jdbcTemplate.update("DELETE FROM icbtrgtmat WHERE eval_id=? AND case_id=?",
							caseId.getEvalId().toString(), caseId.getNumber());
		if (targetMaterial != null) {
			jdbcTemplate.update("INSERT INTO icbtrgtmat (eval_id, case_id, target) VALUES (?, ?, ?)",
								caseId.getEvalId().toString(), caseId.getNumber(), targetMaterial.getId());
		}
	}


	/**
	 * Only detectors with a type are stored; det_no counts the stored ones from 0.
	 */
	private void storeDetectors(FundCaseId caseId, List<Detector> detectors) {
		jdbcTemplate.update("DELETE FROM icbdetectors WHERE eval_id=? AND case_id=?",
							caseId.getEvalId().toString(), caseId.getNumber());
		// Example: detectors [typed, untyped, typed] give rows with det_no 0 and 1.
		int iDetector = 0;
		for (Detector detector : detectors) {
			if (detector.getType() != null) {
				jdbcTemplate.update(
						"INSERT INTO icbdetectors \n"
						+ "       (eval_id, case_id, det_no, det_type, det_size, det_efficiency) \n"
						+ "VALUES (      ?,       ?,      ?,        ?,        ?,              ?)",
						caseId.getEvalId().toString(),
						caseId.getNumber(),
						iDetector++,
						detector.getType().getId(),
						detector.getSize(),
						detector.getEfficiency());
			}
		}
	}


	/**
	 * source must not be null: exactly one row, numbered 0, is written per case.
	 */
	private void storeSource(FundCaseId caseId, Source source) {
		jdbcTemplate.update("DELETE FROM icbsources WHERE eval_id=? AND case_id=?",
							caseId.getEvalId().toString(), caseId.getNumber());
		// Coded fields are written as their ids or NULL. A source with no type still gets its row,
		// which loadSource requires.
		jdbcTemplate.update(
				"INSERT INTO icbsources \n"
				+ "       (eval_id, case_id, src_no, src_type, src_particle, src_time_dep, src_frequency, src_strength_n, src_strength_g, src_geometry) \n"
				+ "VALUES (      ?,       ?,      ?,        ?,            ?,            ?,             ?,              ?,              ?,            ?)",
				caseId.getEvalId().toString(),
				caseId.getNumber(),
				0,
				source.getType() != null ? source.getType().getId() : null,
				source.getParticle() != null ? source.getParticle().getId() : null,
				source.getTimeDep() != null ? source.getTimeDep().getId() : null,
				source.getFrequency(),
				source.getNeutronStrength(),
				source.getGammaStrength(),
				source.getGeometry() != null ? source.getGeometry().getId() : null);
	}

}
