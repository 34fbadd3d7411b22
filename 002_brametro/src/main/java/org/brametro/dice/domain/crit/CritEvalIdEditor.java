/*
 * Converts between text and CritEvalId for bean property binding. An empty string maps to null and
 * null maps back to an empty string. Other text is parsed in full notation only, so short notation
 * throws IllegalArgumentException.
 */
package org.brametro.dice.domain.crit;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for evaluation IDs.
 */
public class CritEvalIdEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        CritEvalId critEvalId = (CritEvalId)getValue();
        if (critEvalId==null)
            return "";
        return critEvalId.toString();
    }

    @Override
    public void setAsText(String text) {
        if ("".equals(text)) {
            setValue(null);
        } else {
            setValue(CritEvalId.valueOf(text));
        }
    }
}
