/*
 * Reads and writes evaluation, case and correlation data through Spring's JdbcTemplate. Each
 * lookup query is built in one of two forms, chosen by the history flag fixed at construction: a
 * plain read of icbevals, icbcases and icbxrefs, or a join through dice_versions that keeps only
 * rows with active=1. Read methods map rows into the domain ID and info types, and facility ids
 * are resolved through lookupsService. The protected store methods compare the wanted correlations
 * with the stored ones and issue only the deletes, updates and inserts needed. Evaluation groups
 * share a gid in icbcorr_evals, and case pairs go into icbmatrix_cases in the orientation fixed by
 * MatrixEvalsKeys; the correlation tables are read without the history join in both modes.
 */
package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.crit.CountCritCases;
import org.brametro.dice.domain.crit.CritCaseCorrelation;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalCorrelation;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvalIdFilter;
import org.brametro.dice.domain.crit.CritEvalIdInfo;
import org.brametro.dice.domain.crit.CritEvalIdInfoSortProperty;
import org.brametro.dice.domain.crit.CritEvalXRefsGroup;
import org.brametro.dice.domain.crit.CritSubcaseId;
import org.brametro.dice.service.CritServiceRW;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.schema.AbstractTable;
import org.brametro.dice.schema.Column;
import org.brametro.dice.service.impl.db.ServiceBase;
import org.brametro.spring.tools.MultiPropertiesSortDefinition;
import org.brametro.spring.tools.MultiPropertiesSortHelper;
import org.brametro.tools.StringToolbox;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.support.MutableSortDefinition;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

public abstract class CritServiceBase extends ServiceBase implements CritServiceRW
{
	private static final Logger logger= Logger.getLogger(CritServiceBase.class);
	
	/**
	 * Used only by the info row mapper, which turns a non-null facility id into a facility object;
	 * it must be injected before any info listing runs.
	 */
	protected DICELookupsService lookupsService;
	protected static final String CALCULATIONS_NO_LABEL="-";
	/**
	 * Selects the SQL variant in every lookup method: true joins through dice_versions and takes
	 * eval_id from the version row, false reads eval_id directly from the data tables.
	 */
	private final boolean history;
	
	/*
	 * if history is false -> use CURRENT data.
	 * Otherwise, we use the versioned data.
	 */
	public
	CritServiceBase(boolean history)
	{
		this.history=history;
	}

	/**
	 * Spring checks at container setup that this property was configured, so lookupsService is
	 * non-null by the time the row mapper runs.
	 */
	@Required
	public void setLookupsService(DICELookupsService lookupsService) { this.lookupsService = lookupsService; }
	
	@Override
	@Transactional(readOnly=true)
	public
	int countEvaluations(CritEvalIdFilter filter)
	{
		String sql;
		// The filter string is bound as a LIKE pattern, so its wildcards decide which eval ids are
		// counted; in history mode only versions flagged active=1 count.
		if (history) sql="SELECT COUNT(1) FROM dice_versions v INNER JOIN icbevals e ON (e.id=v.id AND active=1) WHERE eval_id LIKE ?";
		else sql="SELECT COUNT(1) FROM icbevals WHERE eval_id LIKE ?";		
		return jdbcTemplate.queryForObject(sql, Integer.class, filter.getFilterString());
	}

