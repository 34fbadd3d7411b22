package org.brametro.dice.schema;

import org.brametro.dice.schema.Schema;

/**
 * The definition and parser of fund schema.
 */
public final class FundSchema
	extends Schema {

	/** The name of the schema file in resources */
	private static final String RESOURCE_XML_SCHEMA = "fund.xml";

	private FundSchema() {
		// Only the holder calls this, so all callers share a single fund schema instance.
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
		private static final FundSchema INSTANCE = new FundSchema();

	}

}
