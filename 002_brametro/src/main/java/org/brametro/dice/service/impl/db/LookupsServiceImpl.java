/*
 * Serves lookup data for the rest of the program: keyed dictionary entries held in the icbdics
 * table, isotopes held in icbiso, and parent/child links between entries held in icbdicedges, all
 * read and written through the inherited Spring jdbcTemplate. Each dictionary row is read by a
 * shared row mapper and turned into a typed DicEntry subclass by calling a constructor looked up
 * by the row's dicname in a static table. Two synchronized maps cache single entries by key and
 * isotopes by symbol; the load methods fill them and the update and remove methods evict from
 * them. The many typed getters are thin casts over loadDicEntry, listDicEntries or getTree, and
 * paging and tree queries rely on Oracle-specific SQL (ROWNUM, MINUS, sequences).
 */
package org.brametro.dice.service.impl.db;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.DetectorType;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicEntryFilter;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.domain.SourceGeometry;
import org.brametro.dice.domain.SourceParticle;
import org.brametro.dice.domain.SourceTimeDep;
import org.brametro.dice.domain.SourceType;
import org.brametro.dice.domain.TargetMaterial;
import org.brametro.dice.domain.alarm.AlarmMainDiff;
import org.brametro.dice.domain.alarm.AlarmPurpose;
import org.brametro.dice.domain.crit.CladdingMaterial;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CoreGeometry;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritMainDiff;
import org.brametro.dice.domain.crit.CritPurpose;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.crit.FissileMaterial;
import org.brametro.dice.domain.crit.FuelUnitGeometry;
import org.brametro.dice.domain.crit.ModeratingRatioType;
import org.brametro.dice.domain.crit.ModeratorMaterial;
import org.brametro.dice.domain.crit.NabsSolid;
import org.brametro.dice.domain.crit.NabsSoluble;
import org.brametro.dice.domain.crit.ReflectorMaterial;
import org.brametro.dice.domain.crit.SeparatorMaterial;
import org.brametro.dice.domain.fund.FundPurpose;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Dict;
import org.brametro.dice.schema.Table;
import org.brametro.dice.service.LookupsServiceRW;
import org.brametro.spring.tools.MultiPropertiesMutableSortDefinition;
import org.brametro.tools.StringToolbox;
import org.springframework.beans.support.MutableSortDefinition;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.incrementer.OracleSequenceMaxValueIncrementer;
import org.springframework.transaction.annotation.Transactional;

/**
 * Read/write lookup service whose jdbcTemplate and datasource fields are inherited from
 * ServiceBase. Instances hold the two caches, so all callers sharing one instance share cached
 * entries; the constructor table is static and shared by all instances.
 */
public class LookupsServiceImpl extends ServiceBase implements LookupsServiceRW {

	private static final Logger logger = Logger.getLogger(LookupsServiceImpl.class);

//mutable:
	private Map<Integer, DicEntry> dicEntriesCache = Collections.synchronizedMap(new HashMap<Integer, DicEntry>());
	/**
	 * Cache of isotopes keyed by symbol (the Isotope id), paired with the dictionary-entry cache
	 * above, which is keyed by dickey. Both are synchronized maps, so single get/put calls are
	 * atomic, but iterating their views needs an explicit lock on the map, as the (z, a) lookups
	 * below do.
	 */
	private Map<String, Isotope> isotopesCache = Collections.synchronizedMap(new HashMap<String, Isotope>());
	
	
	/**
	 * Maps a dicname value, as stored in icbdics, to the (int, String) constructor of the DicEntry
	 * subclass built for rows of that dictionary. listDictionaries reports these keys, and a row
	 * whose dicname is not a key here cannot be mapped to an object.
	 */
	private static Map<String, Constructor<? extends DicEntry>> dicNameToCstrMap;
	static {
		try {
			// Integer.TYPE is the primitive int class, so getConstructor matches a constructor
			// declared as (int, String), not (Integer, String); newInstance later unboxes the
			// Integer key passed to it.
			Class<?>[] prms = new Class<?>[] {Integer.TYPE, String.class};
			
			dicNameToCstrMap = new HashMap<String, Constructor<? extends DicEntry>>();
			
			//TODO check dicNameToCstrMap consistency with DB & dict w.tables at startup or at test time 
			//? or mv to db
			
			dicNameToCstrMap.put("evaluator", Evaluator.class.getConstructor(prms));
			dicNameToCstrMap.put("facility", Facility.class.getConstructor(prms));//METH crit (assessment)
			
			//TODO unused ?
			dicNameToCstrMap.put("cladding", CladdingMaterial.class.getConstructor(prms));
			dicNameToCstrMap.put("codename", CodeName.class.getConstructor(prms));
			dicNameToCstrMap.put("main_diff", CritMainDiff.class.getConstructor(prms));
			dicNameToCstrMap.put("purpose", CritPurpose.class.getConstructor(prms));
			dicNameToCstrMap.put("library", DataLibrary.class.getConstructor(prms));
			dicNameToCstrMap.put("mod_rat_type", ModeratingRatioType.class.getConstructor(prms));
			dicNameToCstrMap.put("moderator", ModeratorMaterial.class.getConstructor(prms));
			dicNameToCstrMap.put("nabs_sol", NabsSolid.class.getConstructor(prms));
			dicNameToCstrMap.put("nabs_liq", NabsSoluble.class.getConstructor(prms));
			dicNameToCstrMap.put("reflector", ReflectorMaterial.class.getConstructor(prms));
			dicNameToCstrMap.put("separator", SeparatorMaterial.class.getConstructor(prms));
			dicNameToCstrMap.put("fiss_mat", FissileMaterial.class.getConstructor(prms));
			dicNameToCstrMap.put("core_geometry", CoreGeometry.class.getConstructor(prms));
			dicNameToCstrMap.put("fuel_unit_geometry", FuelUnitGeometry.class.getConstructor(prms));
			
			dicNameToCstrMap.put("alarms_purpose", AlarmPurpose.class.getConstructor(prms));
			dicNameToCstrMap.put("alarms_main_diff", AlarmMainDiff.class.getConstructor(prms));
			dicNameToCstrMap.put("det_type", DetectorType.class.getConstructor(prms));
			dicNameToCstrMap.put("src_type", SourceType.class.getConstructor(prms));
			dicNameToCstrMap.put("src_particle", SourceParticle.class.getConstructor(prms));
			dicNameToCstrMap.put("src_time_dep", SourceTimeDep.class.getConstructor(prms));
			dicNameToCstrMap.put("src_geometry", SourceGeometry.class.getConstructor(prms));
			// The dictionary name and the class differ here: rows named measurements_purpose
			// become FundPurpose objects.
			dicNameToCstrMap.put("measurements_purpose", FundPurpose.class.getConstructor(prms));
			dicNameToCstrMap.put("target", TargetMaterial.class.getConstructor(prms));
			
		} catch (SecurityException e) {
			// A missing constructor makes the static initializer throw, so the JVM reports
			// ExceptionInInitializerError and the class cannot be used at all, rather than failing
			// later on first lookup.
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Resolves a dictionary name through the static table, throwing NoSuchElementException instead
	 * of returning null, so a row with an unregistered dicname fails at mapping time with the
	 * offending name in the message.
	 */
	private Constructor<? extends DicEntry> getConstructor(String dicName) {
		Constructor<? extends DicEntry> result = dicNameToCstrMap.get(dicName);
		if (result == null)
			throw new NoSuchElementException("No constructor for dictionary " + dicName);
		return result;
	}
	
	/**
	 * Builds the typed entry for one row by reflection, passing the key and description to the
	 * registered constructor. Each reflective failure is logged and rethrown unchecked;
	 * InvocationTargetException carries any exception thrown by the subclass constructor itself.
	 * This overload touches no database, unlike the public createDicEntry(String, String) further
	 * down.
	 */
	private DicEntry createDicEntry(int dicKey, String dicName, String descr) {
		Constructor<? extends DicEntry> cstr = getConstructor(dicName);
		try {
			DicEntry result = cstr.newInstance(dicKey, descr);
			return result;
		} catch (IllegalArgumentException e) {
			logger.error(e);
			throw new RuntimeException("Cannot create DicEntry", e);
		} catch (InstantiationException e) {
			logger.error(e);
			throw new RuntimeException("Cannot create DicEntry", e);
		} catch (IllegalAccessException e) {
			logger.error(e);
			throw new RuntimeException("Cannot create DicEntry", e);
		} catch (InvocationTargetException e) {
			logger.error(e);
			throw new RuntimeException("Cannot create DicEntry", e);
		}
	}
	
	/**
	 * Reads columns strictly by position: 1 is dicname, 2 is dickey, 3 is descr. Every query
	 * handed this mapper must select those three in that order, which is why the evaluator queries
	 * below select MAX(dicname), dickey, MAX(descr) rather than listing them differently.
	 */
	private RowMapper getDicEntryRowMapper() {
		return new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int i = 1;
				String dicName = rs.getString(i++);
				int dicKey = rs.getInt(i++);
				String descr = rs.getString(i++);
				return createDicEntry(dicKey, dicName, descr);
			}
		};
	}

