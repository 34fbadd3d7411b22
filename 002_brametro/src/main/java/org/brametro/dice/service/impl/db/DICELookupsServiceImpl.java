/*
 * Reads lookup dictionaries and isotope data from the database and turns each row into the
 * matching domain object. Dictionary rows are mapped by DicEntryRowMapper, which looks up a
 * reflective (int, String) constructor in a static map built once per dictionary and calls it
 * through createDicEntry. Single entries fetched by key and isotopes fetched one at a time are
 * kept in two synchronized caches, while list and tree queries always go to the database and
 * return sorted sets or a DicNode hierarchy. The history flag, fixed at construction, decides
 * whether the evaluator, reviewer and keyword queries reach evaluations through active rows of
 * dice_versions or join them directly by eval_id.
 */
package org.brametro.dice.service.impl.db;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.DICEDictionary;
import org.brametro.dice.domain.DetectorType;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.SourceGeometry;
import org.brametro.dice.domain.SourceParticle;
import org.brametro.dice.domain.SourceTimeDep;
import org.brametro.dice.domain.SourceType;
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.alarm.AlarmLookups;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.dice.domain.alarm.AlarmPurpose;
import org.brametro.dice.domain.crit.CladdingMaterial;
import org.brametro.dice.domain.crit.CoreGeometry;
import org.brametro.dice.domain.crit.CritLookups;
import org.brametro.dice.domain.crit.CritMainDiff;
import org.brametro.dice.domain.crit.CritPurpose;
import org.brametro.dice.domain.crit.FissileMaterial;
import org.brametro.dice.domain.crit.FuelUnitGeometry;
import org.brametro.dice.domain.crit.ModeratingRatioType;
import org.brametro.dice.domain.crit.ModeratorMaterial;
import org.brametro.dice.domain.crit.NabsSolid;
import org.brametro.dice.domain.crit.NabsSoluble;
import org.brametro.dice.domain.crit.ReflectorMaterial;
import org.brametro.dice.domain.crit.SensReaction;
import org.brametro.dice.domain.crit.SeparatorMaterial;
import org.brametro.dice.domain.fund.FundLookups;
import org.brametro.dice.domain.fund.FundPurpose;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Evaluator;
import org.brametro.handbook.domain.HandbookDictionary;
import org.brametro.handbook.domain.HandbookKeyword;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.service.impl.db.ServiceBase;
import org.brametro.tools.StringToolbox;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link DICELookupsService}
 */
public class DICELookupsServiceImpl extends ServiceBase implements DICELookupsService {

	/**
	 * Shared by every instance; createDicEntry logs each reflection failure here before rethrowing
	 * it.
	 */
	private static final Logger logger = Logger.getLogger(DICELookupsServiceImpl.class); 
	
	/**
	 * Entries loaded by loadDicEntry, keyed by dickey. Entries are added on a miss and dropped
	 * only through removeCachedDicEntry, so an entry changed in the database stays stale here
	 * until that is called.
	 */
	private final Map<Integer, DicEntry> dicEntriesCache = Collections.synchronizedMap(new HashMap<Integer, DicEntry>());
	
	/**
	 * Isotopes loaded singly by getIsotope, stored under Isotope.getId(). The symbol lookups read
	 * this map by symbol, and the (z, a, state) lookups scan all its values.
	 */
	private final Map<String, Isotope> isotopesCache = Collections.synchronizedMap(new HashMap<String, Isotope>());
	
	/**
	 * Maps each supported dictionary to the public (int key, String description) constructor of
	 * its entry class. Filled once in the static block and only read afterwards; a dictionary
	 * missing here cannot be mapped at all.
	 */
	private static Map<HandbookDictionary, Constructor<? extends DicEntry>> dicNameToCstrMap;

	/**
	 * Chooses between two query shapes for evaluators, reviewers and keywords: true joins through
	 * dice_versions restricted to active = 1, false joins the evaluation table directly on
	 * eval_id.
	 */
	private final boolean history;

