/*
 * Edits a text search criterion with three controls: an operator combo box, a pattern field and a
 * case-sensitivity checkbox, all built lazily inside a titled panel. Changing the operator or the
 * checkbox fires a criteria-changed event at once, while the pattern field fires only when it
 * loses focus. buildCriteria reads the three controls into a TextCriteria, and setCriteria writes
 * one back after a reset.
 */
package org.brametro.dice.app.gui.search;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.brametro.dice.app.gui.RenderableRenderer;
import org.brametro.dice.domain.Renderable;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.SimpleColumnAccessor;
import org.brametro.dice.domain.search.TextCriteria;
import org.brametro.dice.domain.search.TextOperator;

public class CriteriaEditorTextField extends CriteriaEditor {

    /**
     * Wraps a TextOperator so the combo box renderer can show its description. getSQLId is not
     * supported and throws.
     */
    private static class TextOperatorAdapter extends Adapter<TextOperator> implements Renderable {
        public TextOperatorAdapter(TextOperator textOperator) {
            super(textOperator);
        }

        @Override
        public String getDescr() {
            return getAdaptee().getDescr();
        }

        @Override
        public Object getSQLId() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Serves one adapter per operator, in the order given, from its own array instead of the
     * superclass's list. The selected item is still tracked by DefaultComboBoxModel.
     */
    private static class MyComboBoxModel extends DefaultComboBoxModel {

        private TextOperatorAdapter[] operators;

        public MyComboBoxModel(TextOperator[] operators) {
            this.operators = new TextOperatorAdapter[operators.length];
            for (int i = 0; i < operators.length; i++) {
                this.operators[i] = new TextOperatorAdapter(operators[i]);
            }
        }

        @Override
        public Object getElementAt(int i) {
            return operators[i];
        }

        @Override
        public int getSize() {
            return operators.length;
        }
    }

    /**
     * Turns UI activity into criteria-changed notifications. Item events from the combo box and
     * checkbox fire right away, but focus loss fires only for the pattern field, so typing alone
     * sends nothing.
     */
    private class EventHandler implements FocusListener, ItemListener {
        @Override
        public void focusGained(FocusEvent e) {
            // ignore
        }

        @Override
        public void focusLost(FocusEvent e) {
            if (e.getSource() == getJTextField()) {
                fireCriteriaChangedEvent();
            }
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            fireCriteriaChangedEvent();
        }
    }

    private EventHandler eventHandler = new EventHandler();
    private JPanel jPanel;
    private JLabel jLabel;
    private JComboBox jComboBox;
    private JTextField jTextField;
    private JCheckBox jCheckBox;

    public CriteriaEditorTextField(CriteriaEditorListener listener, String editorKey, String label, SimpleColumnAccessor columnAccessor) {
        super(listener, editorKey, label, columnAccessor);
    }

    @Override
    public boolean isVerticalBagFilling() {
        return false;
    }

    @Override
    public JComponent getJComponent() {
        return getJPanel();
    }

    /**
     * Built once, on the first call. Row 0 holds the operator combo at its natural width and the
     * pattern field, which alone takes any extra horizontal space. Row 1 holds the checkbox,
     * spanning both columns.
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            jPanel = new JPanel(new GridBagLayout());
            jPanel.setBorder(new TitledBorder(getLabel()));
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(4, 4, 2, 4);
            jPanel.add(getJComboBox(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.insets = new Insets(4, 2, 4, 2);
            jPanel.add(getJTextField(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 2;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(4, 2, 4, 2);
            jPanel.add(getJCheckBox(), gbc);
        }
        return jPanel;
    }

    private JLabel getJLabel() {
        if (jLabel == null) {
            jLabel = new JLabel(getLabel());
        }
        return jLabel;
    }

    private JComboBox getJComboBox() {
        if (jComboBox == null) {
            jComboBox = new JComboBox();
            // The model lists every TextOperator value. Index 0 is selected before the listener is
            // attached, so that first selection fires no event.
            DefaultComboBoxModel model = new MyComboBoxModel(TextOperator.values());

            jComboBox.setRenderer(new RenderableRenderer(false));
            jComboBox.setModel(model);
            jComboBox.setSelectedIndex(0);
            jComboBox.addItemListener(eventHandler);
        }
        return jComboBox;
    }

    private JTextField getJTextField() {
        if (jTextField == null) {
            jTextField = new JTextField();
            // Twenty columns set the preferred width. Lowering the minimum to 50 pixels lets
            // GridBagLayout shrink the field when the panel is too narrow for that preferred
            // width.
            jTextField.setColumns(20);
            Dimension dim = jTextField.getMinimumSize();
            dim.width = 50;
            jTextField.setMinimumSize(dim);
            jTextField.addFocusListener(eventHandler);
        }
        return jTextField;
    }

    private JCheckBox getJCheckBox() {
        if (jCheckBox == null) {
            jCheckBox = new JCheckBox("case sensitive");
            jCheckBox.addItemListener(eventHandler);
            jCheckBox.setSelected(false);
        }
        return jCheckBox;
    }

    /**
     * Selecting index 0 and unticking the checkbox go through the item listener, so they fire
     * criteria-changed events when they change the current state.
     */
    @Override
    public void reset() {
        getJComboBox().setSelectedIndex(0);
        getJTextField().setText("");
        getJCheckBox().setSelected(false);
    }

    @Override
    protected void setEnabledGUIComponent(boolean enabled) {
        getJPanel().setEnabled(enabled);
        getJComboBox().setEnabled(enabled);
        getJTextField().setEnabled(enabled);
        getJCheckBox().setEnabled(enabled);
    }

    /**
     * A disabled editor yields a TextCriteria with a null operator and pattern and case
     * sensitivity off. Otherwise the pattern is trimmed, so "  abc " becomes "abc".
     */
    @Override
    public Criteria buildCriteria() {
        if (!isEnabled()) {
            return new TextCriteria((SimpleColumnAccessor) getColumnAccessor(), getEditorKey(), getLabel(), null, null, false);
        }

        TextOperator operator;
        TextOperatorAdapter adapter = (TextOperatorAdapter) getJComboBox().getSelectedItem();
        operator = adapter.getAdaptee();
        String pattern = getJTextField().getText().trim();
        boolean caseSensitive = getJCheckBox().isSelected();
        return new TextCriteria((SimpleColumnAccessor) getColumnAccessor(), getEditorKey(), getLabel(), operator, pattern, caseSensitive);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        if (!(criteria instanceof TextCriteria)) {
            throw new IllegalArgumentException("Criteria not a TextCriteria");
        }
        reset();
        TextCriteria textCriteria = (TextCriteria) criteria;
        TextOperator operator = textCriteria.getOperator();
        // JComboBox looks for this new adapter among the model's items using equals, so the match
        // depends on Adapter's equality. If nothing matches, the index-0 choice made by reset
        // stays selected.
        getJComboBox().setSelectedItem(new TextOperatorAdapter(operator));

        // Empty criteria leave the field blank, as reset left it. The checkbox is set in either
        // case.
        if (!textCriteria.isEmpty()) {
            String pattern = textCriteria.getPattern();
            getJTextField().setText(pattern);
        }

        boolean caseSensitive = textCriteria.isCaseSensitive();
        getJCheckBox().setSelected(caseSensitive);
    }
}
