/*
 * Offers a fixed set of values as mutually exclusive radio buttons and turns the chosen one into a
 * single-value ListCriteria in OR mode. Each add appends a button and its value at the same
 * position in two parallel lists, which getSelectedValue and setSelectedValue use to translate
 * between button and value. At most one button may be the default; it is selected at creation and
 * again by reset. Selecting a button notifies the listener, and setCriteria accepts only criteria
 * with at most one entry in OR mode.
 */
package org.brametro.dice.app.gui.search;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.brametro.dice.domain.Renderable;
import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.ListCriteria;

/**
 * 
 * A RadioButtons Criteria Editor
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CriteriaEditorRadioButtons<T extends Renderable> extends CriteriaEditor {

    private class EventHandler implements ItemListener {

        /**
         * Switching buttons in a group fires DESELECTED for the old button and SELECTED for the
         * new one, so ignoring the first keeps it to one notification per switch.
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            // we only care for the selected state
            if(e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }

            for(JRadioButton jRadioButton : radioButtonsList) {
                if(e.getSource().equals(jRadioButton)) {
                    fireCriteriaChangedEvent();
                }
            }

            if(e.getSource().equals(defaultRadioButton)) {
                fireCriteriaChangedEvent();
            }

        }
    }

    private EventHandler           eventHandler         = new EventHandler();

    private JPanel                 jPanel               = null;
    // The button that reset returns to; when no default was added it is null, and reset leaves
    // nothing selected.
    private JRadioButton           defaultRadioButton  = null;

    private List<JRadioButton>     radioButtonsList     = new ArrayList<JRadioButton>();
    private List<T>           valuesList           = new ArrayList<T>();

    private ButtonGroup            buttonGroup          = null;

    public CriteriaEditorRadioButtons(CriteriaEditorListener listener,
                    String editorKey, String label,
                    ColumnAccessor columnAccessor)
    {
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

    private JPanel getJPanel() {
        if(jPanel == null) {
            jPanel = new JPanel();
            jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.X_AXIS));
            jPanel.setBorder(new TitledBorder(getLabel()));
        }
        return jPanel;
    }

    private ButtonGroup getButtonGroup() {
        if(buttonGroup == null) {
            buttonGroup = new ButtonGroup();
        }
        return buttonGroup;
    }

    // A second call throws IllegalStateException, since only one default is kept.
    public void addDefaultRadioButton(T value, String label) {
        addRadioButton(value, label, true);
    }

    public void addRadioButton(T value, String label) {
        addRadioButton(value, label, false);
    }

    private void addRadioButton(T value, String label, boolean isDefault) {

        if(isDefault && (defaultRadioButton != null)) {
            throw new IllegalStateException("Default radio button already set ["
                            + defaultRadioButton.getText() + "]");
        }

        JRadioButton jRadioButton = new JRadioButton(label);
        getButtonGroup().add(jRadioButton);
        // The selection is set before the item listener is attached, so creating the default
        // button fires no change.
        jRadioButton.setSelected(isDefault);

        // Button and value are appended together, so index i in one list always matches index i in
        // the other.
        radioButtonsList.add(jRadioButton);
        valuesList.add(value);

        if(isDefault) {
            defaultRadioButton = jRadioButton;
        }

        getJPanel().add(jRadioButton);

        jRadioButton.addItemListener(eventHandler);
    }

    @Override
    public void reset() {
        // The group's clearSelection is what deselects, since setSelected(false) does not deselect
        // a grouped button; selecting the default afterwards fires a change through the item
        // listener.
        getButtonGroup().clearSelection();
        for(JRadioButton jRadioButton : radioButtonsList) {
            jRadioButton.setSelected(false);
        }
        if(defaultRadioButton != null) {
            defaultRadioButton.setSelected(true);
        }
    }

    @Override
    protected void setEnabledGUIComponent(boolean enabled) {
        getJPanel().setEnabled(enabled);

        for(JRadioButton jRadioButton : radioButtonsList) {
            jRadioButton.setEnabled(enabled);
        }
    }

    // Walks buttons and values in step and returns the value paired with the first selected
    // button, or null when none is selected.
    private T getSelectedValue() {
        int i = 0;
        for(JRadioButton jRadioButton : radioButtonsList) {
            if(jRadioButton.isSelected()) {
                return valuesList.get(i);
            }
            i++;
        }
        return null;
    }

    private void setSelectedValue(T value) {

        // indexOf matches by equals and takes the first equal value; a value that was never added
        // gives -1 and throws IllegalStateException.
        int i = valuesList.indexOf(value);
        if((i >= 0) && (i <= radioButtonsList.size())) {
            radioButtonsList.get(i).setSelected(true);
        } else {
            throw new IllegalStateException("Unexpected value [" + value + "]");
        }
    }

    @Override
    public Criteria buildCriteria() {
        // A disabled editor always yields an empty OR criteria.
        if(!isEnabled()) {
            return new ListCriteria(getColumnAccessor(), getEditorKey(),
                            getLabel(), ListCriteria.Mode.OR);
        }

        T value = getSelectedValue();
        if(value != null) {
            return new ListCriteria(getColumnAccessor(), getEditorKey(),
                            getLabel(), value, ListCriteria.Mode.OR);
        }

        // No selected button, which is possible when no default exists, also gives an empty
        // criteria.
        return new ListCriteria(getColumnAccessor(), getEditorKey(), getLabel(), ListCriteria.Mode.OR);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        if(!(criteria instanceof ListCriteria)) {
            throw new IllegalArgumentException(
                            "Criteria not a ListCriteria");
        }
        // reset restores the default first, so an empty criteria leaves the default button
        // selected.
        reset();
        ListCriteria<T> listCriteria = (ListCriteria<T>) criteria;
        if(!criteria.isEmpty()) {
            Set<T> entries = listCriteria.getSelectedEntries();
            // Radio buttons can show only one value, so criteria with several entries are
            // rejected.
            if(entries.size() != 1) {
                throw new IllegalStateException(
                                "Unexpected ListCriteria entries size ["
                                                + entries.size() + "]");
            }

            setSelectedValue(entries.iterator().next());
        }
        // Only OR is accepted, which matches what buildCriteria produces; the check runs after the
        // selection has been applied.
        ListCriteria.Mode mode = listCriteria.getMode();
        if(mode != ListCriteria.Mode.OR) {
            throw new IllegalStateException("Illegal value " + mode);
        }
    }
}
