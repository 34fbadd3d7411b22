/*
 * Converts DicNode values to and from text: a node is written as its numeric id, and an id is read
 * back by loading the node through the lookups service.
 */
package org.brametro.dice.domain;

import java.beans.PropertyEditorSupport;

import org.brametro.dice.service.LookupsService;

public class DicNodeEditor extends PropertyEditorSupport {

	private LookupsService lookupsService;

	public DicNodeEditor(LookupsService lookupsService) {
		this.lookupsService = lookupsService;
	}

	public String getAsText() {
		DicNode node = (DicNode) getValue();
		if (node == null)
			return "";
		return String.valueOf(node.getId());
	}

	public void setAsText(String text) throws IllegalArgumentException {
		// Empty text clears the value; any other text must parse as an int, or parseInt throws
		// NumberFormatException.
		if ("".equals(text))
			setValue(null);
		else
			setValue(lookupsService.loadNode(Integer.parseInt(text)));
	}
}
