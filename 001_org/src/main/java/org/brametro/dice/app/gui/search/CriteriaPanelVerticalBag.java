/*
 * Stacks criteria editors, messages and filler panels in one GridBag column, each new component
 * going on the row below the last. The row index is the current component count, so this relies on
 * every child taking exactly one row. Editors that ask for vertical filling, and the filler panel,
 * take spare height; everything else only stretches sideways.
 */
package org.brametro.dice.app.gui.search;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class CriteriaPanelVerticalBag extends CriteriaPanel {

    public CriteriaPanelVerticalBag(String label) {
        super(label, new GridBagLayout());
    }

    public void addEditor(CriteriaEditor editor) {

        int nbComponent = getComponentCount();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // With two components already in the panel, this one goes to row 2, directly under them.
        gbc.gridy = nbComponent;
        gbc.fill = editor.isVerticalBagFilling() ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = editor.isVerticalBagFilling() ? 1 : 0;
        super.addEditor(editor, gbc);
    }

    public void addMessage(String message) {

        int nbComponent = getComponentCount();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = nbComponent;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        super.addMessage(message, gbc);

    }

    public void addFilling() {

        int nbComponent = getComponentCount();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = nbComponent;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        super.add(new JPanel(), gbc);
    }
}
