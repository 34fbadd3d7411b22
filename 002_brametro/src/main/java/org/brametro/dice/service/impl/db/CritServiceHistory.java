/*
 * Reads and writes versioned evaluation records through Spring's JdbcTemplate, and every save
 * inserts new rows instead of updating old ones. A load starts from an evaluation identifier and
 * finds the main evaluation of its cross-reference group in icbxrefs. It then takes that
 * evaluation's active dice_versions row and builds the evaluation, its cases, benchmark models,
 * calculations, subcases and their child sets, with one query per child table. A store runs in one
 * transaction: it deactivates the group's active versions, draws one new version id per member
 * from a sequence, and writes evaluation, case and subcase rows under those ids. Case and subcase
 * child rows are keyed by version id plus case number, and by subcase letter too, which
 * getCaseIdArgs and getSubcaseIdArgs put in front of each argument list.
 */
package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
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
import org.brametro.dice.domain.crit.sensitiv.CalcsSens3GroupsTableRow;
import org.brametro.dice.service.CritServiceH;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Isotope;
import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.handbook.domain.files.HandbookFileStored;
import org.brametro.dice.domain.crit.pics.EvalPicFormat;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.tools.StringToolbox;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.incrementer.OracleSequenceMaxValueIncrementer;
import org.springframework.transaction.annotation.Transactional;

/**
 * Public search and count are not supported. Lookups by evaluation identifier go through active
 * dice_versions rows, while the private loaders and store helpers all work from a numeric version
 * id that is passed down the call chain.
 */
public class CritServiceHistory extends CritServiceBase implements CritServiceH {
    private static final Logger logger = Logger.getLogger(CritServiceHistory.class);

	public CritServiceHistory() {
		super(true);
	}


	/**
	 * Always throws IllegalStateException and runs no query, so this service cannot answer
	 * DiceQuery searches.
	 */
	@Override
	@Transactional(readOnly=true)
	public DiceQueryResult search(DiceQuery query, DiceQueryColumns columns) throws Exception {
			throw new IllegalStateException("Not supported");
	}

	/**
	 * Always throws IllegalStateException, as search does; no count query is issued.
	 */
	@Override
	@Transactional(readOnly=true)
	public DiceQueryCount count(DiceQuery query) throws Exception {
			throw new IllegalStateException("Not supported");
	}

	/**
	 * Counts the active version rows for the identifier's string form and answers true only for
	 * exactly one. Zero rows gives false, and so do two or more active rows.
	 */
	@Override
	@Transactional(readOnly = true)
	public boolean existsEvaluation(CritEvalId evalId) {
		int nbEvals = jdbcTemplate.queryForObject("SELECT count(1) FROM dice_versions v WHERE eval_id=? AND active=1", Integer.class, new Object[] { evalId.toString() });
		return (nbEvals == 1);
	}

