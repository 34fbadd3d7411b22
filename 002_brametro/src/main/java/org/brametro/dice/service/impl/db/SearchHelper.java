/*
 * Turns a DiceQuery and chosen columns into one parameterized SQL statement, runs it through
 * JdbcTemplate, and converts the rows into a result table or a pair of counts. Each non-empty
 * criteria dispatches to a visit method here, and most of those hand their column accessor back to
 * this object. The accessor visit then appends a WHERE fragment and adds bind values in the order
 * of its "?" marks. Every non-main table is joined by walking up its parent chain to an aliased
 * table, and each new alias is queued in joinTables for the FROM clause. Both builders reset the
 * shared alias and clause collections, so one instance serves one build at a time.
 */
package org.brametro.dice.service.impl.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.Renderable;
import org.brametro.dice.domain.search.AbstractDiceQueryResult;
import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.ColumnAccessorVisitor;
import org.brametro.dice.domain.search.ContainsColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.CriteriaVisitor;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryCountImpl;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.domain.search.ListCriteria;
import org.brametro.dice.domain.search.MapperColumnAccessor;
import org.brametro.dice.domain.search.PairColumnAccessor;
import org.brametro.dice.domain.search.PercentColumnAccessor;
import org.brametro.dice.domain.search.RangeCriteria;
import org.brametro.dice.domain.search.SimpleColumnAccessor;
import org.brametro.dice.domain.search.TaggedColumnAccessor;
import org.brametro.dice.domain.search.TextCriteria;
import org.brametro.dice.domain.search.TextOperator;
import org.brametro.dice.domain.search.TreeColumnAccessor;
import org.brametro.dice.domain.search.TreeCriteria;
import org.brametro.dice.schema.AbstractTable;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.HandbookLookupsService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

public class SearchHelper implements CriteriaVisitor, ColumnAccessorVisitor {
    private static final Logger logger = Logger.getLogger(SearchHelper.class);

    /**
     * Resolves column paths for getColumn. In search it also tells whether a non-built-in type
     * name is known and supplies the factory that builds those cell values.
     */
    private Schema schema;

    /**
     * Every alias handed out, the main table's included. Like the lists below, this set is
     * created anew for each query built by one instance.
     */
    private Set<TableAlias> resultTableAliases;
    /**
     * Alias names already taken, which buildAlias checks to make each new name unique. A tag
     * appended later by buildJoinTableAlias is not recorded here; only the untagged name is.
     */
    private List<String> aliasesUsed;
    /**
     * Aliases in the order buildJoinTableAlias created them, and the FROM clause is written in
     * this order. findJoinPath lists a path parent first, so a parent is always already in the
     * FROM clause when its child is joined.
     */
    private List<TableAlias> joinTables;
    /**
     * WHERE fragments, later joined with AND. Their "?" marks must appear in the same order as the
     * values passed to Query.addParameter, because JdbcTemplate binds by position.
     */
    private List<String> whereClauses;
    /**
     * The criteria whose accessor is being visited. It is set just before the accessor visit and
     * cleared right after, and the ensure methods read it to check its kind.
     */
    private Criteria currentCriteria;
    /**
     * Tag of the TaggedColumnAccessor being visited, or the empty string when there is none. While
     * it is set, the target table's new alias gets it as a suffix, and alias lookups for
     * currentTable accept only names containing it.
     */
    private String currentTag;
    /**
     * Table of the column constrained by the latest accessor visit. The tag filter in
     * hasTableAlias and findTableAlias applies only to this table. Each visit overwrites it, and
     * nothing clears it in between.
     */
    private AbstractTable currentTable;

    /**
     * Carries the SQL text and its bind values. Values are appended as the visit methods write
     * their "?" marks, so the list order is the binding order.
     */
    public static class Query {
        private String sql;
        private List<Object> parameters;

        public Query() {
            parameters = new ArrayList<Object>();
        }

        public String getSql() {
            return this.sql;
        }

        /**
         * List.toArray gives a fresh array in insertion order, which is the positional form
         * JdbcTemplate.query takes.
         */
        public Object[] getParameters() {
            return this.parameters.toArray();
        }

        public void setSql(String sql) {
            this.sql = sql;
        }

        public void addParameter(Object o) {
            parameters.add(o);
        }
    }

    /**
     * A table together with one of its aliases in the statement. Equality uses both fields, so one
     * table can sit in resultTableAliases several times under different names, as when an AND list
     * joins it once per entry.
     */
    private static class TableAlias {
        AbstractTable table;
        String alias;

