/*
 * Converts NewAssemblyType values to text as their integer key and back, so "1408" reads as
 * FUEL_PLATES; empty text gives null, and unknown or non-numeric text throws.
 */
package org.brametro.dice.domain.crit;

import java.beans.PropertyEditorSupport;

public class NewAssemblyTypeEditor extends PropertyEditorSupport {

	public String getAsText() {
		NewAssemblyType newAssemblyType = (NewAssemblyType) getValue();
		if (newAssemblyType == null)
			return "";
		return newAssemblyType.getSQLId().toString();
	}

	public void setAsText(String text) throws IllegalArgumentException {
		if ("".equals(text))
			setValue(null);
		else {
			setValue(NewAssemblyType.valueOfDatabase(Integer.valueOf(text)));
		}
	}
}
