/*
 * Turns one parameter into a CritEvalId by passing its string form to CritEvalId.valueOf; a null
 * parameter gives null.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.schema.DiceFactory;
import org.brametro.dice.service.HandbookLookupsService;

public class CritEvalIdFactory implements DiceFactory {

	/**
	 * @param parameters [0]=evalId
	 */
	public Comparable newInstance(HandbookLookupsService lookupsService, Object... parameters) {
		if (parameters.length != 1) {
			throw new IllegalArgumentException(parameters.length + " parameters, one expected");
		}
		if (parameters[0] == null) {
			return null;
		}
		// String.valueOf lets callers pass a number or a string alike.
		String evalIdStr = String.valueOf(parameters[0]);
		return CritEvalId.valueOf(evalIdStr);
	}

	public Class<?> getColumnClass() {
		return CritEvalId.class;
	}
}
