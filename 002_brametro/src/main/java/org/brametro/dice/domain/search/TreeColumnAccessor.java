/*
 * Pairs a tree column path with the table of tree edges that a search follows, and sends query
 * building to ColumnAccessorVisitor.visitTree. The constructor rejects null for both values, which
 * lets equals and hashCode use them with no null checks.
 */
package org.brametro.dice.domain.search;

import org.brametro.dice.service.impl.db.SearchHelper;

public class TreeColumnAccessor implements ColumnAccessor {
	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * Edges table of the dictionary trees, used when none is given.
	 */
	public static final String DEFAULT_EDGES_TABLE = "ICBDICEDGES";

	private String columnPath;

	/**
	 * Table of the tree edges (from_id, to_id) that the search follows from a selected entry.
	 */
	private String edgesTable;
	
	public TreeColumnAccessor(String columnPath) {
		this(columnPath, DEFAULT_EDGES_TABLE);
	}

	public TreeColumnAccessor(String columnPath, String edgesTable) {
		// Fails here rather than later with a NullPointerException out of hashCode or equals.
		if (columnPath == null) {
			throw new NullPointerException("columnPath is null");
		}
		if (edgesTable == null) {
			throw new NullPointerException("edgesTable is null");
		}
		this.columnPath = columnPath;
		this.edgesTable = edgesTable;
	}

	@Override
	public int hashCode() {
		return columnPath.hashCode() + 31 * edgesTable.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if ((obj instanceof TreeColumnAccessor) == false) {
			return false;
		}
		TreeColumnAccessor other = (TreeColumnAccessor) obj;
		// Both the path and the edges table must match, so one column path over two different edge
		// tables gives two distinct accessors.
		return columnPath.equals(other.columnPath) && edgesTable.equals(other.edgesTable);
	}

	public String getColumnPath() {
		return columnPath;
	}

	public String getEdgesTable() {
		return edgesTable;
	}

	@Override
	public void accept(ColumnAccessorVisitor visitor, SearchHelper.Query sqlQuery) {
		visitor.visitTree(this, sqlQuery);
	}

}
