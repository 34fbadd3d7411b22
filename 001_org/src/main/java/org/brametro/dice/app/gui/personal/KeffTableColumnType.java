/*
 * Lists the kinds of content a Keff table column can hold, each with its display label; the
 * constant names serve as the identifiers in the code, while toGUIString gives the text users see.
 */
package org.brametro.dice.app.gui.personal;

/**
 * What a column of a pasted Keff table holds. UNASSIGNED columns are ignored by the parser; every
 * other type may be given by one column only.
 */
public enum KeffTableColumnType {
    /**
     * First constant, so it heads the type chooser, which is built from values() in declaration
     * order.
     */
    UNASSIGNED("Unassigned"), //$NON-NLS-1$
    EVAL_ID("Eval ID"), //$NON-NLS-1$
    CASE_ID("Case ID"), //$NON-NLS-1$
    EVAL_AND_CASE_ID("Eval and Case ID"), //$NON-NLS-1$
    MODEL("Model ID"), //$NON-NLS-1$
    CODENAME("Code"), //$NON-NLS-1$
    LIBRARY("Library"), //$NON-NLS-1$
    FREE_TEXT("Free text"), //$NON-NLS-1$
    KEFF("Keff"), //$NON-NLS-1$
    DKEFF("Delta Keff"); //$NON-NLS-1$

    private final String guiString;

    private KeffTableColumnType(final String guiString) {
        this.guiString = guiString;
    }

    /**
     * @return the label shown to the user, in column headers, the type chooser and messages
     */
    public String toGUIString() {
        return this.guiString;
    }
}
