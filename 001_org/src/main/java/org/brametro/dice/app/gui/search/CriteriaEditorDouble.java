/*
 * Provides a search-criteria editor for decimal ranges, built from four text fields in two rows: a
 * value with a plus/minus delta, and as an alternative a minimum and a maximum. Leaving any field
 * fires the inherited criteria-changed event. buildCriteria then parses every field as a
 * BigDecimal, colours unparsable fields red and produces a RangeCriteria with a minimum and a
 * maximum. setCriteria goes the other way but fills only the minimum and maximum fields.
 * Components are created lazily on first access, but reset reads the fields directly, so the panel
 * must be built before reset is called.
 */
package org.brametro.dice.app.gui.search;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.RangeCriteria;

public class CriteriaEditorDouble extends CriteriaEditor {
    //------------------------------------------------------------------------------------------------------------------
// EventHandler
//------------------------------------------------------------------------------------------------------------------
    private class EventHandler implements FocusListener {

        /**
         * Nothing happens when a field gains focus; criteria are only reported once a field loses
         * it.
         */
        public void focusGained(FocusEvent e) {
        }

        /**
         * All four fields lead to the same event, and focus loss from any other source is ignored.
         */
        public void focusLost(FocusEvent e) {
            if (e.getSource() == getJTextFieldValue()) {
                fireCriteriaChangedEvent();
            } else if (e.getSource() == getJTextFieldDelta()) {
                fireCriteriaChangedEvent();
            } else if (e.getSource() == getJTextFieldMin()) {
                fireCriteriaChangedEvent();
            } else if (e.getSource() == getJTextFieldMax()) {
                fireCriteriaChangedEvent();
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
// USER INTERFACE :
//------------------------------------------------------------------------------------------------------------------
    private EventHandler eventHandler = new EventHandler();

    /**
     * Preferred width, in columns, of each of the four text fields.
     */
    private static final int TEXTFIELDS_COLUMNS = 5;

    private JPanel jPanel;

    private JLabel jLabelValue;
    private JTextField jTextFieldValue;

    private JLabel jLabelDelta;
    private JTextField jTextFieldDelta;

    private JLabel jLabelMin;
    private JTextField jTextFieldMin;

    private JLabel jLabelMax;
    private JTextField jTextFieldMax;

    /**
     * Static, so shared by all instances: captured each time a value field is created and used to
     * undo the red error colours in getFieldValue and reset.
     */
    private static Color defaultTextfieldBackgroundColor;
    private static Color defaultTextfieldForegroundColor;

//------------------------------------------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------------------------------------------
    public CriteriaEditorDouble(CriteriaEditorListener listener, String editorKey,
                                String label, ColumnAccessor columnAccessor) {

        super(listener, editorKey, label, columnAccessor);
    }

//------------------------------------------------------------------------------------------------------------------
// Methods from CriteriaEditor
//------------------------------------------------------------------------------------------------------------------


    public boolean isVerticalBagFilling() {
        return false;
    }


    public JComponent getJComponent() {
        return getJPanel();
    }

    private JPanel getJPanel() {
        if (jPanel == null) {
            // The grid has two rows and four columns. Row 0 holds value and delta, row 1 minimum
            // and maximum, each as a right-aligned label followed by its field. Insets leave 4
            // pixels on the panel's outer edges and 2 between cells.
            jPanel = new JPanel(new GridBagLayout());

            jPanel.setBorder(new TitledBorder(getLabel()));

            GridBagConstraints gbc;

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(4, 4, 2, 2);
            jPanel.add(getJLabelValue(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(4, 2, 2, 2);
            jPanel.add(getJTextFieldValue(), gbc);


            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(4, 2, 2, 2);
            jPanel.add(getJLabelDelta(), gbc);


            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(4, 2, 2, 4);
            jPanel.add(getJTextFieldDelta(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(2, 4, 4, 2);
            jPanel.add(getJLabelMin(), gbc);


            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 2, 4, 2);
            jPanel.add(getJTextFieldMin(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(2, 2, 4, 2);
            jPanel.add(getJLabelMax(), gbc);


            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 2, 4, 4);
            jPanel.add(getJTextFieldMax(), gbc);


        }
        return jPanel;
    }

    private JLabel getJLabelValue() {
        if (jLabelValue == null) {
            jLabelValue = new JLabel("Value : ");
        }
        return jLabelValue;
    }

    private JTextField getJTextFieldValue() {
        if (jTextFieldValue == null) {
            jTextFieldValue = new JTextField();
            jTextFieldValue.setColumns(TEXTFIELDS_COLUMNS);
            jTextFieldValue.addFocusListener(eventHandler);
            // The colours are read from a freshly made field, before any error colouring, so they
            // are the field's default look.
            defaultTextfieldBackgroundColor = jTextFieldValue.getBackground();
            defaultTextfieldForegroundColor = jTextFieldValue.getForeground();
        }
        return jTextFieldValue;
    }

    private JLabel getJLabelDelta() {
        if (jLabelDelta == null) {
            jLabelDelta = new JLabel("+/- : ");
        }
        return jLabelDelta;
    }

    private JTextField getJTextFieldDelta() {
        if (jTextFieldDelta == null) {
            jTextFieldDelta = new JTextField();
            jTextFieldDelta.setColumns(TEXTFIELDS_COLUMNS);
            jTextFieldDelta.addFocusListener(eventHandler);
        }
        return jTextFieldDelta;
    }

    private JLabel getJLabelMin() {
        if (jLabelMin == null) {
            jLabelMin = new JLabel("OR >= ");
        }
        return jLabelMin;
    }

    private JTextField getJTextFieldMin() {
        if (jTextFieldMin == null) {
            jTextFieldMin = new JTextField();
            jTextFieldMin.setColumns(TEXTFIELDS_COLUMNS);
            jTextFieldMin.addFocusListener(eventHandler);
        }
        return jTextFieldMin;
    }

    private JLabel getJLabelMax() {
        if (jLabelMax == null) {
            jLabelMax = new JLabel("<= ");
        }
        return jLabelMax;
    }

    private JTextField getJTextFieldMax() {
        if (jTextFieldMax == null) {
            jTextFieldMax = new JTextField();
            jTextFieldMax.setColumns(TEXTFIELDS_COLUMNS);
            jTextFieldMax.addFocusListener(eventHandler);
        }
        return jTextFieldMax;
    }

    /**
     * Uses the fields directly, so getJComponent must have run first; it also clears any red error
     * marking left by getFieldValue.
     */
    public void reset() {
        jTextFieldValue.setText("");
        jTextFieldDelta.setText("");
        jTextFieldMin.setText("");
        jTextFieldMax.setText("");

        jTextFieldValue.setBackground(defaultTextfieldBackgroundColor);
        jTextFieldValue.setForeground(defaultTextfieldForegroundColor);
        jTextFieldDelta.setBackground(defaultTextfieldBackgroundColor);
        jTextFieldDelta.setForeground(defaultTextfieldForegroundColor);
        jTextFieldMin.setBackground(defaultTextfieldBackgroundColor);
        jTextFieldMin.setForeground(defaultTextfieldForegroundColor);
        jTextFieldMax.setBackground(defaultTextfieldBackgroundColor);
        jTextFieldMax.setForeground(defaultTextfieldForegroundColor);
    }

    /**
     * Enables or disables every label and field together with the panel.
     */
    protected void setEnabledGUIComponent(boolean enabled) {
        getJPanel().setEnabled(enabled);
        getJTextFieldValue().setEnabled(enabled);
        getJTextFieldDelta().setEnabled(enabled);
        getJTextFieldMin().setEnabled(enabled);
        getJTextFieldMax().setEnabled(enabled);
        getJLabelValue().setEnabled(enabled);
        getJLabelDelta().setEnabled(enabled);
        getJLabelMin().setEnabled(enabled);
        getJLabelMax().setEnabled(enabled);
    }

    /**
     * Empty or blank text means no bound and returns null. Text that BigDecimal cannot parse, such
     * as 1,5, also returns null but turns the field red with white text, while valid text such as
     * 1.5 restores the default colours. Validation therefore happens as a side effect of
     * buildCriteria.
     */
    private BigDecimal getFieldValue(JTextField tf) {
        String valueStr = tf.getText().trim();
        try {
            BigDecimal result = valueStr.length() > 0 ?
                    new BigDecimal(valueStr) : null;
            tf.setBackground(defaultTextfieldBackgroundColor);
            tf.setForeground(defaultTextfieldForegroundColor);
            return result;
        } catch (NumberFormatException e) {
            tf.setBackground(Color.RED);
            tf.setForeground(Color.WHITE);

            return null;
        }
    }

    @SuppressWarnings({"unchecked"})
    public Criteria buildCriteria() {
        // A disabled editor yields a range with both ends null, whatever the fields contain.
        if (!isEnabled()) {
            return new RangeCriteria(getColumnAccessor(),
                    getEditorKey(), getLabel(), null, null);
        }

        // All four fields are parsed before the value check, so each one gets its error colouring
        // even when its content ends up ignored.
        BigDecimal value = getFieldValue(getJTextFieldValue());
        BigDecimal delta = getFieldValue(getJTextFieldDelta());
        BigDecimal min = getFieldValue(getJTextFieldMin());
        BigDecimal max = getFieldValue(getJTextFieldMax());
        // A value overrides anything typed in min and max. Without a delta it matches exactly:
        // value 10 gives min 10 and max 10. With delta 0.5 it gives min 9.5 and max 10.5. A delta
        // without a value is ignored, and without a value min and max pass through as typed,
        // either one possibly null for an open end.
        if (value != null) {
            min = value;
            max = value;
            if (delta != null) {
                max = value.add(delta);
                min = value.subtract(delta);
            }
        }
        return new RangeCriteria(getColumnAccessor(), getEditorKey(), getLabel(),
                min, max);
    }

    @SuppressWarnings({"unchecked"})
    public void setCriteria(Criteria criteria) {
        // Anything other than a RangeCriteria is rejected before the fields are touched.
        if (!(criteria instanceof RangeCriteria)) {
            throw new IllegalArgumentException("Criteria not a RangeCriteria");
        }
        reset();
        // Only the minimum and maximum fields are filled, so a criteria built from value 10 and
        // delta 0.5 comes back as 9.5 and 10.5, while value and delta stay empty after reset.
        if (!criteria.isEmpty()) {
            // The cast is unchecked, so the ends are expected to be BigDecimal; other types fail
            // with a ClassCastException when getMin or getMax is assigned.
            RangeCriteria<BigDecimal> rangeCriteria = (RangeCriteria<BigDecimal>) criteria;
            BigDecimal min = rangeCriteria.getMin();
            if (min != null) {
                // BigDecimal.toString may use exponent notation, such as 1E+3, which getFieldValue
                // parses back to the same value.
                getJTextFieldMin().setText(min.toString());
            }
            BigDecimal max = rangeCriteria.getMax();
            if (max != null) {
                getJTextFieldMax().setText(max.toString());
            }
        }
    }

}
