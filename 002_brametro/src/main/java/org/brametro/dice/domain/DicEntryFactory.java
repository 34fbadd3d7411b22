/*
 * Builds a dictionary entry from a single numeric key column value by loading it through the
 * lookups service, and reports DicEntry as the column type.
 */
package org.brametro.dice.domain;

import org.brametro.dice.schema.DiceFactory;
import org.brametro.dice.service.HandbookLookupsService;

public class DicEntryFactory implements DiceFactory {

	public Comparable newInstance(HandbookLookupsService lookupsService, Object... parameters) {
		if ( parameters.length != 1 ) throw new IllegalArgumentException(parameters.length+" parameters, one expected");
		if ( parameters[0] == null ) return null;
		Object parameter = parameters[0];
		int dicKey;
		if ( parameter instanceof Number ) {
			// Any Number is accepted and narrowed by intValue, so a BigDecimal of 7.9 gives key 7.
			dicKey = ((Number)parameter).intValue();
		} else {
			throw new IllegalArgumentException("Unexpected dicKey class ["+parameter.getClass().getName()+"]");
		}
		return lookupsService.loadDicEntry(dicKey);
	}

	public Class<?> getColumnClass() {
		return DicEntry.class;
	}

}
