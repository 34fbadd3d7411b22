package org.brametro.handbook.domain;

import static org.junit.Assert.assertEquals;

import org.brametro.spring.tools.MultiPropertiesMutableSortDefinition;
import org.brametro.spring.tools.MultiPropertiesSortHelper;
import org.junit.Test;

public class DicEntrySortPropertyTest {

	/** The column mapping of DICELookupsServiceHistory.listDicEntries. */
	private static String sortClause(MultiPropertiesMutableSortDefinition sort) {
		return MultiPropertiesSortHelper.generateSQLSortClause(sort, DicEntrySortProperty.alwaysPresent(), sd -> {
			switch (DicEntrySortProperty.fromWeb(sd.getProperty())) {
			case DIC_NAME:
				return "dicname";
			case DESCR:
				return "descr";
			case DIC_KEY:
				return "dickey";
			default:
				return null;
			}
		});
	}

	@Test
	public void pagesAlwaysEndSortedByKey() {
		MultiPropertiesMutableSortDefinition sort = new MultiPropertiesMutableSortDefinition();
		sort.addSortDefinition("dic_name", true);
		sort.addSortDefinition("descr", false);
		assertEquals("dicname, descr DESC, dickey", sortClause(sort));
		assertEquals("dickey", sortClause(null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownWebPropertyIsRejected() {
		MultiPropertiesMutableSortDefinition sort = new MultiPropertiesMutableSortDefinition();
		sort.addSortDefinition("dicname", true);
		sortClause(sort);
	}
}