	static {
		// Every registered class must declare a public constructor taking exactly (int, String).
		// If one does not, getConstructor throws and the wrapping RuntimeException makes class
		// initialisation fail, so no instance of this service can be created.
		try {
			Class<?>[] prms = {int.class, String.class};
			dicNameToCstrMap = new HashMap<HandbookDictionary, Constructor<? extends DicEntry>>();
			dicNameToCstrMap.put(Evaluator.DIC, Evaluator.class.getConstructor(prms));
			dicNameToCstrMap.put(Facility.DIC, Facility.class.getConstructor(prms));
			dicNameToCstrMap.put(CladdingMaterial.DIC, CladdingMaterial.class.getConstructor(prms));
			dicNameToCstrMap.put(CodeName.DIC, CodeName.class.getConstructor(prms));
			dicNameToCstrMap.put(CritMainDiff.DIC, CritMainDiff.class.getConstructor(prms));
			dicNameToCstrMap.put(CritPurpose.DIC, CritPurpose.class.getConstructor(prms));
			dicNameToCstrMap.put(DataLibrary.DIC, DataLibrary.class.getConstructor(prms));
			dicNameToCstrMap.put(ModeratingRatioType.DIC, ModeratingRatioType.class.getConstructor(prms));
			dicNameToCstrMap.put(ModeratorMaterial.DIC, ModeratorMaterial.class.getConstructor(prms));
			dicNameToCstrMap.put(NabsSolid.DIC, NabsSolid.class.getConstructor(prms));
			dicNameToCstrMap.put(NabsSoluble.DIC, NabsSoluble.class.getConstructor(prms));
			dicNameToCstrMap.put(ReflectorMaterial.DIC, ReflectorMaterial.class.getConstructor(prms));
			dicNameToCstrMap.put(SeparatorMaterial.DIC, SeparatorMaterial.class.getConstructor(prms));
			dicNameToCstrMap.put(FissileMaterial.DIC, FissileMaterial.class.getConstructor(prms));
			dicNameToCstrMap.put(CoreGeometry.DIC, CoreGeometry.class.getConstructor(prms));
			dicNameToCstrMap.put(FuelUnitGeometry.DIC, FuelUnitGeometry.class.getConstructor(prms));
			dicNameToCstrMap.put(SensReaction.DIC, SensReaction.class.getConstructor(prms));
			dicNameToCstrMap.put(AlarmPurpose.DIC, AlarmPurpose.class.getConstructor(prms));
			dicNameToCstrMap.put(AlarmMainDiff.DIC, AlarmMainDiff.class.getConstructor(prms));
			dicNameToCstrMap.put(DetectorType.DIC, DetectorType.class.getConstructor(prms));
			dicNameToCstrMap.put(SourceType.DIC, SourceType.class.getConstructor(prms));
			dicNameToCstrMap.put(SourceParticle.DIC, SourceParticle.class.getConstructor(prms));
			dicNameToCstrMap.put(SourceTimeDep.DIC, SourceTimeDep.class.getConstructor(prms));
			dicNameToCstrMap.put(SourceGeometry.DIC, SourceGeometry.class.getConstructor(prms));
			dicNameToCstrMap.put(FundPurpose.DIC, FundPurpose.class.getConstructor(prms));
			dicNameToCstrMap.put(TargetMaterial.DIC, TargetMaterial.class.getConstructor(prms));
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Implementation of RowMapper for use with generic DicEntries.
	 */
	protected static class DicEntryRowMapper<DE extends DicEntry> implements RowMapper<DE> {
		/**
		 * Reads columns by position, so every query using this mapper must select dicname, dickey
		 * and descr in that order, as all of this class's dictionary queries do, including those
		 * using MAX() with GROUP BY.
		 */
		@Override
		public DE mapRow(ResultSet rs, int rowNum) throws SQLException {
			int i = 1;
			String dicName = rs.getString(i++);
			int dicKey = rs.getInt(i++);
			String descr = rs.getString(i++);
			// The dictionary comes from the row's own dicname rather than from the caller, so one
			// query can return entries of mixed types, as the unfiltered listDicEntries does.
			HandbookDictionary dic = DICEDictionary.fromDicName(dicName);
			// Mapped rows are always interned, so entries returned from queries pass through
			// DicEntry.intern before reaching callers or the cache.
			return createDicEntry(dicKey, dic, descr, true);
		}
	}

	/**
	 * The history flag cannot be changed after construction, so one instance always uses the same
	 * join path.
	 */
	public DICELookupsServiceImpl(boolean history) {
		this.history = history;
	}

	/**
	 * Throws NoSuchElementException instead of returning null, so an unregistered dictionary fails
	 * at the lookup and not later in newInstance.
	 */
	private static Constructor<? extends DicEntry> getConstructor(HandbookDictionary dic) {
		Constructor<? extends DicEntry> result = dicNameToCstrMap.get(dic);
		if (result == null)
			throw new NoSuchElementException("No constructor for dictionary " + dic.getDicName());
		return result;
	}
	
	/**
	 * Creates new {@link DicEntry} instance of class corresponding to {@code dic}.
	 */
	protected static <DE extends DicEntry> DE createDicEntry(int dicKey, HandbookDictionary dic, String descr, boolean intern) {
		// The generic return type is chosen by the caller and is not checked here. A DE that does
		// not match the dictionary surfaces as a ClassCastException at the caller's assignment,
		// not inside this method.
		Constructor<? extends DicEntry> cstr = getConstructor(dic);
		DicEntry r;
		try {
			r = cstr.newInstance(dicKey, descr);
			// When intern is true, the freshly built object is replaced by whatever
			// DicEntry.intern returns.
			if (intern)
				r = DicEntry.intern(r);
		} catch (IllegalArgumentException e) {
			// Every reflective failure is logged with the key and dictionary and then rethrown
			// unchecked. Callers therefore see a RuntimeException whose cause holds the original
			// error.
			logger.error("createDicEntry(" + dicKey + "," + dic + ",)", e);
			throw new RuntimeException("Cannot create DicEntry", e);
		} catch (InstantiationException e) {
			logger.error("createDicEntry(" + dicKey + "," + dic + ",)", e);
			throw new RuntimeException("Cannot create DicEntry", e);
		} catch (IllegalAccessException e) {
			logger.error("createDicEntry(" + dicKey + "," + dic + ",)", e);
			throw new RuntimeException("Cannot create DicEntry", e);
		} catch (InvocationTargetException e) {
			logger.error("createDicEntry(" + dicKey + "," + dic + ",)", e);
			throw new RuntimeException("Cannot create DicEntry", e);
		}
		DE rTyped = (DE) r;
		return rTyped;
	}

	@Transactional(readOnly = true)
	public boolean existsDicEntry(int dicKey) {
		// A cache hit answers true without touching the database. A miss is not cached by this
		// method, so repeated checks for an absent key query every time.
		if (dicEntriesCache.containsKey(dicKey))
			return true;
		
		// dickey is expected to be unique. A count other than 0 or 1 means duplicated rows and is
		// reported as IncorrectResultSizeDataAccessException, with 1 as the expected size.
		int found = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM icbdics WHERE dickey=?", Integer.class, dicKey);
		if (found != 0 && found != 1)
			throw new IncorrectResultSizeDataAccessException("DicEntry with dickey=" + dicKey, 1, found);
		return found == 1;
	}
	
	@Transactional(readOnly = true)
	public <DE extends DicEntry> DE loadDicEntry(int dicKey) {
    	// The cache is checked first, so a cached entry is returned without any query, whichever
    	// type the caller asks for.
    	DicEntry cached = dicEntriesCache.get((Integer) dicKey);
    	if (cached != null) {
    		@SuppressWarnings("unchecked") DE typed = (DE) cached;
    		return typed;
    	}
		// queryForObject needs exactly one row. An unknown key throws the Spring empty-result
		// exception and nothing is cached, while a hit is cached for later calls and for getTree.
		DE dicEntry = (DE) jdbcTemplate.queryForObject("SELECT dicname, dickey, descr FROM icbdics WHERE dickey = ?", new Object[] {dicKey}, new DicEntryRowMapper());
		dicEntriesCache.put(dicKey, dicEntry);
		return dicEntry;
    }
	
	/**
	 * The only way to drop a cached dictionary entry. It must be called after the row changes, or
	 * loadDicEntry keeps returning the old object.
	 */
	protected void removeCachedDicEntry(int dicKey) {
		dicEntriesCache.remove(dicKey);
	}
	
	@Transactional(readOnly = true)
    public <DE extends DicEntry> SortedSet<DE> listDicEntries(String dicName) {
    	// A non-null name returns that one dictionary. Null returns entries of every dictionary
    	// except the fixed names excluded in the second query.
    	try {
    		List<DE> dicEntries;
    		if (dicName != null)
        		dicEntries = jdbcTemplate.query("SELECT dicname, dickey, descr FROM icbdics WHERE dicname = ? ", new Object[] {dicName}, new DicEntryRowMapper());
        	else 
        		dicEntries = jdbcTemplate.query("SELECT dicname, dickey, descr FROM icbdics WHERE dicname NOT IN ('Select', 'isotope', 'core_geometry', 'pitch', 'facility', 'fuel_form', 'fiss_mat', 'assembly', 'fuel_unit', 'geometry', 'core')", new DicEntryRowMapper());
    		// The TreeSet sorts by DicEntry's natural ordering. Entries that compare as equal are
    		// kept once.
    		return new TreeSet<DE>(dicEntries);
    	} catch (DataAccessException e) {
    		throw new RuntimeException(e);
		} catch (SecurityException e) {
    		throw new RuntimeException(e);
		}
    }
    
	@Override
	public CritLookups getCritLookups() {
		// Each call builds a new CritLookups around this service; nothing is cached here. The
		// alarm and fund variants below work the same way.
		return new CritLookups(this);
	}
	
	@Override
	public AlarmLookups getAlarmLookups() {
		return new AlarmLookups(this);
	}

	@Override
	public FundLookups getFundLookups() {
		return new FundLookups(this);
	}

	@Transactional(readOnly = true)
	public CladdingMaterial getCladdingMaterial(int dicKey) {
		// Class.cast checks the loaded entry's class, so a key that belongs to a different
		// dictionary throws ClassCastException here. The other single-key getters in this class
		// work the same way with their own class.
		return CladdingMaterial.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<CladdingMaterial> getCladdingMaterials() {
		// Delegates to listDicEntries with this dictionary's name, returning its entries sorted by
		// natural order.
		return listDicEntries(CladdingMaterial.DIC.getDicName());
	}
	
	@Transactional(readOnly = true)
	public CodeName getCodeName(int dicKey) {
		return CodeName.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public DicNode<CodeName> getCodeNamesTree() {
		// Builds the hierarchy from the edge table through getTree. It fails if this dictionary
		// does not have exactly one root.
		return getTree(CodeName.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public CritMainDiff getCritMainDiff(int dicKey) {
		return CritMainDiff.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<CritMainDiff> getCritMainDiffs() {
		return listDicEntries(CritMainDiff.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public AlarmMainDiff getAlarmMainDiff(int dicKey) {
		return AlarmMainDiff.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<AlarmMainDiff> getAlarmMainDiffs() {
		return listDicEntries(AlarmMainDiff.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public CritPurpose getCritPurpose(int dicKey) {
		return CritPurpose.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<CritPurpose> getCritPurposes() {
		return listDicEntries(CritPurpose.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public AlarmPurpose getAlarmPurpose(int dicKey) {
		return AlarmPurpose.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<AlarmPurpose> getAlarmPurposes() {
		return listDicEntries(AlarmPurpose.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public FundPurpose getFundPurpose(int dicKey) {
		return FundPurpose.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<FundPurpose> getFundPurposes() {
		return listDicEntries(FundPurpose.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public DataLibrary getDataLibrary(int dicKey) {
		return DataLibrary.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public DicNode<DataLibrary> getDataLibrariesTree() {
		return getTree(DataLibrary.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public Evaluator getEvaluator(int dicKey) {
		return Evaluator.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getEvaluators() {
		return listDicEntries(Evaluator.DIC.getDicName());
	}
	
	/**
	 * Collects evaluators linked to at least one row of the given evaluation table. The table name
	 * is concatenated into the SQL, and the three callers pass fixed names. MAX() with GROUP BY
	 * dickey turns the several join rows an evaluator gets from many evaluations into one row,
	 * while keeping the column order the mapper expects.
	 */
	private SortedSet<Evaluator> getActiveEvaluators(String evalsTableName) {
		String sql;
		// In history mode only evaluations whose dice_versions row has active = 1 count, linked by
		// id. Otherwise the link uses eval_id with no version filter.
		if (history) 
			sql = "SELECT MAX(dicname), dickey, MAX(descr) \n" +
				  "FROM icbdics d \n" +
				  "  INNER JOIN icbevaluators t ON t.evaluator = d.dickey \n" +
				  "  INNER JOIN dice_versions v ON v.id = t.id AND v.active = 1 \n" +
			      "  INNER JOIN " + evalsTableName + " e ON e.id = v.id \n" +
				  "GROUP BY dickey";
		else 
			sql = "SELECT MAX(dicname), dickey, MAX(descr) \n" +
				  "FROM icbdics d \n" +
				  "  INNER JOIN icbevaluators t ON t.evaluator = d.dickey \n" +
			      "  INNER JOIN " + evalsTableName + " e ON e.eval_id = t.eval_id \n" +
				  "GROUP BY dickey";

		List<Evaluator> dicEntries = jdbcTemplate.query(sql, new DicEntryRowMapper());
		return new TreeSet<Evaluator>(dicEntries);
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getCritEvaluators() {
		// Crit, alarm and fund differ only in the evaluation table passed in.
		return getActiveEvaluators("icbevals");
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getAlarmEvaluators() {
		return getActiveEvaluators("icbevals_alarm");
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getFundEvaluators() {
		return getActiveEvaluators("icbevals_fund");
	}

	@Transactional(readOnly = true)
	public Evaluator getIndependentReviewer(int dicKey) {
		// Reviewers are stored as Evaluator dictionary entries, so a reviewer lookup is an
		// evaluator lookup by key.
		return getEvaluator(dicKey);
	}

	/**
	 * Same query shape as getActiveEvaluators, but it reads icbindependent_reviewers and joins on
	 * its reviewer column.
	 */
	private SortedSet<Evaluator> getActiveIndependentReviewers(String evalsTableName) {
		String sql;
		if (history) 
			sql = "SELECT MAX(dicname), dickey, MAX(descr) \n" +
				  "FROM icbdics d \n" +
				  "  INNER JOIN icbindependent_reviewers t ON t.reviewer = d.dickey \n" +
				  "  INNER JOIN dice_versions v ON v.id = t.id AND v.active = 1 \n" +
			      "  INNER JOIN " + evalsTableName + " e ON e.id = v.id \n" +
				  "GROUP BY dickey";
		else 
			sql = "SELECT MAX(dicname), dickey, MAX(descr) \n" +
				  "FROM icbdics d \n" +
				  "  INNER JOIN icbindependent_reviewers t ON t.reviewer = d.dickey \n" +
			      "  INNER JOIN " + evalsTableName + " e ON e.eval_id = t.eval_id \n" +
				  "GROUP BY dickey";

		// Rows are mapped as Evaluator entries because reviewers share the evaluator dictionary.
		List<Evaluator> dicEntries = jdbcTemplate.query(sql, new DicEntryRowMapper());
		return new TreeSet<Evaluator>(dicEntries);
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getCritIndependentReviewers() {
		// Independent reviewers of crit evaluations, read from the icbevals table.
		return getActiveIndependentReviewers("icbevals");
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getAlarmIndependentReviewers() {
		return getActiveIndependentReviewers("icbevals_alarm");
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getFundIndependentReviewers() {
		return getActiveIndependentReviewers("icbevals_fund");
	}

	@Transactional(readOnly = true)
	public Evaluator getInternalReviewer(int dicKey) {
		// Internal reviewers also resolve through the evaluator dictionary.
		return getEvaluator(dicKey);
	}

	/**
	 * Same shape again, reading icbinternal_reviewers; only the reviewer table and the evaluation
	 * table change between the variants.
	 */
	private SortedSet<Evaluator> getActiveInternalReviewers(String evalsTableName) {
		String sql;
		if (history) 
			sql = "SELECT MAX(dicname), dickey, MAX(descr) \n" +
				  "FROM icbdics d \n" +
				  "  INNER JOIN icbinternal_reviewers t ON t.reviewer = d.dickey \n" +
				  "  INNER JOIN dice_versions v ON v.id = t.id AND v.active = 1 \n" +
			      "  INNER JOIN " + evalsTableName + " e ON e.id = v.id \n" +
				  "GROUP BY dickey";
		else 
			sql = "SELECT MAX(dicname), dickey, MAX(descr) \n" +
				  "FROM icbdics d \n" +
				  "  INNER JOIN icbinternal_reviewers t ON t.reviewer = d.dickey \n" +
			      "  INNER JOIN " + evalsTableName + " e ON e.eval_id = t.eval_id \n" +
				  "GROUP BY dickey";

		List<Evaluator> dicEntries = jdbcTemplate.query(sql, new DicEntryRowMapper());
		return new TreeSet<Evaluator>(dicEntries);
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getCritInternalReviewers() {
		// Internal reviewers of crit evaluations, read from icbevals.
		return getActiveInternalReviewers("icbevals");
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getAlarmInternalReviewers() {
		return getActiveInternalReviewers("icbevals_alarm");
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getFundInternalReviewers() {
		return getActiveInternalReviewers("icbevals_fund");
	}

	@Transactional(readOnly = true)
	public ModeratorMaterial getModeratorMaterial(int dicKey) {
		return ModeratorMaterial.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<ModeratorMaterial> getModeratorMaterials() {
		return listDicEntries(ModeratorMaterial.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public ModeratingRatioType getModeratingRatioType(int dicKey) {
		return ModeratingRatioType.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<ModeratingRatioType> getModeratingRatioTypes() {
		return listDicEntries(ModeratingRatioType.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public NabsSolid getNabsSolid(int dicKey) {
		return NabsSolid.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public DicNode<NabsSolid> getNabsSolidsTree() {
		// Tree-shaped dictionaries go through getTree, while flat ones such as moderator materials
		// use listDicEntries.
		return getTree(NabsSolid.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public NabsSoluble getNabsSoluble(int dicKey) {
		return NabsSoluble.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public DicNode<NabsSoluble> getNabsSolublesTree() {
		return getTree(NabsSoluble.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public ReflectorMaterial getReflectorMaterial(int dicKey) {
		return ReflectorMaterial.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public DicNode<ReflectorMaterial> getReflectorMaterialsTree() {
		return getTree(ReflectorMaterial.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public SeparatorMaterial getSeparatorMaterial(int dicKey) {
		return SeparatorMaterial.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public DicNode<SeparatorMaterial> getSeparatorMaterialsTree() {
		return getTree(SeparatorMaterial.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public TargetMaterial getTargetMaterial(int dicKey) {
		return TargetMaterial.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<TargetMaterial> getTargetMaterials() {
		return listDicEntries(TargetMaterial.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public SensReaction getSensReaction(int dicKey) {
		return SensReaction.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<SensReaction> getSensReactions() {
		return listDicEntries(SensReaction.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public DetectorType getDetectorType(int dicKey) {
		return DetectorType.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<DetectorType> getDetectorTypes() {
		return listDicEntries(DetectorType.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public SourceGeometry getSourceGeometry(int dicKey) {
		return SourceGeometry.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<SourceGeometry> getSourceGeometries() {
		return listDicEntries(SourceGeometry.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public SourceParticle getSourceParticle(int dicKey) {
		return SourceParticle.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<SourceParticle> getSourceParticles() {
		return listDicEntries(SourceParticle.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public SourceTimeDep getSourceTimeDep(int dicKey) {
		return SourceTimeDep.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<SourceTimeDep> getSourceTimeDeps() {
		return listDicEntries(SourceTimeDep.DIC.getDicName());
	}

	@Transactional(readOnly = true)
	public SourceType getSourceType(int dicKey) {
		return SourceType.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<SourceType> getSourceTypes() {
		return listDicEntries(SourceType.DIC.getDicName());
	}
	
	/**
	 * Returns the distinct keywords attached to evaluations in the given table. History mode keeps
	 * only active versions. DISTINCT removes repeats in SQL, and the TreeSet orders the result by
	 * HandbookKeyword's natural ordering.
	 */
	private SortedSet<HandbookKeyword> getActiveKeywords(String evalsTableName) {
		String sql;
		if (history) 
			sql = "SELECT DISTINCT keyword \n" +
				  "FROM icbkeywords t \n" +
				  "  INNER JOIN dice_versions v ON v.id = t.id AND v.active = 1 \n" +
				  "  INNER JOIN " + evalsTableName + " e ON e.id = v.id";
		else 
			sql = "SELECT DISTINCT keyword \n" +
				  "FROM icbkeywords t \n" +
			      "  INNER JOIN " + evalsTableName + " e ON e.eval_id = t.eval_id";

		List<HandbookKeyword> kws = jdbcTemplate.query(sql, new RowMapper<HandbookKeyword>() {
			@Override
			public HandbookKeyword mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new HandbookKeyword(rs.getString(1));
			}
		});
		return new TreeSet<HandbookKeyword>(kws);
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<HandbookKeyword> getCritKeywords() {
		// Keywords of crit evaluations, read from icbevals.
		return getActiveKeywords("icbevals");
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<HandbookKeyword> getAlarmKeywords() {
		return getActiveKeywords("icbevals_alarm");
	}

	/** {@inheritDoc} */
	@Transactional(readOnly = true)
	public SortedSet<HandbookKeyword> getFundKeywords() {
		return getActiveKeywords("icbevals_fund");
	}

    /**
     * Reads seven columns by position: isotope, z, a, state, weight, fissile_flag, fuel_flag.
     * Every isotope query in this class selects them in that order. Each flag is true only when it
     * equals "F" in any case, so null or any other value gives false.
     */
    private RowMapper<Isotope> getIsotopeRowMapper() {
    	return new RowMapper<Isotope>() {
			@Override
			public Isotope mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				String sym = rs.getString(i++);
				int z = rs.getInt(i++);
				int a = rs.getInt(i++);
				int state = rs.getInt(i++);
				Isotope isotope = new Isotope(sym, z, a, state);
				isotope.setWeight(rs.getBigDecimal(i++));
				isotope.setFissile("F".equalsIgnoreCase(rs.getString(i++)));
				isotope.setFuel("F".equalsIgnoreCase(rs.getString(i++)));
				return isotope;
			}
		};
	}

	@Transactional(readOnly = true)
	public boolean existsIsotope(String symbol) {
		// Checks the cache by symbol first. A miss always queries, because absent symbols are
		// never cached.
		if (isotopesCache.containsKey(symbol))
			return true;
		
		// The symbol is treated as unique. More than one match is reported as
		// IncorrectResultSizeDataAccessException.
		int found = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM icbiso WHERE isotope = ?", Integer.class, symbol);
		if (found != 0 && found != 1)
			throw new IncorrectResultSizeDataAccessException("Isotope with symbol=" + symbol, 1, found);
		return found == 1;
	}

	@Transactional(readOnly = true)
	public boolean existsIsotope(int z, int a, int state) {
		// Iterating the values of a synchronized map requires holding the map's lock, otherwise a
		// concurrent put could break the loop. The database is queried only after the lock is
		// released.
		synchronized (isotopesCache) {
			for (Isotope iso : isotopesCache.values()) {
				if (iso.getZ() == z && iso.getA() == a && iso.getState() == state)
					return true;
			}
		}
		
		// The cache holds only isotopes loaded earlier, so a miss there says nothing about the
		// table. This count decides the answer.
		int found = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM icbiso WHERE z=? AND a=? AND state=?", Integer.class, z, a, state);
		if (found != 0 && found != 1)
			throw new IncorrectResultSizeDataAccessException("Isotope with z=" + z + " a=" + a + " state=" + state, 1, found);
		return found == 1;
	}
	    
	@Transactional(readOnly = true)
    public Isotope getIsotope(String symbol) {
		// On a miss queryForObject needs exactly one row, so an unknown symbol throws and caches
		// nothing.
		Isotope isotope = isotopesCache.get(symbol);
		if (isotope != null)
			return isotope;
		
		isotope = jdbcTemplate.queryForObject("SELECT isotope, z, a, state, weight, fissile_flag, fuel_flag \n" +
						"FROM icbiso WHERE isotope = ?", new Object[] {symbol}, getIsotopeRowMapper());
		// The result is stored under getId(), which is the key the symbol lookups read.
		isotopesCache.put(isotope.getId(), isotope);
		return isotope;
    }

	@Transactional(readOnly = true)
	public Isotope getIsotope(int z, int a, int state) {
		// Linear scan under the map lock. The cost grows with the number of isotopes already
		// cached.
		synchronized (isotopesCache) {
			for (Isotope iso : isotopesCache.values()) {
				if (iso.getZ() == z && iso.getA() == a && iso.getState() == state)
					return iso;
			}
		}
		
		Isotope isotope = jdbcTemplate.queryForObject("SELECT isotope, z, a, state, weight, fissile_flag, fuel_flag \n" +
						"FROM icbiso WHERE z = ? AND a = ? AND state = ?", new Object[] {z, a, state}, getIsotopeRowMapper());
		// Caching by getId() means a later getIsotope(symbol) for the same isotope can also hit.
		isotopesCache.put(isotope.getId(), isotope);
		return isotope;
	}
    
	/**
	 * Drops one isotope from the cache by the id it was stored under, so the next lookup reads the
	 * table again.
	 */
	protected void removeCachedIsotope(String id) {
		isotopesCache.remove(id);
	}

	/**
	 * List queries bypass the isotope cache and do not fill it. Each call reads the whole table
	 * again.
	 */
	@Transactional(readOnly = true)
	public SortedSet<Isotope> getIsotopes() {
		List<Isotope> isotopes = jdbcTemplate.query("SELECT isotope, z, a, state, weight, fissile_flag, fuel_flag \n" +
						"FROM icbiso ", getIsotopeRowMapper());
		return new TreeSet<Isotope>(isotopes);
	}

	@Transactional(readOnly = true)
	public SortedSet<Isotope> getIsotopesFuelRegion() {
		// Only isotopes that appear in at least one icbcomps row. DISTINCT removes the repeats the
		// join produces.
		List<Isotope> isotopes = jdbcTemplate.query("SELECT DISTINCT i.isotope, z, a, state, weight, fissile_flag, fuel_flag \n" +
					"FROM icbiso i INNER JOIN icbcomps c ON c.isotope = i.isotope", getIsotopeRowMapper());
		return new TreeSet<Isotope>(isotopes);
	}
	
	@Transactional(readOnly = true)
	public SortedSet<Isotope> getIsotopesSensitivities() {
		// Only isotopes with at least one icbsens_g3 row, one result per isotope.
		List<Isotope> isotopes = jdbcTemplate.query("SELECT DISTINCT i.isotope, z, a, state, weight, fissile_flag, fuel_flag \n" +
					"FROM icbiso i INNER JOIN icbsens_g3 sg3 ON sg3.isotope = i.isotope", getIsotopeRowMapper());
		return new TreeSet<Isotope>(isotopes);
	}
	
	@Transactional(readOnly = true)
	public SortedSet<Isotope> getIsotopesCaptures() {
		// Like getIsotopesFuelRegion, but only composition rows with a non-null captures value
		// count.
		List<Isotope> isotopes = jdbcTemplate.query("SELECT DISTINCT i.isotope, z, a, state, weight, fissile_flag, fuel_flag \n" +
    				"FROM icbiso i INNER JOIN icbcomps c ON c.isotope = i.isotope WHERE captures IS NOT NULL", getIsotopeRowMapper());
		return new TreeSet<Isotope>(isotopes);
	}
	
	@Transactional(readOnly = true)
	public SortedSet<Isotope> getIsotopesFissions() {
		// Same join, keeping composition rows with a non-null fissions value.
		List<Isotope> isotopes = jdbcTemplate.query("SELECT DISTINCT i.isotope, z, a, state, weight, fissile_flag, fuel_flag \n" +
				"FROM icbiso i INNER JOIN icbcomps c ON c.isotope = i.isotope WHERE fissions IS NOT NULL", getIsotopeRowMapper());
		return new TreeSet<Isotope>(isotopes);
	}
	
    @Transactional(readOnly = true)
    public SortedSet<Isotope> getIsotopesOfModeratorMaterials(Set<ModeratorMaterial> moderatorMaterials) {
    	// Builds one bind argument and one '?' placeholder per material from the same set size, so
    	// they line up. For example, materials with ids 5 and 9 give args [5, 9] and two
    	// placeholders in the IN list.
    	Object[] args = new Object[moderatorMaterials.size()];
    	int i = 0;
    	for (ModeratorMaterial moderatorMaterial : moderatorMaterials) {
    		args[i++] = moderatorMaterial.getId();
    	}
    	Character[] questionMarks = new Character[moderatorMaterials.size()];
    	Arrays.fill(questionMarks, '?');
    	
	    // No DISTINCT here. An isotope reached through several materials gives several rows, and
	    // the TreeSet keeps it once only if those rows compare as equal.
	    List<Isotope> isotopes = jdbcTemplate.query("SELECT i.isotope, i.z, i.a, i.state, i.weight, i.fissile_flag, i.fuel_flag \n" +
	    		"  FROM icbiso i INNER JOIN icbmod_iso m ON m.isotope = i.isotope \n" +
	    		"WHERE mod_key IN (" + StringToolbox.join(", ", questionMarks) + ")", getIsotopeRowMapper(), args);
	    return new TreeSet<Isotope>(isotopes);
    }
    
    @Transactional(readOnly = true)
	public CoreGeometry getCoreGeometry(int dicKey) {
    	// Cast to CoreGeometry, so a key from another dictionary throws ClassCastException.
    	return CoreGeometry.class.cast(loadDicEntry(dicKey));
	}

    @Transactional(readOnly = true)
	public Facility getFacility(int dicKey) {
    	return Facility.class.cast(loadDicEntry(dicKey));
	}

    @Transactional(readOnly = true)
	public FissileMaterial getFissileMaterial(int dicKey) {
    	return FissileMaterial.class.cast(loadDicEntry(dicKey));
	}

    @Transactional(readOnly = true)
	public FuelUnitGeometry getFuelUnitGeometry(int dicKey) {
    	return FuelUnitGeometry.class.cast(loadDicEntry(dicKey));
	}

    @Transactional(readOnly = true)
    public DicNode<Facility> getFacilitiesTree() {
		// Facilities are tree-shaped and built from their edges by getTree.
		return getTree(Facility.DIC.getDicName());
	}

    @Transactional(readOnly = true)
	public DicNode<FissileMaterial> getFissileMaterialsTree() {
		return getTree(FissileMaterial.DIC.getDicName());
	}

    @Transactional(readOnly = true)
	public DicNode<CoreGeometry> getCoreGeometriesTree() {
		return getTree(CoreGeometry.DIC.getDicName());
	}

    @Transactional(readOnly = true)
	public DicNode<FuelUnitGeometry> getFuelUnitGeometriesTree() {
		return getTree(FuelUnitGeometry.DIC.getDicName());
	}

	/**
	 * The root is the one entry of this dictionary that is never the target of any edge (MINUS
	 * removes all to_id values). queryForObject needs exactly one such entry: none, or several
	 * unconnected tops, make it throw.
	 */
	protected <DE extends DicEntry> DicNode<DE> getTree(String dicTreeName ){
		int rootId = jdbcTemplate.queryForObject("SELECT dickey FROM icbdics WHERE dicname=? MINUS SELECT to_id FROM icbdicedges", 
				Integer.class, dicTreeName);
		// The root comes through loadDicEntry, so it is served from and added to the shared entry
		// cache.
		DE rootEntry = loadDicEntry(rootId);
		DicNode<DE> rootNode = new DicNode<DE>(rootEntry);
		Map<Integer, DicNode<DE>> nodes = new HashMap<Integer, DicNode<DE>>();
		// The root is registered before the edges are read, so an edge starting at it reuses this
		// node and the returned root gets its children.
		nodes.put(rootId, rootNode);
		// Only direct edges (direct=1) whose source belongs to this dictionary are read.
		jdbcTemplate.query("SELECT from_id, to_id FROM icbdicedges e INNER JOIN icbdics d ON e.from_id=d.dickey WHERE dicname=? AND direct=1" ,
				new Object[]{dicTreeName}, new RowCallbackHandler(){
			public void processRow(ResultSet rs) throws SQLException {
				int i=1;
				int fromId = rs.getInt(i++);
				int toId = rs.getInt(i++);
				// Nodes are created on first sight, whichever end of an edge comes first, and the
				// map is consulted first. As a result a child with several parents is one shared
				// node linked to each of them.
				DicNode<DE> fromNode = nodes.get(fromId);
				if(fromNode == null){
					DE fromEntry = loadDicEntry(fromId);
					fromNode = new DicNode<DE>(fromEntry);
					nodes.put(fromId, fromNode);
				}
				DicNode<DE> toNode = nodes.get(toId);
				if(toNode == null){
					DE toEntry = loadDicEntry(toId);
					toNode = new DicNode<DE>(toEntry);
					nodes.put(toId, toNode);
				}
				// Each edge is linked in both directions, so the tree can be walked up through
				// parents as well as down through children.
				toNode.addParent(fromNode);
				fromNode.addChild(toNode);
			}
		} );
		// Only the root is returned. A node whose chain of edges does not lead back to the root is
		// built but cannot be reached from the result.
		return rootNode;
	}
}