	/**
	 * A cached key answers true with no query. Otherwise the count must be 0 or 1, since dickey
	 * identifies one row; a count of 2 or more throws IncorrectResultSizeDataAccessException. A
	 * positive database answer does not put anything in the cache.
	 */
	public boolean existsDicEntry(int dicKey) {
		if (dicEntriesCache.containsKey(dicKey)) {
			return true;
		}
		int found = jdbcTemplate.queryForInt("SELECT COUNT(1) FROM icbdics WHERE dickey=?", new Object[]{dicKey});
		if (found != 0 && found != 1) {
			throw new IncorrectResultSizeDataAccessException("DicEntry with dickey="+ dicKey, 1, found);
		}
		return found == 1;
	}
	
	@Transactional(readOnly=true)
	public DicEntry loadDicEntry(int dicKey) {
		// On a miss, queryForObject throws if no row or more than one row has the key, so nothing
		// is cached for an unknown key. The entry is cached only after it is built, and later
		// calls return that same object until updateDicEntry or removeDicEntry evicts it.
		if (!dicEntriesCache.containsKey(dicKey)) {
			DicEntry dicEntry = (DicEntry) jdbcTemplate.queryForObject(
				"SELECT dicname, dickey, descr FROM icbdics WHERE dickey = ?",
				new Object[] {dicKey},
				getDicEntryRowMapper()
			);
			
			dicEntriesCache.put(dicKey, dicEntry);
			return dicEntry;
			
		} else {
			return dicEntriesCache.get(dicKey);
		}
	}

	/**
	 * Answers from the static constructor table, not from the database, returning a new sorted
	 * copy so callers cannot change the shared map.
	 */
	@Transactional(readOnly=true)
	public Set<String> listDictionaries() {
		SortedSet<String> result = new TreeSet<String>();
		result.addAll(dicNameToCstrMap.keySet());
		return result;
	}
	

