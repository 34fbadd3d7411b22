/*
 * Holds a cell's raw text, which may be null, together with its validation status. The Keff table
 * model creates a fresh one for each data cell it reads.
 */
package org.brametro.dice.app.gui.personal;

public class KeffTableValidatedCell {
    private final String strValue;
    private final KeffTableValidatedCellStatus status;

    public KeffTableValidatedCell(final String strValue, final KeffTableValidatedCellStatus status) {
        this.strValue = strValue;
        this.status = status;
    }

    public String getStrValue() {
        return this.strValue;
    }

    public KeffTableValidatedCellStatus getStatus() {
        return this.status;
    }
}
