package org.brametro.dice.domain.fund;

import java.beans.PropertyEditorSupport;

/**
 * Friendly serialisation for FundCaseId to be used in interfaces where the IDs
 * are entered/edited manually.
 */
public class FundCaseIdEditor extends PropertyEditorSupport
{

    @Override
    public String getAsText()
    {
        FundCaseId caseId = (FundCaseId) getValue();
        if (caseId == null)
            return "";
        return caseId.toString();
    }

    @Override
    public void setAsText(String text)
    {
        // Empty text maps to null, and getAsText maps null back to "", so a cleared field
        // round-trips. Any other text must parse or valueOf throws IllegalArgumentException.
        if ("".equals(text))
            setValue(null);
        else
            setValue(FundCaseId.valueOf(text));
    }

}