	/**
	 * With a name, returns every entry of that dictionary; with null, returns entries of all
	 * dictionaries except the listed names. The TreeSet orders by DicEntry's natural ordering, and
	 * entries that compare as equal keep only one copy. Results are not cached.
	 */
	@Transactional(readOnly=true)
	public SortedSet<? extends DicEntry> listDicEntries(String dicName) {
		try {
			List<DicEntry> dicEntries;
			if (dicName != null) {
				dicEntries = jdbcTemplate.query(
						"SELECT dicname, dickey, descr FROM icbdics WHERE dicname = ? ",
						new Object[] {dicName},
						getDicEntryRowMapper()
						);
			} else {
				dicEntries = jdbcTemplate.query(
						"SELECT dicname, dickey, descr FROM icbdics WHERE dicname NOT IN ('Select', 'isotope', 'core_geometry', 'pitch', 'facility', 'fuel_form', 'fiss_mat', 'assembly', 'fuel_unit', 'geometry', 'core')",
						getDicEntryRowMapper()
						);
			}
			return new TreeSet<DicEntry>(dicEntries);
		} catch (DataAccessException e) {
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the same WHERE clause as the paged listDicEntries below, so a page count computed
	 * from this total matches what the pages return. The filter must not be null; each non-null
	 * field adds one condition and one bound argument in the same order.
	 */
	@Transactional(readOnly = true)
	public int countDicEntries(DicEntryFilter filter) {
		
		List<Object> args = new ArrayList<Object>();
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT COUNT(1) FROM icbdics WHERE 1=1");
		if (filter.getDicKey() != null) {
			sbSql.append(           "         AND dickey = ? ");
			args.add(filter.getDicKey());
		}
		if (filter.getDicName() != null) {
			sbSql.append(           "         AND dicname = ? ");
			args.add(filter.getDicName());
		} else {
			// With no dictionary name given, the same set of names is excluded as in the
			// unfiltered listDicEntries, so counts and listings cover the same rows.
			sbSql.append("         AND dicname NOT IN ('Select', 'isotope', 'core_geometry', 'pitch', 'facility', 'fuel_form', 'fiss_mat', 'assembly', 'fuel_unit', 'geometry', 'core')");
		}
		if (filter.getDescr() != null) {
			// Prefix match: a filter descr of "Ura" binds "Ura%". Any % or _ inside the filter
			// text also act as LIKE wildcards.
			sbSql.append(           "         AND descr LIKE ? ");
			args.add(filter.getDescr() + '%');
		}

		int result = jdbcTemplate.queryForInt(sbSql.toString(), args.toArray());
		return result;
	}
	
	/**
	 * Returns one page of entries as a slice of the filtered, sorted result. fromElement is
	 * exclusive and toElement inclusive in ROWNUM terms, both counted from 1: fromElement=20,
	 * toElement=30 returns rows 21 to 30, ten entries. A null sort leaves the order to the
	 * database.
	 */
	@Transactional(readOnly = true)
	public List<DicEntry> listDicEntries(DicEntryFilter filter, MultiPropertiesMutableSortDefinition sort,
			int fromElement, int toElement) {
		
		StringBuilder sbSortClause = new StringBuilder();
		if (sort != null) {
			// Each sort definition adds one ORDER BY term, comma-separated in the given order,
			// e.g. dicName descending then descr gives "dicname DESC, descr".
			for (Iterator iterator = sort.getSortDefinitions().iterator(); iterator.hasNext();) {
				MutableSortDefinition sd = (MutableSortDefinition) iterator.next();
				if (sbSortClause.length() > 0) {
					sbSortClause.append(", ");
				}
				String property = sd.getProperty();
				// Only these two property names are accepted, and each is translated to a fixed
				// column name. This keeps the ORDER BY text, the one part of the SQL not passed as
				// a bound argument, limited to known columns.
				if ("dicName".equals(property)) {
					sbSortClause.append("dicname");
				} else if ("descr".equals(property)) {
					sbSortClause.append("descr");
				} else {
					// Any other property fails the whole call before any SQL runs.
					throw new IllegalArgumentException("Unexpected sort property [" + property + "]");
				}
				if (!sd.isAscending()) {
					sbSortClause.append(" DESC");
				}
			}
		}
		
		List<Object> args = new ArrayList<Object>();
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT b.dicname, b.dickey, b.descr \n");
		sbSql.append("FROM (\n");
		// ROWNUM is numbered in this middle query, after the inner query has already been sorted.
		// Putting ROWNUM at the same level as ORDER BY would number rows before sorting and return
		// the wrong page.
		sbSql.append("   SELECT a.dicname, a.dickey, a.descr, ROWNUM myrownum \n");
		sbSql.append("   FROM (\n");
		sbSql.append("      SELECT dicname, dickey, descr \n");
		sbSql.append("      FROM \n");
		sbSql.append("          icbdics \n");
		sbSql.append("      WHERE 1=1 \n");
		if (filter.getDicKey() != null) {
			sbSql.append(           "         AND dickey = ? ");
			args.add(filter.getDicKey());
		}
		if (filter.getDicName() != null) {
			sbSql.append(           "         AND dicname = ? ");
			args.add(filter.getDicName());
		} else {
			sbSql.append("         AND dicname NOT IN ('Select', 'isotope', 'core_geometry', 'pitch', 'facility', 'fuel_form', 'fiss_mat', 'assembly', 'fuel_unit', 'geometry', 'core')");
		}
		if (filter.getDescr() != null) {
			sbSql.append(           "         AND descr LIKE ? ");
			args.add(filter.getDescr() + '%');
		}
		// Order by
		if (sbSortClause.length() > 0) {
			// ORDER BY sits inside the innermost subquery so the row numbers assigned one level up
			// follow the requested order.
			sbSql.append("      ORDER BY " + sbSortClause.toString() + " \n");
		}
		sbSql.append("  ) a \n");
		// The inner limit stops row numbering at toElement, and the outer condition then drops the
		// first fromElement rows. Both steps are needed because a condition like ROWNUM > n on its
		// own matches no rows.
		sbSql.append("  WHERE ROWNUM <= ? \n");
		sbSql.append(") b \n");
		sbSql.append("WHERE b.myrownum > ?");
		
		// Filter arguments are already in args in placeholder order; toElement then fromElement
		// are appended last because their placeholders come last in the SQL text.
		args.add(toElement);
		args.add(fromElement);
		List<DicEntry> result = jdbcTemplate.query(sbSql.toString(), args.toArray(), getDicEntryRowMapper());
		return result;
	}
	
	
	
	/**
	 * For each entry of a dictionary table, counts how many rows of the referencing column's table
	 * point at it, returning entry to count. The SQL is assembled from schema metadata: all
	 * dictionary columns, then COUNT of the referencing column, with a left join on the
	 * dictionary's first key column and grouping by that key. Only the constraint value is bound;
	 * table, alias and column names are written into the SQL text.
	 */
	@Transactional(readOnly = true)
	public SortedMap<DicEntry, Integer> getDicEntryAndNbUses(String dicName, Dict dictTable, Column column) {
		
		String dictTableName = dictTable.getTableName();
		String dictTableAlias = dictTable.getPreferredAlias();
		// Only the first primary key column is used for the join and the GROUP BY, so the
		// dictionary table is treated as having a single-column key.
		Column dictTablePkColumn = dictTable.getPkColumns().get(0);
		
		String tableName = column.getTable().getId();
		String tableAlias = column.getTable().getPreferredAlias();
		
		Object[] args = new Object[0];
		
		StringBuilder sqlQuery = new StringBuilder("SELECT ");
		for (Column dictColumn : dictTable.getColumns()) {
			// Key columns are selected as they are because they appear in GROUP BY. The other
			// columns are wrapped in MAX because each group holds one dictionary row repeated per
			// match, so MAX returns that row's value.
			if (! dictTable.isPkColumn(dictColumn)) {
				sqlQuery.append("MAX(");
			}
			sqlQuery.append(dictTableAlias);
			sqlQuery.append('.');
			sqlQuery.append(dictColumn.getId());
			if (! dictTable.isPkColumn(dictColumn)) {
				sqlQuery.append(')');
			}
			sqlQuery.append(", ");
		}
		//MAX(dicdepttype), MAX(dicname), p.dickey, MAX(descr), COUNT(p.dickey)
		sqlQuery.append("COUNT(");
		// COUNT of the referencing column counts only non-null matches, so with the outer join an
		// entry referenced nowhere gets 0 rather than 1.
		sqlQuery.append(tableAlias);
		sqlQuery.append('.');
		sqlQuery.append(column.getId());
		sqlQuery.append(")");
		sqlQuery.append('\n');
		sqlQuery.append("FROM ");
		sqlQuery.append(dictTableName);
		sqlQuery.append(' ');
		sqlQuery.append(dictTableAlias);
		sqlQuery.append('\n');
		// A left outer join keeps dictionary entries that no row references; an inner join would
		// drop them from the result.
		sqlQuery.append("  LEFT OUTER JOIN ");
		sqlQuery.append(tableName);
		sqlQuery.append(' ');
		sqlQuery.append(tableAlias);
		sqlQuery.append(" ON ");
		sqlQuery.append(tableAlias);
		sqlQuery.append('.');
		sqlQuery.append(column.getId());
		sqlQuery.append(" = ");
		sqlQuery.append(dictTableAlias);
		sqlQuery.append('.');
		sqlQuery.append(dictTablePkColumn.getId());
		
		sqlQuery.append('\n');
		// A constrained dictionary table holds several dictionaries, so rows are limited to the
		// one whose constraint column equals the constraint value. Unconstrained tables keep the
		// empty argument array set above.
		if (dictTable.isConstrained()) {
			//restrict to a particular dictionary using constraint
			sqlQuery.append("WHERE ");
			sqlQuery.append(dictTableAlias);
			sqlQuery.append('.');
			sqlQuery.append(dictTable.getConstraintColumnPath());
			sqlQuery.append(" = ?");
			args = new Object[] {dictTable.getConstraintValue()};
		}
		
		sqlQuery.append('\n');
		// Grouping on the key gives one result row per dictionary entry.
		sqlQuery.append("GROUP BY ");
		sqlQuery.append(dictTableAlias);
		sqlQuery.append('.');
		sqlQuery.append(dictTablePkColumn.getId());
		
		// Keys are ordered by DicEntry's natural ordering; two entries comparing equal would share
		// one key, and the later count would replace the earlier one.
		final SortedMap<DicEntry, Integer> result = new TreeMap<DicEntry, Integer>();
		jdbcTemplate.query(sqlQuery.toString(), args, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				// The last four columns are read by position as name, key, descr, count. This
				// matches the icbdics layout, where any leading column such as dicdepttype is
				// skipped.
				int iRs = rs.getMetaData().getColumnCount() - 3;
				// For example, selecting dicdepttype, dicname, dickey, descr and the count gives 5
				// columns, so reading starts at position 5 - 3 = 2.
				String dicName = rs.getString(iRs++);
				int dicKey = rs.getInt(iRs++);
				String descr = rs.getString(iRs++);
				Integer nbUses = rs.getInt(iRs++);
				DicEntry dicEntry = createDicEntry(dicKey, dicName, descr);
				result.put(dicEntry, nbUses);
			}
		});
		return result;
	}
	
	
	@Transactional
	public void updateDicEntry(int dicKey, String descr) {
		
		if (descr == null)
			throw new IllegalArgumentException("descr is null");
		
		String sql = "UPDATE icbdics SET descr=? WHERE dickey=?";
		int nbRowsUpdated = jdbcTemplate.update(sql, new Object[]{descr, dicKey});
		if (nbRowsUpdated != 1)
			throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
		
		dicEntriesCache.remove(dicKey);
	}
	
