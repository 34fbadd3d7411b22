/*
 * Builds a Comparable value from a lookups service and a variable list of parameters, and reports
 * the class of the values it produces.
 */
package org.brametro.dice.schema;

import org.brametro.dice.service.HandbookLookupsService;

public interface DiceFactory {
	Comparable newInstance(HandbookLookupsService lookupsService, Object...  params);

	Class<?> getColumnClass();
}
