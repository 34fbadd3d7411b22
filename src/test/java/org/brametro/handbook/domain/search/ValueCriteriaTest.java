/*
 * Checks that a ValueCriteria, testing one column against one value, reaches a CriteriaVisitor as
 * a RangeCriteria on the same accessor, with minimum and maximum both equal to that value. A null
 * value must give an empty range. RangeVisitor keeps only the last range it is given and ignores
 * the other kinds of criteria.
 */
package org.brametro.handbook.domain.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.brametro.dice.domain.Renderable;
import org.brametro.dice.domain.search.CriteriaVisitor;
import org.brametro.dice.domain.search.ListCriteria;
import org.brametro.dice.domain.search.RangeCriteria;
import org.brametro.dice.domain.search.SimpleColumnAccessor;
import org.brametro.dice.domain.search.TextCriteria;
import org.brametro.dice.domain.search.TreeCriteria;
import org.brametro.dice.service.impl.db.SearchHelper;
import org.junit.Test;

public class ValueCriteriaTest {

	/** Keeps the range the criteria hands to the SQL builder. */
	private static class RangeVisitor implements CriteriaVisitor {
		RangeCriteria<?> range;

		public void visitRangeCriteria(RangeCriteria<? extends Comparable<?>> rangeCriteria, SearchHelper.Query sqlQuery) {
			range = rangeCriteria;
		}

		public void visitListCriteria(ListCriteria<? extends Renderable> listCriteria, SearchHelper.Query sqlQuery) {
		}

		public void visitTreeCriteria(TreeCriteria treeCriteria, SearchHelper.Query sqlQuery) {
		}

		public void visitTextCriteria(TextCriteria textCriteria, SearchHelper.Query sqlQuery) {
		}
	}

	/** "Case Id = 3" reaches the SQL builder as the range from 3 to 3 on the same column. */
	@Test
	public void equalityIsBuiltAsAOneValueRange() {
		SimpleColumnAccessor accessor = new SimpleColumnAccessor("ICBCASES.CASE_ID");
		RangeVisitor visitor = new RangeVisitor();
		// The query argument is null, which RangeVisitor never reads.
		new ValueCriteria<Integer>(accessor, "case_id", "Case Id", 3).accept(visitor, null);
		assertEquals(accessor, visitor.range.getColumnAccessor());
		assertEquals(3, visitor.range.getMin());
		assertEquals(3, visitor.range.getMax());

		// The same visitor is reused, so its range must be overwritten. If a null value did not
		// call visitRangeCriteria, the assertion would see the old 3-to-3 range.
		new ValueCriteria<Integer>(accessor, "case_id", "Case Id", null).accept(visitor, null);
		assertTrue(visitor.range.isEmpty());
	}
}
