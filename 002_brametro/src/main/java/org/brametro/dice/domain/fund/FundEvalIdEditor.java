/*
 * Converts between text and FundEvalId for JavaBeans property editing: empty text becomes null,
 * and a null value prints as empty text.
 */
package org.brametro.dice.domain.fund;

import java.beans.PropertyEditorSupport;

public class FundEvalIdEditor extends PropertyEditorSupport {

	public String getAsText() {
		FundEvalId alarmEvalId = (FundEvalId)getValue();
		if (alarmEvalId == null) {
			return "";
		}
		return alarmEvalId.toString();
	}

	public void setAsText(String text) {
		if ("".equals(text)) {
			setValue(null);
		} else {
			setValue(FundEvalId.valueOf(text));
		}
	}
}
