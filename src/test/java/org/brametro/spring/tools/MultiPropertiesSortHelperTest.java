package org.brametro.spring.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MultiPropertiesSortHelperTest {

	private static final String[] ALWAYS = { "eval_id" };

	/** Maps every property to its own column, except "title", which has no column. */
	private static final MultiPropertiesSortHelper.SortDefinition2Field TRANSLATOR = sd -> "title".equals(sd.getProperty())
			? null : sd.getProperty();

	@Test
	public void alwaysPresentColumnIsAppendedAndUnmappedSkipped() {
		MultiPropertiesMutableSortDefinition sort = new MultiPropertiesMutableSortDefinition();
		sort.addSortDefinition("date_approved", false);
		sort.addSortDefinition("title", true);
		sort.addSortDefinition("number_cases", true);
		assertEquals("date_approved DESC, number_cases, eval_id",
				MultiPropertiesSortHelper.generateSQLSortClause(sort, ALWAYS, TRANSLATOR));
	}

	@Test
	public void alwaysPresentColumnAlreadySortedKeepsItsDirection() {
		MultiPropertiesMutableSortDefinition sort = new MultiPropertiesMutableSortDefinition();
		sort.addSortDefinition("eval_id", false);
		assertEquals("eval_id DESC", MultiPropertiesSortHelper.generateSQLSortClause(sort, ALWAYS, TRANSLATOR));
	}

	@Test
	public void nullSortGivesAlwaysPresentColumns() {
		assertEquals("eval_id", MultiPropertiesSortHelper.generateSQLSortClause(null, ALWAYS, TRANSLATOR));
	}
}
