/*
 * Builds NewCoreType constants for the DiceFactory contract from exactly one numeric key,
 * returning null when that key is null.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.schema.DiceFactory;
import org.brametro.dice.service.HandbookLookupsService;

public class NewCoreTypeFactory implements DiceFactory {

	@Override
	public Comparable newInstance(HandbookLookupsService lookupsService,
		Object... parameters) {
		if (parameters.length != 1) {
			throw new IllegalArgumentException(
				parameters.length + " parameters, one expected");
		}
		if (parameters[0] == null)
			return null;
		Object parameter = parameters[0];
		// Any Number subtype works via intValue, so a Short 1404 yields ARRAY_OF_FUEL_UNITS; other
		// classes, numeric strings included, throw IllegalArgumentException.
		if (parameter instanceof Number) {
			int dicKey = ((Number) parameter).intValue();
			return NewCoreType.valueOfDatabase(dicKey);
		} else {
			throw new IllegalArgumentException("Unexpected dicKey class ["
				+ parameter.getClass().getName() + "]");
		}
	}

	@Override
	public Class<?> getColumnClass() {
		return NewCoreType.class;
	}

}
