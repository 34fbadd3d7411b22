/*
 * Describes a table of the schema: an id, primary-key columns, ordinary columns, an id-keyed
 * lookup map over both, an optional parent table, a join type and an alias. Adding a column also
 * sets the column's table back to this table. findColumn and getPkColumns follow the parent chain,
 * while getColumn and getColumns see only this table's own columns. Equality and hashing use the
 * id alone.
 */
package org.brametro.dice.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractTable implements Serializable {
	public static final long serialVersionUID = 4920538032656433989L;

	public enum JoinType {
		INNER, LEFT_OUTER;
	}

	private String id;

	private List<Column> pkColumns;

	private List<Column> columns;

	private Map<String,Column> columnsMap;

	private Table parentTable;

	private String preferredAlias;
	
	private JoinType joinType;

	public AbstractTable(String id) {
		this.id = id;
		this.pkColumns = new ArrayList<Column>();
		this.columns = new ArrayList<Column>();
		this.columnsMap = new HashMap<String, Column>();
		// New tables join as INNER until setJoinType changes it.
		this.joinType = JoinType.INNER;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if ((o instanceof AbstractTable) == false) {
			return false;
		}
		AbstractTable other = (AbstractTable) o;
		return id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
	
	public String getId() {
		return id;
	}

	public void addPkColumn(Column column) {
		pkColumns.add(column);
		// Both kinds share one map keyed by column id, so a second column with the same id
		// replaces the map entry while both stay in the lists.
		columnsMap.put(column.getId(), column);
		column.setTable(this);
	}
	
	public void addColumn(Column column) {
		columns.add(column);
		columnsMap.put(column.getId(), column);
		column.setTable(this);
	}

	/**
	 * Searches this table, then the parent chain recursively, so it can be true while getColumn on
	 * this table throws.
	 */
	public boolean findColumn(String columnId) {
		if (columnsMap.containsKey(columnId)) {
			return true;
		}
		if (getParentTable() != null) {
			return getParentTable().findColumn(columnId);
		}
		return false;
	}
	
	public Column getColumn(String columnId) {
		if (columnsMap.containsKey(columnId)) {
			return columnsMap.get(columnId);
		}
		// Parent tables are not consulted here.
		throw new IllegalArgumentException("Unknown column [" + id + "." + columnId + "]"); 
	}
	
	public boolean isPkColumn(Column column) {
		return getPkColumns().contains(column);
	}
	
	public List<Column> getPkColumns() {
		// A new list each call, with inherited key columns first, so changes to the result do not
		// reach the table.
		List<Column> result = new ArrayList<Column>();
		if (parentTable != null) {
			result.addAll(parentTable.getPkColumns());
		}
		result.addAll(pkColumns);
		return result;
	}
	
	public List<Column> getColumns() {
		List<Column> result = new ArrayList<Column>();
		result.addAll(pkColumns);
		result.addAll(columns);
		return result;
	}
	
	public String getPreferredAlias() {
		if (preferredAlias == null) {
			// With no alias set, the first character of the id is used, so "ORDERS" gives "O".
			return Character.toString(id.charAt(0));
		}
		return preferredAlias;
	}

	public void setPreferredAlias(String preferredAlias) {
		this.preferredAlias = preferredAlias;
	}

	public Table getParentTable() {
		return parentTable;
	}

	public void setParentTable(Table parentTable) {
		this.parentTable = parentTable;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	public void setJoinType(JoinType joinType) {
		this.joinType = joinType;
	}
}