        public TableAlias(AbstractTable table, String alias) {
            this.table = table;
            this.alias = alias;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof TableAlias)) {
                return false;
            } else {
                TableAlias o = (TableAlias) obj;
                return this.table.equals(o.table) && this.alias.equals(o.alias);
            }
        }

        /**
         * Combines the same two fields that equals compares, so equal aliases hash alike inside
         * the HashSet.
         */
        public int hashCode() {
            return this.table.hashCode() + 27 * this.alias.hashCode();
        }

        /**
         * Table id and alias separated by a space, used in debug output.
         */
        public String toString() {
            return this.table.getId() + " " + this.alias;
        }
    }

    /**
     * Holds an ordered list of aliases. toString renders two entries as JoinClause[ID1 a,ID2 b],
     * separated by commas with no spaces.
     */
    private static class JoinClause {
        public List<TableAlias> tables;

        public JoinClause() {
            this.tables = new ArrayList<TableAlias>();
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("JoinClause[");
            boolean first = true;
            for (TableAlias alias : this.tables) {
                sb.append(first ? "" : ",");
                sb.append(alias.toString());
                first = false;
            }
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Starts with empty collections and no tag, criteria or table. The builders recreate the
     * collections anyway before each query.
     */
    public SearchHelper(Schema schema) {
        this.schema = schema;
        resultTableAliases = new HashSet<TableAlias>();
        aliasesUsed = new ArrayList<String>();
        joinTables = new ArrayList<TableAlias>();
        whereClauses = new ArrayList<String>();
        currentCriteria = null;
        currentTag = "";
        currentTable = null;
    }

	/**
	 * Builds the count statement and runs it. The outer SELECT aggregates without GROUP BY, so one
	 * row comes back: column 1 becomes nbEvaluations and column 2 becomes nbCases.
	 * ResultSet.getInt returns 0 for SQL NULL, which is what SUM yields when no group exists, so
	 * no match gives 0 and 0.
	 */
	public DiceQueryCount count(JdbcTemplate jdbcTemplate, DiceQuery query, Column firstColumn,
			Column secondColumn) throws Exception {
        Query sqlQuery = buildCountQuery(query, firstColumn, secondColumn);
        /*
         * Query is built
         */
        String sql = sqlQuery.getSql();
        Object[] parameters = sqlQuery.getParameters();
        final DiceQueryCountImpl result = new DiceQueryCountImpl();
        jdbcTemplate.query(sql, parameters, new RowCallbackHandler() {
            public void processRow(ResultSet rs) throws SQLException {
            	int firstColumnCount = rs.getInt(1);
            	int secondColumnCount = rs.getInt(2);
            	
            	result.setNbEvaluations(firstColumnCount);
            	result.setNbCases(secondColumnCount);
            }
        });
        return result;
	}
    /*******************************************************************************************************************
     * Builds the sql count query *
     *******************************************************************************************************************/
	private Query buildCountQuery(DiceQuery query, Column firstColumn, Column secondColumn) {
        logger.debug("buildCountQuery(firstColumn=" + String.valueOf(firstColumn) + ",secondColumn="+String.valueOf(secondColumn) +",query=" + query.toString() + ")");
        // Fresh collections for each build, so aliases and clauses from an earlier query on this
        // instance do not carry over.
        resultTableAliases = new HashSet<TableAlias>();
        aliasesUsed = new ArrayList<String>();
        joinTables = new ArrayList<TableAlias>();
        whereClauses = new ArrayList<String>();
        Query result = new Query();
        List<Column> columns = new ArrayList<Column>();
        columns.add(firstColumn);
        columns.add(secondColumn);
        
        // Identifies the main table
        TableAlias mainTableAlias = null;
        // The first column whose table has no parent fixes the main table. The other column must
        // then sit on that table or on a descendant, or the alias step below throws.
        for (Column column : columns) {
        	AbstractTable table = column.getTable();
            if (table.getParentTable() == null) {
                mainTableAlias = buildAlias(table);
                resultTableAliases.add(mainTableAlias);
                break;
            }
        }
        if (mainTableAlias == null) {
            throw new IllegalStateException("No main table found");
        }
        logger.debug("mainTable=" + mainTableAlias);
        
        // Builds the result columns statement
        
        StringBuilder sbResultcolumns = new StringBuilder();
        boolean first = true;
        // This loop runs for its joins: each column's table is given an alias, walking up to the
        // main table when needed, so the FROM clause includes it.
        for (Column column : columns) {
            AbstractTable table = column.getTable();
            logger.debug("  count column : " + column);
            TableAlias alias;
            if (hasTableAlias(table)) {
                alias = findTableAlias(table);
                logger.debug("  -> alias exists : " + alias);
            } else {
                // A second parentless table cannot be joined to the main one, so it is rejected.
                if (table.getParentTable() == null) {
                    throw new IllegalStateException("Table [" + table.getId() + "] is main table ?");
                }
                alias = buildJoinTableAlias(table, true);
            }
            sbResultcolumns.append(first ? "" : ", ");
            sbResultcolumns.append(alias.alias).append(".").append(column.getId().toLowerCase());
            first = false;
        }
        
        
        /*
         * Where clauses
         */
        for (Criteria criteria : query.getCriteriaList()) {
            // Each criteria dispatches to a visit method below, which adds WHERE clauses, join
            // aliases and parameters.
            if (!criteria.isEmpty()) {
                logger.debug("  criteria : " + String.valueOf(criteria));
                criteria.accept(this, result);
            }
        }

        /*
         * Builds the result SQL statement
         */
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT COUNT(e), SUM(c) FROM ( \n");
        sbSql.append("SELECT ");
        sbSql.append(mainTableAlias.alias);
        sbSql.append(".");
        sbSql.append(firstColumn.getId().toLowerCase());
        // Each inner row pairs a first-column value e with the number of distinct cases c in that
        // group.
        sbSql.append(" e, COUNT(DISTINCT c.case_id) c");
        sbSql.append(" \n");
        sbSql.append("FROM \n");
        sbSql.append("  ");
        sbSql.append(mainTableAlias.table.getId().toLowerCase());
        sbSql.append(" ");
        sbSql.append(mainTableAlias.alias);
        sbSql.append(" \n");
        // Unlike buildQuery, every join here, outer or inner, carries its ON clause inline,
        // without parentheses.
        for (TableAlias alias : joinTables) {
            AbstractTable parentTable = alias.table.getParentTable();
            if (parentTable == null) {
                // Actually it's the main table
                continue;
            }
            // There MUST be an alias for the parents since they are already built
            TableAlias parentTableAlias = findTableAlias(parentTable);
            switch (alias.table.getJoinType()) {
                case LEFT_OUTER: {
                    sbSql.append("  LEFT OUTER JOIN ");
                    break;
                }
                case INNER: {
                    sbSql.append("  INNER JOIN ");
                    break;
                }
                default: {
                    throw new RuntimeException("Unexpected joinType: " + String.valueOf(alias.table.getJoinType()));
                }
            }
            sbSql.append(alias.table.getId().toLowerCase());
            sbSql.append(" ");
            sbSql.append(alias.alias);
            sbSql.append(" ON ");
            sbSql.append(buildJoinClauseSql(alias, parentTableAlias));
            sbSql.append(" \n");
        }
        boolean firstWhere = true;
        // No clauses means no WHERE keyword; otherwise the clauses are joined with AND.
        for (String whereClause : whereClauses) {
            if (firstWhere) {
                // WHERE
                sbSql.append("WHERE \n  ");
                firstWhere = false;
            } else {
                sbSql.append("  AND ");
            }
            sbSql.append(whereClause);
            sbSql.append(" \n");
        }
        // Grouping by the first column makes each distinct value one inner row, so the outer COUNT
        // counts distinct values.
        sbSql.append("GROUP BY ");
        sbSql.append(mainTableAlias.alias);
        sbSql.append(".");
        sbSql.append(firstColumn.getId().toLowerCase());
        sbSql.append("\n)");        

        result.setSql(sbSql.toString());
        return result;
	}

	
	/*****************************************************************************************************************
     * Search *
     *****************************************************************************************************************/

    public DiceQueryResult search(JdbcTemplate jdbcTemplate, final HandbookLookupsService lookupsService, final DiceQuery query, final DiceQueryColumns resultColumns)
            throws Exception {
        // Builds and runs the statement, turning each row into a map keyed by Column. Cells are
        // read by position, so resultColumns is iterated here in the same order buildQuery used to
        // write the select list from that same list.
        logger.debug("search(" + "query=" + query.toString() + ", columns)");
        Query sqlQuery = buildQuery(query, resultColumns);
        
        /*
         * Query is built
         */
        String sql = sqlQuery.getSql();
        Object[] parameters = sqlQuery.getParameters();
        final AbstractDiceQueryResult result = new AbstractDiceQueryResult(resultColumns);
        jdbcTemplate.query(sql, parameters, new RowCallbackHandler() {
            public void processRow(ResultSet rs) throws SQLException {
                Map<Column, Comparable> row = new HashMap<Column, Comparable>();
                // JDBC columns are numbered from 1. The index advances once per column, and twice
                // for a bigdecimal with a scale column, matching the extra select item buildQuery
                // writes for it.
                int iRs = 1;
                for (Column column : resultColumns) {
                    String type = column.getType();
                    Comparable cell;
                    if ("int".equals(type)) {
                        cell = rs.getInt(iRs++);
                    } else if ("bigdecimal".equals(type)) {
                        BigDecimal bd = rs.getBigDecimal(iRs++);
                        // setScale without a rounding mode keeps the value exact. For example,
                        // 12.5 with scale 2 becomes 12.50, while 12.345 with scale 2 throws
                        // ArithmeticException.
                        if (column.getScaleColumnId() != null) {
                            // The following column tells the scale
                            int scale = rs.getInt(iRs++);
                            if (bd != null) {
                                bd = bd.setScale(scale);
                            }
                        }
                        cell = bd;
                    } else if ("string".equals(type)) {
                        cell = rs.getString(iRs++);
                    } else if ("boolean".equals(type)) {
                        cell = rs.getBoolean(iRs++);
                    } else if ("date".equals(type)) {
                        cell = rs.getDate(iRs++);
                    } else {
                        // Other type names need a factory from the schema. The factory receives
                        // the lookups service and the raw JDBC object, which may be null.
                        if (!schema.isKnownType(type)) {
                            throw new IllegalStateException("Unknown type");
                        }
                        cell = schema.getFactory(type).newInstance(lookupsService, rs.getObject(iRs++));
                    }
                    // This check is needed because getInt and getBoolean return 0 and false for
                    // SQL NULL. wasNull reports on the last column read, which for a scaled
                    // bigdecimal is the scale column.
                    if (rs.wasNull()) {
                        cell = null;
                    }
                    row.put(column, cell);
                }
                result.addRow(row);
            }
        });
        return result;
    }

    /*******************************************************************************************************************
     * Builds the sql query *
     *******************************************************************************************************************/
    private Query buildQuery(DiceQuery query, List<Column> resultColumns) {
        logger.debug("buildQuery(" + query.toString() + ", resultColumns=" + resultColumns + ")");
        // At least one column is needed, both for the select list and to find the main table.
        if (resultColumns.isEmpty()) {
            throw new IllegalArgumentException("resultColumns is empty");
        }
        resultTableAliases = new HashSet<TableAlias>();
        aliasesUsed = new ArrayList<String>();
        joinTables = new ArrayList<TableAlias>();
        whereClauses = new ArrayList<String>();
        Query result = new Query();

        // Identifies the main table
        TableAlias mainTableAlias = null;
        // Only the first column on a parentless table sets the main table; a column on a different
        // parentless table is rejected below.
        for (Column column : resultColumns) {
            AbstractTable table = column.getTable();
            if (table.getParentTable() == null) {
                mainTableAlias = buildAlias(table);
                resultTableAliases.add(mainTableAlias);
                break;
            }
        }
        if (mainTableAlias == null) {
            throw new IllegalStateException("No main table found");
        }
        logger.debug("mainTable=" + mainTableAlias);

        // Builds the result columns statement
        StringBuilder sbResultcolumns = new StringBuilder();
        boolean first = true;
        for (Column column : resultColumns) {
            AbstractTable table = column.getTable();
            logger.debug("  result column : " + String.valueOf(column));
            TableAlias alias;
            if (hasTableAlias(table)) {
                alias = findTableAlias(table);
                logger.debug("  -> alias exists : " + String.valueOf(alias));
            } else {
                if (table.getParentTable() == null) {
                    throw new IllegalStateException("Table [" + table.getId() + "] is main table ?");
                }
                alias = buildJoinTableAlias(table, true);
            }
            sbResultcolumns.append(first ? "" : ", ");
            sbResultcolumns.append(alias.alias).append(".").append(column.getId().toLowerCase());
            first = false;
            // A column with a scale column selects that column right after itself, and search
            // reads the two as a pair.
            if (column.getScaleColumnId() != null) {
                sbResultcolumns.append(", ").append(alias.alias).append(".").append(column.getScaleColumnId().toLowerCase());
            }
        }

        /*
         * Where clauses
         */
        for (Criteria criteria : query.getCriteriaList()) {
            // Criteria are visited after the select list is built, so their joins follow those of
            // the result columns in joinTables.
            if (!criteria.isEmpty()) {
                logger.debug("  criteria : " + String.valueOf(criteria));
                criteria.accept(this, result);
            }
        }

        /*
         * Builds the result SQL statement
         */
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT \n");
        sbSql.append("  ");
        sbSql.append(sbResultcolumns.toString());
        sbSql.append(" \n");
        sbSql.append("FROM \n");
        sbSql.append("  ");
        sbSql.append(mainTableAlias.table.getId().toLowerCase());
        sbSql.append(" ");
        sbSql.append(mainTableAlias.alias);
        sbSql.append(" \n");
        // Example: main table aliased m, a child c joined LEFT OUTER, and c's child g joined INNER
        // give "m LEFT OUTER JOIN (c_table c INNER JOIN g_table g ON g.k=c.k ) ON c.j=m.j". Here j
        // is the main table's primary key column and k is c's.
        List<String> outerJoinClauses = new ArrayList<String>();
        for (TableAlias alias : joinTables) {
            AbstractTable parentTable = alias.table.getParentTable();
            if (parentTable == null) {
                // Actually it's the main table
                continue;
            }
            // There MUST be an alias for the parents since they are already built
            TableAlias parentTableAlias = findTableAlias(parentTable);
            switch (alias.table.getJoinType()) {
                case LEFT_OUTER: {
                    sbSql.append("  LEFT OUTER JOIN (");
                    break;
                }
                case INNER: {
                    sbSql.append("  INNER JOIN ");
                    break;
                }
                default: {
                    throw new RuntimeException("Unexpected joinType: " + String.valueOf(alias.table.getJoinType()));
                }
            }
            sbSql.append(alias.table.getId().toLowerCase());
            sbSql.append(" ");
            sbSql.append(alias.alias);
            if (alias.table.getJoinType() == AbstractTable.JoinType.INNER) {
                // The clause is on the same line than the table if it is an inner join
                sbSql.append(" ON ");
                sbSql.append(buildJoinClauseSql(alias, parentTableAlias));
                sbSql.append(" \n");
            } else {
                // Outer join clauses are appended after all joined tables, closing the opened parentheses
                outerJoinClauses.add(buildJoinClauseSql(alias, parentTableAlias));
            }
        }
        // Deferred ON clauses are written in reverse of the order their tables were joined,
        // innermost first, one closing
        // parenthesis each. The number of ") ON" lines always equals the number of "(" opened
        // above, and every table joined after an outer join sits inside its parenthesis.
        Collections.reverse(outerJoinClauses);
        for (String joinClause : outerJoinClauses) {
            sbSql.append("  ) ON ");
            sbSql.append(joinClause);
            sbSql.append(" \n");
        }
        boolean firstWhere = true;
        // As in the count query, clauses are joined with AND, and no WHERE is written when there
        // are none.
        for (String whereClause : whereClauses) {
            if (firstWhere) {
                // WHERE
                sbSql.append("WHERE \n  ");
                firstWhere = false;
            } else {
                sbSql.append("  AND ");
            }
            sbSql.append(whereClause);
            sbSql.append(" \n");
        }
        sbSql.append("GROUP BY ");
        sbSql.append(sbResultcolumns.toString());
        result.setSql(sbSql.toString());
        return result;
    }

    /*******************************************************************************************************************
     * Helpers *
     *******************************************************************************************************************/
    /**
     * Checks a table has an alias.
     */
    private boolean hasTableAlias(AbstractTable table) {
        // Returns true when some alias of the table exists. When the table is currentTable and a
        // tag is set, only alias names containing the tag count: with tag "x", an alias "dx"
        // counts but "d" does not. For any other table the tag is ignored.
        for (TableAlias alias : resultTableAliases) {
            if (alias.table.equals(table)) {
            	if (!table.equals(currentTable) ){
            		return true;
            	}else{
            		if (currentTable == null || currentTag.length() == 0){
            			return true;
            		}else if (alias.alias.indexOf(currentTag) >= 0){
            			return true;
            		}
            	}                
            }
        }
        return false;
    }

    /**
     * Finds an alias for a table.
     */
    private TableAlias findTableAlias(AbstractTable table) {
        TableAlias result = null;
        // Applies the same filter as hasTableAlias, but the scan does not stop at the first match.
        // If several aliases pass, the last one in HashSet iteration order, which is unspecified,
        // is returned. Throws when none passes, so callers check hasTableAlias first or rely on
        // the alias having been built.
        for (TableAlias alias : resultTableAliases) {
            if (alias.table.equals(table)) {
				if (!alias.table.equals(currentTable) ){
            		result = alias;
            	}else{
            		if (currentTable == null || currentTag.length() == 0){
            			result = alias;
            		}else if (alias.alias.indexOf(currentTag) >= 0){
            			result = alias;
            		}
            	}                 
            }
        }
        if (result == null) {
            throw new IllegalArgumentException("No alias for [" + table.getId() + "]");
        }
        return result;
    }

    /**
     * Builds the join tables for a table to query. This table and all his parents up to one with an existing alias will be added. Only the alias of the last
     * built table is returned.
     * 
     * @param useExisting
     *            if true, an existing alias of the table is reused
     */
    private TableAlias buildJoinTableAlias(AbstractTable table, boolean useExisting) {
        TableAlias tableAlias = null;
        // With useExisting set, an alias that passes the tag filter is returned as it is and
        // nothing new is joined.
        if (useExisting && hasTableAlias(table)) {
            tableAlias = findTableAlias(table);
            logger.debug("  -> alias reused : " + String.valueOf(tableAlias));
        } else {
            // Otherwise the path runs from the nearest aliased ancestor down to the table, or is
            // just the table itself when it already has an alias.
            List<AbstractTable> joinPath = findJoinPath(table);
            int iPath = 0;
            for (AbstractTable pathTable : joinPath) {
                // By operator precedence this reads (last element and not useExisting) or no alias
                // yet. Unaliased tables on the path always get one, and with useExisting false the
                // target gets a new alias even when it has one. Example: with main alias m and
                // child D unaliased, two calls with false give paths [M, D] then [D], creating d
                // and then d1.
                if (iPath == joinPath.size() - 1 && !useExisting || !hasTableAlias(pathTable)) {
                    tableAlias = buildAlias(pathTable);
                    // Only the target carries the tag suffix; intermediate tables keep plain
                    // names.
                    if (pathTable.equals(table)){
                    	tableAlias.alias = tableAlias.alias + currentTag ;
                    }
                    resultTableAliases.add(tableAlias);
                    joinTables.add(tableAlias);
                    logger.debug("  -> alias created : " + String.valueOf(tableAlias));
                }
                iPath++;
            }
            if (tableAlias == null) {
                throw new IllegalStateException("No alias built for table [" + table.getId() + "]");
            }
        }
        return tableAlias;
    }

    /**
     * Gets a column from a path.
     */
    private Column getColumn(String columnPath) {
        return schema.getColumn(columnPath);
    }

    /**
     * Gets the currentListCriteria or throws if it is not one.
     * 
     * @return never null
     */
    private ListCriteria<? extends Renderable> ensureListCriteria() {
        // Used by list-based accessors. currentCriteria is null outside a criteria visit, which
        // also fails this check. The cast is unchecked, so the element type is not verified.
        if (!(currentCriteria instanceof ListCriteria)) {
            throw new IllegalArgumentException("currentCriteria is not a ListCriteria [" + String.valueOf(currentCriteria) + "]");
        }
        return (ListCriteria) currentCriteria;
    }

    /**
     * Gets the currentTreeCriteria or throws if it is not one.
     * 
     * @return never null
     */
    private TreeCriteria<? extends DicEntry> ensureTreeCriteria() {
        // The same check for tree accessors, which need the ids of the selected DicEntry values.
        if (!(currentCriteria instanceof TreeCriteria)) {
            throw new IllegalArgumentException("currentCriteria is not a TreeCriteria [" + String.valueOf(currentCriteria) + "]");
        }
        return (TreeCriteria) currentCriteria;
    }

    /**
     * Gets the currentRangeCriteria or throws if it is not one. It is possible to check the type of the bounds of the RangeCriteria.
     * 
     * @param boundsClass
     *            the class the lower and upper bounds of the range can be assigned to
     * @return never null
     */
    @SuppressWarnings("unchecked")
    private RangeCriteria ensureRangeCriteria(Class<?> boundsClass) {
        // Checks the kind, then checks that the lower bound's runtime class fits boundsClass when
        // that bound is set; a null lower bound skips the class check.
        if (!(currentCriteria instanceof RangeCriteria)) {
            throw new IllegalArgumentException("currentCriteria is not a RangeCriteria [" + String.valueOf(currentCriteria) + "]");
        }
        RangeCriteria result = (RangeCriteria) currentCriteria;
        if (result.getMin() != null) {
            if (!boundsClass.isAssignableFrom(result.getMin().getClass())) {
                throw new IllegalArgumentException("currentCriteria is not a RangeCriteria<" + boundsClass.getName() + "> [" + String.valueOf(currentCriteria) + "]");
            }
        }
        return result;
    }

    /*******************************************************************************************************************
     * Criteria visiting methods *
     *******************************************************************************************************************/
    public void visitRangeCriteria(RangeCriteria<? extends Comparable<?>> criteria, Query sqlQuery) {
        if (criteria.isEmpty()) {
            return;
        }
        logger.debug("  -> visitRangeCriteria");
        // The accessor visit reads currentCriteria for its bounds or entries, so it must be set
        // before accept. Clearing it after leaves no stale criteria for a later visit.
        currentCriteria = criteria;
        ColumnAccessor columnAccessor = criteria.getColumnAccessor();
        columnAccessor.accept(this, sqlQuery);
        currentCriteria = null;
    }

    /**
     * Same handoff as visitRangeCriteria: the list accessor reads the selected entries and the
     * mode through currentCriteria.
     */
    public void visitListCriteria(ListCriteria<? extends Renderable> criteria, Query sqlQuery) {
        if (criteria.isEmpty()) {
            return;
        }
        logger.debug("  -> visitListCriteria");
        currentCriteria = criteria;
        ColumnAccessor columnAccessor = criteria.getColumnAccessor();
        columnAccessor.accept(this, sqlQuery);
        currentCriteria = null;
    }

    /**
     * Same handoff, for tree accessors.
     */
    public void visitTreeCriteria(TreeCriteria criteria, Query sqlQuery) {
        if (criteria.isEmpty()) {
            return;
        }
        logger.debug("  -> visitTreeCriteria");
        currentCriteria = criteria;
        ColumnAccessor columnAccessor = criteria.getColumnAccessor();
        columnAccessor.accept(this, sqlQuery);
        currentCriteria = null;
    }

    /**
     * Handled directly rather than through the accessor visitor: it resolves the column, joins its
     * table, and writes one clause with one parameter. Example: CONTAIN, case-insensitive, with
     * pattern "Abc" gives "LOWER(col) LIKE ?" bound to "%abc%".
     */
    public void visitTextCriteria(TextCriteria criteria, Query sqlQuery) {
        if (criteria.isEmpty()) {
            return;
        }
        logger.debug("  -> visitTextCriteria");
        SimpleColumnAccessor columnAccessor = criteria.getSimpleColumnAccessor();

        // Get the column
        Column column = getColumn(columnAccessor.getColumnPath());
        currentTable = column.getTable();
        String columnId = column.getId().toLowerCase();

        // Get the parameters
        TextOperator operator = criteria.getOperator();
        String pattern = criteria.getPattern();
        boolean caseSensitive = criteria.isCaseSensitive();
        boolean exactMatch = operator.isExactMatch();
        boolean not = operator.isNot();

        // Ensure the table is available in the query
        buildJoinTableAlias(currentTable, true);

        // Build the WHERE clause
        StringBuilder sbWhere = new StringBuilder();
        // buildTextClauseSql receives only the column id, so this clause names the column without
        // a table alias, unlike the clauses written by the accessor visits.
        sbWhere.append(buildTextClauseSql(columnId, not, caseSensitive, exactMatch));
        // The parameter is added right after the clause, keeping the single "?" and its value
        // paired.
        sqlQuery.addParameter(buildTextParameter(pattern, operator, caseSensitive));

        whereClauses.add(sbWhere.toString());
    }

    /*******************************************************************************************************************
     * ColumnAccessor visiting methods. *
     *******************************************************************************************************************/

    /**
     * Builds an alias for a table.<br>
     * If an alias already exists with the same name, a suffix is added so it's unique.
     * 
     * @return never null
     */
    private TableAlias buildAlias(AbstractTable table) {
        // Tries the preferred alias, then appends 1, 2 and so on until the name is unused: with
        // "d" and "d1" taken, the result is "d2". The chosen name is recorded so later calls skip
        // it.
        String result = table.getPreferredAlias();
        boolean found = false;
        int iTry = 1;
        while (!found) {
            if (aliasesUsed.contains(result)) {
                result = table.getPreferredAlias() + iTry;
                iTry++;
            } else {
                found = true;
            }
        }
        aliasesUsed.add(result);
        return new TableAlias(table, result);
    }

    /**
     * Finds a join path from a table to a table with an existing alias.
     * 
     * @return never null, first element has an existing alias, last element is the given table
     */
    private List<AbstractTable> findJoinPath(AbstractTable table) {
        // Climbs from the table through its parents until one has an alias. Example: G under C
        // under M, with only M aliased, collects [G, C, M] and reverses it to [M, C, G]. Reaching
        // a root without any alias throws.
        List<AbstractTable> result = new ArrayList<AbstractTable>();
        AbstractTable t = table;
        while (!hasTableAlias(t)) {
            result.add(t);
            t = t.getParentTable();
            if (t == null) {
                throw new IllegalStateException("Cannot find a join path for [" + table.getId() + "]");
            }
        }
        result.add(t);
        Collections.reverse(result);
        return result;
    }

    /**
     * Builds the SQL join clause between two tables with aliases in the FROM statement. Only direct parent-child connections are allowed.
     * 
     * @return never null
     */
    private String buildJoinClauseSql(TableAlias a1, TableAlias a2) {
        StringBuilder sb = new StringBuilder();
        List<Column> joinColumns;
        // A parent and child are joined on the parent's primary key columns, named alike on both
        // sides. Example: child alias d, parent alias m and parent key columns k1, k2 give
        // "d.k1=m.k1 AND d.k2=m.k2".
        if (a1.table.getParentTable() != null && a1.table.getParentTable().equals(a2.table)) {
            joinColumns = a2.table.getPkColumns();
        } else if (a2.table.getParentTable() != null && a2.table.getParentTable().equals(a1.table)) {
            joinColumns = a1.table.getPkColumns();
        } else if (a1.table.equals(a2.table)) {
            // Sometimes a table must be joined to itself
            joinColumns = a1.table.getPkColumns();
        } else {
            throw new IllegalArgumentException("Cannot join [" + a1.table.getId() + "] and [" + a2.table.getId() + "]");
        }
        boolean first = true;
        for (Column col : joinColumns) {
            if (first) {
                first = false;
            } else {
                sb.append(" AND ");
            }
            sb.append(a1.alias).append(".").append(col.getId().toLowerCase());
            sb.append("=");
            sb.append(a2.alias).append(".").append(col.getId().toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Builds a text search clause.
     * 
     * @param columnName
     *            the column name
     * @param exactMatch
     *            if true -> '=' if False -> 'LIKE'
     * @return never null
     */
    private String buildTextClauseSql(String columnName, boolean not, boolean caseSensitive, boolean exactMatch) {
        StringBuilder sb = new StringBuilder();
        // A leading NOT negates the whole comparison that follows.
        if (not) {
            sb.append(" NOT ");
        }
        // Lowering the column pairs with buildTextParameter lowering the pattern, so a
        // case-insensitive test compares lower case with lower case.
        if (!caseSensitive) {
            sb.append("LOWER(");
        }
        sb.append(columnName);
        if (!caseSensitive) {
            sb.append(')');
        }
        // Exact operators compare with =, and the others use LIKE with a wildcard pattern.
        if (exactMatch) {
            sb.append(" = ");
        } else {
            sb.append(" LIKE ");
        }
        sb.append('?');
        return sb.toString();
    }

    /**
     * Adds % wildcards for the LIKE forms. Each NOT_ operator returns the same pattern as its
     * positive twin, because the negation sits in the clause. Example: BEGIN with "ab" gives
     * "ab%", and END gives "%ab".
     */
    private String buildTextParameter(String pattern, TextOperator operator, boolean caseSensitive) {
        String value = pattern;
        if (!caseSensitive) {
            value = pattern.toLowerCase();
        }
        switch (operator) {
            case CONTAIN: {
                return '%' + value + '%';
            }
            case NOT_CONTAIN: {
                return '%' + value + '%';
            }
            case BEGIN: {
                return value + '%';
            }
            case NOT_BEGIN: {
                return value + '%';
            }
            case END: {
                return '%' + value;
            }
            case NOT_END: {
                return '%' + value;
            }
            case EQUAL: {
                return value;
            }
            case NOT_EQUAL: {
                return value;
            }
            default: {
                throw new IllegalArgumentException("Illegal text operator: " + operator);
            }

        }
    }

    public void visitSimple(SimpleColumnAccessor columnAccessor, Query sqlQuery) {
        logger.debug("  -> visitSimple");
        columnAccessor.accept(this, sqlQuery);
    }

    /**
     * Scopes a tag to the wrapped accessor's visit, so that accessor gets its own alias of the
     * target table instead of sharing an untagged one; for example, "d" plus tag "x" gives "dx".
     */
    public void visitTagged(TaggedColumnAccessor columnAccessor, Query sqlQuery) {
        logger.debug("  -> visitTagged");
        currentTag = columnAccessor.getTag();
        columnAccessor.getColumnAccessor().accept(this, sqlQuery);
    	// Resets to empty rather than to any earlier value, so a tag does not outlive the wrapped
    	// visit.
    	currentTag="";

    }

    /**
     * Writes LIKE tests for the selected entries. A false getMatchFlag turns a test into NOT LIKE,
     * and getSqlValue supplies the bound pattern.
     */
    public void visitContains(ContainsColumnAccessor columnAccessor, Query sqlQuery) {
        logger.debug("  -> visitContains");
        Column column = getColumn(columnAccessor.getColumnPath());
        currentTable = column.getTable();
        String columnId = column.getId().toLowerCase();
        ListCriteria<? extends Renderable> currentListCriteria = ensureListCriteria();
        Set<? extends Renderable> entries = currentListCriteria.getSelectedEntries();
        // An empty selection cannot form a clause and is rejected.
        if (entries.size() == 0) {
            throw new IllegalStateException("Empty ListCriteria");
        }
        // A single entry needs no mode: it reuses the table's alias and adds one clause.
        if (entries.size() == 1) {
            Renderable entry = entries.iterator().next();
            TableAlias tableAlias = buildJoinTableAlias(currentTable, true);
            StringBuilder sbWhere = new StringBuilder();
            sbWhere.append(tableAlias.alias).append(".").append(columnId);
            if (!columnAccessor.getMatchFlag(entry)) {
                sbWhere.append(" NOT");
            }
            sbWhere.append(" LIKE ?");

            whereClauses.add(sbWhere.toString());
            sqlQuery.addParameter(columnAccessor.getSqlValue(entry));
        } else {
            boolean first = true;
            switch (currentListCriteria.getMode()) {
                // AND: each entry gets a fresh alias of the table, so each entry may match a
                // different row of it. Example: with D not yet aliased, two entries produce
                // aliases d and d1 and the clauses "d.col LIKE ?" and "d1.col LIKE ?".
                case AND: {
                    first = true;
                    for (Renderable entry : entries) {
                        TableAlias tableAlias = buildJoinTableAlias(currentTable, false);
                        StringBuilder sbWhere = new StringBuilder();
                        sbWhere.append(tableAlias.alias).append(".").append(columnId);
                        if (!columnAccessor.getMatchFlag(entry)) {
                            sbWhere.append(" NOT");
                        }
                        sbWhere.append(" LIKE ?");

                        whereClauses.add(sbWhere.toString());
                        sqlQuery.addParameter(columnAccessor.getSqlValue(entry));
                    }
                    break;
                }
                case OR: {
                    // In the case of an OR, only one destination table must be added to the query
                    TableAlias tableAlias = buildJoinTableAlias(currentTable, true);
                    // OR: one shared alias and a parenthesized disjunction, so a single row
                    // matching any entry is enough. One parameter is added per entry, in the same
                    // order.
                    StringBuilder sbWhere = new StringBuilder();
                    sbWhere.append("(");
                    first = true;
                    for (Renderable entry : entries) {
                        if (!first) {
                            sbWhere.append(" OR ");
                        }
                        sbWhere.append(tableAlias.alias).append(".").append(columnId);
                        if (!columnAccessor.getMatchFlag(entry)) {
                            sbWhere.append(" NOT");
                        }
                        sbWhere.append(" LIKE ?");
                        sqlQuery.addParameter(columnAccessor.getSqlValue(entry));

                        first = false;
                    }
                    sbWhere.append(")");
                    whereClauses.add(sbWhere.toString());
                    break;
                }
                default: {
                    throw new RuntimeException("Unknown mode " + String.valueOf(currentListCriteria.getMode()));
                }
            }
        }
    }

    public void visitMapper(MapperColumnAccessor columnAccessor, Query sqlQuery) {
        logger.debug("  -> visitMapper");
        Column column = getColumn(columnAccessor.getColumnPath());
        currentTable = column.getTable();
        String columnId = column.getId().toLowerCase();
        ListCriteria<? extends Renderable> currentListCriteria = ensureListCriteria();
        Set<? extends Renderable> entries = currentListCriteria.getSelectedEntries();
        if (entries.size() == 0) {
            throw new IllegalStateException("Empty ListCriteria");
        }
        if (entries.size() == 1) {
            Renderable selected = entries.iterator().next();
            // A selected entry whose SQL value is null adds no clause, no parameter and no join,
            // so this criteria then does not narrow the query.
            if (columnAccessor.getSqlValue(selected) != null) {
                TableAlias tableAlias = buildJoinTableAlias(currentTable, true);
                StringBuilder sbWhere = new StringBuilder();
                sbWhere.append(tableAlias.alias).append(".").append(columnId);
                sbWhere.append(" = ?");

                whereClauses.add(sbWhere.toString());
                sqlQuery.addParameter(columnAccessor.getSqlValue(selected));
            }
        } else {
            boolean first = true;
            switch (currentListCriteria.getMode()) {
                // AND: one fresh alias and one equality test per entry, as in visitContains.
                case AND: {
                    first = true;
                    for (Renderable entry : entries) {
                        TableAlias tableAlias = buildJoinTableAlias(currentTable, false);
                        StringBuilder sbWhere = new StringBuilder();
                        sbWhere.append(tableAlias.alias).append(".").append(columnId);
                        sbWhere.append(" = ?");
                        whereClauses.add(sbWhere.toString());
                        sqlQuery.addParameter(columnAccessor.getSqlValue(entry));
                    }

                    break;
                }
                case OR: {
                    // In the case of an OR, only one destination table must be added to the query
                    TableAlias tableAlias = buildJoinTableAlias(currentTable, true);
                    StringBuilder sbWhere = new StringBuilder();
                    sbWhere.append(tableAlias.alias).append(".").append(columnId);
                    // OR: a single IN list; three entries give "IN (?,?,?)" with three parameters
                    // in iteration order.
                    sbWhere.append(" IN (");
                    first = true;
                    for (Renderable entry : entries) {
                        if (!first) {
                            sbWhere.append(",");
                        }
                        sbWhere.append("?");
                        sqlQuery.addParameter(columnAccessor.getSqlValue(entry));
                        first = false;
                    }
                    sbWhere.append(")");
                    whereClauses.add(sbWhere.toString());
                    break;
                }
                default: {
                    throw new RuntimeException("Unknown mode " + String.valueOf(currentListCriteria.getMode()));
                }
            }
        }
    }

    /**
     * Matches the column against the to_id values of an edges table whose from_id is the id of a
     * selected entry.
     */
    public void visitTree(TreeColumnAccessor columnAccessor, Query sqlQuery) {
        logger.debug("  -> visitTree");
        Column column = getColumn(columnAccessor.getColumnPath());
        currentTable = column.getTable();
        String columnId = column.getId().toLowerCase();
        // Table ids are written in lower case, like the other tables of the query.
        String edgesTable = columnAccessor.getEdgesTable().toLowerCase();
        TreeCriteria<? extends DicEntry> currentTreeCriteria = ensureTreeCriteria();
        Set<? extends DicEntry> entries = currentTreeCriteria.getSelectedEntries();
        if (entries.size() == 0) {
            throw new IllegalStateException("Empty TreeCriteria");
        }
        if (entries.size() == 1) {
            DicEntry selected = entries.iterator().next();
            TableAlias tableAlias = buildJoinTableAlias(currentTable, true);
            StringBuilder sbWhere = new StringBuilder();
            // The edges table name goes into the SQL text, while the entry id is a bound
            // parameter.
            sbWhere.append(tableAlias.alias).append(".").append(columnId);
            // Matches values listed as to_id for the selected entry's id in the edges table.
            // Whether the entry itself is included depends on that table's rows.
            sbWhere.append(" IN (SELECT to_id FROM ").append(edgesTable).append(" WHERE from_id=?)");

            whereClauses.add(sbWhere.toString());
            sqlQuery.addParameter(selected.getId());
        } else {
            // The modes follow visitMapper: AND gives a fresh alias and subquery per entry, and OR
            // gives one alias with from_id IN (?, ...).
            boolean first = true;
            switch (currentTreeCriteria.getMode()) {
                case AND: {
                    first = true;
                    for (DicEntry dicNode : entries) {
                        TableAlias tableAlias = buildJoinTableAlias(currentTable, false);
                        StringBuilder sbWhere = new StringBuilder();
                        sbWhere.append(tableAlias.alias).append(".").append(columnId);
                        sbWhere.append(" IN (SELECT to_id FROM ").append(edgesTable).append(" WHERE from_id=?)");

                        whereClauses.add(sbWhere.toString());
                        sqlQuery.addParameter(dicNode.getId());
                    }
                    break;
                }
                case OR: {
                    // In the case of an OR, only one destination table must be added to the query
                    TableAlias tableAlias = buildJoinTableAlias(currentTable, true);
                    StringBuilder sbWhere = new StringBuilder();
                    sbWhere.append(tableAlias.alias).append(".").append(columnId);
                    sbWhere.append("  IN (SELECT to_id FROM ").append(edgesTable).append(" WHERE from_id IN (");
                    first = true;
                    for (DicEntry dicNode : entries) {
                        if (!first) {
                            sbWhere.append(",");
                        }
                        sbWhere.append('?');
                        sqlQuery.addParameter(dicNode.getId());
                        first = false;
                    }
                    sbWhere.append("))");
                    whereClauses.add(sbWhere.toString());
                    break;
                }
                default: {
                    throw new RuntimeException("Unknown mode " + String.valueOf(currentTreeCriteria.getMode()));
                }
            }
        }
    }

    /**
     * Bounds two columns with one range: min is a lower bound on the first column and max an upper
     * bound on the second. Example: min 10 and max 20 give "a.first >= ?" and "b.second <= ?",
     * bound to 10 and 20 in that order.
     */
    public void visitPair(PairColumnAccessor columnAccessor, Query sqlQuery) {
        logger.debug("  -> visitPair");
        RangeCriteria currentRangeCriteria = ensureRangeCriteria(Comparable.class);

        Column columnFirst = getColumn(columnAccessor.getColumnPathFirst());
        AbstractTable tableFirst = columnFirst.getTable();
        String columnFirstId = columnFirst.getId().toLowerCase();
        Comparable min = currentRangeCriteria.getMin();
        currentTable = tableFirst;
        // Both tables are joined even when their bound is null, because each alias is built before
        // the null check.
        TableAlias tableFirstAlias = buildJoinTableAlias(tableFirst, true);
        if (min != null) {
            StringBuilder sbWhere = new StringBuilder();
            sbWhere.append(tableFirstAlias.alias).append(".").append(columnFirstId);
            sbWhere.append(" >= ?");
            sqlQuery.addParameter(min);
            whereClauses.add(sbWhere.toString());
        }

        Column columnSecond = getColumn(columnAccessor.getColumnPathSecond());
        AbstractTable tableSecond = columnSecond.getTable();
        String columnSecondId = columnSecond.getId().toLowerCase();
        Comparable max = currentRangeCriteria.getMax();
        // currentTable is switched before each join so that tag filtering applies to the table
        // being joined.
        currentTable = tableSecond;
        TableAlias tableSecondAlias = buildJoinTableAlias(tableSecond, true);
        if (max != null) {
            StringBuilder sbWhere = new StringBuilder();
            sbWhere.append(tableSecondAlias.alias).append(".").append(columnSecondId);
            sbWhere.append(" <= ?");
            sqlQuery.addParameter(max);
            whereClauses.add(sbWhere.toString());
        }
    }

    /**
     * Bounds one column on both sides, after getSqlValue converts each bound to its stored form; a
     * null bound adds neither a join nor a clause.
     */
    public void visitPercent(PercentColumnAccessor columnAccessor, Query sqlQuery) {
        logger.debug("  -> visitPercent");
        RangeCriteria currentNumberRangeCriteria = ensureRangeCriteria(Number.class);
        if (currentNumberRangeCriteria.getMin() != null) {
            // The cast relies on ensureRangeCriteria having accepted a Number lower bound.
            Number min = columnAccessor.getSqlValue((Number) currentNumberRangeCriteria.getMin());

            Column columnFirst = getColumn(columnAccessor.getColumnPath());
            AbstractTable tableFirst = columnFirst.getTable();
            String columnFirstId = columnFirst.getId().toLowerCase();
            currentTable = tableFirst;
            TableAlias tableFirstAlias = buildJoinTableAlias(tableFirst, true);
            StringBuilder sbWhere = new StringBuilder();
            sbWhere.append(tableFirstAlias.alias).append(".").append(columnFirstId);
            sbWhere.append(" >= ?");
            sqlQuery.addParameter(min);
            whereClauses.add(sbWhere.toString());
        }
        if (currentNumberRangeCriteria.getMax() != null) {
            Number max = columnAccessor.getSqlValue((Number) currentNumberRangeCriteria.getMax());
            Column columnSecond = getColumn(columnAccessor.getColumnPath());
            AbstractTable tableSecond = columnSecond.getTable();
            String columnSecondId = columnSecond.getId().toLowerCase();
            currentTable = tableSecond;
            TableAlias tableSecondAlias = buildJoinTableAlias(tableSecond, true);
            StringBuilder sbWhere = new StringBuilder();
            sbWhere.append(tableSecondAlias.alias).append(".").append(columnSecondId);
            sbWhere.append(" <= ?");
            sqlQuery.addParameter(max);
            whereClauses.add(sbWhere.toString());
        }
    }
}
