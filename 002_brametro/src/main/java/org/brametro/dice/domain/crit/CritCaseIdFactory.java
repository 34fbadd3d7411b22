/*
 * Builds a CritCaseId from an evaluation id and a numeric case number through the DiceFactory
 * interface; the lookups service is not used.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.schema.DiceFactory;
import org.brametro.dice.service.HandbookLookupsService;

/**
 * Factory of CritCaseId objects
 */
public class CritCaseIdFactory implements DiceFactory {

	/**
	 * @param parameters [0]=evalId [1]=int caseId
	 */
	public Comparable newInstance(HandbookLookupsService lookupsService, Object... parameters) {
		if (parameters.length != 2) {
			throw new IllegalArgumentException(parameters.length + " parameters, two expected");
		}
		// A null evaluation id or case number yields null instead of an exception.
		if (parameters[0] == null) {
			return null;
		}
		if (parameters[1] == null) {
			return null;
		}
		String evalIdStr = String.valueOf(parameters[0]);
		CritEvalId critEvalId = CritEvalId.valueOf(evalIdStr);
		// Any Number is accepted and truncated by intValue, so 3.7 becomes case 3, while a String
		// "3" is rejected.
		if (parameters[1] instanceof Number) {
			int caseNumber = ((Number) parameters[1]).intValue();
			return CritCaseId.create(critEvalId, caseNumber);
		} else {
			throw new IllegalArgumentException("Unexpected caseId class ["
					+ parameters[1].getClass().getName() + "]");
		}
	}

	public Class<?> getColumnClass() {
		return CritCaseId.class;
	}
}
