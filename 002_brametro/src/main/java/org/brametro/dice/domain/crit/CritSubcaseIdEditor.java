/*
 * Converts CritSubcaseId to and from text for bean binding: null and the empty string map to each
 * other, and other text goes through toString and valueOf without short notation.
 */
package org.brametro.dice.domain.crit;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for CritSubcaseId
 */
public class CritSubcaseIdEditor extends PropertyEditorSupport {

	@Override
	public String getAsText() {
		CritSubcaseId critSubcaseId = (CritSubcaseId) getValue();
		if (critSubcaseId == null) {
			return "";
		}
		return critSubcaseId.toString();
	}

	
	@Override
	public void setAsText(String text) {
		if ("".equals(text)) {
			setValue(null);
		} else {
			setValue(CritSubcaseId.valueOf(text));
		}
	}
	

}
