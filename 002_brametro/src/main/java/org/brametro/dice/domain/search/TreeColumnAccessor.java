package org.brametro.dice.domain.search;

import org.brametro.dice.service.impl.db.SearchHelper;

public class TreeColumnAccessor implements ColumnAccessor {
	public static final long serialVersionUID = 4920538032656433989L;

	private String columnPath;
	
	public TreeColumnAccessor(String columnPath) {
		// Rejecting null here lets hashCode and equals dereference columnPath without a check.
		if (columnPath == null) {
			throw new NullPointerException("columnPath is null");
		}
		this.columnPath = columnPath;
	}

	@Override
	public int hashCode() {
		return columnPath.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Only another TreeColumnAccessor can be equal. A SimpleColumnAccessor with the same path
		// is not.
		if ((obj instanceof TreeColumnAccessor) == false) {
			return false;
		}
		TreeColumnAccessor other = (TreeColumnAccessor) obj;
		return columnPath.equals(other.columnPath);
	}

	public String getColumnPath() {
		return columnPath;
	}

	@Override
	public void accept(ColumnAccessorVisitor visitor, SearchHelper.Query sqlQuery) {
		visitor.visitTree(this, sqlQuery);
	}

}
