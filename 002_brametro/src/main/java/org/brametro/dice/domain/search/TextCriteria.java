/*
 * Holds an immutable text filter on one column. Equality and hash cover the shared criteria
 * fields, the operator, the pattern and the case flag. Visiting dispatches to visitTextCriteria.
 * Both string forms print the operator and pattern only when the criteria is not empty: the user
 * form uses the label and the operator's description, and toString uses the editor key and the
 * operator itself.
 */
package org.brametro.dice.domain.search;

import org.brametro.dice.service.impl.db.SearchHelper;

/**
 * Text filter on one column: an operator (contains, begins with, ...), a pattern and whether the
 * match is case sensitive. A null operator or an empty pattern leaves the criteria empty.
 */
public class TextCriteria extends Criteria {
	public static final long serialVersionUID = 4920538032656433989L;

	private final TextOperator operator;

	private final String pattern;

	private final boolean caseSensitive;

	public TextCriteria(SimpleColumnAccessor columnAccessor, String editorKey, String label,
			TextOperator operator, String pattern, boolean caseSensitive) {
		super(columnAccessor, editorKey, label);
		this.operator = operator;
		this.pattern = pattern;
		this.caseSensitive = caseSensitive;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TextCriteria)) {
			return false;
		}
		TextCriteria other = (TextCriteria) obj;
		// The operator is compared by identity, and the pattern null-safely, so two criteria with
		// null patterns are equal when the rest matches.
		return super.equalsImpl(other) && operator == other.operator
				&& ((pattern == null) ? other.pattern == null : pattern.equals(other.pattern))
				&& caseSensitive == other.caseSensitive;
	}

	@Override
	public int hashCode() {
		// The weights 13, 7, 3 and 1 mix the four parts, and a null operator or pattern counts as
		// 0, which keeps the hash consistent with equals.
		return 13 * super.hashCodeImpl() + 7 * ((operator == null) ? 0 : operator.hashCode())
				+ 3 * ((pattern == null) ? 0 : pattern.hashCode()) + (caseSensitive ? 1 : 0);
	}

	/**
	 * The constructor takes only a SimpleColumnAccessor, so the cast always holds.
	 */
	public SimpleColumnAccessor getSimpleColumnAccessor() {
		return (SimpleColumnAccessor) getColumnAccessor();
	}

	public TextOperator getOperator() {
		return operator;
	}

	public String getPattern() {
		return pattern;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
	public void accept(CriteriaVisitor visitor, SearchHelper.Query sqlQuery) {
		visitor.visitTextCriteria(this, sqlQuery);
	}

	@Override
	public boolean isEmpty() {
		// A null pattern and a zero-length pattern both count as empty, so either one alone leaves
		// the criteria empty whatever the operator.
		return (operator == null) || (pattern == null) || (pattern.length() == 0);
	}

	/**
	 * Example: label "Title", CONTAIN and "water" give: Title contains "water". An empty
	 * criteria gives the label alone.
	 */
	@Override
	public String getStringRepresentation() {
		StringBuilder sb = new StringBuilder();
		sb.append(getLabel());
		// isEmpty has already ruled out a null operator, so getDescr below cannot be reached with
		// null.
		if (!isEmpty()) {
			sb.append(' ');
			sb.append(operator.getDescr());
			sb.append(" \"");
			sb.append(pattern);
			sb.append('"');
			if (caseSensitive) {
				sb.append(" (case sensitive)");
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TextCriteria[");
		sb.append(getEditorKey());
		// The same emptiness guard as the user form, so an empty criteria prints only its editor
		// key in brackets.
		if (!isEmpty()) {
			sb.append(' ');
			sb.append(operator);
			sb.append(" \"");
			sb.append(pattern);
			sb.append('"');
			if (caseSensitive) {
				sb.append(" case sensitive");
			}
		}
		sb.append("]");
		return sb.toString();
	}

}
