/*
 * Turns one column value into an Isotope by passing its string form to the lookups service; a null
 * value gives null, and any other parameter count is rejected.
 */
package org.brametro.dice.domain;

import org.brametro.dice.schema.DiceFactory;
import org.brametro.dice.service.HandbookLookupsService;

/**
 * Find an Isotope by its symbol.
 *
 */
public class IsotopeFactory implements DiceFactory {
	
	public Comparable newInstance(HandbookLookupsService lookupsService, Object... parameters) {
		if ( parameters.length != 1 ) throw new IllegalArgumentException(parameters.length+" parameters, one expected");
		if ( parameters[0] == null ) return null;
		String symbol = String.valueOf(parameters[0]);
		return lookupsService.getIsotope(symbol);
	}

	public Class<?> getColumnClass() {
		return Isotope.class;
	}

}
