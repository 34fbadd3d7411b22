/*
 * Holds one labelled section of search criteria: a transparent panel that hosts editor components
 * and message text, plus a list of child sections that form a hierarchy. Children are only
 * recorded here, not added as Swing components. containsEditors reports whether addEditor has been
 * called at least once.
 */
package org.brametro.dice.app.gui.search;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextPane;

public class CriteriaPanel extends JPanel {

    private String label;
    private List<CriteriaPanel> children;
    private boolean containsEditors;

    public CriteriaPanel(String label) {
        this(label, new BorderLayout());
    }

    public CriteriaPanel(String label, LayoutManager layoutManager) {
        this.label = label;
        children = new ArrayList<>();

        // A label "Dates" gives the component name "CriteriaPanel[Dates]".
        setName("CriteriaPanel[" + label + "]");
        setOpaque(false);
        setLayout(layoutManager);
        containsEditors = false;
    }

    /**
     * A read-only view, so children can be added only through addChild.
     */
    public List<CriteriaPanel> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public String getLabel() {
        return label;
    }

    public void addChild(CriteriaPanel criteria) {
        children.add(criteria);
    }

    @Override
    public void setLayout(LayoutManager layoutManager) {
        super.setLayout(layoutManager);
    }

    public void addEditor(CriteriaEditor editor, Object layoutConstraints) {
        containsEditors = true;
        if (layoutConstraints == null) {
            add(editor.getJComponent());
        } else {
            add(editor.getJComponent(), layoutConstraints);
        }
    }

    /**
     * Adding a message does not set containsEditors, so a panel holding only messages still
     * reports false.
     */
    public void addMessage(String message, Object layoutConstraints) {
        JTextPane jTextPane = new JTextPane();
        jTextPane.setOpaque(false);
        jTextPane.setMargin(new Insets(10, 10, 10, 10));
        jTextPane.setText(message);
        add(jTextPane, layoutConstraints);
    }

    public boolean containsEditors() {
        return containsEditors;
    }
}
