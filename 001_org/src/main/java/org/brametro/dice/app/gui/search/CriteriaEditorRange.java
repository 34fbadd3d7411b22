/*
 * Edits a lower and an upper bound as two text fields and produces a RangeCriteria over a pair of
 * columns. Text becomes values through the Format given at construction, and setCriteria uses the
 * same Format to fill the fields. Leaving either field notifies the listener. buildCriteria then
 * parses both fields, marks text that fails to parse in red, and treats it, like blank text, as an
 * open bound. The fields' default colours are captured when the From field is created and are
 * restored by reset and by each successful parse.
 */
package org.brametro.dice.app.gui.search;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.Format;
import java.text.ParsePosition;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.PairColumnAccessor;
import org.brametro.dice.domain.search.RangeCriteria;

/**
 * 
 * A Range Criteria Editor
 */
public class CriteriaEditorRange<T extends Comparable<T>> extends CriteriaEditor {

    private class EventHandler implements FocusListener {

        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
            if(e.getSource() == getJTextFieldFrom()) {
                fireCriteriaChangedEvent();
            } else if(e.getSource() == getJTextFieldTo()) {
                fireCriteriaChangedEvent();
            }
        }

    }

    private EventHandler                  eventHandler         = new EventHandler();

    /**
     * Preferred width of each bound field, in character columns.
     */
    private final static int              TEXTFIELDS_COLUMNS   = 5;

    private JPanel                        jPanel               = null;
    private JLabel                        jLabelFrom          = null;
    private JTextField                    jTextFieldFrom      = null;
    private JLabel                        jLabelTo            = null;
    private JTextField                    jTextFieldTo        = null;

    /**
     * Parses field text into bounds and formats bounds back into text, so both directions must
     * agree for setCriteria's output to parse.
     */
    private Format                        formater;

    /**
     * These are static, so every range editor shares the colours captured when any editor last
     * created its From field; error colouring is undone with them.
     */
    private static Color                  defaultTextfieldBackgroundColor = null;
    private static Color                  defaultTextfieldForegroundColor = null;

    public CriteriaEditorRange(CriteriaEditorListener listener,
                    String editorKey, String label,
                    PairColumnAccessor columnAccessor,
                    Format formater)
    {
        super(listener, editorKey, label, columnAccessor);
        this.formater = formater;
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
     * One row of four cells holds a label and a field for each bound; the labels anchor east so
     * that each sits against its field.
     */
    private JPanel getJPanel() {
        if(jPanel == null) {
            jPanel = new JPanel(new GridBagLayout());
            jPanel.setBorder(new TitledBorder(getLabel()));

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(4, 4, 2, 4);
            jPanel.add(getJLabelFrom(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(4, 2, 4, 2);
            jPanel.add(getJTextFieldFrom(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(4, 2, 4, 2);
            jPanel.add(getJLabelTo(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(4, 2, 4, 4);
            jPanel.add(getJTextFieldTo(), gbc);
        }
        return jPanel;
    }

    private JLabel getJLabelFrom() {
        if(jLabelFrom == null) {
            jLabelFrom = new JLabel("From : ");
        }
        return jLabelFrom;
    }

    protected JTextField getJTextFieldFrom() {
        if(jTextFieldFrom == null) {
            jTextFieldFrom = new JTextField();
            jTextFieldFrom.setColumns(CriteriaEditorRange.TEXTFIELDS_COLUMNS);
            jTextFieldFrom.addFocusListener(eventHandler);

            // The colours are captured here, before any error colouring, from the From field only,
            // and the To field is restored to the same colours.
            defaultTextfieldBackgroundColor = jTextFieldFrom.getBackground();
            defaultTextfieldForegroundColor = jTextFieldFrom.getForeground();
        }
        return jTextFieldFrom;
    }

    private JLabel getJLabelTo() {
        if(jLabelTo == null) {
            jLabelTo = new JLabel("To : ");
        }
        return jLabelTo;
    }

    protected JTextField getJTextFieldTo() {
        if(jTextFieldTo == null) {
            jTextFieldTo = new JTextField();
            jTextFieldTo.setColumns(CriteriaEditorRange.TEXTFIELDS_COLUMNS);
            jTextFieldTo.addFocusListener(eventHandler);
        }
        return jTextFieldTo;
    }

    @Override
    public void reset() {
        // Reads the fields directly rather than through their getters, so they must already exist
        // or this throws NullPointerException; setCriteria calls it as well.
        jTextFieldFrom.setText("");
        jTextFieldTo.setText("");
        jTextFieldFrom.setBackground(defaultTextfieldBackgroundColor);
        jTextFieldFrom.setForeground(defaultTextfieldForegroundColor);
        jTextFieldTo.setBackground(defaultTextfieldBackgroundColor);
        jTextFieldTo.setForeground(defaultTextfieldForegroundColor);
    }

    @Override
    protected void setEnabledGUIComponent(boolean enabled) {
        getJPanel().setEnabled(enabled);

        getJTextFieldFrom().setEnabled(enabled);
        getJTextFieldTo().setEnabled(enabled);
        getJLabelFrom().setEnabled(enabled);
        getJLabelTo().setEnabled(enabled);
    }

    protected T getFieldValue(JTextField tf, boolean toField) {
        String valueStr = tf.getText().trim();

        // Blank text returns null before any colour change, so the colours stay as they were.
        if(valueStr.length() <= 0) {
            return null;
        }

        // parseObject with a ParsePosition returns null on failure instead of throwing, and moves
        // the position past the last character it consumed.
        ParsePosition pos = new ParsePosition(0);
        @SuppressWarnings("unchecked")
        T obj = (T) formater.parseObject(valueStr, pos);

        // @formatter:off
        if(   (obj == null)
           || (pos.getIndex() < valueStr.length())
           )
        // @formatter:on
        {
            // Text is rejected unless the Format consumed all of it; with an integer NumberFormat,
            // "12ab" parses 12 but stops at index 2 of 4, so the field turns white on red and the
            // bound is dropped.
            tf.setBackground(Color.RED);
            tf.setForeground(Color.WHITE);
            return null;
        }

        // A good parse restores the default colours, which clears red left by an earlier failure.
        tf.setBackground(defaultTextfieldBackgroundColor);
        tf.setForeground(defaultTextfieldForegroundColor);
        return obj;
    }

    @Override
    public Criteria buildCriteria() {
        if(!isEnabled()) {
            // A disabled editor yields a range with both bounds open.
            return new RangeCriteria((PairColumnAccessor)getColumnAccessor(), getEditorKey(),
                            getLabel(), null, null, formater);
        }

        // Both fields are parsed on every build, so their colours are refreshed each time, and
        // either bound may come back null.
        T from = getFieldValue(getJTextFieldFrom(), false);
        T to = getFieldValue(getJTextFieldTo(), true);
        return new RangeCriteria((PairColumnAccessor)getColumnAccessor(), getEditorKey(),
                        getLabel(), from, to, formater);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        if(!(criteria instanceof RangeCriteria)) {
            throw new IllegalArgumentException(
                            "Criteria not a RangeCriteria");
        }
        // Clearing first removes old text and red colouring, so an empty criteria leaves both
        // fields blank.
        reset();
        if(!criteria.isEmpty()) {
            @SuppressWarnings("unchecked")
            RangeCriteria<T> rangeCriteria = (RangeCriteria<T>) criteria;
            // A null bound leaves its field blank, and getFieldValue reads that back as null.
            if(rangeCriteria.getMin() != null) {
                // Bounds are written back with the editor's Format, so they can be parsed again.
                getJTextFieldFrom().setText(
                                formater.format(rangeCriteria.getMin()));
            }
            if(rangeCriteria.getMax() != null) {
                getJTextFieldTo().setText(
                                formater.format(rangeCriteria.getMax()));
            }
        }
    }
}
