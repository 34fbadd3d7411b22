/*
 * Builds a DicNode for the DiceFactory contract from exactly one id, loading it through the
 * supplied lookups service and returning null when that id is null.
 */
package org.brametro.dice.domain;

import org.brametro.dice.schema.DiceFactory;
import org.brametro.dice.service.LookupsService;

public class DicNodeFactory implements DiceFactory {

	@Override
	public Comparable newInstance(LookupsService lookupsService,
		Object... parameters) {
		if (parameters.length != 1) {
			throw new IllegalArgumentException(
				parameters.length + " parameters, one expected");
		}
		if (parameters[0] == null)
			return null;
		Object parameter = parameters[0];
		// Any Number subtype is accepted and narrowed with intValue, so a Long 7L or a Double 7.9
		// both load node 7.
		if (parameter instanceof Number) {
			int nodeId = ((Number) parameter).intValue();
			return lookupsService.loadNode(nodeId);
		} else {
			throw new IllegalArgumentException("Unexpected nodeId class ["
				+ parameter.getClass().getName() + "]");
		}
	}

	@Override
	public Class<?> getColumnClass() {
		return DicNode.class;
	}

}
