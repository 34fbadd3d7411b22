/*
 * Converts between CritCaseId and text for the JavaBeans property editor mechanism. A null id maps
 * to the empty string and back, and any other text is parsed in full notation only.
 */
package org.brametro.dice.domain.crit;

import java.beans.PropertyEditorSupport;

/**
 * A property editor to convert string <--> CritCaseId
 */
public class CritCaseIdEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        CritCaseId caseId = (CritCaseId) getValue();
        if (caseId == null) {
            return "";
        }
        return caseId.toString();
    }

    @Override
    public void setAsText(final String text) {
        if ("".equals(text)) {
            setValue(null);
        } else {
            // The short notation is not accepted here, and malformed text makes valueOf throw
            // IllegalArgumentException.
            setValue(CritCaseId.valueOf(text));
        }
    }

}
