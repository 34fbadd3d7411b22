/*
 * Checkbox cell editor for level-1 matrix cells; editing starts only after a double click.
 */
package org.brametro.dice.app.gui.theme.crit.matrix;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

/**
 * {@link DefaultCellEditor} for the {@link MatrixLvl1}
 *
 */
public class MatrixLvl1TableCellEditor extends DefaultCellEditor {

    public MatrixLvl1TableCellEditor() {
        super(new JCheckBox(""));
        setClickCountToStart(2);
    }
}
