/*
 * Describes one schema column: an id, a type string, the Java class of its values, an optional
 * scale column id and the table that owns it. Only the table can change after construction, and
 * AbstractTable sets it when the column is added. Equality and hashing use the id together with
 * the owning table, so same-id columns of different tables differ. Because the hash depends on the
 * table, the table should be set before the column goes into a hash-based collection.
 */
package org.brametro.dice.schema;

import java.io.Serializable;

public class Column implements Serializable {
	public static final long serialVersionUID = 4920538032656433989L;

	private final String id;

	private final String type;

	private final Class<?> columnClass;

	private AbstractTable table;

	private final String scaleColumnId;

	public Column(String id, String type, String scaleColumnId, Class<?> columnClass, AbstractTable table) {
		this.id = id;
		this.type = type;
		this.scaleColumnId = scaleColumnId;
		this.columnClass = columnClass;
		this.table = table;
	}

	public Column(String id, String type, String scaleColumnId, Class<?> columnClass) {
		this(id, type, scaleColumnId, columnClass, null);
	}

	/**
	 * Column without scale column, e.g. one a query result adds.
	 */
	public Column(String id, String type, Class<?> columnClass, AbstractTable table) {
		this(id, type, null, columnClass, table);
	}

	public Column(String id, String type, Class<?> columnClass) {
		this(id, type, null, columnClass, null);
	}

	/**
	 * Returns a copy with another value class. It equals the original, because the class takes no
	 * part in equality.
	 */
	public Column newClass(Class<?> newColumnClass) {
		return new Column(id, type, scaleColumnId, newColumnClass, table);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if ((o instanceof Column) == false) {
			return false;
		}
		Column other = (Column) o;
		return id.equals(other.id)
				&& (table == null ? other.table == null : table
						.equals(other.table));
	}

	@Override
	public int hashCode() {
		return id.hashCode() + (table == null ? 0 : table.hashCode());
	}

	@Override
	public String toString() {
		// Gives "ORDERS.ID" when the column has a table and just "ID" when it has none.
		return (table == null) ? id : table.getId() + "." + id;
	}

	public void setTable(AbstractTable table) {
		this.table = table;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getScaleColumnId() {
		return scaleColumnId;
	}

	public Class<?> getColumnClass() {
		return columnClass;
	}

	public AbstractTable getTable() {
		return table;
	}
}
