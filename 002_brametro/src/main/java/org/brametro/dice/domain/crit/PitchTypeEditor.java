/*
 * Converts PitchType to and from its numeric database key as text, for example "14" for SQUARE.
 * Empty text and null map to each other.
 */
package org.brametro.dice.domain.crit;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for PitchType
 */
public class PitchTypeEditor extends PropertyEditorSupport {

	@Override
	public String getAsText() {
		PitchType pitchType = (PitchType) getValue();
		if (pitchType == null) {
			return "";
		}
		return pitchType.getSQLId().toString();
	}

	
	@Override
	public void setAsText(String text) {
		if ("".equals(text)) {
			setValue(null);
		} else {
			// Non-numeric text fails in Integer.parseInt, and an unknown key fails in
			// valueOfDatabase.
			setValue(PitchType.valueOfDatabase(Integer.parseInt(text)));
		}
	}


}