	/**
	 * Inserts a new entry with a key drawn from the ICBDICS_SEQ sequence through a Spring
	 * incrementer built from the datasource on each call. The name is not checked against the
	 * constructor table, and the new entry is not cached; it is loaded from the database on first
	 * use.
	 */
	@Transactional
	public void createDicEntry(String dicName, String descr) {
		if (dicName == null)
			throw new IllegalArgumentException("dicName is null");
		if (descr == null)
			throw new IllegalArgumentException("descr is null");
		OracleSequenceMaxValueIncrementer inc =
			new OracleSequenceMaxValueIncrementer(datasource, "ICBDICS_SEQ");
		int newDicKey = inc.nextIntValue();
		jdbcTemplate.update("INSERT INTO icbdics (dickey, dicname, descr) VALUES (?, ?, ?)",
				new Object[] {newDicKey, dicName, descr});
	}
	
	/**
	 * Deletes by key without checking how many rows went; an absent key is a silent no-op. The
	 * cache is cleared either way, so a stale entry cannot outlive the row.
	 */
	@Transactional
	public void removeDicEntry(int dicKey) {
		jdbcTemplate.update("DELETE FROM icbdics WHERE dickey=?", new Object[]{dicKey});
		dicEntriesCache.remove(dicKey);
	}
	
	
	/**
	 * Moves every reference from one entry to another of the same dictionary: in each given table,
	 * any column whose type equals the dictionary name gets UPDATE table SET col = toId WHERE col
	 * = fromId. For example, merging key 12 into key 34 rewrites every 12 to 34 in those columns.
	 * The source entry itself stays in icbdics.
	 */
	@Transactional
	public void mergeDicEntry(DicEntry fromDicEntry, DicEntry toDicEntry, Table[] tables) {
		String dicName = fromDicEntry.getDicName();
		// A null source name, or a target in a different dictionary, is rejected before any update
		// runs.
		if ( dicName == null || ! dicName.equals(toDicEntry.getDicName())) {
			throw new IllegalArgumentException("incompatible dictionary");
		}
		for (Table table : tables) {
			String tableName = table.getId();
			for (Column column : table.getColumns()) {
				if ( column.getType().equals( dicName ) ) {
					//j'ai trouve un champt en rapport avec mon dico
					StringBuilder updateQuery = new StringBuilder("UPDATE ");
					updateQuery.append(tableName);
					updateQuery.append(" SET ");
					updateQuery.append(column.getId());
					updateQuery.append("=?");
					updateQuery.append(" WHERE ");
					updateQuery.append(column.getId());
					updateQuery.append("=?");
					// The argument order matches the placeholders: the target key goes into SET,
					// and the source key into WHERE.
					Integer[] args = new Integer[] {toDicEntry.getId(), fromDicEntry.getId()};
					logger.debug(updateQuery.toString());
					logger.debug(Arrays.toString(args));
					jdbcTemplate.update(updateQuery.toString(), args);
				}
			}
		}
	}

	
	
	
	/**
	 * Like the other single-entry getters below, this loads through the shared cache and casts. A
	 * key that exists but belongs to another dictionary throws ClassCastException, and an unknown
	 * key fails in loadDicEntry.
	 */
	@Transactional(readOnly = true)
	public CladdingMaterial getCladdingMaterial(int dicKey) {
		return CladdingMaterial.class.cast(loadDicEntry(dicKey));
	}