	/**
	 * Resolves the group's main evaluation before loading. If evalId appears as the xref side of
	 * an icbxrefs link between active versions, the main evaluation of that link is loaded
	 * instead, so asking for any member returns the whole group under the main identifier.
	 * Otherwise evalId is treated as its own main evaluation.
	 */
	@Override
	@Transactional(readOnly = true)
	public CritEvaluation loadEvaluation(CritEvalId evalId) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DISTINCT vm.eval_id FROM icbxrefs x \n");
		sql.append(" INNER JOIN dice_versions vm ON (vm.id = x.main_id AND vm.active=1) \n");
		sql.append(" INNER JOIN dice_versions vx ON (vx.id = x.xref_id AND vx.active=1) \n");
		sql.append("WHERE vx.eval_id = ?");
		// icbxrefs holds one link row per case, so DISTINCT collapses them to one main id per
		// group. If several distinct mains come back, only the first in database order is used,
		// because the query has no ORDER BY.
		List<String> mainEvalIdStrs = jdbcTemplate.queryForList(sql.toString(), String.class, new Object[] { evalId.toString() });
		CritEvalId mainEvalId;
		if (mainEvalIdStrs.isEmpty()) {
			mainEvalId = evalId;
		} else {
			mainEvalId = CritEvalId.valueOf(mainEvalIdStrs.get(0));
		}
		// queryForObject needs exactly one active row for the main evaluation. For zero or several
		// rows Spring throws an IncorrectResultSizeDataAccessException, and nothing is loaded.
		int id = jdbcTemplate.queryForObject("SELECT id FROM dice_versions WHERE eval_id=? AND active=1", Integer.class, new Object[] { mainEvalId.toString() });
		return loadEvaluation(id, mainEvalId);
	}

	/**
	 * Builds the evaluation from the icbevals row of version id. It then attaches every case that
	 * loadCases finds for the group, keyed by case number, and appends the correlated evaluations
	 * of the main identifier, sorted in their natural order.
	 */
	@Override
	@Transactional(readOnly = true)
	public CritEvaluation loadEvaluation(final int id, final CritEvalId mainEvalId) {
		// The column order here must match the positional reads in getCritEvaluationRowMapper. For
		// example, date_mod is the ninth column and is the value passed to setNeaUpdate.
		CritEvaluation eval = jdbcTemplate.queryForObject("SELECT acceptable, complete, number_cases, facility, title,   date_approved, date_revised, " +
				"rev_no, date_mod, " +
				"core_geometry, desc_core " +
				"FROM icbevals WHERE id = ?",
				getCritEvaluationRowMapper(id, mainEvalId), new Object[] { id });
		List<CritCase> cases = loadCases(id);
		for (CritCase c : cases) {
			// Cases from different group members that share a case number land on the same key,
			// and the one mapped last replaces the earlier one.
			eval.getCasesMap().put(c.getId().getNumber(), c);
		}
		eval.getCorrelatedEvals().addAll(loadCorrelations(mainEvalId));
		Collections.sort(eval.getCorrelatedEvals());
		return eval;
	}

	/**
	 * Maps the single icbevals row by position, then runs the child queries for the same version
	 * id. One mapRow call therefore issues seven list queries plus the picture query, besides the
	 * facility and core geometry lookups.
	 */
	private RowMapper<CritEvaluation> getCritEvaluationRowMapper(final int id, final CritEvalId mainEvalId) {
		return new RowMapper<CritEvaluation>() {
			@Override
			public CritEvaluation mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				// The identifier comes from the caller because icbevals has no eval_id column. The
				// object is labelled with the main evaluation even when id belongs to that main's
				// version.
				CritEvaluation eval = new CritEvaluation(mainEvalId);
				eval.setAcceptable(rs.getBoolean(i++));
				eval.setComplete(getBoolean_char(rs, i++));
				eval.setCasesNumber(getInteger(rs, i++));
				Integer countryLabFacilityId = getInteger(rs, i++);
				// A NULL facility column leaves the facility null and never calls the lookup
				// service.
				eval.setCountryLabFacility(countryLabFacilityId != null ? lookupsService.getFacility(countryLabFacilityId.intValue()) : null);
				eval.setTitle(rs.getString(i++));
				eval.setDateApproved(rs.getDate(i++));
				eval.setDateRevised(rs.getDate(i++));
				eval.setRevisionNo(getInteger(rs, i++));
				eval.setNeaUpdate(rs.getDate(i++));
				Integer dicKey = getInteger(rs, i++);
				// wasNull reports on the last column read from rs, so this line depends on
				// getInteger having just read core_geometry through the same ResultSet. The
				// lookup, and the unboxing of dicKey, happen only when that column was not SQL
				// NULL.
				eval.setCoreGeometry(rs.wasNull() ? null : lookupsService.getCoreGeometry(dicKey.intValue()));
				eval.setCoreDescription(rs.getString(i++));

				// These loaders take the numeric version id, not the main identifier, so each
				// member version keeps its own reviewer, purpose, reference and keyword rows.
				eval.setEvaluators(loadEvaluators(id));
				eval.setInternalReviewers(loadInternalReviewers(id));
				eval.setIndependentReviewers(loadIndependentReviewers(id));
				eval.setPurposes(loadPurposes(id));
				eval.setMainDiffs(loadMainDiffs(id));
				eval.setReferences(loadReferences(id));
				eval.setKeywords(loadKeywords(id));

				// Pictures are added to the list the evaluation already holds; the method returns
				// nothing.
				loadPictures(mainEvalId, id, eval.getPictures());
				return eval;
			}
		};
	}

	/**
	 * Resolves each stored evaluator key through lookupsService. The list keeps database order,
	 * since the query has no ORDER BY.
	 */
	private List<Evaluator> loadEvaluators(int id) {
		return jdbcTemplate.query("SELECT evaluator FROM icbevaluators WHERE id=?", new RowMapper<Evaluator>() {
			@Override
			public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
				return lookupsService.getEvaluator(rs.getInt(1));
			}
		}, new Object[] { id });
	}

	/**
	 * Follows the loadEvaluators pattern on icbinternal_reviewers and resolves keys with the
	 * internal-reviewer lookup.
	 */
	private List<Evaluator> loadInternalReviewers(int id) {
			return jdbcTemplate.query("SELECT reviewer FROM icbinternal_reviewers WHERE id=?", new RowMapper<Evaluator>() {
			@Override
			public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
				return lookupsService.getInternalReviewer(rs.getInt(1));
			}
		}, new Object[] { id });
	}

	/**
	 * Follows the loadEvaluators pattern on icbindependent_reviewers and resolves keys with the
	 * independent-reviewer lookup.
	 */
	private List<Evaluator> loadIndependentReviewers(int id) {
			return jdbcTemplate.query("SELECT reviewer FROM icbindependent_reviewers WHERE id=?", new RowMapper<Evaluator>() {
			@Override
			public Evaluator mapRow(ResultSet rs, int rowNum) throws SQLException {
				return lookupsService.getIndependentReviewer(rs.getInt(1));
			}
		}, new Object[] { id });
	}

	/**
	 * Reads the purpose key with getInteger, where the reviewer loaders use rs.getInt, and hands
	 * the result to the purpose lookup.
	 */
	private List<CritPurpose> loadPurposes(int id) {
		return jdbcTemplate.query("SELECT purpose FROM icbpurposes WHERE id=?", new RowMapper<CritPurpose>() {
			@Override
			public CritPurpose mapRow(ResultSet rs, int rowNum) throws SQLException {
				return lookupsService.getCritPurpose(getInteger(rs, 1));
			}
		}, new Object[] { id });
	}

	/**
	 * Reads the main_diff key with getInteger and resolves it through the main-difference lookup,
	 * in database order.
	 */
	private List<CritMainDiff> loadMainDiffs(int id) {
		return jdbcTemplate.query("SELECT main_diff FROM icbmain_diff WHERE id=?", new RowMapper<CritMainDiff>() {
			@Override
			public CritMainDiff mapRow(ResultSet rs, int rowNum) throws SQLException {
				return lookupsService.getCritMainDiff(getInteger(rs, 1));
			}
		}, new Object[] { id });
	}

	/**
	 * ORDER BY ref_no returns references in the order storeReferences numbered them, which starts
	 * at 1 and skips nulls.
	 */
	private List<String> loadReferences(int id) {
		return jdbcTemplate.queryForList("SELECT reference FROM icbreferences WHERE id=? ORDER BY ref_no", String.class, new Object[] { id });
	}

	/**
	 * The query has no ORDER BY, so the list is sorted here without regard to case. For example,
	 * "beta" and "Alpha" read back as "Alpha", "beta".
	 */
	private List<String> loadKeywords(int id) {
		List<String> keywords = jdbcTemplate.queryForList("SELECT keyword FROM icbkeywords WHERE id=?", String.class, new Object[] { id });
		Collections.sort(keywords, String.CASE_INSENSITIVE_ORDER);
		return keywords;
	}

	/**
	 * Appends one stored-file handle per icbpics row to the caller's list. Each picture id
	 * combines the main identifier, the stored index and the format, so pictures are labelled with
	 * the main evaluation whichever version id they were read from.
	 */
	private void loadPictures(final CritEvalId mainEvalId, int id, final List<HandbookFile<CritEvalPicId>> list) {
		String sql = "SELECT idx, fmt, file_key FROM icbpics WHERE id=?";
		jdbcTemplate.query(sql, new Object[] { id }, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				int c = 1;
				int index = rs.getInt(c++);
				// valueOf throws IllegalArgumentException for a name with no EvalPicFormat constant.
				// storePictures writes name().
				EvalPicFormat format = EvalPicFormat.valueOf(rs.getString(c++));
				// file_key links the picture to its stored file content. HandbookFileStored keeps
				// this key so storePictures can write it again for a new version.
				int fileKey = rs.getInt(c++);

				CritEvalPicId picId = new CritEvalPicId(mainEvalId, index, format);
				list.add(new HandbookFileStored<CritEvalPicId>(picId, fileKey));
			}
		});
	}

	/**
	 * Collects cases from the whole cross-reference group, in three UNION branches. The first
	 * takes the version itself, the second every xref that version points to as main, and the
	 * third every xref of the main that this version is linked under. The join to dice_versions
	 * supplies each case's own eval_id. Example: main 10 has xrefs 11 and 12, and storeEvaluation
	 * also links 10 to itself. Loading 10 then returns cases of 10, 11 and 12 through the second
	 * branch, and loading 11 reaches the same three versions through the third.
	 */
	private List<CritCase> loadCases(int id) {
		return jdbcTemplate.query("SELECT v.id, v.eval_id, c.case_id, c.case_label, c.exp_years, c.exp_years_end, c.commt, \n" +
				"  c.fissile_units, c.edge_dist, \n" +
				"  c.ealf, c.afge, c.neutron_gas_temperature, c.model_temperature, c.prod_abs_ratio, \n" +
				"  c.tid_sens_g3 \n" +
				"FROM icbcases c \n" +
				"  INNER JOIN dice_versions v ON v.id = c.id \n" +
				"WHERE c.id IN \n" +
				"  (SELECT id FROM dice_versions v WHERE v.id = ? \n" +
				"  UNION SELECT xx.xref_id FROM icbxrefs xx WHERE xx.main_id = ? \n" +
				"  UNION SELECT xm.xref_id FROM icbxrefs xx INNER JOIN icbxrefs xm ON xx.main_id=xm.main_id WHERE xx.xref_id = ?)", getCritCaseRowMapper(),
				new Object[] { id, id, id });
	}

	/**
	 * Maps one case row, then loads every child collection of that case. The children are read
	 * with the case's own version id from the first column, not with the id given to loadCases, so
	 * the cases of xref members get their own child rows.
	 */
	private RowMapper<CritCase> getCritCaseRowMapper() {
		return new RowMapper<CritCase>() {
			@Override
			public CritCase mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				CritCase cc = new CritCase();
				// This is the version that owns the case row, and it differs from the loadCases
				// argument for cases of other group members.
				int id = rs.getInt(i++);
				CritEvalId evalId = CritEvalId.valueOf(rs.getString(i++));
				// The case identifier uses the owning row's eval_id, so each case stays attached
				// to its own evaluation inside the group map.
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
				Integer tid = getInteger(rs, i++);
				// A NULL tid_sens_g3 gives an empty CalcsSens3Groups instead of null, and several
				// case versions may point at the same tid.
				cc.setCalcsSens3Groups((tid != null) ? loadCalcsSens3Groups(tid) : new CalcsSens3Groups());
				cc.setThreeGroupsData(loadThreeGroupsData(id, caseId));
				cc.setSeparatorMaterialsAndThicks(loadSeparatorMaterialsAndThicks(id, caseId));
				// Each benchmark model maps to its calculations keyed by CalculationId. A later
				// calculation with an equal id replaces an earlier one in the inner map.
				Map<BenchmarkModel, Map<CalculationId, Calculation>> modelsMap = new HashMap<>();
				List<BenchmarkModel> models = loadBenchmarkModels(id, caseId);
				for (BenchmarkModel model : models) {
					Map<CalculationId, Calculation> calculationsMap = new HashMap<>();
					// Each model triggers its own icbcalcs query, filtered by that model's id.
					List<Calculation> calculations = loadCalculations(id, caseId, model.getId());
					for (Calculation calculation : calculations) {
						calculationsMap.put(calculation.getCalculationId(), calculation);
					}
					modelsMap.put(model, calculationsMap);
				}
				cc.setModelsMap(modelsMap);
				loadCalculationsFiles(id, caseId, cc.getCalcFiles());
				// TreeMap keeps subcases sorted by letter, so subcase 'a' comes before 'b'
				// whatever order the rows arrive in.
				SortedMap<Character, CritSubcase> subcasesMap = new TreeMap<>();
				List<CritSubcase> subcases = loadSubcases(id, caseId);
				for (CritSubcase subcase : subcases) {
					subcasesMap.put(subcase.getId().getLetter(), subcase);
				}
				cc.setSubcasesMap(subcasesMap);

				// Correlated cases come from loadCorrelationsLevel2 keyed by the case identifier
				// and are sorted in their natural order.
				cc.getCorrelatedCases().addAll(loadCorrelationsLevel2(caseId));
				Collections.sort(cc.getCorrelatedCases());
				return cc;
			}
		};
	}

	/**
	 * Expects at most one icbg3 row per version and case. No row gives an empty ThreeGroupsData.
	 * More than one row is logged as a warning and also yields an empty object, so neither row is
	 * chosen.
	 */
	private ThreeGroupsData loadThreeGroupsData(int id, CritCaseId caseId) {
		List<ThreeGroupsData> threeGroupsDataList = jdbcTemplate.query("SELECT flux_g31, flux_g32, flux_g33, \n " +
				"  fission_g31, fission_g32, fission_g33, \n" +
				"  capture_g31, capture_g32, capture_g33 \n" +
				"FROM icbg3 \n" +
				"WHERE id=? AND case_id=?",
				getCaseIdArgs(id, caseId), new RowMapper<ThreeGroupsData>() {
					@Override
					public ThreeGroupsData mapRow(ResultSet rs, int rowNum) throws SQLException {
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
				});
		switch (threeGroupsDataList.size()) {
			case 0:
				return new ThreeGroupsData();
			case 1:
				return threeGroupsDataList.get(0);
			default:
				logger.warn("Too many 3 groups data for [" + caseId + "]");
				return new ThreeGroupsData();
		}
	}

	/**
	 * Each row pairs a looked-up separator material with its thickness. Copying into a HashSet
	 * drops elements that are equal under the element's equals and loses database order.
	 */
	private Set<SeparatorMaterialAndThickness> loadSeparatorMaterialsAndThicks(int id, CritCaseId caseId) {
		List<SeparatorMaterialAndThickness> separators = jdbcTemplate.query("SELECT separator, sep_thick FROM icbsepmat WHERE id=? AND case_id=?", getCaseIdArgs(id, caseId), new RowMapper<SeparatorMaterialAndThickness>() {
			@Override
			public SeparatorMaterialAndThickness mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				SeparatorMaterial sm = lookupsService.getSeparatorMaterial(getInteger(rs, i++));
				SeparatorMaterialAndThickness smat = new SeparatorMaterialAndThickness(sm);
				smat.setThickness(rs.getBigDecimal(i++));
				return smat;
			}
		});
		return new HashSet<>(separators);
	}

	/**
	 * Fetches the calculations of one benchmark model. A null model id is queried as "-", the
	 * value storeCalculations writes when the model has no id, so calculations of an unnamed model
	 * are still found.
	 */
	private List<Calculation> loadCalculations(int id, final CritCaseId critCaseId, String modelId) {
		return jdbcTemplate.query("SELECT codename, library, model_id, free_text, code_keff_scale, code_keff, code_dkeff_scale, code_dkeff \n" +
				"FROM icbcalcs \n" +
				"WHERE id=? AND case_id=? AND model_id=?", getCaseIdArgs(id, critCaseId, (modelId != null) ? modelId : "-"), new RowMapper<Calculation>() {
			@Override
			public Calculation mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				Calculation calculation = new Calculation();
				CodeName codeName = lookupsService.getCodeName(rs.getInt(i++));
				DataLibrary dataLibrary = lookupsService.getDataLibrary(rs.getInt(i++));
				String benchmarkModel = rs.getString(i++);
				String freeText = rs.getString(i++);
				// A stored "-" in free_text means the calculation had no free text. It is turned
				// back into null so the CalculationId equals one built without text.
				if ("-".equals(freeText)) {
					freeText = null;
				}
				calculation.setCalculationId(new CalculationId(benchmarkModel, codeName, dataLibrary, freeText));
				// The scale is stored in its own column and applied after reading, because the
				// value read back need not carry the scale it was saved with. For example, 1.0000
				// saved with scale 4 is returned as 1.0000 even if the column gives back 1. The
				// scale is read first because wasNull must follow getBigDecimal directly, and
				// setScale with no rounding mode throws ArithmeticException if the value holds
				// more decimals than the scale.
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
		});
	}

	/**
	 * Reads every benchmark model of a case and restores keff and delta keff to their saved
	 * scales, as loadCalculations does. A NULL model_id gives a model with a null id, and
	 * loadCalculations then queries "-" for it.
	 */
	private List<BenchmarkModel> loadBenchmarkModels(int id, final CritCaseId critCaseId) {
		return jdbcTemplate.query("SELECT model_id, keff_scale, keff, dkeff_scale, dkeff \n" +
				"FROM icbmodels \n" +
				"WHERE id=? AND case_id=?", getCaseIdArgs(id, critCaseId), new RowMapper<BenchmarkModel>() {
			@Override
			public BenchmarkModel mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				String modelId = rs.getString(i++);
				int keffScale = rs.getInt(i++);
				BigDecimal keff = rs.getBigDecimal(i++);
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
		});
	}

	/**
	 * Rebuilds a sensitivity table from every icbsens_g3 row with the given tid.
	 * storeCalcsSens3GroupsTable reuses tids across versions, so the same table may be read for
	 * several cases. Each row's code, library, isotope and reaction keys are resolved through
	 * lookupsService before the four group values are added.
	 */
	private CalcsSens3Groups loadCalcsSens3Groups(int tid) {
		final CalcsSens3Groups calcsSens3Groups = new CalcsSens3Groups();
		jdbcTemplate.query("SELECT codename, library, isotope, reaction, ther, inter, fast, total FROM icbsens_g3 WHERE tid=?", new Object[] { tid }, new RowCallbackHandler() {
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

				calcsSens3Groups.add(false, codeName, dataLibrary, isotope, reaction, sensTherm, sensInter, sensFast, sensTotal);
			}
		});
		return calcsSens3Groups;
	}

	/**
	 * Adds to the case's own file set. The file type comes from its database code, and the
	 * CalculationId holds only code name and data library, so a calculation file's key has no
	 * model or free text.
	 */
	private void loadCalculationsFiles(int id, CritCaseId caseId, final Set<HandbookFile<CritCalcFileId>> calcFiles) {
		jdbcTemplate.query("SELECT file_type, codename, library, file_key FROM icbcasescalcs WHERE id = ? AND case_id = ?", getCaseIdArgs(id, caseId), new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				int c = 1;
				CalcFileType calcFileType = CalcFileType.valueOfDatabaseCode(rs.getString(c++));
				CodeName code = lookupsService.getCodeName(rs.getInt(c++));
				DataLibrary library = lookupsService.getDataLibrary(rs.getInt(c++));
				int fileKey = rs.getInt(c++);

				CalculationId calcId = new CalculationId(code, library);
				CritCalcFileId calcFileId = new CritCalcFileId(caseId, calcFileType, calcId);
				calcFiles.add(new HandbookFileStored<CritCalcFileId>(calcFileId, fileKey));
			}
		});
	}

	/**
	 * Returns only the subcases stored under the given version id and case number, with no
	 * cross-reference expansion. The case row mapper already passes each case's own version id.
	 */
	private List<CritSubcase> loadSubcases(int id, CritCaseId caseId) {
		return jdbcTemplate.query("SELECT v.id, v.eval_id, s.case_id, s.subcase_id, s.pitch, s.pitch_size, s.clad_radius, s.clad_radius_out, s.fuel_radius, s.fuel_thick, s.clad_thick, \n" +
				"  s.mod_rat_type, s.mod_rat, s.fiss_conc, s.pu_u_ratio, s.mod_fuel_ratio, s.mod_fissile_ratio, s.fuel_unit_geometry \n" +
				"FROM icbsubcases s \n" +
				"  INNER JOIN dice_versions v ON v.id = s.id \n" +
				"WHERE s.case_id = ? " +
				"  AND (s.id = ?   )",
				getCritSubcaseRowMapper(), new Object[] { caseId.getNumber(), id });
	}

	/**
	 * Maps one subcase row by position, then loads the subcase's composition and material sets
	 * with the owning version id and the subcase identifier.
	 */
	private RowMapper<CritSubcase> getCritSubcaseRowMapper() {
		return new RowMapper<CritSubcase>() {
			@Override
			public CritSubcase mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				CritSubcase subcase = new CritSubcase();
				int id = rs.getInt(i++);
				CritEvalId evalId = CritEvalId.valueOf(rs.getString(i++));
				CritCaseId caseId = CritCaseId.create(evalId, rs.getInt(i++));
				// subcase_id is stored as a one-character string and charAt(0) takes its letter. A
				// NULL value would throw NullPointerException and an empty one
				// StringIndexOutOfBoundsException.
				CritSubcaseId subcaseId = CritSubcaseId.create(caseId, rs.getString(i++).charAt(0));
				subcase.setId(subcaseId);
				Integer dicKey;
				dicKey = getInteger(rs, i++);
				// wasNull here refers to the pitch column just read through getInteger. It decides
				// between a null pitch type and PitchType.valueOfDatabase, which matches the
				// getDatabaseValue that storeSubcase writes.
				subcase.setPitchType(rs.wasNull() ? null : PitchType.valueOfDatabase(dicKey.intValue()));
				subcase.setPitchSize(rs.getBigDecimal(i++));
				subcase.setCladRadiusIn(rs.getBigDecimal(i++));
				subcase.setCladRadiusOut(rs.getBigDecimal(i++));
				subcase.setFuelPinRadius(rs.getBigDecimal(i++));
				subcase.setFuelThickness(rs.getBigDecimal(i++));
				subcase.setCladdingThickness(rs.getBigDecimal(i++));
				dicKey = getInteger(rs, i++);
				// These dictionary columns test the returned Integer for null instead of calling
				// wasNull. Both forms skip the lookup for a NULL column.
				subcase.setModeratingRatioType(dicKey != null ? lookupsService.getModeratingRatioType(dicKey.intValue()) : null);
				subcase.setModeratingRatio(rs.getBigDecimal(i++));
				subcase.setFuelFissileConcentration(rs.getBigDecimal(i++));
				subcase.setPuURatio(rs.getBigDecimal(i++));
				subcase.setModFuelRatio(rs.getBigDecimal(i++));
				subcase.setModFissileRatio(rs.getBigDecimal(i++));
				dicKey = getInteger(rs, i++);
				subcase.setFuelUnitGeometry(dicKey != null ? lookupsService.getFuelUnitGeometry(dicKey.intValue()) : null);

				// The composition and material sets are keyed by the version id from this row, so
				// each subcase reads its own rows.
				Map<Isotope, CompositionIsotope> compositionIsotopes = loadCompositionIsotopes(id, subcaseId);
				subcase.setCompositionIsotopesMap(compositionIsotopes);

				subcase.setCladdingMaterials(loadCladdingMaterials(id, subcaseId));
				subcase.setModeratorMaterials(loadModeratorMaterials(id, subcaseId));
				subcase.setNabsSolids(loadNabsSolids(id, subcaseId));
				subcase.setNabsSolubleAndConcs(loadNabsSolubleAndConcs(id, subcaseId));
				subcase.setReflectorMaterialsAndThicks(loadReflectorMaterialsAndThicks(id, subcaseId));
				subcase.setFissileMaterials(loadFissileMaterials(id, subcaseId));
				return subcase;
			}
		};
	}

	/**
	 * Loads the isotope composition of one subcase. Fissions and captures are forced to three
	 * decimals, so 0.12 becomes 0.120, but a value such as 0.12345 makes setScale(3) throw
	 * ArithmeticException because no rounding mode is given. Rows are then keyed by isotope, and a
	 * second row for the same isotope replaces the first.
	 */
	private Map<Isotope, CompositionIsotope> loadCompositionIsotopes(int id, CritSubcaseId subcaseId) {
		List<CompositionIsotope> compositionIsotopes = jdbcTemplate.query("SELECT isotope, percent, fissions, captures, weightpc \n" +
				"FROM icbcomps \n" +
				"WHERE id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(id, subcaseId), new RowMapper<CompositionIsotope>() {
			@Override
			public CompositionIsotope mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				CompositionIsotope compositionIsotope = new CompositionIsotope();
				compositionIsotope.setIsotope(lookupsService.getIsotope(rs.getString(i++)));
				compositionIsotope.setPercent(rs.getBigDecimal(i++));
				BigDecimal fiss = rs.getBigDecimal(i++);
				compositionIsotope.setFissions((fiss == null) ? null : fiss.setScale(3));
				BigDecimal capt = rs.getBigDecimal(i++);
				compositionIsotope.setCaptures((capt == null) ? null : capt.setScale(3));
				compositionIsotope.setWeightpc(rs.getBigDecimal(i++));
				return compositionIsotope;
			}
		});
		Map<Isotope, CompositionIsotope> result = new HashMap<>();
		for (CompositionIsotope compositionIsotope : compositionIsotopes) {
			result.put(compositionIsotope.getIsotope(), compositionIsotope);
		}
		return result;
	}

	/**
	 * Each icbcladmat row is resolved through the cladding lookup and collected into a HashSet, as
	 * the other set loaders below do.
	 */
	private Set<CladdingMaterial> loadCladdingMaterials(int id, CritSubcaseId subcaseId) {
		List<CladdingMaterial> claddingMaterials = jdbcTemplate.query("SELECT cladding FROM icbcladmat WHERE id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(id, subcaseId), new RowMapper<CladdingMaterial>() {
			@Override
			public CladdingMaterial mapRow(ResultSet rs, int rowNum) throws SQLException {
				return lookupsService.getCladdingMaterial(getInteger(rs, 1));
			}
		});
		return new HashSet<>(claddingMaterials);
	}

	/**
	 * Resolves moderator keys through lookupsService; equal materials collapse in the returned
	 * HashSet.
	 */
	private Set<ModeratorMaterial> loadModeratorMaterials(int id, CritSubcaseId subcaseId) {
		List<ModeratorMaterial> moderatorMaterials = jdbcTemplate.query("SELECT moderator FROM icbmodmat WHERE id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(id, subcaseId), new RowMapper<ModeratorMaterial>() {
			@Override
			public ModeratorMaterial mapRow(ResultSet rs, int rowNum) throws SQLException {
				return lookupsService.getModeratorMaterial(getInteger(rs, 1));
			}
		});
		return new HashSet<>(moderatorMaterials);
	}

	/**
	 * Resolves solid absorber keys from icbnabs_sol and returns them as a HashSet.
	 */
	private Set<NabsSolid> loadNabsSolids(int id, CritSubcaseId subcaseId) {
		List<NabsSolid> nAbsSolids = jdbcTemplate.query("SELECT nabs_sol FROM icbnabs_sol WHERE id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(id, subcaseId), new RowMapper<NabsSolid>() {
			@Override
			public NabsSolid mapRow(ResultSet rs, int rowNum) throws SQLException {
				return lookupsService.getNabsSolid(getInteger(rs, 1));
			}
		});
		return new HashSet<>(nAbsSolids);
	}

	/**
	 * Pairs each soluble absorber with its concentration. Set membership then depends on
	 * NabsSolubleAndConc's equals, which may or may not include the concentration.
	 */
	private Set<NabsSolubleAndConc> loadNabsSolubleAndConcs(int id, CritSubcaseId subcaseId) {
		List<NabsSolubleAndConc> nAbsSolubleAndConcs = jdbcTemplate.query("SELECT nabs_liq, nabs_liq_conc FROM icbnabs_liq WHERE id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(id, subcaseId), new RowMapper<NabsSolubleAndConc>() {
			@Override
			public NabsSolubleAndConc mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				NabsSoluble nabsSoluble = lookupsService.getNabsSoluble(getInteger(rs, i++));
				BigDecimal concentration = rs.getBigDecimal(i++);
				NabsSolubleAndConc nAbsSolubleAndConc = new NabsSolubleAndConc(nabsSoluble);
				nAbsSolubleAndConc.setConcentration(concentration);
				return nAbsSolubleAndConc;
			}
		});
		return new HashSet<>(nAbsSolubleAndConcs);
	}

	/**
	 * Pairs each reflector material with its thickness, like loadSeparatorMaterialsAndThicks does
	 * at case level.
	 */
	private Set<ReflectorMaterialAndThickness> loadReflectorMaterialsAndThicks(int id, CritSubcaseId subcaseId) {
		List<ReflectorMaterialAndThickness> reflectors = jdbcTemplate.query("SELECT reflector, ref_thick FROM icbrefmat WHERE id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(id, subcaseId), new RowMapper<ReflectorMaterialAndThickness>() {
			@Override
			public ReflectorMaterialAndThickness mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				ReflectorMaterial rm = lookupsService.getReflectorMaterial(getInteger(rs, i++));
				ReflectorMaterialAndThickness rmat = new ReflectorMaterialAndThickness(rm);
				rmat.setThickness(rs.getBigDecimal(i++));
				return rmat;
			}
		});
		return new HashSet<>(reflectors);
	}

	/**
	 * Reads fiss_mat with rs.getInt instead of getInteger, so a NULL column reaches the lookup as
	 * 0.
	 */
	private Set<FissileMaterial> loadFissileMaterials(int id, CritSubcaseId subcaseId) {
		List<FissileMaterial> fissMats = jdbcTemplate.query("SELECT fiss_mat FROM icbfiss_mat WHERE id=? AND case_id=? AND subcase_id=?", getSubcaseIdArgs(id, subcaseId), new RowMapper<FissileMaterial>() {
			@Override
			public FissileMaterial mapRow(ResultSet rs, int rowNum) throws SQLException {
				return lookupsService.getFissileMaterial(rs.getInt(1));
			}
		});
		return new HashSet<>(fissMats);
	}

	@Override
	@Transactional
	public void storeEvaluation(final int userId, CritEvaluation mainEval, String comments) {
		// Deactivate old versions
		CritEvalId mainEvalId = mainEval.getId();
		String mainEvalIdStr = mainEvalId.toString();
		final Map<CritEvalId, Integer> oldIds = new HashMap<>();
		// Finds the active version of the main evaluation and of every evaluation that its active
		// version currently links as xref, and keys them by eval_id.
		String sqlOldIds = "SELECT eval_id, id FROM dice_versions \n" +
			"WHERE (id IN (SELECT xref_id FROM icbxrefs xx INNER JOIN dice_versions vx ON vx.id=xx.main_id WHERE vx.eval_id = ? AND vx.active=1) \n" +
			"  OR eval_id = ?) AND active=1";
		jdbcTemplate.query(sqlOldIds, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				int i = 1;
				CritEvalId evalId = CritEvalId.valueOf(rs.getString(i++));
				int id = rs.getInt(i++);
				oldIds.put(evalId, Integer.valueOf(id));
			}
		}, new Object[] { mainEvalIdStr, mainEvalIdStr });
		// Evaluations newly joining the group may still have their own active version.
		for (CritEvalId evalId : mainEval.getXRefsEvalIds()) {
			// Only the first active id is kept. A member already found by the group query maps to
			// the same id again.
			List<Integer> activeIds = jdbcTemplate.queryForList(
					"SELECT id FROM dice_versions WHERE eval_id=? AND active=1", Integer.class, evalId.toString());
			if (!activeIds.isEmpty()) {
				oldIds.put(evalId, activeIds.get(0));
			}
		}
		// Builds one "?" per old version id, so three ids make "id IN (?, ?, ?)". The ids
		// themselves are passed as bind arguments.
		if (!oldIds.isEmpty()) {
			Character[] questionMarks = new Character[oldIds.size()];
			Arrays.fill(questionMarks, Character.valueOf('?'));
			Object[] args = oldIds.values().toArray(new Integer[0]);
			String sqlDeactivate = "UPDATE dice_versions SET active=0 \n" +
					"WHERE id IN (" + StringToolbox.join(", ", questionMarks) + ") AND active=1";
			int nbRowsDeactivated = jdbcTemplate.update(sqlDeactivate, args);
		    logger.debug("storeEvaluation : deactivated " + nbRowsDeactivated + " row(s)");
			// Requiring exactly oldIds.size() rows means each version found earlier was still
			// active at update time. If another save deactivated one in between, the count falls
			// short and this save fails and rolls back.
			if (nbRowsDeactivated != oldIds.size()) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sqlDeactivate,
					oldIds.size(), nbRowsDeactivated);
			}
		}

		// Generate new IDs
		Set<CritEvalId> evalIds = mainEval.getXRefsEvalIds();
		// Ids are drawn for each member of getXRefsEvalIds. The main identifier and every case's
		// eval id must be in that set, because later steps unbox newIds.get for them and an absent
		// key throws NullPointerException.
		Map<CritEvalId, Integer> newIds = new HashMap<>();
		// The incrementer fetches the next value of dice_versions_seq, one database call per
		// member.
		OracleSequenceMaxValueIncrementer inc = new OracleSequenceMaxValueIncrementer(datasource, "dice_versions_seq");
		for (CritEvalId evalId : evalIds) {
			newIds.put(evalId, inc.nextIntValue());
		}

		// Store one new version of the evaluation for each evaluation of the xrefs group
		Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
		for (CritEvalId evalId : evalIds) {
			int id = newIds.get(evalId).intValue();
      	// create 1 new active dice_version record
			String sqlInsertActive = "INSERT INTO dice_versions (id, eval_id, updated_by, update_ts, active, comments) VALUES (?, ?, ?, ?, 1, ?)";
			jdbcTemplate.update(sqlInsertActive, new Object[] { id, evalId.toString(), Integer.valueOf(userId), currentTimestamp, comments });

		   // create 1 new icbeval record
			String sqlInsertEval = "INSERT INTO icbevals (id, number_cases, acceptable, complete, facility, title, date_approved, date_revised, rev_no, core_geometry, desc_core, date_mod) \n" +
					"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			// Every member version receives the main evaluation's fields, so group members share
			// title, dates, facility and core geometry. complete is written as "Y" only for TRUE;
			// FALSE and null both become NULL.
			jdbcTemplate.update(sqlInsertEval, new Object[] { id,
					mainEval.getCasesNumber(), mainEval.getAcceptable(), (mainEval.getComplete() != null) ? (mainEval.getComplete().booleanValue() ? "Y" : null) : null,
					(mainEval.getCountryLabFacility() != null) ? mainEval.getCountryLabFacility().getId() : null,
					mainEval.getTitle(), mainEval.getDateApproved(), mainEval.getDateRevised(), mainEval.getRevisionNo(),
					(mainEval.getCoreGeometry() != null) ? mainEval.getCoreGeometry().getId() : null, mainEval.getCoreDescription(), mainEval.getNeaUpdate() });

			// Each entry's getId becomes the stored key. The raw casts let the reviewer lists pass
			// as List<? extends DicEntry>.
			storeNAryDicEntries("icbevaluators", "evaluator", id, (List) mainEval.getEvaluators());
			storeNAryDicEntries("icbinternal_reviewers", "reviewer", id, (List) mainEval.getInternalReviewers());
			storeNAryDicEntries("icbindependent_reviewers", "reviewer", id, (List) mainEval.getIndependentReviewers());
			// Purposes, main differences, references, keywords and pictures are also copied from
			// the main evaluation to every member version.
			storeNAryDicEntries("icbpurposes", "purpose", id, mainEval.getPurposes());
			storeNAryDicEntries("icbmain_diff", "main_diff", id, mainEval.getMainDiffs());
			storeReferences(id, mainEval.getReferences());
			storeKeywords(id, mainEval.getKeywords());
			storePictures(id, mainEval.getPictures());
		}

		// Store cases
		for (CritCase c : mainEval.getCasesMap().values()) {
			// Each case goes under the new id of the evaluation it belongs to. oldId is that
			// member's previous active version, or null if it had none, and storeCase uses it to
			// reuse an unchanged sensitivity table.
			CritEvalId evalId = c.getId().getEvalId();
			int id = newIds.get(evalId).intValue();
			Integer oldId = oldIds.get(evalId);
			storeCase(id, oldId, c);
		}

		// Link each case of a true xrefs group to the new main version
		if (mainEval.isTrueXRefsGroup()) {
			// Every case, including the main evaluation's own cases, gets an icbxrefs row pointing
			// at the main version. The main's own cases therefore link main_id to itself, which
			// lets loadCases and loadEvaluation reach the group from any member.
			int mainId = newIds.get(mainEvalId).intValue();
			for (CritCase c : mainEval.getCasesMap().values()) {
				CritCaseId caseId = c.getId();
				CritEvalId evalId = caseId.getEvalId();
				int xrefId = newIds.get(evalId).intValue();
				String sqlInsertXRefs = "INSERT INTO icbxrefs (case_id, main_id, xref_id) VALUES (?, ?, ?)";
				jdbcTemplate.update(sqlInsertXRefs, new Object[] { Integer.valueOf(caseId.getNumber()), Integer.valueOf(mainId), Integer.valueOf(xrefId) });
			}
		}

		// Correlations are stored against the main identifier only, after all new versions exist.
		storeCorrelations(mainEvalId, mainEval.getCorrelatedEvals());
	}

	/**
	 * Inserts one row per dictionary entry, binding the version id and the entry's getId. The
	 * table and column names are joined into the SQL text, so callers pass fixed literals. An
	 * empty list writes nothing, and any insert that does not report exactly one row aborts the
	 * save.
	 */
	private void storeNAryDicEntries(String tableName, String columnName, int id, List<? extends DicEntry> entries) {
		String sql = "INSERT INTO " + tableName + " (id, " + columnName + ") VALUES (?, ?)";
		for (DicEntry de : entries) {
			int nbRowsUpdated = jdbcTemplate.update(sql, new Object[] { Integer.valueOf(id), de.getId() });
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Null references are skipped without using up a number, so ref_no has no gaps. For example,
	 * ["A", null, "B"] stores A as 1 and B as 2, and loadReferences returns them in that order.
	 */
	private void storeReferences(int id, List<String> references) {
		String sql = "INSERT INTO icbreferences (id, ref_no, reference) VALUES (?, ?, ?)";
		int refNo = 1;
		for (String ref : references) {
			if (ref == null) {
				continue;
			}
			int nbRowsUpdated = jdbcTemplate.update(sql, new Object[] { Integer.valueOf(id), Integer.valueOf(refNo), ref });
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
			refNo++;
		}
	}

	/**
	 * Null keywords are skipped. Order does not matter here because loadKeywords sorts on read.
	 */
	private void storeKeywords(int id, List<String> keywords) {
		String sql = "INSERT INTO icbkeywords (id, keyword) VALUES (?, ?)";
		for (String keyword : keywords) {
			if (keyword == null) {
				continue;
			}
			int nbRowsUpdated = jdbcTemplate.update(sql, new Object[] { Integer.valueOf(id), keyword });
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Only HandbookFileStored entries carry a file key, so any other HandbookFile type aborts the
	 * save with IllegalStateException. The format is written by enum name, which loadPictures
	 * turns back with valueOf.
	 */
	private void storePictures(int id, List<HandbookFile<CritEvalPicId>> picFiles) {
		String sql = "INSERT INTO icbpics (id, idx, fmt, file_key) VALUES (?, ?, ?, ?)";
		for (HandbookFile<CritEvalPicId> pf : picFiles) {
			if (!(pf instanceof HandbookFileStored<?>)) {
				throw new IllegalStateException("Encountered a " + pf.getClass());
			}
			HandbookFileStored<CritEvalPicId> pfs = (HandbookFileStored<CritEvalPicId>) pf;
			int nbRowsUpdated = jdbcTemplate.update(sql, new Object[] { Integer.valueOf(id), Integer.valueOf(pfs.getFileId().getPicIndex()), pfs.getFileId().getFormat().name(), Integer.valueOf(pfs.getFileKey()) });
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Inserts one case under the new version id and reuses the previous version's sensitivity
	 * table when its rows are unchanged. It then writes the case's separators, three-group data,
	 * models with calculations, calculation files, subcases and level-2 correlations. previousId
	 * is null when the member had no active version, and then a new table is created whenever rows
	 * exist.
	 */
	private void storeCase(int id, Integer previousId, CritCase c) {
		CritCaseId caseId = c.getId();
		Integer tid, previousTidSensG3 = null;
		CalcsSens3Groups previousCalcsSens3Groups = null;
		// The previous version is queried by its id and this case's number. If the case did not
		// exist there, the list is empty and the table is treated as new.
		if (previousId != null) {
			String sqlPreviousTid = "SELECT tid_sens_g3 FROM icbcases WHERE id=? AND case_id=?";
			List<Integer> previousTids = jdbcTemplate.queryForList(sqlPreviousTid,
					Integer.class,
					new Object[] { previousId, caseId.getNumber() });
			// singleResult returns null for an empty list and throws
			// IncorrectResultSizeDataAccessException for more than one row. A null result also
			// covers a previous case that had no table.
			previousTidSensG3 = DataAccessUtils.singleResult(previousTids);
			if (previousTidSensG3 != null) {
				// load the previous calcsSens3GroupsTable for comparison
				previousCalcsSens3Groups = loadCalcsSens3Groups(previousTidSensG3);
			}
		}

		// store or reuse calcsSens3Groups map
		tid = storeCalcsSens3GroupsTable(previousTidSensG3, previousCalcsSens3Groups, c.getCalcsSens3Groups());

		// tid is the last argument and is null when the case has no sensitivity rows.
		String sql = "INSERT INTO icbcases (id, case_id, case_label, exp_years, exp_years_end, commt, fissile_units, edge_dist, ealf, afge, neutron_gas_temperature, model_temperature, prod_abs_ratio, tid_sens_g3) VALUES " +
		   "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		int nbRowsUpdated = jdbcTemplate.update(sql,
				getCaseIdArgs(id, caseId,
				c.getLabel(),
				c.getExpYearsBegin(),
				c.getExpYearsEnd(),
				c.getComment(),
				c.getAssembliesUnitsCount(),
				c.getEdgeToEdgeDistance(),
				c.getEalf(),
				c.getAfge(),
				c.getNeutronGasTemperature(),
				c.getModelTemperature(),
				c.getProductionsAbsorptionsRatio(),
				tid));
		if (nbRowsUpdated != 1) {
			throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
		}

		// Child rows are written only after the icbcases row has been inserted with exactly one
		// affected row.
		storeSeparatorMaterialsAndThicks(id, caseId, c.getSeparatorMaterialsAndThicks());

		storeThreeGroupsData(id, caseId, c.getThreeGroupsData());

		storeBenchmarkModels(id, caseId, c.getModelsMap());

		storeCalculationsFiles(id, caseId, c.getCalcFiles());

		// Each subcase is stored with the same version id as its case.
		for (CritSubcase subcase : c.getSubcasesMap().values()) {
			storeSubcase(id, subcase);
		}

		// Level-2 correlations are written by case identifier, not by version id.
		storeCorrelationsLevel2(caseId, c.getCorrelatedCases());
	}

	/**
	 * Writes one icbsepmat row per separator, with the material's id and thickness after the id
	 * and case number.
	 */
	private void storeSeparatorMaterialsAndThicks(int id, CritCaseId caseId, Set<SeparatorMaterialAndThickness> smats) {
		String sql = "INSERT INTO icbsepmat (id, case_id, separator, sep_thick) VALUES (?, ?, ?, ?)";
		for (SeparatorMaterialAndThickness sm : smats) {
			int nbRowsUpdated = jdbcTemplate.update(sql, getCaseIdArgs(id, caseId, sm.getSeparatorMaterial().getId(), sm.getThickness()));
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Always inserts exactly one icbg3 row, even when every value is null, which matches the
	 * single-row expectation in loadThreeGroupsData.
	 */
	private void storeThreeGroupsData(int id, CritCaseId caseId, ThreeGroupsData tgd) {
		String sql = "INSERT INTO icbg3 \n" +
				"       (id, case_id, flux_g31, flux_g32, flux_g33, fission_g31, fission_g32, fission_g33, capture_g31, capture_g32, capture_g33) \n" +
				"VALUES ( ?,       ?,        ?,        ?,        ?,           ?,           ?,           ?,           ?,           ?,           ?)";
		int nbRowsUpdated = jdbcTemplate.update(sql,
				getCaseIdArgs(id, caseId, tgd.getFluxG31(), tgd.getFluxG32(), tgd.getFluxG33(),
						tgd.getFissionG31(), tgd.getFissionG32(), tgd.getFissionG33(), tgd.getCaptureG31(),
						tgd.getCaptureG32(), tgd.getCaptureG33()));
		if (nbRowsUpdated != 1) {
			throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
		}
	}

	/**
	 * Skips a model, and all its calculations, only when it has no keff, no delta keff and an
	 * empty calculation map. Each BigDecimal's scale is stored next to it so loading can restore
	 * it; for example, 0.99870 stores scale 5.
	 */
	private void storeBenchmarkModels(int id, CritCaseId caseId, Map<BenchmarkModel, Map<CalculationId, Calculation>> models) {
		String sql = "INSERT INTO icbmodels (id, case_id, model_id, keff_scale, keff, dkeff_scale, dkeff) \n" +
				"              VALUES ( ?,       ?,        ?,          ?,    ?,           ?,     ?)";
		for (Map.Entry<BenchmarkModel, Map<CalculationId, Calculation>> en : models.entrySet()) {
			BenchmarkModel model = en.getKey();
			Map<CalculationId, Calculation> calcsMap = en.getValue();
			if ((model.getKeff() != null) || (model.getDeltaKeff() != null) || (!calcsMap.isEmpty())) {
				int nbRowsUpdated = jdbcTemplate.update(sql,
						getCaseIdArgs(id, caseId,
								model.getId(),
								(model.getKeff() != null) ? Integer.valueOf(model.getKeff().scale()) : null,
								model.getKeff(),
								(model.getDeltaKeff() != null) ? Integer.valueOf(model.getDeltaKeff().scale()) : null,
								model.getDeltaKeff()));
				if (nbRowsUpdated != 1) {
					throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
				}
				storeCalculations(id, caseId, model, en.getValue());
			}
		}
	}

	/**
	 * Skips empty calculations and any whose code name or data library is null. c_over_e is the
	 * code keff divided by the benchmark keff, so 1.0012 / 0.9998 gives about 1.0014. It stays
	 * null when either keff is null or the benchmark keff is zero, so there is no division by
	 * zero.
	 */
	private void storeCalculations(int id, CritCaseId caseId, BenchmarkModel model,
			Map<CalculationId, Calculation> calculations) {
		String sql = "INSERT INTO icbcalcs (id, case_id, model_id, codename, library, free_text, code_keff_scale, code_keff, code_dkeff_scale, code_dkeff, c_over_e) \n" +
				"              VALUES (?,       ?,        ?,        ?,       ?,         ?,               ?,         ?,                ?,          ?,        ?)";
		for (Calculation calc : calculations.values()) {
			if (calc.isEmpty()) {
				continue;
			}
			CalculationId calcId = calc.getCalculationId();
			if ((calcId.getCodeName() != null) && (calcId.getDataLibrary() != null)) {
				Double cOverE = null;
				BigDecimal benchmarkKeff = model.getKeff();
				if ((calc.getCodeKeff() != null) && (benchmarkKeff != null) && (benchmarkKeff.signum() != 0)) {
					cOverE = Double.valueOf(calc.getCodeKeff().doubleValue() / benchmarkKeff.doubleValue());
				}
				int nbRowsUpdated = jdbcTemplate.update(sql,
						getCaseIdArgs(id, caseId,
								(model.getId() != null) ? model.getId() : "-",
								calcId.getCodeName().getId(),
								calcId.getDataLibrary().getId(),
								(calcId.getFreeText() != null) ? calcId.getFreeText() : "-",
								(calc.getCodeKeff() != null) ? Integer.valueOf(calc.getCodeKeff().scale()) : null,
								calc.getCodeKeff(),
								(calc.getCodeDeltaKeff() != null) ? Integer.valueOf(calc.getCodeDeltaKeff().scale()) : null,
								calc.getCodeDeltaKeff(),
								cOverE));
				if (nbRowsUpdated != 1) {
					throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
				}
			}
		}
	}

	/**
	 * Returns null when there are no rows and the previous tid when sameRows finds no change.
	 * Otherwise it draws a new tid from ICBSENS_G3_SEQ, inserts its icbsens_g3_tabs row and
	 * batch-inserts one icbsens_g3 row per table row. This method only inserts, so a tid shared by
	 * several case versions keeps its contents.
	 */
	private Integer storeCalcsSens3GroupsTable(final Integer previousTid, CalcsSens3Groups previousCalcsSens3Groups, final CalcsSens3Groups calcsSens3Groups) {
		// The previous table is reused when its rows are unchanged
		final List<CalcsSens3GroupsTableRow> rows = calcsSens3Groups.buildAllRows();
		// With no rows the case gets a NULL tid_sens_g3, and the previous table is not reused.
		if (rows.isEmpty()) {
			return null;
		}
		boolean changed = true;
		// With no previous table to compare, changed stays true and a new table is created.
		if (previousCalcsSens3Groups != null) {
			changed = !previousCalcsSens3Groups.sameRows(calcsSens3Groups);
		}
		if (changed) {
			// Generating a new TID
			OracleSequenceMaxValueIncrementer inc = new OracleSequenceMaxValueIncrementer(datasource, "ICBSENS_G3_SEQ");
			// The icbsens_g3_tabs row is written before the batch, so every icbsens_g3 row refers
			// to an existing tid.
			int tid = inc.nextIntValue();
			String sqlSeq = "INSERT INTO icbsens_g3_tabs (tid) VALUES (?)";
			int nbRowsUpdated = jdbcTemplate.update(sqlSeq, new Object[] { tid });
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sqlSeq, 1, nbRowsUpdated);
			}

			StringBuilder sbSql = new StringBuilder();
			sbSql.append("INSERT INTO icbsens_g3 (tid, codename, library, isotope, reaction, ther, inter, fast, total)");
			sbSql.append("                VALUES (  ?,        ?,       ?,       ?,        ?,    ?,     ?,    ?,     ?)");
			final String sql = sbSql.toString();
			// A driver may report Statement.SUCCESS_NO_INFO for a batch entry whose count it does
			// not know. Those entries are accepted, and any other count than 1 fails the save.
			final int[] nbRowsInserted = jdbcTemplate.batchUpdate(sql, getCalcsSens3GroupsTableBatchPreparedStatementSetter(tid, rows));
			for (int i = 0; i < nbRowsInserted.length; i++) {
				if (nbRowsInserted[i] == Statement.SUCCESS_NO_INFO) {
					continue;
				}
				if (nbRowsInserted[i] != 1) {
					throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsInserted[i]);
				}
			}
			return tid;
		} else {
			return previousTid;
		}
	}

	/**
	 * Binds row i of the list built before the batch, and getBatchSize makes JdbcTemplate run
	 * exactly rows.size() entries. Dictionary keys are bound with getSQLId, while the other store
	 * methods use getId, and the nine parameters follow the column order of the insert.
	 */
	private BatchPreparedStatementSetter getCalcsSens3GroupsTableBatchPreparedStatementSetter(final int tid, final List<CalcsSens3GroupsTableRow> rows) {
		return new BatchPreparedStatementSetter() {
			@Override
			public int getBatchSize() {
				return rows.size();
			}

			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				final CalcsSens3GroupsTableRow row = rows.get(i);
				int c = 1;
				ps.setInt(c++, tid);
				ps.setObject(c++, row.getCalcId().getCodeName().getSQLId());
				ps.setObject(c++, row.getCalcId().getDataLibrary().getSQLId());
				ps.setObject(c++, row.getKey().getIsotope().getSQLId());
				ps.setObject(c++, row.getKey().getReaction().getSQLId());
				ps.setObject(c++, row.getValues().getSensivityThermal());
				ps.setObject(c++, row.getValues().getSensivityInter());
				ps.setObject(c++, row.getValues().getSensivityFast());
				ps.setObject(c++, row.getValues().getSensivityTotal());
			}
		};
	}

	/**
	 * Like storePictures, accepts only HandbookFileStored entries and throws IllegalStateException
	 * for any other type. The file type is written with getShortCode, which loadCalculationsFiles
	 * reads back through CalcFileType.valueOfDatabaseCode.
	 */
	private void storeCalculationsFiles(int id, CritCaseId caseId, Set<HandbookFile<CritCalcFileId>> calcFiles) {
		String sql = "INSERT INTO icbcasescalcs (id, case_id, file_type, codename, library, file_key) VALUES (?, ?, ?, ?, ?, ?)";
		for (HandbookFile<CritCalcFileId> cf : calcFiles) {
			if (!(cf instanceof HandbookFileStored<?>)) {
				throw new IllegalStateException("Encountered a " + cf.getClass());
			}
			HandbookFileStored<CritCalcFileId> cfs = (HandbookFileStored<CritCalcFileId>) cf;
			CritCalcFileId cfId = cfs.getFileId();
			int nbRowsUpdated = jdbcTemplate.update(sql,
					getCaseIdArgs(id, caseId,
							cfId.getFileType().getShortCode(),
							cfId.getCalcId().getCodeName().getId(),
							cfId.getCalcId().getDataLibrary().getId(),
							cfs.getFileKey()));
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Inserts one subcase row, then its fissile, moderator, cladding, absorber, reflector and
	 * composition rows, all keyed by version id, case number and letter. Pitch type is written as
	 * its database value, and other null dictionary references become NULL.
	 */
	private void storeSubcase(int id, CritSubcase subcase) {
		CritSubcaseId subcaseId = subcase.getId();
		String sql = "INSERT INTO icbsubcases (id, case_id, subcase_id, pitch, pitch_size, clad_radius, clad_radius_out, fuel_radius, fuel_thick, clad_thick, \n" +
			"  mod_rat_type, mod_rat, fiss_conc, pu_u_ratio, mod_fuel_ratio, mod_fissile_ratio, fuel_unit_geometry) \n" +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		int nbRowsUpdated = jdbcTemplate.update(sql,
				getSubcaseIdArgs(id, subcaseId,
				(subcase.getPitchType() != null) ? Integer.valueOf(subcase.getPitchType().getDatabaseValue()) : null,
				subcase.getPitchSize(),
				subcase.getCladRadiusIn(),
				subcase.getCladRadiusOut(),
				subcase.getFuelPinRadius(),
				subcase.getFuelThickness(),
				subcase.getCladdingThickness(),
				(subcase.getModeratingRatioType() != null) ? subcase.getModeratingRatioType().getId() : null,
				subcase.getModeratingRatio(),
				subcase.getFuelFissileConcentration(),
				subcase.getPuURatio(),
				subcase.getModFuelRatio(),
				subcase.getModFissileRatio(),
				(subcase.getFuelUnitGeometry() != null) ? subcase.getFuelUnitGeometry().getSQLId() : null));
		if (nbRowsUpdated != 1) {
			throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
		}

		storeFissileMaterials(id, subcaseId, subcase.getFissileMaterials());
		storeModeratorMaterials(id, subcaseId, subcase.getModeratorMaterials());
		storeCladdingMaterials(id, subcaseId, subcase.getCladdingMaterials());
		storeNabsSolids(id, subcaseId, subcase.getNabsSolids());
		storeNabsSolubleAndConcs(id, subcaseId, subcase.getNabsSolubleAndConcs());
		storeReflectorMaterialsAndThicks(id, subcaseId, subcase.getReflectorMaterialsAndThicks());
		storeCompositionIsotopes(id, subcaseId, subcase.getCompositionIsotopesMap());
	}

	/**
	 * Writes one icbfiss_mat row per fissile material, with the material's id after the subcase
	 * key.
	 */
	private void storeFissileMaterials(int id, CritSubcaseId subcaseId, Set<FissileMaterial> fissileMaterials) {
		String sql = "INSERT INTO icbfiss_mat (id, case_id, subcase_id, fiss_mat) VALUES (?, ?, ?, ?)";
		for (FissileMaterial fm : fissileMaterials) {
			int nbRowsUpdated = jdbcTemplate.update(sql, getSubcaseIdArgs(id, subcaseId, fm.getId()));
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Writes one icbmodmat row per moderator material; an empty set writes nothing.
	 */
	private void storeModeratorMaterials(int id, CritSubcaseId subcaseId, Set<ModeratorMaterial> moderatorMaterials) {
		String sql = "INSERT INTO icbmodmat (id, case_id, subcase_id, moderator) VALUES (?, ?, ?, ?)";
		for (ModeratorMaterial mm : moderatorMaterials) {
			int nbRowsUpdated = jdbcTemplate.update(sql, getSubcaseIdArgs(id, subcaseId, mm.getId()));
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Writes one icbcladmat row per cladding material, with the same row-count check as the other
	 * inserts.
	 */
	private void storeCladdingMaterials(int id, CritSubcaseId subcaseId, Set<CladdingMaterial> claddingMaterials) {
		String sql = "INSERT INTO icbcladmat (id, case_id, subcase_id, cladding) VALUES (?, ?, ?, ?)";
		for (CladdingMaterial cm : claddingMaterials) {
			int nbRowsUpdated = jdbcTemplate.update(sql, getSubcaseIdArgs(id, subcaseId, cm.getId()));
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Writes one icbnabs_sol row per solid absorber.
	 */
	private void storeNabsSolids(int id, CritSubcaseId subcaseId, Set<NabsSolid> nAbsSolids) {
		String sql = "INSERT INTO icbnabs_sol (id, case_id, subcase_id, nabs_sol) VALUES (?, ?, ?, ?)";
		for (NabsSolid n : nAbsSolids) {
			int nbRowsUpdated = jdbcTemplate.update(sql, getSubcaseIdArgs(id, subcaseId, n.getId()));
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Writes one icbnabs_liq row per soluble absorber, with its concentration as the last column.
	 */
	private void storeNabsSolubleAndConcs(int id, CritSubcaseId subcaseId, Set<NabsSolubleAndConc> nAbsSolubleAndConcs) {
		String sql = "INSERT INTO icbnabs_liq (id, case_id, subcase_id, nabs_liq, nabs_liq_conc) VALUES (?, ?, ?, ?, ?)";
		for (NabsSolubleAndConc n : nAbsSolubleAndConcs) {
			int nbRowsUpdated = jdbcTemplate.update(sql, getSubcaseIdArgs(id, subcaseId, n.getNabsSoluble().getId(), n.getConcentration()));
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Writes one icbrefmat row per reflector material, with its thickness.
	 */
	private void storeReflectorMaterialsAndThicks(int id, CritSubcaseId subcaseId, Set<ReflectorMaterialAndThickness> rmats) {
		String sql = "INSERT INTO icbrefmat (id, case_id, subcase_id, reflector, ref_thick) VALUES (?, ?, ?, ?, ?)";
		for (ReflectorMaterialAndThickness rm : rmats) {
			int nbRowsUpdated = jdbcTemplate.update(sql, getSubcaseIdArgs(id, subcaseId, rm.getReflectorMaterial().getId(), rm.getThickness()));
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Skips entries whose isotope key, or that key's id, is null. The stored isotope column is the
	 * map key's id, not the isotope held inside the CompositionIsotope.
	 */
	private void storeCompositionIsotopes(int id, CritSubcaseId subcaseId, Map<Isotope, CompositionIsotope> compositionIsotopes) {
		String sql = "INSERT INTO icbcomps \n" +
				"       (id, case_id, subcase_id, isotope, percent, fissions, captures, weightpc) \n" +
				"VALUES ( ?,       ?,          ?,       ?,       ?,        ?,        ?,        ?)";
		for (Map.Entry<Isotope, CompositionIsotope> e : compositionIsotopes.entrySet()) {
			CompositionIsotope ci = e.getValue();
			Isotope iso = e.getKey();
			if (iso == null || iso.getId() == null) {
				continue;
			}
			int nbRowsUpdated = jdbcTemplate.update(sql,
					getSubcaseIdArgs(id, subcaseId, iso.getId(),
							ci.getPercent(), ci.getFissions(), ci.getCaptures(), ci.getWeightpc()));
			if (nbRowsUpdated != 1) {
				throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
			}
		}
	}

	/**
	 * Puts the version id and case number in front of the extra arguments, to match SQL whose
	 * first two placeholders are id and case_id. For example, id 7, case number 3 and "x" give [7,
	 * 3, "x"].
	 */
	private Object[] getCaseIdArgs(int id, CritCaseId caseId, Object... args) {
		Object[] r = new Object[args.length+2];
		r[0] = id;
		r[1] = caseId.getNumber();
		for (int i=0; i<args.length; i++) {
			r[2+i] = args[i];
		}
		return r;
	}

	/**
	 * Puts the version id, case number and subcase letter, as a String, in front of the extra
	 * arguments. For example, id 7, case 3, letter 'b' and 42 give [7, 3, "b", 42].
	 */
	private Object[] getSubcaseIdArgs(int id, CritSubcaseId subcaseId, Object... args) {
		Object[] r = new Object[args.length+3];
		r[0] = id;
		r[1] = subcaseId.getCaseId().getNumber();
		r[2] = subcaseId.getLetter().toString();
		for (int i=0; i<args.length; i++) {
			r[3+i] = args[i];
		}
		return r;
	}

}
