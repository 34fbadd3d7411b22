package org.brametro.dice.schema;

import org.brametro.dice.schema.Schema;

/**
 * The definition and parser of alarm schema.
 */
public final class AlarmSchema
	extends Schema {

	/** The name of the schema file in resources */
	private static final String RESOURCE_XML_SCHEMA = "alarm.xml";

	private AlarmSchema() {
		super(RESOURCE_XML_SCHEMA);
	}

	/**
	 * @return the instance
	 */
	public static Schema getInstance() {
		// The holder class loads on the first call, so the schema is built lazily, once and
		// thread-safely.
		return LazyHolder.INSTANCE;
	}

	/**
	 * Singleton holder
	 */
	private static class LazyHolder {

		/** Instance */
		private static final AlarmSchema INSTANCE = new AlarmSchema();

	}

}
