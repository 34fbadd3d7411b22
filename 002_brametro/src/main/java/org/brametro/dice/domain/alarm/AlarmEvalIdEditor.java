/*
 * Converts AlarmEvalId to and from text for property editing: null maps to the empty string and
 * back, and other text goes through AlarmEvalId.valueOf, whose exceptions propagate.
 */
package org.brametro.dice.domain.alarm;

import java.beans.PropertyEditorSupport;

public class AlarmEvalIdEditor extends PropertyEditorSupport
{
    @Override
    public String getAsText()
    {
        final AlarmEvalId alarmEvalId = (AlarmEvalId) this.getValue();

        if (alarmEvalId == null) return "";
        else return alarmEvalId.toString();
    }

    @Override
    public void setAsText(final String text)
    {
        if ("".equals(text)) setValue(null);
        else setValue(AlarmEvalId.valueOf(text));
    }
}
