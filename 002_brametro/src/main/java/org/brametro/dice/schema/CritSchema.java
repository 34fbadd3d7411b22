package org.brametro.dice.schema;

import org.brametro.dice.schema.Schema;

/**
 * The definition and parser of crit schema.
 */
public final class CritSchema
	extends Schema {

	/** The name of the schema file in resources */
	private static final String RESOURCE_XML_SCHEMA = "crit.xml";

	private CritSchema() {
		// The schema resource name goes to the superclass, which does the loading and parsing.
		super(RESOURCE_XML_SCHEMA);
	}

	/**
	 * @return the instance
	 */
	public static Schema getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * Singleton holder
	 */
	private static class LazyHolder {

		/** Instance */
		private static final CritSchema INSTANCE = new CritSchema();

	}

}
