/*
 * Builds NewAssemblyType constants for the DiceFactory contract from exactly one numeric key,
 * returning null when that key is null.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.schema.DiceFactory;
import org.brametro.dice.service.HandbookLookupsService;

public class NewAssemblyTypeFactory implements DiceFactory {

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
		// Any Number subtype is narrowed with intValue, so a Long 1410L yields SPHERICAL_PEBBLE,
		// while a String such as "1410" is rejected with IllegalArgumentException.
		if (parameter instanceof Number) {
			int dicKey = ((Number) parameter).intValue();
			return NewAssemblyType.valueOfDatabase(dicKey);
		} else {
			throw new IllegalArgumentException("Unexpected dicKey class ["
				+ parameter.getClass().getName() + "]");
		}
	}

	@Override
	public Class<?> getColumnClass() {
		return NewAssemblyType.class;
	}

}