	@Override
	@Transactional(readOnly=true)
	public
	List<CritEvalId> listEvaluationsIds()
	{
		StringBuilder sbSql=new StringBuilder();
	
		if (history)
		{
			sbSql.append("SELECT v.eval_id \n");
			sbSql.append("FROM icbevals ev ");
			sbSql.append("  INNER JOIN dice_versions v ON (v.id=ev.id AND active=1) \n");
		}
		else
		{
			sbSql.append("SELECT eval_id FROM icbevals");	
		}

		// Each row yields one id from its first column; rows are returned in whatever order the
		// database produces, since no ORDER BY is given.
		return jdbcTemplate.query(sbSql.toString(), new RowMapper<CritEvalId>()
		{
			@Override
			public CritEvalId mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				return CritEvalId.valueOf(rs.getString(1));
			}
		});		
	}
	
	@Override
	@Transactional(readOnly=true)
	public
	List<CritCaseId> listCasesIds()
	{
		StringBuilder sbSql=new StringBuilder();
	
		if (history)
		{
			sbSql.append("SELECT v.eval_id, c.case_id \n");
			sbSql.append("FROM icbcases c ");
			sbSql.append("  INNER JOIN icbevals ev ON c.id = ev.id");
			sbSql.append("  INNER JOIN dice_versions v ON (v.id=ev.id AND active=1) \n");
		}
		else
		{
			sbSql.append("SELECT eval_id, case_id FROM icbcases");	
		}

		// Column 2 is read with getInt, so a NULL case_id would arrive as case number 0.
		return jdbcTemplate.query(sbSql.toString(), new RowMapper<CritCaseId>()
		{
			@Override
			public CritCaseId mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				final CritEvalId evalId=CritEvalId.valueOf(rs.getString(1));
				int cn=rs.getInt(2);
				
				return CritCaseId.create(evalId, cn);
			}
		});		
	}

	@Override
	@Transactional(readOnly=true)
	public
	List<CritEvalIdInfo> listEvaluations()
	{
		// Delegates with a freshly built filter, so the default filter pattern decides which
		// evaluations match.
		return listEvaluations(new CritEvalIdFilter());
	}
	
	@Override
	@Transactional(readOnly=true)
	public
	List<CritEvalIdInfo> listEvaluations(CritEvalIdFilter filter)
	{
		StringBuilder sbSql=new StringBuilder();

		if (history)
		{
			sbSql.append("SELECT DISTINCT v.eval_id eval_id, vm.eval_id main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
			sbSql.append("FROM icbevals ev ");
			sbSql.append("  INNER JOIN dice_versions v ON (v.id=ev.id AND active=1) \n");
			// The parenthesised join resolves the main id of each xref row to its eval_id before
			// the outer join. The ON clause matches the evaluation as either the cross-referenced
			// or the main side, so a main evaluation also reports itself as main_eval_id.
			sbSql.append("  LEFT OUTER JOIN (icbxrefs xr INNER JOIN dice_versions vm ON xr.main_id = vm.id) \n");
			sbSql.append("    ON v.id IN (xr.xref_id, xr.main_id) \n");
			sbSql.append("WHERE v.eval_id LIKE ?");
		} else {
			// DISTINCT collapses the repeated rows a main evaluation gets when several xref rows
			// name it; an evaluation with no xref row still appears, with a NULL main_eval_id.
			sbSql.append("SELECT DISTINCT ev.eval_id, xr.main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
			sbSql.append("FROM icbevals ev \n");
			sbSql.append("  LEFT OUTER JOIN icbxrefs xr ON ev.eval_id IN (xr.xref_eval_id, xr.main_eval_id) \n");				
			sbSql.append("WHERE eval_id LIKE ?");
		}
		
		return jdbcTemplate.query(sbSql.toString(), getCritEvalIdInfoRowMapper(), filter.getFilterString());
	}
	
	@Override
	@Transactional(readOnly=true)
	public
	List<CritEvalIdInfo> listEvaluations(CritEvalIdFilter filter, final MultiPropertiesSortDefinition sort, final int fromElement, final int toElement)
	{
			// Only the listed properties are turned into column names; any other property makes
			// translate return null. The clause is spliced into the SQL as text, while the filter
			// and the bounds stay bound parameters.
			String sortClause=MultiPropertiesSortHelper.generateSQLSortClause(sort, CritEvalIdInfoSortProperty.alwaysPresent(), new MultiPropertiesSortHelper.SortDefinition2Field()
			{
				@Override
				public String translate(MutableSortDefinition sd)
				{
					CritEvalIdInfoSortProperty prop=CritEvalIdInfoSortProperty.fromWeb(sd.getProperty());
					switch (prop)
					{
						case EVAL_ID: return "eval_id";
						case MAIN_EVAL_ID: return "main_eval_id";
						case ACCEPTABLE: return "acceptable";
						case NUMBER_CASES: return "number_cases";
						case DATE_APPROVED: return "date_approved";
						case DATE_REVISED: return "date_revised";
					}
					return null;
				}
			});
			StringBuilder sbSql=new StringBuilder();
			sbSql.append("SELECT b.eval_id, b.main_eval_id, b.acceptable, b.number_cases, b.date_approved, b.date_revised, b.facility, b.title \n");
			sbSql.append("FROM (\n");
			// ROWNUM is numbered after the innermost ORDER BY has been applied, which is why the
			// sorted query is wrapped before numbering. The extra nesting lets the outer level
			// filter on the captured myrownum, because ROWNUM > n cannot be tested directly.
			sbSql.append("   SELECT a.eval_id, a.main_eval_id, a.acceptable, a.number_cases, a.date_approved, a.date_revised, a.facility, a.title, ROWNUM myrownum \n");
			sbSql.append("   FROM (\n");
			if (history) {
				sbSql.append("      SELECT DISTINCT v.eval_id eval_id, vm.eval_id main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
				sbSql.append("      FROM icbevals ev ");
				sbSql.append("        INNER JOIN dice_versions v ON (v.id=ev.id AND active=1) \n");
				sbSql.append("        LEFT OUTER JOIN (icbxrefs xr INNER JOIN dice_versions vm ON xr.main_id = vm.id) \n");
				sbSql.append("          ON v.id IN (xr.xref_id, xr.main_id) \n");
				sbSql.append("      WHERE v.eval_id LIKE ?");
			} else {
				sbSql.append("      SELECT DISTINCT ev.eval_id, xr.main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
				sbSql.append("      FROM icbevals ev \n");
				sbSql.append("        LEFT OUTER JOIN icbxrefs xr ON ev.eval_id IN (xr.xref_eval_id, xr.main_eval_id) \n");				
				sbSql.append("      WHERE eval_id LIKE ?");
			}			
			sbSql.append("      ORDER BY ").append(sortClause).append(" \n");
			sbSql.append("  ) a \n");
			// Parameters bind in text order: the filter, then toElement, then fromElement. For
			// fromElement=20 and toElement=30 the middle level keeps rows 1 to 30 and the outer
			// level keeps 21 to 30, so fromElement is exclusive and toElement inclusive.
			sbSql.append("  WHERE ROWNUM <= ? \n");
			sbSql.append(") b \n");
			sbSql.append("WHERE b.myrownum > ?");
			return jdbcTemplate.query(sbSql.toString(), getCritEvalIdInfoRowMapper(), filter.getFilterString(), toElement, fromElement);
		}
	
	@Override
	public CritEvalIdInfo getEvaluationInfo(CritEvalId evalId)
	{
		StringBuilder sbSql=new StringBuilder();
		if (history) {
			sbSql.append("SELECT DISTINCT v.eval_id, vm.eval_id main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
			sbSql.append("FROM icbevals ev INNER JOIN dice_versions v ON (v.id=ev.id AND active=1) \n");
			sbSql.append("  LEFT OUTER JOIN (icbxrefs xr INNER JOIN dice_versions vm ON xr.main_id = vm.id) \n");
			// Unlike the listing queries, this join matches only the cross-referenced side, so a
			// main evaluation that is not itself an xref gets a NULL main_eval_id here.
			sbSql.append("    ON xr.xref_id = v.id \n");
			sbSql.append("WHERE v.eval_id=? \n");			
		} else {
			sbSql.append("SELECT DISTINCT ev.eval_id, xr.main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
			sbSql.append("FROM icbevals ev \n");
			sbSql.append("  LEFT OUTER JOIN icbxrefs xr ON xr.xref_eval_id = ev.eval_id \n");				
			sbSql.append("WHERE eval_id=? \n");
		}
		// queryForObject needs exactly one row. An unknown evalId, or several xref rows yielding
		// different main ids, makes Spring throw instead of returning.
		return jdbcTemplate.queryForObject(sbSql.toString(), getCritEvalIdInfoRowMapper(), evalId.toString());		
	}
	
	/**
	 * Columns are read by position, so every query using this mapper must select eval_id, main
	 * eval id, acceptable, number_cases, date_approved, date_revised, facility and title in that
	 * order.
	 */
	private RowMapper<CritEvalIdInfo> getCritEvalIdInfoRowMapper()
	{
		return new RowMapper<CritEvalIdInfo>()
				{
					@Override
					public CritEvalIdInfo mapRow(ResultSet rs, int rowNum) throws SQLException
					{
						int i=1;
						CritEvalIdInfo result=new CritEvalIdInfo(CritEvalId.valueOf(rs.getString(i++)));
						String xrefMainEvalId=rs.getString(i++);
						result.setMainEvalId(xrefMainEvalId==null?null:CritEvalId.valueOf(xrefMainEvalId));
						// getBoolean returns false for SQL NULL, so an evaluation with no
						// acceptable value is reported as not acceptable.
						result.setAcceptable(rs.getBoolean(i++));
						result.setNbCases(getInteger(rs, i++));
						result.setDateApproved(rs.getDate(i++));
						result.setDateRevised(rs.getDate(i++));
						Integer facilityId=getInteger(rs, i++);
						// A null facility id leaves the facility unset and skips the lookup
						// service entirely.
						result.setFacility(facilityId==null?null:lookupsService.getFacility(facilityId));
						result.setTitle(rs.getString(i++));
						
						return result;
					}
				};		
	}
	
	
	@Override
	@Transactional(readOnly=true)
	public
	List<CritEvalId> listXRefsMainEvaluations()
	{
		final String sql;
		// In history mode the main id is resolved to the active version's eval_id; DISTINCT
		// returns each main evaluation once, however many evaluations refer to it.
		if (history) sql="SELECT DISTINCT eval_id FROM icbxrefs x INNER JOIN dice_versions v ON (x.main_id=v.id AND active=1)";
		else sql="SELECT DISTINCT main_eval_id FROM icbxrefs";
		
		return jdbcTemplate.query(sql, new RowMapper<CritEvalId>()
		{
			@Override
			public CritEvalId mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				return CritEvalId.valueOf(rs.getString(1));
			}
		});
	}
	
	/**
	 * Resolves the cross-reference group in three stages. If evalId is a main evaluation with xref
	 * rows, it maps each case_id to the cross-referenced evaluation. If evalId is itself a
	 * cross-reference, it recurses once on its main evaluation. Otherwise it maps the evaluation's
	 * own cases to itself.
	 */
	@Override
	@Transactional(readOnly=true)
	public
	CritEvalXRefsGroup getEvaluationXRefsInfo(CritEvalId evalId)
	{
		StringBuilder sql1=new StringBuilder();
		if (history)
		{
			sql1.append("SELECT case_id, vx.eval_id FROM icbxrefs x ");
			sql1.append("  INNER JOIN dice_versions vx ON (x.xref_id=vx.id AND vx.active=1) ");
			sql1.append("  INNER JOIN dice_versions vm ON (x.main_id=vm.id AND vm.active=1) ");
			sql1.append("WHERE vm.eval_id=?");
		} else {
			sql1.append("SELECT case_id, xref_eval_id FROM icbxrefs WHERE main_eval_id=?");
		}
		final Map<Integer, CritEvalId> xrefsCasesMap=new HashMap<>();
		jdbcTemplate.query(sql1.toString(), new RowCallbackHandler()
		{
			@Override
			public void processRow(ResultSet rs) throws SQLException
			{
				int i=1;
				int caseId=rs.getInt(i++);
				CritEvalId xrefEvalId=CritEvalId.valueOf(rs.getString(i++));
				// A case_id seen twice keeps the evaluation of the last row read, since
				// HashMap.put replaces earlier values.
				xrefsCasesMap.put(caseId, xrefEvalId);
			}
		}, evalId.toString());
		if (!xrefsCasesMap.isEmpty())
		{
			return new CritEvalXRefsGroup(evalId, xrefsCasesMap);
		}
		
		StringBuilder sql2=new StringBuilder();
		if (history)
		{
			sql2.append("SELECT DISTINCT vm.eval_id FROM icbxrefs xrefs ");
			sql2.append("  INNER JOIN dice_versions vx ON (xrefs.xref_id=vx.id AND vx.active=1) ");
			sql2.append("  INNER JOIN dice_versions vm ON (xrefs.main_id=vm.id AND vm.active=1) ");
			sql2.append("WHERE vx.eval_id=?");
		}
		else
		{
			sql2.append("SELECT DISTINCT main_eval_id FROM icbxrefs WHERE xref_eval_id=?");
		}
		final List<CritEvalId> mainEvalIdList=new ArrayList<>();
		jdbcTemplate.query(sql2.toString(), new RowCallbackHandler()
		{
			@Override
			public void processRow(ResultSet rs) throws SQLException
			{
				CritEvalId mainEvalId=CritEvalId.valueOf(rs.getString(1));
				mainEvalIdList.add(mainEvalId);
			}
		}, evalId.toString());
		// A cross-referenced evaluation may belong to at most one main evaluation; two distinct
		// mains make the group ambiguous, so the method stops rather than choosing one.
		if (mainEvalIdList.size()>1) throw new IllegalStateException("Expecting 0 or 1 main_eval_id, got "+mainEvalIdList.size());
		if (mainEvalIdList.size()==1)
			return getEvaluationXRefsInfo(mainEvalIdList.get(0)); // Cross-referenced evaluation: return the group of its main evaluation.
		
		StringBuilder sql3=new StringBuilder();
		if (history) {
			sql3.append("SELECT c.case_id ");
			sql3.append("FROM icbcases c INNER JOIN dice_versions v ON (v.id=c.id AND v.active=1) ");
			sql3.append("WHERE v.eval_id=?");
		}
		else sql3.append("SELECT case_id FROM icbcases WHERE eval_id=?");
		// An evaluation with no cases yields an empty map, still wrapped in a group keyed by
		// evalId.
		List<Integer> casesNumIds=jdbcTemplate.queryForList(sql3.toString(), Integer.class, evalId.toString());
		final Map<Integer, CritEvalId> simpleCasesMap=new HashMap<>();
		for (Integer caseNumId:casesNumIds) simpleCasesMap.put(caseNumId, evalId);
		return new CritEvalXRefsGroup(evalId, simpleCasesMap);
	}
	
	@Override
	@Transactional(readOnly=true)
	public
	SortedSet<CritEvalId> getCritEvaluationsUsingDicEntry(DicEntry dicEntry, Column column)
	{
		final AbstractTable table=column.getTable();
		StringBuilder sqlQuery=new StringBuilder();
		sqlQuery.append("SELECT eval_id ");
		if (history)
		{
			// Table and column ids are appended as SQL text, and only the dictionary entry id is
			// bound as a parameter, so the ids must be valid identifiers for the schema.
			sqlQuery.append("FROM dice_versions v INNER JOIN ").append(table.getId()).append(' ');
			sqlQuery.append("ON v.id=").append(table.getId()).append(".id ");
		} else {
			sqlQuery.append("FROM ").append(table.getId()).append(' ');
		}
		sqlQuery.append("WHERE ").append(column.getId()).append(" = ? ");
		// GROUP BY removes duplicate eval ids when several rows use the same entry; the TreeSet
		// then sorts them by CritEvalId's natural ordering.
		sqlQuery.append("GROUP BY eval_id");
		
		List<CritEvalId> evalIdsList=jdbcTemplate.query(sqlQuery.toString(), new RowMapper<CritEvalId>()
		{
			@Override
			public CritEvalId mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				String evalIdStr=rs.getString(1);
				return CritEvalId.valueOf(evalIdStr);
			}
			
		}, dicEntry.getId());
		
		return new TreeSet<>(evalIdsList);
	}
	
	@Override
	@Transactional(readOnly=true)
	public
	SortedSet<CritCaseId> getCritCasesUsingDicEntry(DicEntry dicEntry, Column column)
	{
		final AbstractTable table=column.getTable();
		StringBuilder sqlQuery=new StringBuilder();
		sqlQuery.append("SELECT eval_id, case_id ");
		if (history)
		{
			sqlQuery.append("FROM dice_versions v INNER JOIN ").append(table.getId()).append(' ');
			sqlQuery.append("ON v.id=").append(table.getId()).append(".id ");
		} else {
			sqlQuery.append("FROM ").append(table.getId()).append(' ');
		}
		sqlQuery.append("WHERE ").append(column.getId()).append(" = ? ");
		// The grouping is per evaluation and case, so a case is listed once however many of its
		// rows reference the entry.
		sqlQuery.append("GROUP BY eval_id, case_id");
		
		List<CritCaseId> caseIdsList=jdbcTemplate.query(sqlQuery.toString(), new RowMapper<CritCaseId>()
		{
			@Override
			public CritCaseId mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				int i=1;
				String evalIdStr=rs.getString(i++);
				CritEvalId evalId=CritEvalId.valueOf(evalIdStr);
				int caseNumber=rs.getInt(i++);
				
				return CritCaseId.create(evalId, caseNumber);
			}
			
		}, dicEntry.getId());
		
		return new TreeSet<>(caseIdsList);
	}
	
	@Override
	@Transactional(readOnly=true)
	public
	SortedSet<CritSubcaseId> getCritSubcasesUsingDicEntry(DicEntry dicEntry, Column column)
	{
		final AbstractTable table=column.getTable();
		StringBuilder sqlQuery=new StringBuilder();
		sqlQuery.append("SELECT eval_id, case_id, subcase_id ");
		if (history)
		{
			sqlQuery.append("FROM dice_versions v INNER JOIN ").append(table.getId()).append(' ');
			sqlQuery.append("ON v.id=").append(table.getId()).append(".id ");
		} else {
			sqlQuery.append("FROM ").append(table.getId()).append(' ');
		}
		sqlQuery.append("WHERE ").append(column.getId()).append(" = ? ");
		sqlQuery.append("GROUP BY eval_id, case_id, subcase_id");
		
		List<CritSubcaseId> subcaseIdsList=jdbcTemplate.query(sqlQuery.toString(), new RowMapper<CritSubcaseId>()
		{
			@Override
			public CritSubcaseId mapRow(ResultSet rs, int rowNum) throws SQLException
			{
				int i=1;
				String evalIdStr=rs.getString(i++);
				CritEvalId evalId=CritEvalId.valueOf(evalIdStr);
				int caseNumber=rs.getInt(i++);
				CritCaseId critCaseId=CritCaseId.create(evalId, caseNumber);
				// Only the first character of subcase_id is kept as the subcase letter, so a NULL
				// or empty value cannot be mapped.
				Character letter=rs.getString(i++).charAt(0);
				return CritSubcaseId.create(critCaseId, letter);
			}
			
		}, dicEntry.getId());
		
		return new TreeSet<>(subcaseIdsList);
	}
	
	@Override
	@Transactional(readOnly=true)
	public
	CountCritCases countCases()
	{
		StringBuilder sbSql=new StringBuilder();
		if (history)
		{
			sbSql.append("SELECT v.eval_id, COUNT(1) FROM dice_versions v ");
			sbSql.append("  INNER JOIN icbevals e ON (e.id=v.id AND active=1) ");
			sbSql.append("  INNER JOIN icbcases c ON c.id = v.id ");
			// Only evaluations with acceptable=1 are counted. The inner join drops evaluations
			// that have no cases, so they never reach the result.
			sbSql.append("WHERE acceptable=1 GROUP BY v.eval_id");
		}
		else
		{
			sbSql.append("SELECT e.eval_id, COUNT(1) FROM icbevals e");
			sbSql.append("  INNER JOIN icbcases c ON c.eval_id = e.eval_id ");
			sbSql.append("WHERE acceptable=1 GROUP BY e.eval_id");
		}		
		final CountCritCases result=new CountCritCases();
		jdbcTemplate.query(sbSql.toString(), new RowCallbackHandler()
		{
			@Override
			public void processRow(ResultSet rs) throws SQLException
			{
				CritEvalId evalId=CritEvalId.valueOf(rs.getString(1));
				int nbCases=rs.getInt(2);
				// Each grouped row reports one evaluation and its case count, and the total is
				// accumulated into the result object.
				result.incrementEvaluationCount(evalId, nbCases);
			}
		});
		return result;
	}
	
	/**
	 * The self-join on gid returns every evaluation in the same group as mainEvalId, including
	 * mainEvalId itself, and the result is empty when it belongs to no group.
	 */
	protected
	Set<CritEvalCorrelation> loadCorrelations(CritEvalId mainEvalId)
	{
		StringBuilder sql=new StringBuilder();
		sql.append("SELECT c2.main_eval_id, \n");
		// The subquery counts case pairs between the two evaluations in either orientation,
		// because MatrixEvalsKeys stores each pair only once. A count above zero marks level-2
		// detail as available.
		sql.append("  (SELECT COUNT(1) FROM icbmatrix_cases mc WHERE \n");
		sql.append("    (mc.eval_id_r = c1.main_eval_id AND mc.eval_id_c = c2.main_eval_id) \n");
		sql.append("    OR (mc.eval_id_r = c2.main_eval_id AND mc.eval_id_c = c1.main_eval_id) \n");
		sql.append("  ) lvl2 \n");
		sql.append("FROM icbcorr_evals c1 \n");
		sql.append("   INNER JOIN icbcorr_evals c2 ON c2.gid = c1.gid \n");
		sql.append("WHERE c1.main_eval_id = ?");
		
		final Set<CritEvalCorrelation> result=new HashSet<>();
		jdbcTemplate.query(sql.toString(), new Object[]{ mainEvalId.toString() }, new RowCallbackHandler()
		{
			@Override
			public void processRow(ResultSet rs) throws SQLException
			{
				int c=1;
				final CritEvalId idCorrwith=CritEvalId.valueOf(rs.getString(c++));
				final boolean caseDetailAvailable=(rs.getInt(c++) > 0);
				CritEvalCorrelation corr=new CritEvalCorrelation(idCorrwith);
				corr.setLevel2Available(caseDetailAvailable);
				result.add(corr);
			}
		});
		return result;
	}	
	
	protected
	Set<CritCaseCorrelation<BigDecimal>> loadCorrelationsLevel2(CritCaseId caseId)
	{
		StringBuilder sql=new StringBuilder();
		sql.append("SELECT eval_id_r, case_id_r, eval_id_c, case_id_c, value FROM icbmatrix_cases mc \n");
		sql.append("WHERE \n");
		// A case can sit in either the R or the C columns, since storage orientation depends on
		// evaluation order, so both sides are searched with the same two values.
		sql.append("  (mc.eval_id_r = ? AND mc.case_id_r = ?)");
		sql.append("  OR (mc.eval_id_c = ? AND mc.case_id_c = ?) \n");
		
		final Set<CritCaseCorrelation<BigDecimal>> result=new HashSet<>();
		jdbcTemplate.query(sql.toString(), new Object[]{ caseId.getEvalId().toString(), caseId.getNumber(), caseId.getEvalId().toString(), caseId.getNumber() }, new RowCallbackHandler()
		{
			@Override
			public void processRow(ResultSet rs) throws SQLException
			{
				int c=1;
				final CritEvalId idR=CritEvalId.valueOf(rs.getString(c++));
				final int caseNumIdR=rs.getInt(c++);				
				final CritEvalId idC=CritEvalId.valueOf(rs.getString(c++));
				final int caseNumIdC=rs.getInt(c++);
				final BigDecimal value=rs.getBigDecimal(c++);
				final CritCaseId caseIdR=CritCaseId.create(idR, caseNumIdR);
				final CritCaseId caseIdC=CritCaseId.create(idC, caseNumIdC);
				// Picks the side that is not caseId. For a row R=(B,3), C=(A,5) loaded for (A,5),
				// the correlation points to (B,3).
				final CritCaseId caseIdCorrWith=caseIdR.equals(caseId) ? caseIdC : caseIdR;
				
				CritCaseCorrelation<BigDecimal> corr=new CritCaseCorrelation<>(caseIdCorrWith);
				corr.setValue(value);
				result.add(corr);
			}
		});
		return result;
	}	
	
	/**
	 * Makes the group of mainEvalId hold exactly the given evaluations. The stored list includes
	 * mainEvalId's own row, so a collection that leaves out mainEvalId places it among the rows to
	 * delete.
	 */
	protected
	void storeCorrelations(CritEvalId mainEvalId, Collection<CritEvalCorrelation> correlations)
	{
		// A one-element array so that the anonymous row handler can write the gid; the handler
		// keeps the gid of the last row read, and -1 means no row was found.
		final int currentGid[]={ -1 };
		final Set<CritEvalId> corrInDb=new HashSet<>();
		// 0. Retrieve the list initially in DB		
		final String sqlInDb="SELECT c2.gid, c2.main_eval_id FROM icbcorr_evals c1 INNER JOIN icbcorr_evals c2 ON c2.gid = c1.gid WHERE c1.main_eval_id = ?";
		jdbcTemplate.query(sqlInDb, new Object[]{ mainEvalId.toString() }, new RowCallbackHandler()
		{
			@Override
			public void processRow(ResultSet rs) throws SQLException
			{
				currentGid[0]=rs.getInt(1);
				corrInDb.add(CritEvalId.valueOf(rs.getString(2)));				
			}
		});
		final Set<CritEvalId> corrToStore=new HashSet<>();
		for (CritEvalCorrelation corr:correlations) corrToStore.add(corr.getEvalId());  
		// 1. Skip all if both list are the same
		if (corrToStore.equals(corrInDb)) return;
		// 2. If list in DB is empty, create a new gid and enlist each correlation in that gid below
		if (corrInDb.isEmpty())
		{
			// No stored group and nothing to store means there is nothing to write.
			if (corrToStore.isEmpty()) return;
			// A new group number is drawn from the sequence only when no stored group exists;
			// otherwise the gid read in step 0 is reused.
			int newGid=jdbcTemplate.queryForObject("SELECT icbcorr_evals_seq.NEXTVAL FROM DUAL", Integer.class);
			currentGid[0]=newGid;
		}
		// 3. If we want to remove all correlations.
		if (corrToStore.isEmpty())
		{
			final String sql="DELETE FROM icbcorr_evals WHERE main_eval_id=?";
			// Only mainEvalId's own row is deleted. The rows of its former partners stay under the
			// old gid until the single-group cleanup removes the ones left alone.
			int nbRowsDeleted=jdbcTemplate.update(sql, mainEvalId.toString());
			if (nbRowsDeleted!=1) throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsDeleted);
			storeCorrelationsRemoveSingleEvalGroups();
			return;
		}
		// 4. The most complicated case: need to adjust the correlation list.
		 // 4. a. Get the list to remove.
		final Set<CritEvalId> corrToRemove=new HashSet<>(corrInDb);
		corrToRemove.removeAll(corrToStore);
		 // 4. b. Identify the correlations to add that already have a row in DB.
		final Set<CritEvalId> corrToAdd=new HashSet<>(corrToStore);
		corrToAdd.removeAll(corrInDb);		
		final Set<CritEvalId> corrToSetGid=new HashSet<>();
		final List<String> corrToAddIds=new ArrayList<>(corrToAdd.size());
		for (CritEvalId evalId:corrToAdd) corrToAddIds.add(evalId.toString());
		if (!corrToAddIds.isEmpty())
		{
			final String[] placeholders=new String[corrToAddIds.size()];
			Arrays.fill(placeholders, "?");		
			// One placeholder per id keeps the values bound. Any evaluation found here already has
			// a row in some group, so it is moved from the insert set to the gid-update set, which
			// avoids a second row for it.
			final StringBuilder sbSqlFind=new StringBuilder("SELECT gid, main_eval_id FROM icbcorr_evals WHERE main_eval_id IN (");
			sbSqlFind.append(StringToolbox.join(",", placeholders)).append(')');
			jdbcTemplate.query(sbSqlFind.toString(), corrToAddIds.toArray(), new RowCallbackHandler()
			{
				@Override
				public void processRow(ResultSet rs) throws SQLException
				{
					final CritEvalId evId=CritEvalId.valueOf(rs.getString(2));
					// remove returns true only the first time, so an evaluation with several
					// stored rows still appears once in the update set; its update would then
					// report more than one row.
					if (corrToAdd.remove(evId)) corrToSetGid.add(evId); 
				}
			});
		}
		 // 4. c. Remove extra correlations from group.
		final String sqlDel="DELETE FROM icbcorr_evals WHERE main_eval_id=?";
		for (CritEvalId evalId:corrToRemove)
		{
			int nbRowsDeleted=jdbcTemplate.update(sqlDel, evalId.toString());
			if (nbRowsDeleted!=1) throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sqlDel, 1, nbRowsDeleted);
		}
		 // 4. d. Enlist new correlations in group.
		final int gid=currentGid[0];
		// The gid comes from the lookup or from the fresh sequence value of step 2. A negative gid
		// here means the group could not be identified.
		if (gid<0) throw new DataIntegrityViolationException("gid for the group to be completed unknown?");
		// Moves existing rows into this group. For a stored {A,B,C} under gid 7 and a wanted
		// {A,B,D} where D already sits in gid 9, C is deleted, D's row is set to gid 7, and gid 9
		// is cleaned up if it is left alone.
		final String sqlSetGid="UPDATE icbcorr_evals SET gid=? WHERE main_eval_id=?";
		for (CritEvalId evalId:corrToSetGid)
		{
			final int nbRowsUpdated=jdbcTemplate.update(sqlSetGid, gid, evalId.toString());
			if (nbRowsUpdated!=1) throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sqlSetGid, 1, nbRowsUpdated);
		}
		 // 4. e. Insert the remaining new correlations in the group.
		storeCorrelationsInsertInGroup(gid, corrToAdd);
		 // 4. f. Remove single eval groups.		
		storeCorrelationsRemoveSingleEvalGroups();
	}
	
	/**
	 * Inserts one (gid, main_eval_id) row per evaluation in a single JDBC batch; an empty
	 * collection gives an empty batch.
	 */
	private
	void storeCorrelationsInsertInGroup(final int gid, Collection<CritEvalId> mainEvalIds)
	{
		final List<CritEvalId> corrList=new ArrayList<>(mainEvalIds);
		final String sql="INSERT INTO icbcorr_evals (gid, main_eval_id) VALUES (?,?)";
		final int[] nbRowsInserted=jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter()
		{
			@Override
			public int getBatchSize()
			{
				return corrList.size();
			}
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException
			{
				ps.setInt(1, gid);
				ps.setString(2, corrList.get(i).toString());
			}
		});
		for (int i=0;i<nbRowsInserted.length;i++)
		{
			// SUCCESS_NO_INFO is accepted because a JDBC driver may run a batch statement without
			// reporting its row count; any reported count other than 1 aborts.
			if ((nbRowsInserted[i]!=Statement.SUCCESS_NO_INFO)&&(nbRowsInserted[i]!=1)) throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsInserted[i]);	
		}		
	}
	
	private
	void storeCorrelationsRemoveSingleEvalGroups()
	{
		// Remove rows whose group holds no other evaluation and that have no case-level correlations
		final String sql="DELETE FROM icbcorr_evals c1 WHERE \n"
				+ "  NOT EXISTS (SELECT gid FROM icbcorr_evals c2 WHERE c2.gid = c1.gid AND c2.main_eval_id <> c1.main_eval_id) \n"
				+ "  AND NOT EXISTS (SELECT 1 FROM icbmatrix_cases mc WHERE mc.eval_id_r = c1.main_eval_id OR mc.eval_id_c = c1.main_eval_id)";
		int nbRowsDeleted=jdbcTemplate.update(sql);
		logger.debug("storeCorrelationsRemoveSingleEvalGroups : removed "+nbRowsDeleted+" row(s)");
	}
	
	/*
	 * Class used to store the module calculation result cases in the db according to a consistent order of the evals inside.
	 */
	private static class MatrixEvalsKeys
	{
		private final String evR;
		private final int csR;
		private final String evC;
		private final int csC;
		
		public
		MatrixEvalsKeys(CritCaseId caseId1, CritCaseId caseId2)
		{
			final int cmp=CritEvalId.AlphabeticalOrder.INSTANCE.compare(caseId1.getEvalId(), caseId2.getEvalId());
			if (cmp<0)
			{
				evR=caseId2.getEvalId().toString();
				csR=caseId2.getNumber();
				evC=caseId1.getEvalId().toString();
				csC=caseId1.getNumber();
			}
			else if (cmp>0)
			{
				evR=caseId1.getEvalId().toString();
				csR=caseId1.getNumber();
				evC=caseId2.getEvalId().toString();
				csC=caseId2.getNumber();
			}
			else
			{
				evR=evC=caseId1.getEvalId().toString();
				if (caseId1.getNumber() < caseId2.getNumber())
				{
					csR=caseId2.getNumber();
					csC=caseId1.getNumber();
				}
				else if (caseId1.getNumber() > caseId2.getNumber())
				{
					csR=caseId1.getNumber();
					csC=caseId2.getNumber();
				}
				else throw new DataIntegrityViolationException("Level 2 self-correlation in db?");
			}
		}
		
		public Object[] getKeyObjects()
		{
			// The order matches the placeholders eval_id_r, case_id_r, eval_id_c, case_id_c of the
			// statements that use it.
			return new Object[]{ evR, csR, evC, csC };
		}
	}
	
	/**
	 * Makes the stored partners of caseId match the given collection by case key only. A partner
	 * present both in the database and in the collection is left as stored, whatever value each
	 * side carries.
	 */
	protected void storeCorrelationsLevel2(CritCaseId caseId, Collection<CritCaseCorrelation<BigDecimal>> correlations)
	{
		// 0. Retrieve the list initially in DB		
		final Map<CritCaseId, BigDecimal> corrInDb=new HashMap<>();
		final Set<CritCaseCorrelation<BigDecimal>> correlationsInDb=loadCorrelationsLevel2(caseId);
		for (CritCaseCorrelation<BigDecimal> corr : correlationsInDb) corrInDb.put(corr.getCaseId(), corr.getValue());
		
		final Map<CritCaseId, BigDecimal> corrToStore=new HashMap<>();
		// A partner listed twice keeps the value of the later entry, since HashMap.put replaces
		// the earlier one.
		for (CritCaseCorrelation<BigDecimal> corr:correlations) corrToStore.put(corr.getCaseId(), corr.getValue());
		
		// 1. Get the list to remove and to add.
		final Set<CritCaseId> corrToRemove=new HashSet<>(corrInDb.keySet());
		corrToRemove.removeAll(corrToStore.keySet());
		final Set<CritCaseId> corrToAdd=new HashSet<>(corrToStore.keySet());
		corrToAdd.removeAll(corrInDb.keySet());
		
		// 2. Remove extra correlations from group.
		for (CritCaseId otherCaseId : corrToRemove)
		{
			// The delete key is rebuilt through MatrixEvalsKeys so it matches the orientation the
			// row was inserted with; each removal must hit exactly one row.
			MatrixEvalsKeys k=new MatrixEvalsKeys(caseId, otherCaseId);
			final String sqlDel="DELETE FROM icbmatrix_cases WHERE eval_id_r=? AND case_id_r=? AND eval_id_c=? AND case_id_c=?";
			int nbRowsDeleted=jdbcTemplate.update(sqlDel, k.getKeyObjects());
			if (nbRowsDeleted!=1) throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sqlDel, 1, nbRowsDeleted);
		}
		
		// 3. Insert new correlations.
		final List<CritCaseId> corrToAddList=new ArrayList<>(corrToAdd);
		final String sql="INSERT INTO icbmatrix_cases (eval_id_r, case_id_r, eval_id_c, case_id_c, value) VALUES (?,?,?,?,?)";
		final int[] nbRowsInserted=jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter()
		{
			@Override
			public int getBatchSize()
			{
				return corrToAddList.size();
			}
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException
			{
				final CritCaseId otherCaseId=corrToAddList.get(i);
				// The same canonical orientation is used as for deletion, so a later load or
				// delete finds the row whichever case of the pair is passed in.
				final MatrixEvalsKeys k=new MatrixEvalsKeys(caseId, otherCaseId);
				final BigDecimal value=corrToStore.get(otherCaseId);
				int c=1;
				ps.setString(c++, k.evR);
				ps.setInt(c++, k.csR);
				ps.setString(c++, k.evC);
				ps.setInt(c++, k.csC);
				ps.setBigDecimal(c++, value);
			}
		});
		for (int i=0;i<nbRowsInserted.length;i++)
		{
			// As for group inserts, a driver's SUCCESS_NO_INFO is accepted, and any reported count
			// other than 1 aborts.
			if ((nbRowsInserted[i]!=Statement.SUCCESS_NO_INFO)&&(nbRowsInserted[i]!=1)) throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsInserted[i]);	
		}
	}
}
