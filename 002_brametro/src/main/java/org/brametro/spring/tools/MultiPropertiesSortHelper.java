/*
 * Builds the column list of an SQL ORDER BY clause from a multi-property sort and a fixed set of
 * tie-breaking properties. The one public method collects the definitions, maps each one to a
 * column through the caller's translator, and joins the columns, keeping only the first occurrence
 * of each.
 */
package org.brametro.spring.tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.support.MutableSortDefinition;

/**
 * Turns a {@link MultiPropertiesSortDefinition} into the text of an SQL ORDER BY clause.
 */
public class MultiPropertiesSortHelper {
	/** This class cannot be instantiated. */
	private MultiPropertiesSortHelper()
	{
	}

	/**
	 * Maps a sort definition to the SQL column it sorts on.
	 */
	public interface SortDefinition2Field {
		/**
		 * @return the column name, or null when the property has no column (it is then skipped)
		 */
		String translate(MutableSortDefinition sd);
	}

	/**
	 * Builds the column list that follows "ORDER BY ", e.g. "date_approved DESC, eval_id".
	 * The definitions of sort come first, in their order; then the properties of alwaysPresent
	 * that sort does not hold, ascending, so that the order of the rows is always complete. Each
	 * property goes through translator; a null column is skipped, and a column is written only
	 * once (its first occurrence wins).
	 * @param sort the requested sort, may be null (only alwaysPresent is used then)
	 * @param alwaysPresent properties that always end the sort
	 * @param translator property to column mapping
	 * @return the columns, comma separated, each followed by " DESC" when descending
	 */
	public static String generateSQLSortClause(MultiPropertiesSortDefinition sort, String[] alwaysPresent,
			SortDefinition2Field translator) {
		// Requested definitions go first, then the always-present ones that are missing;
		// properties records which names the request already covers.
		List<MutableSortDefinition> definitions = new ArrayList<MutableSortDefinition>();
		Set<String> properties = new HashSet<String>();
		if (sort != null && sort.getSortDefinitions() != null) {
			for (MutableSortDefinition sd : sort.getSortDefinitions()) {
				definitions.add(sd);
				properties.add(sd.getProperty());
			}
		}
		if (alwaysPresent != null) {
			for (String property : alwaysPresent) {
				if (!properties.contains(property)) {
					// Spring's constructor takes (property, ignoreCase, ascending), so these added
					// keys sort ascending. With a request on date_approved DESC and alwaysPresent
					// {eval_id, date_approved}, only eval_id is added here.
					definitions.add(new MutableSortDefinition(property, false, true));
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		Set<String> fields = new HashSet<String>();
		for (MutableSortDefinition sd : definitions) {
			String field = translator.translate(sd);
			// fields.add returns false for a column already written, so two properties mapped to
			// one column give it once, with the direction of the first. When no column survives,
			// the result is the empty string.
			if (field == null || !fields.add(field)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(field);
			if (!sd.isAscending()) {
				sb.append(" DESC");
			}
		}
		return sb.toString();
	}
}
