/*
 * Turns one raw column value into a PitchType under the DiceFactory contract, reporting PitchType
 * as the column class.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.schema.DiceFactory;
import org.brametro.dice.service.HandbookLookupsService;

public class PitchTypeFactory implements DiceFactory {

	public Comparable<?> newInstance(
		HandbookLookupsService lookupsService, Object... parameters) {
		if(parameters.length != 1) {
			throw new IllegalArgumentException(
				parameters.length + " parameters, one expected");
		}
		// A null value stays null instead of failing the lookup.
		if(parameters[0] == null) {
			return null;
		}
		Object parameter = parameters[0];
		if(parameter instanceof Number) {
			// intValue truncates, so 14, 14L and 14.0 all map to SQUARE.
			int dicKey = ((Number)parameter).intValue();
			return PitchType.valueOfDatabase(dicKey);
		}
		throw new IllegalArgumentException("Unexpected dicKey class ["
				+ parameter.getClass().getName() + "]");
	}

	public Class<?> getColumnClass() {
		return PitchType.class;
	}


}