	/**
	 * The cast is unchecked. It holds because rows named cladding are built from the
	 * CladdingMaterial constructor registered for that name, and the same pairing of name and
	 * class backs each list getter below.
	 */
	@Transactional(readOnly = true)
	public SortedSet<CladdingMaterial> getCladdingMaterials() {
		return (SortedSet<CladdingMaterial>) listDicEntries("cladding");
	}
	

	
	@Transactional(readOnly = true)
	public CodeName getCodeName(int dicKey) {
		return CodeName.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<CodeName> getCodeNames() {
		return (SortedSet<CodeName>) listDicEntries("codename");
	}
	
	
	
	@Transactional(readOnly = true)
	public CritMainDiff getCritMainDiff(int dicKey) {
		return CritMainDiff.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<CritMainDiff> getCritMainDiffs() {
		// Criticality and alarm main diffs are separate dictionaries, main_diff here and
		// alarms_main_diff below, each built as its own class.
		return (SortedSet<CritMainDiff>) listDicEntries("main_diff");
	}
	
	
	@Transactional(readOnly = true)
	public AlarmMainDiff getAlarmMainDiff(int dicKey) {
		return AlarmMainDiff.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<AlarmMainDiff> getAlarmMainDiffs() {
		return (SortedSet<AlarmMainDiff>) listDicEntries("alarms_main_diff");
	}
	
	
	@Transactional(readOnly = true)
	public CritPurpose getCritPurpose(int dicKey) {
		return CritPurpose.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public SortedSet<CritPurpose> getCritPurposes() {
		return (SortedSet<CritPurpose>) listDicEntries("purpose");
	}
	
	@Transactional(readOnly = true)
	public AlarmPurpose getAlarmPurpose(int dicKey) {
		return AlarmPurpose.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<AlarmPurpose> getAlarmPurposes() {
		return (SortedSet<AlarmPurpose>) listDicEntries("alarms_purpose");
	}
	
	
	@Transactional(readOnly = true)
	public FundPurpose getFundPurpose(int dicKey) {
		return FundPurpose.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public SortedSet<FundPurpose> getFundPurposes() {
		// Lists the measurements_purpose dictionary, whose rows the constructor table builds as
		// FundPurpose.
		return (SortedSet<FundPurpose>) listDicEntries("measurements_purpose");
	}
	

	
	@Transactional(readOnly = true)
	public DataLibrary getDataLibrary(int dicKey) {
		return DataLibrary.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public SortedSet<DataLibrary> getDataLibraries() {
		return (SortedSet<DataLibrary>) listDicEntries("library");
	}
	
	
	@Transactional(readOnly = true)
	public Evaluator getEvaluator(int dicKey) {
		return Evaluator.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getEvaluators() {
		return (SortedSet<Evaluator>) listDicEntries("evaluator");
	}
	


	/**
	 * Lists only evaluators that appear in icbevaluators for at least one criticality evaluation
	 * in icbevals. An evaluator linked to many evaluations produces many joined rows; GROUP BY
	 * dickey reduces them to one, and MAX returns each entry's single name and description in the
	 * column order the row mapper expects.
	 */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getCritEvaluators() {
		List<Evaluator> dicEntries = jdbcTemplate.query(
				
				"SELECT MAX(dicname), dickey, MAX(descr)"
				+ " FROM icbdics d"
				+ " INNER JOIN icbevaluators e ON e.evaluator = d.dickey"
				+ " INNER JOIN icbevals c ON c.eval_id = e.eval_id GROUP BY dickey",
				getDicEntryRowMapper()
				);
		return new TreeSet<Evaluator>(dicEntries);
	}

	/**
	 * Same query shape as getCritEvaluators, but restricted to evaluations in icbevals_alarm.
	 */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getAlarmEvaluators() {
		List<Evaluator> dicEntries = jdbcTemplate.query(
				
				"SELECT MAX(dicname), dickey, MAX(descr)"
				+ " FROM icbdics d"
				+ " INNER JOIN icbevaluators e ON e.evaluator = d.dickey"
				+ " INNER JOIN icbevals_alarm c ON c.eval_id = e.eval_id GROUP BY dickey",
				getDicEntryRowMapper()
				);
		return new TreeSet<Evaluator>(dicEntries);
	}
	
	/**
	 * Same query shape as getCritEvaluators, but restricted to evaluations in icbevals_fund.
	 */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getFundEvaluators() {
		List<Evaluator> dicEntries = jdbcTemplate.query(
				
				"SELECT MAX(dicname), dickey, MAX(descr)"
				+ " FROM icbdics d"
				+ " INNER JOIN icbevaluators e ON e.evaluator = d.dickey"
				+ " INNER JOIN icbevals_fund c ON c.eval_id = e.eval_id GROUP BY dickey",
				getDicEntryRowMapper()
				);
		return new TreeSet<Evaluator>(dicEntries);
	}
	
	/**
	 * Reviewers are entries of the evaluator dictionary, so this delegates to getEvaluator and
	 * shares its cache and cast.
	 */
	@Transactional(readOnly = true)
	public Evaluator getIndependentReviewer(int dicKey) {
		return getEvaluator(dicKey);
	}

	/**
	 * Lists evaluator entries named as independent reviewers of criticality evaluations, one per
	 * key after grouping; the alarm and fund variants below differ only in the evaluation table
	 * joined.
	 */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getCritIndependentReviewers() {
		List<Evaluator> dicEntries = jdbcTemplate.query(
				
				"SELECT MAX(dicname), dickey, MAX(descr)"
				+ " FROM icbdics d"
				+ " INNER JOIN icbindependent_reviewers r ON r.reviewer = d.dickey"
				+ " INNER JOIN icbevals e ON e.eval_id = r.eval_id GROUP BY dickey",
				getDicEntryRowMapper()
				);
		return new TreeSet<Evaluator>(dicEntries);
	}

	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getAlarmIndependentReviewers() {
		List<Evaluator> dicEntries = jdbcTemplate.query(
				
				"SELECT MAX(dicname), dickey, MAX(descr)"
				+ " FROM icbdics d"
				+ " INNER JOIN icbindependent_reviewers r ON r.reviewer = d.dickey"
				+ " INNER JOIN icbevals_alarm e ON e.eval_id = r.eval_id GROUP BY dickey",
				getDicEntryRowMapper()
				);
		return new TreeSet<Evaluator>(dicEntries);
	}

	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getFundIndependentReviewers() {
		List<Evaluator> dicEntries = jdbcTemplate.query(
				
				"SELECT MAX(dicname), dickey, MAX(descr)"
				+ " FROM icbdics d"
				+ " INNER JOIN icbindependent_reviewers r ON r.reviewer = d.dickey"
				+ " INNER JOIN icbevals_fund e ON e.eval_id = r.eval_id GROUP BY dickey",
				getDicEntryRowMapper()
				);
		return new TreeSet<Evaluator>(dicEntries);
	}
	
	

	/**
	 * Internal reviewers are also evaluator entries, resolved through getEvaluator.
	 */
	@Transactional(readOnly = true)
	public Evaluator getInternalReviewer(int dicKey) {
		return getEvaluator(dicKey);
	}

	/**
	 * Lists evaluator entries named in icbinternal_reviewers for criticality evaluations, grouped
	 * to one row per key like the other reviewer queries.
	 */
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getCritInternalReviewers() {
		List<Evaluator> dicEntries = jdbcTemplate.query(
				
				"SELECT MAX(dicname), dickey, MAX(descr)"
				+ " FROM icbdics d"
				+ " INNER JOIN icbinternal_reviewers r ON r.reviewer = d.dickey"
				+ " INNER JOIN icbevals e ON e.eval_id = r.eval_id GROUP BY dickey",
				getDicEntryRowMapper()
				);
		return new TreeSet<Evaluator>(dicEntries);
	}
	
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getAlarmInternalReviewers() {
		List<Evaluator> dicEntries = jdbcTemplate.query(
				
				"SELECT MAX(dicname), dickey, MAX(descr)"
				+ " FROM icbdics d"
				+ " INNER JOIN icbinternal_reviewers r ON r.reviewer = d.dickey"
				+ " INNER JOIN icbevals_alarm e ON e.eval_id = r.eval_id GROUP BY dickey",
				getDicEntryRowMapper()
				);
		return new TreeSet<Evaluator>(dicEntries);
	}
	
	@Transactional(readOnly = true)
	public SortedSet<Evaluator> getFundInternalReviewers() {
		List<Evaluator> dicEntries = jdbcTemplate.query(
				
				"SELECT MAX(dicname), dickey, MAX(descr)"
				+ " FROM icbdics d"
				+ " INNER JOIN icbinternal_reviewers r ON r.reviewer = d.dickey"
				+ " INNER JOIN icbevals_fund e ON e.eval_id = r.eval_id GROUP BY dickey",
				getDicEntryRowMapper()
				);
		return new TreeSet<Evaluator>(dicEntries);
	}
	

	
	
	@Transactional(readOnly = true)
	public ModeratorMaterial getModeratorMaterial(int dicKey) {
		return ModeratorMaterial.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public SortedSet<ModeratorMaterial> getModeratorMaterials() {
		return (SortedSet<ModeratorMaterial>) listDicEntries("moderator");
	}

	@Transactional(readOnly = true)
	public ModeratingRatioType getModeratingRatioType(int dicKey) {
		return ModeratingRatioType.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public SortedSet<ModeratingRatioType> getModeratingRatioTypes() {
		return (SortedSet<ModeratingRatioType>) listDicEntries("mod_rat_type");
	}
	
	

	@Transactional(readOnly = true)
	public NabsSolid getNabsSolid(int dicKey) {
		return NabsSolid.class.cast(loadDicEntry(dicKey));
	}

	/**
	 * Builds the hierarchy of the nabs_sol dictionary through getTree; the returned root node is
	 * cast to the element type.
	 */
	@Transactional(readOnly = true)
	public DicNode<NabsSolid> getNabsSolidsTree() {
		return (DicNode<NabsSolid>) getTree("nabs_sol");
	}


	@Transactional(readOnly = true)
	public NabsSoluble getNabsSoluble(int dicKey) {
		return NabsSoluble.class.cast(loadDicEntry(dicKey));
	}

	@Transactional(readOnly = true)
	public DicNode<NabsSoluble> getNabsSolublesTree() {
		return (DicNode<NabsSoluble>) getTree("nabs_liq");
	}
	
	@Transactional(readOnly = true)
	public ReflectorMaterial getReflectorMaterial(int dicKey) {
		return ReflectorMaterial.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public DicNode<ReflectorMaterial> getReflectorMaterialsTree() {
		return (DicNode<ReflectorMaterial>) getTree("reflector");
	}
	
	
	
	@Transactional(readOnly = true)
	public SeparatorMaterial getSeparatorMaterial(int dicKey) {
		return SeparatorMaterial.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public DicNode<SeparatorMaterial> getSeparatorMaterialsTree() {
		return (DicNode<SeparatorMaterial>) getTree("separator");
	}
	
	@Transactional(readOnly = true)
	public TargetMaterial getTargetMaterial(int dicKey) {
		return TargetMaterial.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public SortedSet<TargetMaterial> getTargetMaterials() {
		return (SortedSet<TargetMaterial>) listDicEntries("target");
	}
	
	

	@Transactional(readOnly = true)
	public DetectorType getDetectorType(int dicKey) {
		return DetectorType.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public SortedSet<DetectorType> getDetectorTypes() {
		return (SortedSet<DetectorType>) listDicEntries("det_type");
	}
	

	@Transactional(readOnly = true)
	public SourceGeometry getSourceGeometry(int dicKey) {
		return SourceGeometry.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public SortedSet<SourceGeometry> getSourceGeometries() {
		return (SortedSet<SourceGeometry>) listDicEntries("src_geometry");
	}
	
	

	@Transactional(readOnly = true)
	public SourceParticle getSourceParticle(int dicKey) {
		return SourceParticle.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public SortedSet<SourceParticle> getSourceParticles() {
		return (SortedSet<SourceParticle>) listDicEntries("src_particle");
	}
	

	@Transactional(readOnly = true)
	public SourceTimeDep getSourceTimeDep(int dicKey) {
		return SourceTimeDep.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public SortedSet<SourceTimeDep> getSourceTimeDeps() {
		return (SortedSet<SourceTimeDep>) listDicEntries("src_time_dep");
	}
	
	

	@Transactional(readOnly = true)
	public SourceType getSourceType(int dicKey) {
		return SourceType.class.cast(loadDicEntry(dicKey));
	}
	
	@Transactional(readOnly = true)
	public SortedSet<SourceType> getSourceTypes() {
		return (SortedSet<SourceType>) listDicEntries("src_type");
	}
	
	

	/**
	 * Maps icbiso rows by position in this column order: isotope, z, a, weight, fissile_flag,
	 * fuel_flag. A flag is true only for "F" in any case; null or any other value is false,
	 * matching storeIsotope, which writes "F" or null.
	 */
	private RowMapper getIsotopeRowMapper() {
		return new RowMapper() {	
			public Object mapRow(ResultSet rs, int rowNum)
			throws SQLException {
				// isotope, z, a, weight, fissile_flag, fuel_flag
				int i = 1;
				Isotope isotope = new Isotope();
				isotope.setId(rs.getString(i++));
				isotope.setZ(rs.getInt(i++));
				isotope.setA(rs.getInt(i++));
				isotope.setWeight(rs.getBigDecimal(i++));
				isotope.setFissile("F".equalsIgnoreCase(rs.getString(i++)));
				isotope.setFuel("F".equalsIgnoreCase(rs.getString(i++)));
				return isotope;
			}
		};
	}
	
	/**
	 * A cached symbol answers true at once. Otherwise the count must be exactly 1, and a positive
	 * answer is not added to the cache.
	 */
	@Transactional(readOnly = true)
	public boolean existsIsotope(String symbol) {
		
		if (isotopesCache.containsKey(symbol)) {
			return true;
		}
		
		int nbLines = jdbcTemplate.queryForInt("SELECT COUNT(1) FROM icbiso WHERE isotope = ?",
			new Object[] {symbol});
		
		return nbLines == 1;
	}
	
	@Transactional(readOnly = true)
	public boolean existsIsotope(int z, int a) {

		// The loop iterates the values view of a synchronized map, which requires holding the
		// map's lock for the whole loop to avoid concurrent modification during iteration.
		synchronized (isotopesCache) {
			for (Isotope iso: isotopesCache.values()) {
				if (iso.getZ() == z && iso.getA() == a) {
					return true;
				}
			}
		}
		
		int nbLines = jdbcTemplate.queryForInt("SELECT COUNT(1) FROM icbiso WHERE z = ? and a = ?",
			new Object[] {z, a});
		
		// Only one matching row counts as existing; two isotopes sharing the same z and a give
		// false here.
		return nbLines == 1;
	}
	
	/**
	 * On a miss, queryForObject throws if the symbol matches no row or several rows. The isotope
	 * is cached under its id as read from the row.
	 */
	@Transactional(readOnly = true)
	public Isotope getIsotope(String symbol) {

		if (isotopesCache.containsKey(symbol)) {
			return isotopesCache.get(symbol);
		}
		
		Isotope isotope = (Isotope) jdbcTemplate.queryForObject(
			"SELECT isotope, z, a, weight, fissile_flag, fuel_flag \n"
			+ "FROM icbiso WHERE isotope = ?"
			, new Object[] {symbol}
			, getIsotopeRowMapper()
		);
		isotopesCache.put(isotope.getId(), isotope);
		
		return isotope;
	}

	/**
	 * Checks cached isotopes for the (z, a) pair first, then queries. The result is cached by
	 * symbol, so later lookups by either symbol or (z, a) find it.
	 */
	@Transactional(readOnly = true)
	public Isotope getIsotope(int z, int a) {
		
		synchronized (isotopesCache) {
			for (Isotope iso: isotopesCache.values()) {
				if (iso.getZ() == z && iso.getA() == a) {
					return iso;
				}
			}
		}
		
		Isotope isotope = (Isotope) jdbcTemplate.queryForObject(
			"SELECT isotope, z, a, weight, fissile_flag, fuel_flag \n"
			+ "FROM icbiso WHERE z = ? AND a = ?"
			, new Object[] {z, a}
			, getIsotopeRowMapper()
		);
		isotopesCache.put(isotope.getId(), isotope);
		
		return isotope;
	}

	
	/**
	 * Always reads the whole table and does not fill the cache; order comes from Isotope's natural
	 * ordering.
	 */
	@Transactional(readOnly = true)
	public SortedSet<Isotope> getIsotopes() {
		List<Isotope> isotopes = jdbcTemplate.query(
			"SELECT isotope, z, a, weight, fissile_flag, fuel_flag \n"
			+ "FROM icbiso ",
			getIsotopeRowMapper()
		);
		return new TreeSet<Isotope>(isotopes);
	}
	
	/**
	 * An isotope used in many compositions with captures would repeat without DISTINCT; the
	 * TreeSet also drops entries that compare as equal.
	 */
	@Transactional(readOnly = true)
	public SortedSet<Isotope> getIsotopesCaptures() {
		List<Isotope> isotopes = jdbcTemplate.query(
			"SELECT DISTINCT i.isotope, z, a, weight, fissile_flag, fuel_flag \n"
			+ "FROM icbiso i"
			+ " INNER JOIN icbcomps c ON c.isotope = i.isotope"
			+  " WHERE captures IS NOT NULL"
			,
			getIsotopeRowMapper()
		);
		return new TreeSet<Isotope>(isotopes);
	}
	
	/**
	 * Same as getIsotopesCaptures, but keeps isotopes that appear in at least one composition with
	 * non-null fissions.
	 */
	@Transactional(readOnly = true)
	public SortedSet<Isotope> getIsotopesFissions() {
		List<Isotope> isotopes = jdbcTemplate.query(
			"SELECT DISTINCT i.isotope, z, a, weight, fissile_flag, fuel_flag \n"
			+ "FROM icbiso i"
			+ " INNER JOIN icbcomps c ON c.isotope = i.isotope"
			+ " WHERE fissions IS NOT NULL",
			getIsotopeRowMapper()
		);
		return new TreeSet<Isotope>(isotopes);
	}
	
	
	/**
	 * @param moderatorMaterials non-empty
	 */
	@Transactional(readOnly = true)
	public SortedSet<Isotope> getIsotopesOfModeratorMaterials(Set<ModeratorMaterial> moderatorMaterials) {
		// Collects the moderator keys in set iteration order; that order only has to match itself,
		// since each key fills one placeholder.
		Integer[] args = new Integer[moderatorMaterials.size()];
		int i = 0;
		for (ModeratorMaterial moderatorMaterial: moderatorMaterials) {
			args[i++] = moderatorMaterial.getId();
		}
		
		// One placeholder per material, e.g. three materials give "IN (?, ?, ?)". An empty set
		// would produce "IN ()", which is why the set must be non-empty.
		Character[] questionMarks = new Character[moderatorMaterials.size()];
		Arrays.fill(questionMarks, '?');
		
		List<Isotope> isotopes = jdbcTemplate.query(
			"SELECT i.isotope, i.z, i.a, i.weight, i.fissile_flag, i.fuel_flag \n"
			+ "  FROM icbiso i INNER JOIN icbmod_iso m ON m.isotope = i.isotope \n"
			+ "WHERE mod_key IN ("
			+ StringToolbox.join(", ", questionMarks )
			+ ")",
			args,
			getIsotopeRowMapper()
		);
		
		// An isotope belonging to several of the requested moderators comes back once per
		// moderator; the TreeSet keeps a single copy.
		return new TreeSet<Isotope>(isotopes);
	}
	
	
	//shouldn't remove isotopes references in clients tables
	
	
	@Transactional
	public void storeIsotope(Isotope isotope) {
		int present = jdbcTemplate.queryForInt("SELECT count(1) FROM icbiso WHERE isotope = ?",
				new Object[] {isotope.getId()});
		if (present > 0) {
		
			int nbRowsUpdated = jdbcTemplate.update(
				"UPDATE icbiso SET z=?, a=?, weight=?, fissile_flag=?, fuel_flag=? WHERE isotope=?",
				new Object[] {isotope.getZ(), isotope.getA(), isotope.getWeight(),
				isotope.isFissile() ? "F" : null, isotope.isFuel() ? "F" : null,
				isotope.getId()});

			// Since the count was positive, anything other than one updated row means the symbol
			// is not unique or the row changed concurrently; the exception rolls back the
			// transaction.
			if (nbRowsUpdated != 1) {
				throw new DataIntegrityViolationException(
					nbRowsUpdated + " isotope(s) with id=[" + isotope.getId() + "] ?");
			}
			isotopesCache.remove(isotope.getId());
			
		} else {
			jdbcTemplate.update(
				"INSERT INTO icbiso (isotope, z, a, weight, fissile_flag, fuel_flag)"
				+ " VALUES (?,?,?,?,?,?)",
				new Object[] {isotope.getId(), isotope.getZ(), isotope.getA(), isotope.getWeight(),
				isotope.isFissile() ? "F" : null, isotope.isFuel() ? "F" : null}
			);
		}
	}
	
	@Transactional
	public void removeIsotope(Isotope isotope) {
		// An isotope without an id has no row to delete, so the call returns without touching the
		// database or the cache.
		if (isotope.getId() == null) {
			return;
		}
		//here we don't remove foreign keys to this isotope in clients tables
		//so this delete statement fails while the isotope is still referenced
		jdbcTemplate.update(
			"DELETE FROM icbiso WHERE isotope=?",
			new Object[] {isotope.getId()}
		);
		// The cache entry is evicted only if the delete did not throw, so a failed delete leaves
		// the cached isotope in place.
		isotopesCache.remove(isotope.getId());
	}
	
	
	
	/**
	 * Counts how many compositions in icbcomps use each isotope. The left join with
	 * COUNT(c.isotope) gives 0 for unused isotopes, and grouping on every isotope column returns
	 * one row per isotope. Keys are ordered by the Isotope.ZAOrder comparator rather than natural
	 * ordering, and the count is read from column 7 after the six isotope columns.
	 */
	@SneakyThrows
	@Transactional(readOnly = true)
	public SortedMap<Isotope, Integer> getIsotopesAndNbUses() {
		//bean.compareTo() must be consistent with bean.equals()
		final SortedMap<Isotope, Integer> result = new TreeMap<Isotope, Integer>(new Isotope.ZAOrder());
		jdbcTemplate.query(
			"SELECT i.isotope, i.z, i.a, i.weight, i.fissile_flag, i.fuel_flag, COUNT(c.isotope) nbuses \n"
			+ "FROM icbiso i \n"
			+  "\tLEFT OUTER JOIN icbcomps c ON c.isotope = i.isotope \n"
			+ "GROUP BY i.isotope, i.z, i.a, i.weight, i.fissile_flag, i.fuel_flag"
			,
			(RowCallbackHandler) new RowCallbackHandler() {
				public void processRow(ResultSet rs) throws SQLException {
					int i = 1;
					Isotope isotope = new Isotope();
					isotope.setId(rs.getString(i++));
					isotope.setZ(rs.getInt(i++));
					isotope.setA(rs.getInt(i++));
					isotope.setWeight(rs.getBigDecimal(i++));
					isotope.setFissile("F".equalsIgnoreCase(rs.getString(i++)));
					isotope.setFuel("F".equalsIgnoreCase(rs.getString(i++)));
					int nbUsages = rs.getInt(i++);
					result.put(isotope, nbUsages);
				}
			}
		);
		return result;
	}

	/**
	 * Finds criticality evaluations with a composition containing the isotope. The inner join
	 * keeps only compositions whose (eval_id, case_id) exists in icbcases. Each eval_id string is
	 * parsed with CritEvalId.valueOf, and the TreeSet removes repeats from evaluations with
	 * several matching compositions.
	 */
	@SneakyThrows
	@Transactional(readOnly = true)
	public SortedSet<CritEvalId> getCritEvaluationsUsingIsotope(Isotope isotope) {
		List<CritEvalId> evalIdsList = jdbcTemplate.query(	
			"SELECT co.eval_id \n"
			+ "FROM icbcomps co \n"
			+ "  INNER JOIN icbcases ca ON ca.eval_id = co.eval_id AND ca.case_id = co.case_id \n"
			+ "WHERE co.isotope = ?"
			,
			new Object[] {isotope.getId()},
			new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					String evalIdStr = rs.getString(1);
					return CritEvalId.valueOf(evalIdStr);
				}
			}
		);
		
		SortedSet<CritEvalId> result = new TreeSet<CritEvalId>();
		result.addAll(evalIdsList);
		
		return result;
	}

	
	/**
	 * A dictionary counts as a tree when at least one of its entries is the source of an edge in
	 * icbdicedges; DISTINCT and the TreeSet give each name once, sorted.
	 */
	@Transactional(readOnly = true)
	public Set<String> listDicTreeNames() {

		List<String> dicTreeNames = jdbcTemplate.queryForList(
			"SELECT DISTINCT dicname FROM icbdics d INNER JOIN icbdicedges e ON d.dickey=e.from_id", String.class);
		return new TreeSet<String>(dicTreeNames);
	}
	

	@Transactional(readOnly = true)
	public CoreGeometry getCoreGeometry(int dicKey) {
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
		return (DicNode<Facility>) getTree("facility");
	}

	@Transactional(readOnly = true)
	public DicNode<FissileMaterial> getFissileMaterialsTree() {
		return (DicNode<FissileMaterial>) getTree("fiss_mat");
	}
	
	@Transactional(readOnly = true)
	public DicNode<CoreGeometry> getCoreGeometriesTree() {
		return (DicNode<CoreGeometry>) getTree("core_geometry");
	}
	
	@Transactional(readOnly = true)
	public DicNode<FuelUnitGeometry> getFuelUnitGeometriesTree() {
		return (DicNode<FuelUnitGeometry>) getTree("fuel_unit_geometry");
	}
	
	
	/**
	 * The root query returns the dictionary's keys minus every edge target, and queryForInt throws
	 * unless exactly one key is left. Only direct edges whose source belongs to the dictionary are
	 * read. The nodes map makes each key one shared DicNode, so a node with several parents is
	 * linked into each of them rather than copied. Every entry is loaded through loadDicEntry and
	 * therefore cached.
	 */
	@SneakyThrows
	@Transactional(readOnly = true)
	public DicNode getTree(String dicTreeName) {
		
		// the root is the only entry of the dictionary that is no edge's target
		int rootId = jdbcTemplate.queryForInt(
			"SELECT dickey FROM icbdics WHERE dicname=? MINUS SELECT to_id FROM icbdicedges",
			new Object[] {dicTreeName});

		DicEntry rootEntry = loadDicEntry(rootId);
		final DicNode rootNode = new DicNode(rootEntry);

		final Map<Integer, DicNode> nodes = new HashMap<Integer, DicNode>();
		nodes.put(rootId, rootNode);

		jdbcTemplate.query("SELECT from_id, to_id"
				+ " FROM icbdicedges e"
				+ " INNER JOIN icbdics d ON e.from_id=d.dickey"
				+ " WHERE dicname=?"
				+ " AND direct=1",
				new Object[] {dicTreeName},
				new RowCallbackHandler() {
			
					public void processRow(ResultSet rs) throws SQLException {
						int i = 1;
						int fromId = rs.getInt(i++);
						int toId = rs.getInt(i++);
						DicNode fromNode = nodes.get(fromId);
						if (fromNode == null) {
							DicEntry fromEntry = loadDicEntry(fromId);
							fromNode = new DicNode(fromEntry);
							nodes.put(fromId, fromNode);
						}
						DicNode toNode = nodes.get(toId);
						if (toNode == null) {
							DicEntry toEntry = loadDicEntry(toId);
							toNode = new DicNode(toEntry);
							nodes.put(toId, toNode);
						}
						// Links both ways, so the tree can be walked from the root downward and
						// from any node back up to its parents.
						toNode.addParent(fromNode);
						fromNode.addChild(toNode);
					}
				}
				);

		return rootNode;
	}
	
	
	
	@Transactional
	public void insertNode(DicEntry parent, String childDescr) {
	}
	
	@Transactional
	public void removeNode(int nodeId) {
	}
	
	/**
	 * Compares the current direct parents of the node with the requested ones in both directions.
	 * For example, old parents [1, 2] and new parents [2, 3] give parents to remove [1] and
	 * parents to add [3], and both lists are logged.
	 */
	@Transactional
	public void updateNodeParents(int nodeId, List<Integer> newParentsIds) {
		List<Integer> oldParentsIds = jdbcTemplate.queryForList("SELECT from_id FROM icbdicedges e WHERE direct=1 AND to_id=?",
			new Object[] {nodeId}, new int[] {Types.INTEGER}, Integer.class);
		// removeAll uses equals on Integer, so comparison is by key value, and every occurrence of
		// a matching key is removed.
		List<Integer> parentsToRemove = new ArrayList<Integer>(oldParentsIds);
		parentsToRemove.removeAll(newParentsIds);
		List<Integer> parentsToAdd = new ArrayList<Integer>(newParentsIds);
		parentsToAdd.removeAll(oldParentsIds);
		logger.info("Remove parents: " + parentsToRemove);
		logger.info("Add parents: " + parentsToAdd);
	}
	
}
