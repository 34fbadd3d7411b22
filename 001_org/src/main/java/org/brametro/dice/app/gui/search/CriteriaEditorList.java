/*
 * Lets the user pick any number of entries from a Swing list and turns the picks into a
 * ListCriteria. setLookups installs a model whose row 0 is a "None selected" item placed ahead of
 * the given entries. The selection handler clears the list when that row is picked, enables the
 * AND/OR choice only for two or more picks, and notifies the listener once a selection settles.
 * buildCriteria reads the picks and the chosen mode, and setCriteria maps a criteria's entries
 * back to rows. setLookups must run before either of them touches entries.
 */
package org.brametro.dice.app.gui.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.brametro.dice.domain.Renderable;
import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.ListCriteria;

/**
 * 
 * A List Criteria Editor
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CriteriaEditorList<T extends Renderable> extends CriteriaEditor {

    // Adapts a plain entry list to the JList and can insert the clear row at index 0, so that each
    // entry sits one row below its list position; callers must convert with getEntryAt and indexOf
    // rather than index entries directly.
    private static class MyListModel<T> extends AbstractListModel {

        private static final String CLEAR_SELECTION_ITEM    = "None selected";

        private List<T>             entries;
        private boolean             clearSelectionItem      = false;

        public MyListModel(List<T> entries, boolean clearSelectionItem) {
            this.entries = entries;
            this.clearSelectionItem = clearSelectionItem;
        }

        /**
         * Maps a row back to its entry: with the clear row present, row 3 gives entries.get(2),
         * while row 0 has no entry and throws instead of returning a wrong one.
         */
        public T getEntryAt(int index) {
            if(clearSelectionItem) {
                if(index == 0) {
                    throw new IllegalArgumentException("index == 0 and clearSelectionItem is true");
                }
                return entries.get(index - 1);
            }
            return entries.get(index);
        }

        /**
         * Row 0 shows the fixed label when the clear row is on; every other row goes through
         * getEntryAt for the shifted lookup.
         */
        @Override
        public Object getElementAt(int index) {
            if((index == 0) && clearSelectionItem) {
                return CLEAR_SELECTION_ITEM;
            } else {
                return getEntryAt(index);
            }
        }

        @Override
        public int getSize() {
            return ((clearSelectionItem) ? 1 : 0) + entries.size();
        }

        /**
         * Inverse of getEntryAt, so the entry at list position 2 becomes row 3. An entry missing
         * from the list gives -1 from entries.indexOf, which the shift turns into 0, the clear
         * row.
         */
        public int indexOf(T t) {
            int result = entries.indexOf(t);
            if(clearSelectionItem) {
                result++;
            }
            return result;
        }

    }

    private class EventHandler implements ListSelectionListener,
                    ActionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // selecting the "None selected" entry clears the whole selection
            int[] selected = jList.getSelectedIndices();
            // getSelectedIndices returns rows in ascending order, so row 0 is picked exactly when
            // it comes first; clearSelection then runs this handler again with an empty selection.
            if(selected.length > 0) {
                if(selected[0] == 0) {
                    jList.clearSelection();
                }
            }

            // AND/OR only matter with two or more picks, so both buttons stay disabled for zero or
            // one pick; the buttons exist even when combinable is false, but they are never placed
            // in the panel.
            getJRadioButtonAnd().setEnabled(
                            jList.getSelectedIndices().length > 1);
            getJRadioButtonOr().setEnabled(
                            jList.getSelectedIndices().length > 1);
            // A drag selection sends a stream of adjusting events, and the listener is notified
            // only for the final one.
            if(!e.getValueIsAdjusting()) {
                fireCriteriaChangedEvent();
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Switching between AND and OR changes what buildCriteria returns, so a click on
            // either button fires a change.
            if(e.getSource().equals(getJRadioButtonAnd())) {
                fireCriteriaChangedEvent();
            } else if(e.getSource().equals(getJRadioButtonOr())) {
                fireCriteriaChangedEvent();
            }

        }
    }

    private EventHandler       eventHandler         = new EventHandler();

    // Replaced on every setLookups call and null until the first one.
    private MyListModel<T>     model;

    private ListCellRenderer   listCellRenderer     = null;

    private JPanel             jPanel               = null;
    private JPanel             jPanelButtonGroup    = null;
    private JRadioButton       jRadioButtonOr      = null;
    private JRadioButton       jRadioButtonAnd     = null;

    private ButtonGroup        buttonGroupMode      = null;

    private JScrollPane        jScrollPane          = null;
    private JList              jList                = null;

    // True lays the rows out in columns that wrap to the available height and scroll sideways;
    // false gives an ordinary vertically scrolling list.
    private final boolean      verticalWrap;
    // Decides whether the AND/OR buttons are shown and read; when false, buildCriteria always uses
    // OR.
    private boolean combinable;

    public CriteriaEditorList(CriteriaEditorListener listener,
                    String editorKey, String label,
                    ColumnAccessor columnAccessor,
                    ListCellRenderer listCellRenderer, boolean combinable) {
        this(listener, editorKey, label, columnAccessor, listCellRenderer,
                        combinable, false);
    }

    // The renderer may be null, in which case the JList keeps its default renderer.
    public CriteriaEditorList(CriteriaEditorListener listener,
                    String editorKey, String label,
                    ColumnAccessor columnAccessor,
                    ListCellRenderer listCellRenderer, boolean combinable,
                    boolean verticalWrap) {
        super(listener, editorKey, label, columnAccessor);
        this.listCellRenderer = listCellRenderer;
        this.verticalWrap = verticalWrap;
        this.combinable = combinable;
    }

    @Override
    public boolean isVerticalBagFilling() {
        return true;
    }

    @Override
    public JComponent getJComponent() {
        return getJPanel();
    }

    // Built once on first request: the list goes in the centre, the mode buttons go below only
    // when combinable, and a border titled with the editor label frames both.
    private JPanel getJPanel() {
        if(jPanel == null) {
            jPanel = new JPanel(new BorderLayout());
            jPanel.add(getJScrollPane(), BorderLayout.CENTER);
            if(combinable) {
                jPanel.add(getJPanelButtonGroup(), BorderLayout.SOUTH);
            }
            jPanel.setBorder(new TitledBorder(getLabel()));
        }
        return jPanel;
    }

    private JPanel getJPanelButtonGroup() {
        if(jPanelButtonGroup == null) {
            jPanelButtonGroup = new JPanel(new FlowLayout());
            jPanelButtonGroup.add(getJRadioButtonAnd());
            jPanelButtonGroup.add(getJRadioButtonOr());
        }
        return jPanelButtonGroup;
    }

    // Starts disabled and unselected; the shared button group makes it mutually exclusive with the
    // OR button.
    private JRadioButton getJRadioButtonAnd() {
        if(jRadioButtonAnd == null) {
            jRadioButtonAnd = new JRadioButton("Combine with AND");
            jRadioButtonAnd.addActionListener(eventHandler);
            jRadioButtonAnd.setEnabled(false);
            getButtonGroupMode().add(jRadioButtonAnd);
        }
        return jRadioButtonAnd;
    }

    // OR starts selected, so a fresh editor builds OR criteria; like AND, it stays disabled until
    // two rows are picked.
    private JRadioButton getJRadioButtonOr() {
        if(jRadioButtonOr == null) {
            jRadioButtonOr = new JRadioButton("Combine with OR");
            jRadioButtonOr.addActionListener(eventHandler);
            jRadioButtonOr.setSelected(true);
            jRadioButtonOr.setEnabled(false);
            getButtonGroupMode().add(jRadioButtonOr);
        }
        return jRadioButtonOr;
    }

    private ButtonGroup getButtonGroupMode() {
        if(buttonGroupMode == null) {
            buttonGroupMode = new ButtonGroup();
        }
        return buttonGroupMode;
    }

    private JScrollPane getJScrollPane() {
        if(jScrollPane == null) {
            // In wrap mode the list never scrolls vertically because its columns wrap to the
            // viewport height, which leaves only horizontal scrolling.
            if(verticalWrap) {
                jScrollPane = new JScrollPane(
                                JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            } else {
                jScrollPane = new JScrollPane(
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            }

            jScrollPane.setViewportView(getJList());

            // Paints the viewport in the look and feel's list colour, so the space below a short
            // list matches the rows; this is skipped when no such colour is defined.
            Color listBackground = UIManager.getColor("List.background");
            if(listBackground != null) {
                jScrollPane.getViewport().setBackground(listBackground);
            }
        }

        return jScrollPane;
    }

    private JList getJList() {
        if(jList == null) {
            if(verticalWrap) {
                jList = new JList();
            } else {
                // @formatter:off
                jList = new JList() {
                    // Returning false keeps the list at its preferred height instead of stretching
                    // it to the viewport, so the vertical scrollbar appears once the rows exceed
                    // the visible area.
                    @Override
                    public boolean getScrollableTracksViewportHeight() {
                        return false;
                    }
                };
                // @formatter:on
            }

            if(listCellRenderer != null) {
                jList.setCellRenderer(listCellRenderer);
            }
            if(verticalWrap) {
                jList.setLayoutOrientation(JList.VERTICAL_WRAP);
                // A visible row count of -1 makes VERTICAL_WRAP fit as many rows into each column
                // as the height allows.
                jList.setVisibleRowCount(-1);
            }

            jList.addListSelectionListener(eventHandler);
        }
        return jList;
    }

    public void setLookups(List<T> entries) {
        // Each call builds a fresh model with the clear row on, and JList.setModel clears the
        // current selection, so no selection survives a change of lookups.
        model = new MyListModel<T>(entries, true);
        getJList().setModel(model);
    }

    public void setLookups(T[] entries) {
        // Arrays.asList wraps the array without copying it, so the model reads the caller's array.
        setLookups(Arrays.<T> asList(entries));
    }

    public void setLookups(SortedSet<T> entries) {
        // Copies the set into a list in its sorted order, so the rows follow that order.
        setLookups(new ArrayList<T>(entries));
    }

    // Collects the entries behind the picked rows into a HashSet, so order is lost and equal
    // entries collapse into one. The result is empty if the clear row is among the picks. Rows are
    // resolved through model, so setLookups must have run first.
    public Set<T> getSelectedEntries() {
        int[] selected = getJList().getSelectedIndices();
        Set<T> selectedEntries = new HashSet<T>();
        for(int i = 0; i < selected.length; i++) {
            if(selected[i] == 0) {
                return Collections.emptySet();
            } else {
                selectedEntries.add(model.getEntryAt(selected[i]));
            }
        }
        return selectedEntries;
    }

    @Override
    public void reset() {
        // When anything was selected, clearing also disables the mode buttons and notifies the
        // listener through the selection handler.
        getJList().clearSelection();
    }

    @Override
    protected void setEnabledGUIComponent(boolean enabled) {
        // Enables both mode buttons whenever the editor is enabled, whatever the selection; the
        // next selection event sets them again by the two-pick rule.
        getJPanel().setEnabled(enabled);
        getJList().setEnabled(enabled);
        getJRadioButtonAnd().setEnabled(enabled);
        getJRadioButtonOr().setEnabled(enabled);
    }

    @Override
    public Criteria buildCriteria() {
        // The mode is worked out first because every return below carries it, including the empty
        // results.
        ListCriteria.Mode currentMode = ListCriteria.Mode.OR;
        if(combinable
                        && (getJRadioButtonAnd().isSelected()))
        {
            currentMode = ListCriteria.Mode.AND;
        }

        // A disabled editor yields an empty criteria whatever rows are picked.
        if(!isEnabled()) {
            return new ListCriteria(getColumnAccessor(), getEditorKey(),
                            getLabel(), currentMode);
        }

        Set<T> selectedEntries = getSelectedEntries();
        // No picks, or a picked clear row, also yields an empty criteria rather than one holding
        // an empty set.
        if(selectedEntries.isEmpty()) {
            return new ListCriteria(getColumnAccessor(),
                            getEditorKey(), getLabel(), currentMode);
        }

        return new ListCriteria(getColumnAccessor(),
                        getEditorKey(), getLabel(), selectedEntries, currentMode);
    }

    @Override
    public void setCriteria(Criteria criteria) {

        if(!(criteria instanceof ListCriteria)) {
            throw new IllegalArgumentException(
                            "Criteria not a ListCriteria");
        }
        // Clearing first keeps rows from the earlier selection out of the restored one. If an
        // entry is missing from the lookups, indexOf maps it to the clear row, and selecting that
        // row empties the selection again through the handler.
        reset();
        ListCriteria<T> listCriteria = (ListCriteria<T>) criteria;
        if(!criteria.isEmpty()) {
            Set<T> items = listCriteria.getSelectedEntries();
            int[] indices = new int[items.size()];
            int j = 0;
            for(T t : items) {
                int i = model.indexOf(t);
                indices[j++] = i;
            }
            getJList().setSelectedIndices(indices);
        }
        // setSelected fires no ActionEvent, so restoring the mode notifies no one; a mode outside
        // OR and AND throws IllegalStateException.
        ListCriteria.Mode mode = listCriteria.getMode();
        switch(mode) {
            case OR:
                getJRadioButtonOr().setSelected(true);
                break;
            case AND:
                getJRadioButtonAnd().setSelected(true);
                break;
            default:
                throw new IllegalStateException("Illegal value " + mode);
        }

    }
}
