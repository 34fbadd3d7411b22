/*
 * Pairs a column accessor with a tag. Equality and hash cover both parts, so one accessor under
 * two different tags gives two distinct keys. Visiting dispatches to visitTagged, which reads the
 * wrapped accessor and the tag back through the getters.
 */
package org.brametro.dice.domain.search;

import org.brametro.dice.service.impl.db.SearchHelper;

/**
 * Decorator giving a tag to the accessor it wraps. While the wrapped accessor is visited,
 * SearchHelper appends the tag to the alias of the criteria's table, so criteria on the same
 * table with different tags get separate joins of it.
 */
public class TaggedColumnAccessor implements ColumnAccessor {
	public static final long serialVersionUID = 4920538032656433989L;

	private final ColumnAccessor columnAccessor;

	private final String tag;

	public TaggedColumnAccessor(ColumnAccessor columnAccessor, String tag) {
		this.columnAccessor = columnAccessor;
		this.tag = tag;
	}

	@Override
	public int hashCode() {
		// Example: one accessor tagged "a" and tagged "b" differs only in the tag term, so the two
		// hash apart and compare unequal.
		return 31 * columnAccessor.hashCode() + tag.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TaggedColumnAccessor)) {
			return false;
		}
		TaggedColumnAccessor other = (TaggedColumnAccessor) obj;
		// Both parts must match; this keeps criteria with different tags on separate joins.
		return columnAccessor.equals(other.columnAccessor) && tag.equals(other.tag);
	}

	@Override
	public void accept(ColumnAccessorVisitor visitor, SearchHelper.Query sqlQuery) {
		visitor.visitTagged(this, sqlQuery);
	}

	public ColumnAccessor getColumnAccessor() {
		return columnAccessor;
	}

	public String getTag() {
		return tag;
	}

}
