package org.brametro.dice.schema;

import org.brametro.dice.schema.Schema;

/**
 * The definition and parser of crit_history schema.
 */
public final class CritHistorySchema
	extends Schema {

	/** The name of the schema file in resources */
	private static final String RESOURCE_XML_SCHEMA = "crit_history.xml";

	/**
	 * Private, so the holder's instance is the only one; the superclass receives the resource file
	 * name.
	 */
	private CritHistorySchema() {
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
		private static final CritHistorySchema INSTANCE = new CritHistorySchema();

	}

}
