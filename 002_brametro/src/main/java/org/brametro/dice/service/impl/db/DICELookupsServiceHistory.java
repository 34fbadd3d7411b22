/*
 * Read-write JDBC service over the icbdics dictionary table, the icbdicedges tree edges and the
 * icbiso isotope table, built on the base lookup service constructed with true. New dictionary
 * entries take their keys from an Oracle sequence, and updates also refresh cached and interned
 * copies. Tree edits first read the current tree through getTree, insert the entry through
 * addDicEntry, and then rewrite the edge table through updateEdges, getOrCreateEdge and
 * removeEdge. Usage counts use LEFT OUTER JOIN with COUNT, so unused entries appear with zero.
 * Merges and dependency counts visit the schema columns whose type matches the dictionary name.
 */
package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.DICEDictionary;
import org.brametro.dice.domain.DicEntryFilter;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.schema.AlarmSchema;
import org.brametro.dice.schema.CritHistorySchema;
import org.brametro.dice.schema.FundSchema;
import org.brametro.dice.service.DICELookupsServiceRW;
import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.DicEntrySortProperty;
import org.brametro.dice.domain.DicNode;
import org.brametro.handbook.domain.HandbookDictionary;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Dict;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.schema.Table;
import org.brametro.spring.tools.MultiPropertiesSortDefinition;
import org.brametro.spring.tools.MultiPropertiesSortHelper;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.incrementer.OracleSequenceMaxValueIncrementer;
import org.springframework.transaction.annotation.Transactional;

/**
 * History-enabled {@link DICELookupsServiceImpl}.
 *
 */
public class DICELookupsServiceHistory extends DICELookupsServiceImpl implements DICELookupsServiceRW {

    private static final Logger logger = Logger.getLogger(DICELookupsServiceHistory.class);

    /**
     * Passes true to the base constructor; the no-history sibling passes false.
     */
    public DICELookupsServiceHistory() {
        super(true);
    }

    @Transactional(readOnly = true)
    public List<HandbookDictionary> listDictionaries(boolean includeTreeDics) {
        // The excluded names are fixed in the SQL, and DISTINCT gives one row per dictionary name
        // rather than one per entry.
        String sqlQuery = "SELECT DISTINCT dicname FROM icbdics WHERE dicname NOT IN ('Select', 'isotope', 'pitch', 'fuel_form', 'assembly', 'fuel_unit', 'geometry', 'core')";
        if (!includeTreeDics)
        {
            // Oracle MINUS removes every dictionary name that has an entry on the from side of any
            // edge, so tree dictionaries are left out when includeTreeDics is false.
            sqlQuery += " MINUS SELECT DISTINCT dicname FROM icbdics d INNER JOIN icbdicedges e ON d.dickey=e.from_id";
        }
        return jdbcTemplate.query(sqlQuery,
                new RowMapper<HandbookDictionary>()
                {
                    @Override
                    public HandbookDictionary mapRow(ResultSet rs, int rowNum) throws SQLException {
                        // Column 1 is dicname, and fromDicName turns each name into a dictionary
                        // object.
                        return DICEDictionary.fromDicName(rs.getString(1));
                    }
                }
        );
    }




    @Transactional
    public int addDicEntry(String dicName, String descr) {
        if (dicName == null) {
            throw new IllegalArgumentException("dicName is null");
        }
        if (descr == null) {
            throw new IllegalArgumentException("descr is null");
        }
        // TODO is there a cleaner way to atomically generate and reserve keys ?
        OracleSequenceMaxValueIncrementer inc = new OracleSequenceMaxValueIncrementer(datasource,
                "ICBDICS_SEQ");
        // The key is drawn from ICBDICS_SEQ before the insert, so a transaction that rolls back
        // still uses up that sequence value.
        int newDicKey = inc.nextIntValue();

        String sql = "INSERT INTO icbdics (dickey, dicname, descr) VALUES (?, ?, ?)";
        int nbRowsUpdated = jdbcTemplate.update(sql, newDicKey, dicName, descr);
        // Exactly one inserted row is required; any other count throws a runtime exception, which
        // rolls back the surrounding transaction.
        if (nbRowsUpdated != 1) {
            throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
        }

        // The key is returned so that addDicNode can attach tree edges to the new entry.
        return newDicKey;
    }

