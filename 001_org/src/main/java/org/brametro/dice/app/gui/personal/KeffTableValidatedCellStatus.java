/*
 * The outcome of validating one cell, which the renderer turns into a background colour.
 */
package org.brametro.dice.app.gui.personal;

public enum KeffTableValidatedCellStatus {
    OK, INVALID, IGNORED;
}
