/*
 * Builds a CritSubcaseId from an evaluation id, a numeric case number and a one-character subcase
 * letter, wrapping a CritCaseId built the same way as in CritCaseIdFactory.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.schema.DiceFactory;
import org.brametro.dice.service.HandbookLookupsService;

public class CritSubcaseIdFactory implements DiceFactory {
	
	/**
	 * @param parameters [0]=evalId [1]=int caseId [2]=char subcaseId
	 */
	public Comparable newInstance(HandbookLookupsService lookupsService, Object... parameters) {
		if (parameters.length != 3) {
			throw new IllegalArgumentException(parameters.length + " parameters, three expected");
		}
		// Any null parameter yields null, not an exception.
		if (parameters[0] == null) {
			return null;
		}
		if (parameters[1] == null) {
			return null;
		}
		if (parameters[2] == null) {
			return null;
		}
		String evalIdStr = String.valueOf(parameters[0]);
		CritEvalId critEvalId = CritEvalId.valueOf(evalIdStr);
		// The case number must be a Number and is truncated by intValue.
		if (parameters[1] instanceof Number) {
			int caseNumber = ((Number) parameters[1]).intValue();
			String subcaseLetterStr = String.valueOf(parameters[2]);
			// The letter is read from the string form, so a Character 'b' and a String "b" both
			// work, while "bc" or "" throws.
			if (subcaseLetterStr.length() != 1) {
				throw new IllegalArgumentException("Unexpected subcaseId ["
						+ String.valueOf(parameters[2]) + "]");
			}
			Character subcaseLetter = subcaseLetterStr.charAt(0);
			return CritSubcaseId.create(CritCaseId.create(critEvalId, caseNumber), subcaseLetter);
		} else {
			throw new IllegalArgumentException("Unexpected caseId class ["
					+ parameters[1].getClass().getName() + "]");
		}
	}
	
	public Class<?> getColumnClass() {
		return CritSubcaseId.class;
	}
}