    @Transactional
    public void updateDicEntry(int dicKey, String dicName, String descr) {
        if (descr == null) {
            throw new IllegalArgumentException("descr is null");
        }
        // Only descr is written; dicName is not stored here and only selects the dictionary used
        // to rebuild the in-memory entry below.
        String sql = "UPDATE icbdics SET descr=? WHERE dickey=?";
        int nbRowsUpdated = jdbcTemplate.update(sql, descr, dicKey);
        if (nbRowsUpdated != 1) {
            throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
        }
        // The cached copy is dropped only after the row count has been checked, so a failed update
        // leaves the cache as it was.
        removeCachedDicEntry(dicKey);

        // update the in-memory instances of this DicEntry
        HandbookDictionary dic = DICEDictionary.fromDicName(dicName);
        // The in-memory entry is rebuilt only after the database update has succeeded, so interned
        // instances never show a description that was not stored.
        DicEntry newEntry = createDicEntry(dicKey, dic, descr, false);
        DicEntry.internUpdate(newEntry);
    }

    @Override
    @Transactional
    public void removeDicEntry(int dicKey) {
        // A key with no row deletes zero rows and throws; this method changes neither icbdicedges
        // nor the entry cache.
        String sql = "DELETE FROM icbdics WHERE dickey=?";
        final int nbRowsDeleted = jdbcTemplate.update(sql, dicKey);
        if (nbRowsDeleted != 1) {
            throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsDeleted);
        }
    }

    @Override
    @Transactional
    public void mergeDicEntry(DicEntry fromDicEntry, DicEntry toDicEntry, Table[] tables) {
        final String dicName = fromDicEntry.getDicName();
        // Both entries must belong to the same non-null dictionary, because that single name is
        // what column types are matched against.
        if (dicName==null || !dicName.equals(toDicEntry.getDicName()))
        {
            throw new IllegalArgumentException("incompatible dictionary");
        }
        for(Table table : tables)
        {
            final String tableName = table.getId();
            for(Column column : table.getColumns())
            {
                // A column qualifies when its declared type equals the dictionary name; for
                // example, merging two 'facility' entries rewrites every column typed 'facility'
                // in the given tables.
                if (column.getType().equals(dicName))
                {
                    StringBuilder updateQuery = new StringBuilder("UPDATE ");
                    updateQuery.append(tableName);
                    updateQuery.append(" SET ");
                    updateQuery.append(column.getId());
                    updateQuery.append("=?");
                    updateQuery.append(" WHERE ");
                    updateQuery.append(column.getId());
                    updateQuery.append("=?");
                    Object[] args = new Object[]{toDicEntry.getId(), fromDicEntry.getId()}; // new to, replaced old from
                    logger.debug(updateQuery.toString());
                    logger.debug(Arrays.toString(args));
                    // The row count is not checked, because a column with no references to the old
                    // entry legitimately updates zero rows; the old entry itself stays in icbdics.
                    jdbcTemplate.update(updateQuery.toString(), args);
                }
            }
        }
    }

    @Transactional(readOnly=true)
    @Override
    public int countDicEntries(DicEntryFilter filter) {
        final List<Object> args = new ArrayList<>();
        final StringBuilder sbSql = new StringBuilder();

        // WHERE 1=1 lets each optional filter be appended the same way, with a leading AND.
        sbSql.append("SELECT COUNT(1) FROM icbdics WHERE 1=1");

        if (filter.getDicKey() != null) {
            sbSql.append("         AND dickey = ? ");
            args.add(filter.getDicKey());
        }
        if (filter.getDicName() != null) {
            sbSql.append("         AND dicname = ? ");
            args.add(filter.getDicName());
        } else {
            // With no dicName filter, a fixed set of dictionaries is excluded; this list is longer
            // than the one in listDictionaries.
            sbSql.append("         AND dicname NOT IN ('Select', 'isotope', 'core_geometry', 'pitch', 'facility', 'fuel_form', 'fiss_mat', 'assembly', 'fuel_unit', 'geometry', 'core')"); // TODO parameterize
        }
        if (filter.getDescr() != null) {
            sbSql.append("         AND descr LIKE ? ");
            // This is a prefix match: a descr of 'Pu' becomes the pattern 'Pu%', and any % or _
            // the caller supplies also acts as a wildcard.
            args.add(filter.getDescr()+'%');
        }

        // The filter clauses here match those in listDicEntries, so the count agrees with the
        // total behind the paged list.
        return jdbcTemplate.queryForObject(sbSql.toString(), Integer.class, args.toArray());
    }

    @Transactional(readOnly=true)
    @Override
    public List<DicEntry> listDicEntries(DicEntryFilter filter,
                                                MultiPropertiesSortDefinition sort,
                                                int fromElement, int toElement) {
        // The lambda maps each requested web sort property to its column name and returns null for
        // any other property.
        String sortClause = MultiPropertiesSortHelper.generateSQLSortClause(sort, DicEntrySortProperty.alwaysPresent(),
                sd ->
                {
                    DicEntrySortProperty prop = DicEntrySortProperty.fromWeb(sd.getProperty());
                    switch (prop) {
                        case DIC_NAME:
                            return "dicname";
                        case DESCR:
                            return "descr";
                        case DIC_KEY:
                            return "dickey";
                        default:
                            return null;
                    }
                });

        final List<Object> args = new ArrayList<>();
        final StringBuilder sbSql = new StringBuilder();

        sbSql.append(
                "SELECT b.dicname, b.dickey, b.descr \n"
        );
        sbSql.append(
                "FROM (\n"
        );
        // Oracle paging: ROWNUM is assigned after the inner ORDER BY and aliased as myrownum, so
        // the outer query can filter on it as an ordinary column.
        sbSql.append(
                "   SELECT a.dicname, a.dickey, a.descr, ROWNUM myrownum \n"
        );
        sbSql.append(
                "   FROM (\n"
        );
        sbSql.append(
                "      SELECT dicname, dickey, descr \n"
        );
        sbSql.append(
                "      FROM \n"
        );
        sbSql.append(
                "          icbdics \n"
        );
        sbSql.append(
                "      WHERE 1=1 \n"
        );

        if (filter.getDicKey() != null) {
            sbSql.append("         AND dickey = ? ");
            args.add(filter.getDicKey());
        }
        if (filter.getDicName() != null) {
            sbSql.append("         AND dicname = ? ");
            args.add(filter.getDicName());
        } else {
            sbSql.append("         AND dicname NOT IN ('Select', 'isotope', 'core_geometry', 'pitch', 'facility', 'fuel_form', 'fiss_mat', 'assembly', 'fuel_unit', 'geometry', 'core')"); // TODO parameterize
        }
        if (filter.getDescr() != null) {
            sbSql.append("         AND descr LIKE ? ");
            args.add(filter.getDescr() + '%');
        }

        sbSql.append(
                "      ORDER BY ").append(sortClause).append(" \n"
        );
        sbSql.append(
                "  ) a \n"
        );
        // The upper bound is applied here, but the lower bound sits in the outer query, because a
        // ROWNUM > n test at this level would match no rows.
        sbSql.append(
                "  WHERE ROWNUM <= ? \n"
        );
        sbSql.append(
                ") b \n"
        );
        sbSql.append(
                "WHERE b.myrownum > ?"
        );
        // Parameters bind in text order: filter values first, then toElement, then fromElement.
        // Rows are 1-based, with the lower bound exclusive and the upper inclusive; fromElement 20
        // and toElement 30 return rows 21 to 30, which is 10 rows.
        args.add(toElement);
        args.add(fromElement);

        // DicEntryRowMapper receives the columns in the order dicname, dickey, descr.
        return jdbcTemplate.query(sbSql.toString(), args.toArray(), new DicEntryRowMapper());
    }

    @Transactional(readOnly=true)
    @Override
    public SortedMap<DicEntry, Integer> getDicEntryAndNbUses(String dicName, Dict dictTable,
                                                             Column column) {
        // works on dictionaries based on a single-column PK
        // TODO find a way to check the consistency of dicName/type ?
        if (dictTable.getPkColumns().size() != 1) {
            throw new IllegalStateException("Only single column PK supported for the time being");
        }

        final String dictTableName = dictTable.getTableName();
        final String dictTableAlias = dictTable.getPreferredAlias();
        final Column dictTablePkColumn = dictTable.getPkColumns().get(0);

        final String tableName = column.getTable().getId();
        final String tableAlias = column.getTable().getPreferredAlias();

        Object[] args = {};
        // Non-PK columns are wrapped in MAX so they can be selected while grouping on the PK
        // alone; since the PK is unique, each group holds one dictionary row and MAX returns that
        // row's value.
        StringBuilder sbSql = new StringBuilder("SELECT ");
        for(Column dictColumn : dictTable.getColumns()) {
            if (!dictTable.isPkColumn(dictColumn)) {
                sbSql.append("MAX(");
            }
            sbSql.append(dictTableAlias).append('.').append(dictColumn.getId());
            if (!dictTable.isPkColumn(dictColumn)) {
                sbSql.append(')');
            }
            sbSql.append(", ");
        }
        // COUNT on the referencing column ignores NULLs, so an entry with no referencing rows gets
        // 0 from the outer join rather than 1.
        sbSql.append("COUNT(");
        sbSql.append(tableAlias).append('.').append(column.getId());
        sbSql.append(") \n");
        sbSql.append("FROM ");
        sbSql.append(dictTableName).append(' ').append(dictTableAlias).append('\n');
        sbSql.append("  LEFT OUTER JOIN ");
        sbSql.append(tableName).append(' ').append(tableAlias);
        sbSql.append(" ON ");
        sbSql.append(tableAlias).append('.').append(column.getId());
        sbSql.append(" = ");
        sbSql.append(dictTableAlias).append('.').append(dictTablePkColumn.getId());
        sbSql.append('\n');
        // if the dictionary table is constrained, add a WHERE clause
        if (dictTable.isConstrained()) {
            sbSql.append("WHERE ");
            sbSql.append(dictTableAlias);
            sbSql.append('.');
            sbSql.append(dictTable.getConstraintColumnPath());
            sbSql.append(" = ?");
            args = new Object[]{dictTable.getConstraintValue()};
        }
        sbSql.append('\n');
        sbSql.append("GROUP BY ");
        sbSql.append(dictTableAlias);
        sbSql.append('.');
        sbSql.append(dictTablePkColumn.getId());
        
        // The TreeMap orders entries by DicEntry's natural order; if two entries compared equal,
        // only the later count would be kept.
        final SortedMap<DicEntry, Integer> result = new TreeMap<>();
        // call the DB & populate the result
        jdbcTemplate.query(sbSql.toString(), args, new RowCallbackHandler()
        {
            // Called for every row returned by the query
            public void processRow(ResultSet rs) throws SQLException {
                // Reading by position assumes the dictionary table has exactly three columns, in
                // the order key, dictionary name, description, so that the count falls in column
                // 4.
                int iRs = 1;
                int dicKey  = rs.getInt(iRs++);
                String dicName = rs.getString(iRs++);
                String descr = rs.getString(iRs++);
                Integer nbUses = rs.getInt(iRs++);

                HandbookDictionary dic = DICEDictionary.fromDicName(dicName);

                DicEntry dicEntry = createDicEntry(dicKey, dic, descr, true);

                result.put(dicEntry, nbUses);
            }
        });
        return result;
    }

    @Transactional
    public void createIsotope(Isotope isotope) {
        if (isotope == null) {
            throw new IllegalArgumentException("isotope is null");
        }
        // Flags are stored as 'F' when set and as NULL otherwise, and getIsotopesAndNbUses reads
        // back anything other than 'F' as false. The insert count is not checked.
        jdbcTemplate.update(
                "INSERT INTO icbiso (isotope, z, a, state, weight, fissile_flag, fuel_flag) VALUES (?,?,?,?,?,?,?)",
                isotope.getId(), isotope.getZ(), isotope.getA(), isotope.getState(), isotope.getWeight(), isotope.isFissile() ? "F" : null, isotope.isFuel() ? "F" : null);
    }

    @Transactional
    public void updateIsotope(Isotope isotope) {
        if (isotope == null) {
            throw new IllegalArgumentException("isotope is null");
        }
        int nbRowsUpdated = jdbcTemplate.update(
                "UPDATE icbiso SET z=?, a=?, state=?, weight=?, fissile_flag=?, fuel_flag=? WHERE isotope=?",
                isotope.getZ(), isotope.getA(), isotope.getState(), isotope.getWeight(), isotope.isFissile() ? "F" : null, isotope.isFuel() ? "F" : null, isotope.getId());
        // Zero rows means the id is not stored and more than one means duplicate ids; either case
        // throws and rolls back.
        if (nbRowsUpdated != 1) {
            throw new DataIntegrityViolationException(nbRowsUpdated+" isotope(s) with id=["+isotope.getId()+"] ?");
        }
        // The cache entry is evicted only after a verified single-row update.
        removeCachedIsotope(isotope.getId());
    }

    @Override
    @Transactional
    public void removeIsotope(Isotope isotope) {
        if (isotope.getId() == null)
            return; // not in DB

        // Unlike removeDicEntry, this does not check the affected row count, so deleting an id
        // that is not stored silently does nothing.
        jdbcTemplate.update("DELETE FROM icbiso WHERE isotope=?", isotope.getId());
    }

    @Override
    @Transactional(readOnly=true)
    public SortedMap<Isotope, Integer> getIsotopesAndNbUses() {
        // Entries are ordered by the Isotope.ZAOrder comparator rather than by natural order;
        // isotopes that compare equal under it would keep only one entry.
        SortedMap<Isotope, Integer> result = new TreeMap<>(new Isotope.ZAOrder());
        // The query groups on every selected icbiso column, so COUNT(c.isotope) gives the number
        // of composition rows per isotope, or 0 when there are none.
        jdbcTemplate.query(
            "SELECT i.isotope, i.z, i.a, i.state, i.weight, i.fissile_flag, i.fuel_flag, COUNT(c.isotope) nbuses \n" +
            "FROM icbiso i \n" +
            "\tLEFT OUTER JOIN icbcomps c ON c.isotope = i.isotope \n" +
            "GROUP BY i.isotope, i.z, i.a, i.state, i.weight, i.fissile_flag, i.fuel_flag",
            new RowCallbackHandler() {
                public void processRow(ResultSet rs) throws SQLException {
                    int i = 1;
                    String sym = rs.getString(i++);
                    int z = rs.getInt(i++);
                    int a = rs.getInt(i++);
                    int state = rs.getInt(i++);
                    Isotope isotope = new Isotope(sym, z, a, state);
                    isotope.setWeight(rs.getBigDecimal(i++));
                    // Any value other than 'F', including NULL, reads as false, since
                    // equalsIgnoreCase(null) returns false.
                    isotope.setFissile("F".equalsIgnoreCase(rs.getString(i++)));
                    isotope.setFuel("F".equalsIgnoreCase(rs.getString(i++)));
                    int nbUsages = rs.getInt(i++);
                    
                    result.put(isotope, nbUsages);
                }
            });
        return result;
    }

    @Override
    @Transactional(readOnly=true)
    public SortedSet<CritEvalId> getCritEvaluationsUsingIsotope(Isotope isotope) {

        // Joins compositions to dice_versions on id and returns each distinct eval_id of a version
        // whose composition includes the isotope.
        final String sql =
            "SELECT DISTINCT eval_id \n" +
            "FROM dice_versions v \n" +
            "  INNER JOIN icbcomps c ON c.id = v.id \n" +
            "WHERE c.isotope = ?";
        final List<CritEvalId> evalIdsList = jdbcTemplate.query(sql,
                new Object[]{isotope.getId()},
                new RowMapper<CritEvalId>() {
                    @Override
                    public CritEvalId mapRow(ResultSet rs, int rowNum) throws SQLException {
                        final String evalIdStr = rs.getString(1);
                        // Each stored string is parsed with CritEvalId.valueOf.
                        return CritEvalId.valueOf(evalIdStr);
                    }
                });

        // DISTINCT has already removed duplicates; the TreeSet sorts the ids by CritEvalId's
        // natural order.
        SortedSet<CritEvalId> result = new TreeSet<>();
        result.addAll(evalIdsList);
        return result;
    }

    @Transactional(readOnly=true)
    @Override    
    public <DE extends DicEntry> DicNode<DE> getTree(String dicTreeName) {
        // Delegates to the base class unchanged; the override only adds the read-only transaction
        // attribute.
        return super.getTree(dicTreeName);
    }

    @Transactional
    public int addDicNode(Set<DicEntry> parents, String childDescr) {
        // All parents must share one dictionary, which also becomes the new entry's dictionary; an
        // empty parent set gives a null name.
        String dicTreeName = getDicTreeName(parents);
        // The tree is read before the insert, so updateEdges compares against a tree that does not
        // yet contain the new node.
        DicNode<?> rootNode = getTree(dicTreeName);

        int nodeId = addDicEntry(dicTreeName, childDescr);

        // The same set is passed as both previous and new parents, so nothing is removed and the
        // new node gets only its parent, ancestor and self edges.
        updateEdges(rootNode, nodeId, parents, parents);

        return nodeId;
    }

    @Transactional
    public void updateNodeParents(int nodeId, Set<DicEntry> parents) {
        String dicTreeName = getDicTreeName(parents);
        DicNode<?> rootNode = getTree(dicTreeName);

        // The current parents are taken from the stored tree and copied into a new set, which
        // updateEdges compares with the requested parents.
        final DicNode<?> node = rootNode.findNode(nodeId);

        updateEdges(rootNode, nodeId, new HashSet<DicEntry>(node.getParentsEntries()), parents);
    }

    /**
     * Maintains a closure table: a direct edge from each parent, an indirect edge from each of
     * that parent's ancestors, and a self edge. New edges are written before edges to dropped
     * parents are deleted, and parents present in both sets keep their edges. The nodes below
     * follow: their edges from the node's former ancestors go, and its new ancestors reach them.
     */
    private void updateEdges(DicNode<?> rootNode, int nodeId, Set<? extends  DicEntry> previousParents, Set<? extends DicEntry> parents)
    {
        // Example: moving node 7 from parent 3 to parent 5, where 5 sits under root 1, writes 5->7
        // as direct and 1->7 as indirect, rewrites 7->7, and then removes 3->7.
        for(DicEntry parent : parents)
        {
            // create/update parent to child edge
            getOrCreateEdge(parent.getId(), nodeId, true);
            // for all ancestors of this parent, create/update child to ancestor edge
            final DicNode<?> parentNode = rootNode.findNode(parent.getId());
            for (DicEntry entry : parentNode.getAncestorsEntries()) {
                getOrCreateEdge(entry.getId(), nodeId, false);
            }
        }
        // update node-to-self edge
        getOrCreateEdge(nodeId, nodeId, false);
        // delete removed edges
        Set<DicEntry> parentsToRemove = new HashSet<>(previousParents);
        parentsToRemove.removeAll(parents);
        for(DicEntry entry : parentsToRemove)
        {
            // removeEdge requires exactly one deleted row, so every dropped parent must already
            // have an edge to the node.
            removeEdge(entry.getId(), nodeId);
        }
        // The node and each node below it: ancestors gained through the new parents get an edge,
        // ancestors lost with the removed parents lose theirs.
        final DicNode<?> movedNode = getTree(rootNode.getItem().getDicName()).findNode(nodeId);
        // For each entry, oldNode comes from rootNode, read before any edge change, and newNode
        // comes from the tree read after the edge writes; their ancestor sets are compared.
        for (DicEntry entry : movedNode.getDescendantEntries()) {
            final DicNode<?> newNode = movedNode.findNode(entry.getId());
            final DicNode<?> oldNode = rootNode.findNode(entry.getId());
            Set<DicEntry> lostAncestors = new HashSet<DicEntry>();
            // oldNode is null for an entry missing from rootNode, such as a node just created by
            // addDicNode, so that entry loses nothing.
            if (oldNode != null) {
                lostAncestors.addAll(oldNode.getAncestorsEntries());
            }
            lostAncestors.removeAll(newNode.getAncestorsEntries());
            if (entry.getId() == nodeId) {
                // The moved node's edges from removed parents were already deleted above;
                // excluding those parents here avoids a second removeEdge, which would delete zero
                // rows and throw.
                lostAncestors.removeAll(parentsToRemove);
            }
            for (DicEntry ancestor : lostAncestors) {
                removeEdge(ancestor.getId(), entry.getId());
            }
            for (DicEntry ancestor : newNode.getAncestorsEntries()) {
                // Direct parent edges are skipped because they were written with direct=true;
                // rewriting them here would reset direct to false.
                if (!newNode.getParentsEntries().contains(ancestor)) {
                    getOrCreateEdge(ancestor.getId(), entry.getId(), false);
                }
            }
        }
    }

    private void getOrCreateEdge(int fromId, int toId, boolean direct) {
        final String sql = "SELECT COUNT(1) FROM icbdicedges WHERE from_id=? AND to_id=?";
        // Works as an upsert by count: 0 inserts the edge, 1 updates its direct flag, and any
        // other count throws, since each from/to pair must be unique.
        int found = jdbcTemplate.queryForObject(sql, Integer.class, fromId, toId);
        if (found != 0 && found != 1) {
            throw new IncorrectResultSizeDataAccessException("Edge " + fromId + " -> " + toId + '(' + direct + ')', 1, found);
        }
        if (found == 0) {
            final String sqlInsert = "INSERT INTO icbdicedges(from_id, to_id, direct) VALUES (?, ?, ?)";
            int nbRowsInserted = jdbcTemplate.update(sqlInsert, fromId, toId, direct);
            if (nbRowsInserted != 1) {
                throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsInserted);
            }
        } else if (found == 1) {
            final String sqlUpdate = "UPDATE icbdicedges SET direct=? WHERE from_id=? AND to_id=?";
            int nbRowsUpdated = jdbcTemplate.update(sqlUpdate, direct, fromId, toId);
            if (nbRowsUpdated != 1) {
                throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
            }
        }
    }

    private void removeEdge(int fromId, int toId) {
        final String sql = "DELETE FROM icbdicedges WHERE from_id=? AND to_id=?";
        int nbRows = jdbcTemplate.update(sql, fromId, toId);
        // A missing edge deletes zero rows and throws, so callers may remove only edges they know
        // exist.
        if (nbRows != 1) {
            throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRows);
        }
    }

    /**
     * Returns the dictionary that all parents share, or null for an empty set, and throws as soon
     * as a parent's dictionary differs from the first one seen.
     */
    private String getDicTreeName(Set<DicEntry> parents) {
        String dicTreeName=null;
        for(DicEntry parent : parents)
        {
            if (dicTreeName == null)
            {
                dicTreeName = parent.getDicName();
            }
            else
            {
                if (!dicTreeName.equals(parent.getDicName())) {
                    throw new IllegalStateException("Inconsistent tree, expected [" + dicTreeName + "], got [" + parent.getDicName() + ']');
                }
            }
        }
        return dicTreeName;
    }
    
    @Transactional(readOnly=true)
    public <DE extends DicEntry> Map<Object, Integer> getDicEntryDependenciesCount(DE dicEntry) {

        // get corresponding DB columns
        final Schema critSchema = CritHistorySchema.getInstance();
        final Schema alarmSchema = AlarmSchema.getInstance();
        final Schema fundSchema = FundSchema.getInstance();
        final HandbookDictionary dic = dicEntry.getDic();

        // Collecting the columns into a set first means a column equal to one already found is
        // queried only once.
        Set<Column> dbColumns = new HashSet<>();
        if (critSchema.hasDict("ICBDICS.DICNAME", dic.getDicName())) {
            final Dict schemaDict = critSchema.getDict("ICBDICS.DICNAME", dic.getDicName());
            String schemaTypeName = schemaDict.getType();
            dbColumns.addAll(critSchema.getColumnsUsingType(schemaTypeName));
        }
        if (alarmSchema.hasDict("ICBDICS.DICNAME", dic.getDicName())) {
            final Dict schemaDict = alarmSchema.getDict("ICBDICS.DICNAME", dic.getDicName());
            String schemaTypeName = schemaDict.getType();
            dbColumns.addAll(alarmSchema.getColumnsUsingType(schemaTypeName));
        }
        if (fundSchema.hasDict("ICBDICS.DICNAME", dic.getDicName())) {
            final Dict schemaDict = fundSchema.getDict("ICBDICS.DICNAME", dic.getDicName());
            String schemaTypeName = schemaDict.getType();
            dbColumns.addAll(fundSchema.getColumnsUsingType(schemaTypeName));
        }

        // Keys are the Column objects and values are the number of rows in each column's table
        // holding the entry; a dictionary that no schema maps gives an empty map.
        Map<Object, Integer> r = new HashMap<>();
        for(Column dbColumn : dbColumns) {
            final StringBuilder sql = new StringBuilder("SELECT COUNT(1) FROM ")
                    .append(dbColumn.getTable().getId())
                    .append(" WHERE ")
                    .append(dbColumn.getId())
                    .append(" = ?");
            // The entry is matched through getSQLId(), while mergeDicEntry binds getId().
            int count = jdbcTemplate.queryForObject(sql.toString(), Integer.class, dicEntry.getSQLId());
            r.put(dbColumn, count);
        }
        return r;
    }

}
