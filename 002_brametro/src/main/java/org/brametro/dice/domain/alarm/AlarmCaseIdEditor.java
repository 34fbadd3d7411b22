/*
 * Converts AlarmCaseId to and from text for property editing: null maps to the empty string and
 * back, and other text goes through AlarmCaseId.valueOf, whose exceptions propagate.
 */
package org.brametro.dice.domain.alarm;

import java.beans.PropertyEditorSupport;

public class AlarmCaseIdEditor extends PropertyEditorSupport
{
    @Override
    public String getAsText()
    {
        final AlarmCaseId caseId = (AlarmCaseId) this.getValue();

        if (caseId == null) return "";
        else return caseId.toString();
    }

    @Override
    public void setAsText(final String text)
    {
        if ("".equals(text)) setValue(null);
        else setValue(AlarmCaseId.valueOf(text));
    }
}
