/*
 * Converts NewCoreType values to text as their integer key and back, so "1405" reads as
 * INFINITE_MEDIA; empty text gives null and unknown keys throw.
 */
package org.brametro.dice.domain.crit;

import java.beans.PropertyEditorSupport;

public class NewCoreTypeEditor extends PropertyEditorSupport {

	public String getAsText() {
		NewCoreType newCoreType = (NewCoreType) getValue();
		if (newCoreType == null)
			return "";
		return newCoreType.getSQLId().toString();
	}

	public void setAsText(String text) throws IllegalArgumentException {
		if ("".equals(text))
			setValue(null);
		else {
			setValue(NewCoreType.valueOfDatabase(Integer.valueOf(text)));
		}
	}
}
