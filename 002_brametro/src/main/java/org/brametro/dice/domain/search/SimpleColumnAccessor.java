/*
 * Names a column by a single path, which may be null. Equality and hashing use that path only, and
 * query building is sent to ColumnAccessorVisitor.visitSimple.
 */
package org.brametro.dice.domain.search;

import org.brametro.dice.service.impl.db.SearchHelper;

public class SimpleColumnAccessor implements ColumnAccessor {
	public static final long serialVersionUID = 4920538032656433989L;

	private String columnPath;

	public SimpleColumnAccessor(String columnPath) {
		this.columnPath = columnPath;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((columnPath == null) ? 0 : columnPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof is used rather than a class check, so a subclass instance with the same path
		// compares equal.
		if (!(obj instanceof SimpleColumnAccessor))
			return false;
		SimpleColumnAccessor other = (SimpleColumnAccessor) obj;
		if (columnPath == null) {
			if (other.columnPath != null)
				return false;
		} else if (!columnPath.equals(other.columnPath))
			return false;
		return true;
	}
	
	@Override
	public void accept(ColumnAccessorVisitor visitor, SearchHelper.Query sqlQuery) {
		visitor.visitSimple(this, sqlQuery);
	}

	public String getColumnPath() {
		return columnPath;
	}

	
}
