/*
 * Checks that a Schema loaded from a classpath XML resource gives its dictionaries, the columns
 * that share a dictionary type, and the scale column of a column. It also checks that a missing
 * resource is refused as soon as the schema is constructed.
 */
package org.brametro.dice.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SchemaTest {

	/** Reads test_schema.xml next to this class, as CritSchema reads crit.xml. */
	private static class TestSchema extends Schema {
		TestSchema() {
			super("test_schema.xml");
		}
	}

	@Test
	public void schemaResourceGivesTheColumnsOfADictionary() {
		Schema schema = new TestSchema();
		Dict dict = schema.getDict("ICBDICS.DICNAME", "facility");
		assertEquals("facility", dict.getType());
		assertFalse(schema.hasDict("ICBDICS.DICNAME", "target"));
		// The columns are compared as a set, so their order makes no difference.
		assertEquals(new HashSet<Column>(Arrays.asList(schema.getColumn("ICBEVALS.FACILITY"), schema.getColumn("ICBCASES.SITE"))),
				schema.getColumnsUsingType(dict.getType()));
		assertEquals("KEFF_SCALE", schema.getColumn("ICBCASES.KEFF").getScaleColumnId());
	}

	@Test(expected = IllegalStateException.class)
	public void missingResourceIsRefused() {
		new Schema("no_such_schema.xml") {
		};
	}
}
