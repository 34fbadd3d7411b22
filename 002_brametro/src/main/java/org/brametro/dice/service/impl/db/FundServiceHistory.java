/*
 * Reads and writes versioned fund evaluations, each kept in a dice_versions row whose active flag
 * marks the current version, plus child tables keyed by that version id. Evaluations can form a
 * cross-reference group in icbxrefs_fund, in which one main version points at the versions holding
 * each case. Loading resolves any member id to the group's main evaluation, then gathers the cases
 * of the whole group. Storing never updates rows in place: it deactivates every active version
 * touched by the old and new group, then inserts fresh versions, header copies, cases and
 * cross-references, all in one transaction.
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
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.fund.FundCase;
import org.brametro.dice.domain.fund.FundCaseId;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.dice.domain.fund.FundQueryResult;
import org.brametro.dice.schema.FundSchema;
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

/**
 * Fund evaluation store built on dice_versions history rows; jdbcTemplate, lookupsService and
 * datasource are used from the base class.
 */
public class FundServiceHistory extends FundServiceBase
{
	private static final Logger logger = Logger.getLogger(FundServiceHistory.class);
	
	public FundServiceHistory()
	{
        super(true);
	}

	/**
	 * Builds a SearchHelper over the fund schema and wraps its raw result in a FundQueryResult
	 * tied to that same schema.
	 */
	@Override
    @Transactional(readOnly = true)
	public DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) throws Exception
	{
		Schema schema = FundSchema.getInstance();
		SearchHelper searchHelper = new SearchHelper(schema);
		DiceQueryResult rawQueryResult = searchHelper.search(jdbcTemplate, lookupsService, query, columns);
		return new FundQueryResult(schema, rawQueryResult);
	}
	
    @Override
    @Transactional(readOnly = true)
	public DiceQueryCount count(DiceQuery query) throws Exception
	{
		Schema schema = FundSchema.getInstance();
		// The column names must match entries in FundSchema; the helper receives both the
		// evaluation id and case id columns.
		Column evalIdColumn = schema.getColumn("ICBEVALS_FUND.EVAL_ID");
		Column caseIdColumn = schema.getColumn("ICBCASES_FUND.CASE_ID");
		SearchHelper searchHelper = new SearchHelper(schema);
		return searchHelper.count(jdbcTemplate, query, evalIdColumn, caseIdColumn);
	}
	
    @Override
    @Transactional(readOnly = true)
	public boolean existsEvaluation(FundEvalId evalId)
	{
		// Counts active versions only, and returns true only when exactly one row matches.
		String sql = 
			"SELECT count(1) FROM icbevals_fund e INNER JOIN dice_versions v ON v.id = e.id WHERE eval_id = ? AND v.active=1";
		int nbEvals = jdbcTemplate.queryForObject(sql, Integer.class, evalId.toString());
		return nbEvals == 1;
	}
	
    /**
     * Accepts any member of a cross-reference group and returns the evaluation of the group's main
     * id, so the returned id can differ from the one passed in.
     */
    @Override
    @Transactional(readOnly = true)
    public FundEvaluation loadEvaluation(FundEvalId evalId)
    {
        StringBuilder sql = new StringBuilder();
        // Looks up the main evaluation whose active version cross-references an active version of
        // the given id; both sides must be active so superseded groups are ignored.
        sql.append("SELECT DISTINCT vm.eval_id FROM icbxrefs_fund x \n");
        sql.append(" INNER JOIN dice_versions vm ON (vm.id = x.main_id AND vm.active=1) \n");
        sql.append(" INNER JOIN dice_versions vx ON (vx.id = x.xref_id AND vx.active=1) \n");
        sql.append("WHERE vx.eval_id = ?");
        List<String> mainEvalIdStrs = jdbcTemplate.queryForList(sql.toString(), String.class, evalId.toString());
        FundEvalId mainEvalId;
        // No row means the id is not a group member, so it is treated as its own main evaluation.
        if(mainEvalIdStrs.isEmpty())
        {
            mainEvalId = evalId;
        }
        else
        {
            // DISTINCT leaves one row per main id; if several main ids came back, only the first
            // is used.
            mainEvalId = FundEvalId.valueOf(mainEvalIdStrs.get(0));
        }
        
        sql = new StringBuilder();
        sql.append("SELECT id FROM dice_versions WHERE eval_id=? AND active=1");
        // queryForObject needs exactly one active version; none or several make Spring throw
        // instead of returning.
        int id = jdbcTemplate.queryForObject(sql.toString(), Integer.class, mainEvalId.toString());
        
        return loadEvaluation(id, mainEvalId);
    }
	
	/**
	 * Maps the single icbevals_fund row; id is the version id used for all child tables, while
	 * evalId is the identity given to the object.
	 */
	private RowMapper<FundEvaluation> getFundEvaluationRowMapper(final int id, final FundEvalId evalId)
	{
		return new RowMapper<FundEvaluation>()
		{
			@Override
			public FundEvaluation mapRow(ResultSet rs, int rowNum)
			throws SQLException
			{
				// Column cursor: reads must follow the SELECT order of acceptable, complete,
				// number_cases, title, measurements_purpose, date_approved, date_revised, rev_no.
				int i = 1;
				FundEvaluation eval = new FundEvaluation(evalId);
				eval.setAcceptable(rs.getBoolean(i++));
				eval.setComplete(getBoolean_char(rs, i++));
				eval.setCasesNumber(getInteger(rs, i++));
				eval.setTitle(rs.getString(i++));
				// A null purpose key leaves the purpose null rather than asking lookupsService for
				// it.
				Integer dicKey = getInteger(rs, i++);
				eval.setPurpose(dicKey != null ?
					lookupsService.getFundPurpose(dicKey.intValue()) : null);
				eval.setDateApproved(rs.getDate(i++));
				eval.setDateRevised(rs.getDate(i++));
				eval.setRevisionNo(getInteger(rs, i++));
				// Each of these runs its own query against the same version id while the
				// evaluation row is being mapped.
				eval.setEvaluators(loadEvaluators(id));
				eval.setInternalReviewers(loadInternalReviewers(id));
				eval.setIndependentReviewers(loadIndependentReviewers(id));
				eval.setReferences(loadReferences(id));
				eval.setKeywords(loadKeywords(id));
				return eval;
			}
		};
	}

	/**
	 * Loads header and child lists for one version id, then adds the cases of the whole group.
	 */
	private FundEvaluation loadEvaluation(int id, FundEvalId mainEvalId)
	{
		String sql =
			"SELECT acceptable, complete, number_cases, title, measurements_purpose, " +
			"  date_approved, date_revised, rev_no " +
			"FROM icbevals_fund WHERE id = ?";
		FundEvaluation eval = jdbcTemplate.queryForObject(sql,
			getFundEvaluationRowMapper(id, mainEvalId), id);
		
		List<FundCase> cases = loadCases(id);
		// Cases are keyed by case number alone, so numbers must be unique across the group; a
		// repeated number replaces the earlier case.
		for(FundCase c : cases)
		{
			eval.getCasesMap().put(c.getId().getNumber(), c);
		}
		return eval;
	}
	
	/**
	 * Each row holds a dictionary key that lookupsService turns into an Evaluator; the same
	 * pattern serves both reviewer loaders below.
	 */
	private List<Evaluator> loadEvaluators(int id)
	{
		String sql = "SELECT evaluator FROM icbevaluators WHERE id = ?";
		return jdbcTemplate.query(sql, new RowMapper<Evaluator>()
		{
			@Override
			public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				return lookupsService.getEvaluator(rs.getInt(1));
			}
		}, id);
	}

	private List<Evaluator> loadInternalReviewers(int id)
	{
		String sql = "SELECT reviewer FROM icbinternal_reviewers WHERE id = ?";
		return jdbcTemplate.query(sql, new RowMapper<Evaluator>()
		{
			@Override
			public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				return lookupsService.getInternalReviewer(rs.getInt(1));
			}
		}, id);
	}

	private List<Evaluator> loadIndependentReviewers(int id)
	{
		String sql = "SELECT reviewer FROM icbindependent_reviewers WHERE id = ?";
		return jdbcTemplate.query(sql, new RowMapper<Evaluator>()
		{
			@Override
			public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				return lookupsService.getIndependentReviewer(rs.getInt(1));
			}
		}, id);
	}

	/**
	 * ref_no order restores the 1-based sequence written by storeReferences.
	 */
	private List<String> loadReferences(int id)
	{
		String sql = "SELECT reference FROM icbreferences WHERE id=? ORDER BY ref_no";
		return jdbcTemplate.queryForList(sql, String.class, id);
	}

	private List<String> loadKeywords(int id)
	{
		String sql = "SELECT keyword FROM icbkeywords WHERE id=?";
        List<String> keywords = jdbcTemplate.queryForList(sql, String.class, id);
        // Keywords are stored without order, so they are sorted case-insensitively on every load.
        Collections.sort(keywords, String.CASE_INSENSITIVE_ORDER);
        return keywords;
    }
	
	/**
	 * Maps one case row; the first column is the version id that owns the case, which can differ
	 * from the main version id for cross-referenced cases.
	 */
	private RowMapper<FundCase> getFundCaseRowMapper()
	{
		return new RowMapper<FundCase>()
		{
			@Override
			public FundCase mapRow(ResultSet rs, int rowNum)
			throws SQLException
			{
				int i = 1;
				FundCase fc = new FundCase();
				int id = rs.getInt(i++);
				// The case id is built from the owning version's eval_id plus the case number, so
				// each case keeps its own evaluation identity.
				FundEvalId evalId = FundEvalId.valueOf(rs.getString(i++));
				FundCaseId caseId = FundCaseId.create(evalId, rs.getInt(i++));
				fc.setId(caseId);
				fc.setLabel(rs.getString(i++));
				fc.setExpYearsBegin(getInteger(rs, i++));
				fc.setExpYearsEnd(getInteger(rs, i++));
				fc.setComment(rs.getString(i++));
				// Child rows are looked up with the owning version id and case number, not the
				// main version id.
				fc.setTargetMaterial(loadTargetMaterial(id, caseId));
				fc.setDetectors(loadDetectors(id, caseId));
				fc.setSource(loadSource(id, caseId));
				return fc;
			}
		};
	}
	
	/**
	 * Collects cases from three sources: the version itself, the versions it cross-references as
	 * main, and the sibling versions of any group it belongs to as a member.
	 */
	private List<FundCase> loadCases(int id)
	{
		String sql =
			"SELECT v.id, v.eval_id, c.case_id, c.case_label, c.exp_years, c.exp_years_end, c.commt \n" +
			"FROM icbcases_fund c \n" +
			"  INNER JOIN dice_versions v ON v.id = c.id \n" +
			"WHERE c.id IN \n" +
			"  (SELECT id FROM dice_versions v WHERE v.id = ? \n" +
			"  UNION SELECT xx.xref_id FROM icbxrefs_fund xx WHERE xx.main_id = ? \n" +
			"  UNION SELECT xm.xref_id FROM icbxrefs_fund xx INNER JOIN icbxrefs_fund xm ON xx.main_id=xm.main_id WHERE xx.xref_id = ?)";
		// The same version id fills all three placeholders.
		return jdbcTemplate.query(sql, getFundCaseRowMapper(), id, id, id);
	}
	
	private TargetMaterial loadTargetMaterial(int id, FundCaseId caseId)
	{
		String sql = "SELECT target FROM icbtrgtmat WHERE id = ? AND case_id = ?";
		// A NULL target or a missing row maps to a null material.
		List<TargetMaterial> targets = jdbcTemplate.query(sql, new RowMapper<TargetMaterial>()
		{
			@Override
			public TargetMaterial mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				Integer dicKey = getInteger(rs, 1);
				return dicKey != null ?
					lookupsService.getTargetMaterial(dicKey.intValue()) : null;
			}
		}, id, caseId.getNumber());
		// Only the first row is used; none yields null, matching storeTargetMaterial which writes
		// nothing for a null material.
		return targets.isEmpty() ? null : targets.get(0);
	}
	
	/**
	 * Detectors come back in det_no order, the order storeDetectors numbered them from 0.
	 */
	private List<Detector> loadDetectors(int id, FundCaseId caseId)
	{
		String sql =
			"SELECT det_type, det_size, det_efficiency \n" +
			"FROM icbdetectors \n" +
			"WHERE id = ? AND case_id = ? \n" +
			"ORDER BY det_no";
		return jdbcTemplate.query(sql, new RowMapper<Detector>()
		{
			@Override
			public Detector mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				int i = 1;
				Detector detector = new Detector();
				Integer dicKey = getInteger(rs, i++);
				detector.setType(dicKey != null ?
					lookupsService.getDetectorType(dicKey.intValue()) : null);
				detector.setSize(rs.getBigDecimal(i++));
				detector.setEfficiency(rs.getBigDecimal(i++));
				return detector;
			}
		}, id, caseId.getNumber());
	}
	
	/**
	 * queryForObject needs exactly one source row per case; storeSource writes one with src_no 0,
	 * and a missing or duplicate row makes Spring throw.
	 */
	private Source loadSource(int id, FundCaseId caseId)
	{
		String sql =
			"SELECT src_type, src_particle, src_time_dep, src_frequency, " +
			"src_strength_n, src_strength_g, src_geometry \n" +
			"FROM icbsources \n" +
			"WHERE id = ? AND case_id = ? \n" +
			"ORDER BY src_no";
		return jdbcTemplate.queryForObject(sql, new RowMapper<Source>()
		{
			@Override
			public Source mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				int i = 1;
				Source source = new Source();
				Integer dicKey = getInteger(rs, i++);
				source.setType(dicKey != null ?
					lookupsService.getSourceType(dicKey.intValue()) : null);
				dicKey = getInteger(rs, i++);
				source.setParticle(dicKey != null ?
					lookupsService.getSourceParticle(dicKey.intValue()) : null);
				dicKey = getInteger(rs, i++);
				source.setTimeDep(dicKey != null ?
					lookupsService.getSourceTimeDep(dicKey.intValue()) : null);
				source.setFrequency(rs.getBigDecimal(i++));
				source.setNeutronStrength(rs.getBigDecimal(i++));
				source.setGammaStrength(rs.getBigDecimal(i++));
				dicKey = getInteger(rs, i++);
				source.setGeometry(dicKey != null ?
					lookupsService.getSourceGeometry(dicKey.intValue()) : null);
				return source;
			}
		}, id, caseId.getNumber());
	}
	
	/**
	 * Writes a new version of the main evaluation and of every evaluation in its cross-reference
	 * set; a thrown runtime exception rolls the whole transaction back.
	 */
	@Override
    @Transactional
	public void storeEvaluation(int userId, FundEvaluation mainEval)
	{
		FundEvalId mainEvalId = mainEval.getId();
		String mainEvalIdStr = mainEvalId.toString();
		
		// look for old versions to deactivate them
		final Map<FundEvalId, Integer> oldIds = new HashMap<FundEvalId, Integer>();
		// Finds the active version of the main evaluation itself and the active versions its
		// active main version cross-references.
		String sqlOldIds =
			"SELECT eval_id, id FROM dice_versions \n" +
			"WHERE (id IN (SELECT xref_id FROM icbxrefs_fund xx INNER JOIN dice_versions vx ON vx.id=xx.main_id WHERE vx.eval_id = ? AND vx.active=1) \n" +
			"  OR eval_id = ?) AND active=1";
		// Results are keyed by evaluation id, so an evaluation found by more than one route is
		// deactivated once.
		jdbcTemplate.query(sqlOldIds, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException
			{
				int i = 1;
				FundEvalId evalId = FundEvalId.valueOf(rs.getString(i++));
				int id = rs.getInt(i++);
				oldIds.put(evalId, id);
			}
		}, mainEvalIdStr, mainEvalIdStr);
		// Evaluations newly joining the group may still have their own active version.
		for(FundEvalId evalId : mainEval.getXRefsEvalIds())
		{
			List<Integer> activeIds = jdbcTemplate.queryForList(
				"SELECT id FROM dice_versions WHERE eval_id=? AND active=1", Integer.class, evalId.toString());
			if(!activeIds.isEmpty())
			{
				oldIds.put(evalId, activeIds.get(0));
			}
		}
		
		if(!oldIds.isEmpty())
		{
			// deactivate old versions
			Character[] questionMarks = new Character[oldIds.size()];
			Arrays.fill(questionMarks, '?');
			Object[] args = oldIds.values().toArray(new Integer[0]); 
			String sqlDeactivate =
				"UPDATE dice_versions SET active=0 \n" +
				"WHERE id IN (" + StringToolbox.join(", ", questionMarks) + ") AND active=1";
			int nbRowsDeactivated = jdbcTemplate.update(sqlDeactivate, args);
			logger.debug("storeEvaluation : deactivated " + nbRowsDeactivated + " row(s)");
			// A count differing from the number of ids means some version was no longer active, so
			// the store aborts rather than leaving two active versions.
			if(nbRowsDeactivated != oldIds.size())
			{
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sqlDeactivate, oldIds.size(), nbRowsDeactivated);
			}
		}

		// The new group is defined by getXRefsEvalIds; the main evaluation id must be in this set
		// for the lookup of its new version id below to succeed.
		Set<FundEvalId> evalIds = mainEval.getXRefsEvalIds();
		
		// create new ids
		Map<FundEvalId, Integer> newIds = new HashMap<FundEvalId, Integer>();
		// Each evaluation in the group gets its own id from the dice_versions_seq sequence.
		OracleSequenceMaxValueIncrementer inc = new OracleSequenceMaxValueIncrementer(datasource, "dice_versions_seq");
		for(FundEvalId evalId : evalIds)
		{
			newIds.put(evalId, inc.nextIntValue());
		}

		// all evaluations are updated at the same time
		Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
		
		// Every group member gets a full copy of the main evaluation's header, people, references
		// and keywords under its own new version id.
		for(FundEvalId evalId : evalIds)
		{
			int id = newIds.get(evalId);
			String sqlInsertActive =
				"INSERT INTO dice_versions (id, eval_id, updated_by, update_ts, active) " +
				"VALUES (?, ?, ?, ?, 1)";
			jdbcTemplate.update(sqlInsertActive, id, evalId.toString(), userId, currentTimestamp);

			String sqlInsertEval =
				"INSERT INTO icbevals_fund (id, number_cases, acceptable, complete, title, measurements_purpose, date_approved, date_revised, rev_no) \n" +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			// complete is written as "Y" when true and as NULL when false or unset, so false is
			// not stored distinctly.
			jdbcTemplate.update(sqlInsertEval, id, mainEval.getCasesNumber(), mainEval.getAcceptable(),
				mainEval.getComplete() != null ? (mainEval.getComplete().booleanValue() ? "Y" : null) : null,
				mainEval.getTitle(),
				mainEval.getPurpose() != null ? mainEval.getPurpose().getId() : null,
				mainEval.getDateApproved(), mainEval.getDateRevised(), mainEval.getRevisionNo());
			
			storeNAryDicEntries("icbevaluators", "evaluator", id, mainEval.getEvaluators());
			storeNAryDicEntries("icbinternal_reviewers", "reviewer", id, mainEval.getInternalReviewers());
			storeNAryDicEntries("icbindependent_reviewers", "reviewer", id, mainEval.getIndependentReviewers());
            storeReferences(id, mainEval.getReferences());
			storeKeywords(id, mainEval.getKeywords());
		}
		
		// Each case is stored under the new version of the evaluation its id names, which must be
		// one of the group's evaluations.
		SortedMap<Integer, FundCase> casesMap = mainEval.getCasesMap();
		
		// save all the cases
		for(FundCase c : casesMap.values())
		{
			FundEvalId evalId = c.getId().getEvalId();
			int id = newIds.get(evalId);
			storeCase(id, c);
		}
		
		// save the xrefs
		if(mainEval.isTrueXRefsGroup())
		{
			// The main version id anchors every cross-reference row of the new group.
			int mainId = newIds.get(mainEvalId);
			
			// One row per case, including the main evaluation's own cases, which point back at the
			// main version.
			for(FundCase c : mainEval.getCasesMap().values())
			{
				FundCaseId caseId = c.getId();
				FundEvalId evalId = caseId.getEvalId();
				int xrefId = newIds.get(evalId);
	
				String sqlInsertXRefs =
					"INSERT INTO icbxrefs_fund (case_id, main_id, xref_id) VALUES (?, ?, ?)";
				jdbcTemplate.update(sqlInsertXRefs, caseId.getNumber(), mainId, xrefId);
			}
		}
	}

	/**
	 * Inserts one row per dictionary entry; table and column names are concatenated into the SQL,
	 * so only the fixed names passed here belong in them.
	 */
	private void storeNAryDicEntries(String tableName, String columnName, int id,
		List<? extends DicEntry> entries)
	{
		String sql =
			"INSERT INTO " + tableName + " (id, " + columnName + ") VALUES (?, ?)";
		for(DicEntry de : entries)
		{
			int nbRowsUpdated = jdbcTemplate.update(sql, id, de.getId());
			if(nbRowsUpdated != 1)
			{
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Null references are skipped without using a number, e.g. ["a", null, "b"] is stored as
	 * ref_no 1 and 2.
	 */
	private void storeReferences(int id, List<String> references)
	{
		String sql =
		    "INSERT INTO icbreferences (id, ref_no, reference) VALUES (?, ?, ?)";
		int refNo = 1;
		for(String ref : references)
		{
		    if(ref == null)
		    {
		        continue;
		    }
			int nbRowsUpdated = jdbcTemplate.update(sql, id, refNo, ref);
			if(nbRowsUpdated != 1)
			{
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
			refNo++;
		}
	}

	/**
	 * Null keywords are skipped; order is not stored because loadKeywords sorts them.
	 */
	private void storeKeywords(int id, List<String> keywords)
	{
        String sql =
            "INSERT INTO icbkeywords (id, keyword) VALUES (?, ?)";
        for(String keyword : keywords)
        {
            if(keyword == null)
            {
                continue;
            }
            int nbRowsUpdated = jdbcTemplate.update(sql, id, keyword);
            if(nbRowsUpdated != 1)
            {
                throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
            }
        }
	}
	
	/**
	 * Inserts the case row, then its target material, detectors and source under the same version
	 * id and case number.
	 */
	private void storeCase(int id, FundCase c)
	{
		FundCaseId caseId = c.getId();
		String sql =
			"INSERT INTO icbcases_fund (id, case_id, case_label, exp_years, exp_years_end, commt) VALUES (?, ?, ?, ?, ?, ?)";
		jdbcTemplate.update(sql, id, caseId.getNumber(), c.getLabel(), c.getExpYearsBegin(), c.getExpYearsEnd(), c.getComment());
		
		storeTargetMaterial(id, caseId, c.getTargetMaterial());
		storeDetectors(id, caseId, c.getDetectors());
		storeSource(id, caseId, c.getSource());
	}

	/**
	 * A null material writes no row, which loadTargetMaterial reads back as null.
	 */
	private void storeTargetMaterial(int id, FundCaseId caseId, TargetMaterial targetMaterial)
	{
		if(targetMaterial != null)
		{
			String sql = "INSERT INTO icbtrgtmat (id, case_id, target) VALUES (?, ?, ?)";
			jdbcTemplate.update(sql, id, caseId.getNumber(), targetMaterial.getId());
		}
	}
	
	/**
	 * Detectors without a type are dropped and do not use a number, e.g. [typed, untyped, typed]
	 * is stored as det_no 0 and 1.
	 */
	private void storeDetectors(int id, FundCaseId caseId, List<Detector> detectors)
	{
		int iDetector = 0;
		for(Detector detector : detectors)
		{
			if(detector.getType() != null)
			{
				String sql =
					"INSERT INTO icbdetectors (id, case_id, det_no, det_type, det_size, det_efficiency) VALUES (?, ?, ?, ?, ?, ?)";
				jdbcTemplate.update(sql, id, caseId.getNumber(), iDetector++, detector.getType().getId(), detector.getSize(), detector.getEfficiency());
			}
		}
	}
	
	/**
	 * Always writes exactly one source row with src_no 0, which is the single row loadSource
	 * expects; the source itself must be non-null, since its getters are called directly.
	 */
	private void storeSource(int id, FundCaseId caseId, Source source)
	{
		String sql =
			"INSERT INTO icbsources (id, case_id, src_no, src_type, src_particle, src_time_dep, src_frequency, src_strength_n, src_strength_g, src_geometry) \n" +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// Each dictionary field is stored as its id, or NULL when unset.
		jdbcTemplate.update(sql, id, caseId.getNumber(), 0,
			source.getType() != null ? source.getType().getId() : null,
			source.getParticle() != null ? source.getParticle().getId() : null,
			source.getTimeDep() != null ? source.getTimeDep().getId() : null,
			source.getFrequency(),
			source.getNeutronStrength(), source.getGammaStrength(),
			source.getGeometry() != null ? source.getGeometry().getId() : null);
	}
}
