/*
 * Checks the SQL condition and parameter that TextCriteria yields for each TextOperator, and when
 * a criterion counts as empty. Each check builds a one-table schema from inline XML and has
 * SearchHelper build a count query. The statement is captured by a JdbcTemplate subclass that
 * never reaches a database.
 */
package org.brametro.dice.domain.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.impl.db.SearchHelper;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

public class TextCriteriaTest {

	/** Keeps the SQL instead of running it. */
	private static class CapturingJdbcTemplate extends JdbcTemplate {
		String sql;
		Object[] args;

		/**
		 * Each check builds a single query, so keeping only the last call is enough.
		 */
		@Override
		public void query(String sql, Object[] args, RowCallbackHandler rch) {
			this.sql = sql;
			this.args = args;
		}
	}

	private static CapturingJdbcTemplate count(TextOperator operator, String pattern, boolean caseSensitive)
			throws Exception {
		Schema schema = Schema.loadXML(new ByteArrayInputStream(("<schema><table id=\"EVALS\" alias=\"c\">"
				+ "<pk><string>EVAL_ID</string></pk><string>CASE_ID</string><string>TITLE</string>"
				+ "</table></schema>").getBytes(StandardCharsets.UTF_8)));
		TextCriteria criteria = new TextCriteria(new SimpleColumnAccessor("EVALS.TITLE"), "title", "Title", operator,
				pattern, caseSensitive);
		CapturingJdbcTemplate jdbc = new CapturingJdbcTemplate();
		// No data source is set on the template; the overridden query returns before one would be
		// needed.
		new SearchHelper(schema).count(jdbc, new DiceQuery(Collections.<Criteria> singletonList(criteria)),
				schema.getColumn("EVALS.EVAL_ID"), schema.getColumn("EVALS.CASE_ID"));
		return jdbc;
	}

	private static void assertCondition(TextOperator operator, String pattern, boolean caseSensitive,
			String expectedClause, String expectedParameter) throws Exception {
		CapturingJdbcTemplate jdbc = count(operator, pattern, caseSensitive);
		// The clause must sit alone between WHERE and the next line break with exactly these
		// spaces, so any change to the query layout breaks the match.
		assertTrue(operator + ": " + jdbc.sql, jdbc.sql.contains("WHERE \n  " + expectedClause + " \n"));
		assertArrayEquals(operator.toString(), new Object[] { expectedParameter }, jdbc.args);
	}

	@Test
	public void eachOperatorGivesItsCondition() throws Exception {
		// A case-insensitive search lowers both sides, so the column goes under LOWER and Ab
		// becomes ab. A case-sensitive one keeps Ab and the bare column.
		assertCondition(TextOperator.CONTAIN, "Ab", false, "LOWER(title) LIKE ?", "%ab%");
		// The negated forms put NOT, preceded by a space, before the whole LIKE expression.
		assertCondition(TextOperator.NOT_CONTAIN, "Ab", false, " NOT LOWER(title) LIKE ?", "%ab%");
		assertCondition(TextOperator.BEGIN, "Ab", true, "title LIKE ?", "Ab%");
		assertCondition(TextOperator.NOT_BEGIN, "Ab", true, " NOT title LIKE ?", "Ab%");
		assertCondition(TextOperator.END, "Ab", false, "LOWER(title) LIKE ?", "%ab");
		assertCondition(TextOperator.NOT_END, "Ab", false, " NOT LOWER(title) LIKE ?", "%ab");
		assertCondition(TextOperator.EQUAL, "Ab", true, "title = ?", "Ab");
		// NOT_EQUAL is no exact match for TextOperator: a LIKE without wildcards
		assertCondition(TextOperator.NOT_EQUAL, "Ab", false, " NOT LOWER(title) LIKE ?", "ab");
	}

	@Test
	public void withoutOperatorOrPatternIsEmpty() {
		SimpleColumnAccessor accessor = new SimpleColumnAccessor("EVALS.TITLE");
		// A null operator with a null pattern, or an empty pattern, makes the criterion empty; a
		// single character is enough to make it non-empty.
		assertTrue(new TextCriteria(accessor, "title", "Title", null, null, false).isEmpty());
		assertTrue(new TextCriteria(accessor, "title", "Title", TextOperator.CONTAIN, "", false).isEmpty());
		assertFalse(new TextCriteria(accessor, "title", "Title", TextOperator.CONTAIN, "a", false).isEmpty());
	}
}
