/*
 * Provides a search-criteria editor that lets the user pick at most one entry from a titled combo
 * box and turns that pick into a ListCriteria in OR mode. Callers supply entries through
 * setLookups and may narrow them with setFilter. Both lead to refreshModel, which rebuilds the
 * combo model from the filtered list and keeps the previous selection when that entry is still
 * offered. The model always puts a blank item at index 0, so index 0 and index -1 both mean
 * nothing is chosen. Item-state changes in the box are forwarded through the inherited
 * fireCriteriaChangedEvent, and setCriteria reverses buildCriteria for a single selected entry.
 */
package org.brametro.dice.app.gui.search;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

import org.brametro.dice.domain.Renderable;
import org.brametro.dice.domain.search.ColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.ListCriteria;

public class CriteriaEditorComboBox<T extends Renderable> extends CriteriaEditor {

    /**
     * Decides for each entry whether refreshModel keeps it in the combo box; entries it rejects
     * are left out of the model but stay in the stored lookup list.
     */
    public static interface Filter<T> {
        boolean isVisible(T entry);
    }

    /**
     * Default filter installed by the constructor; it keeps every entry.
     */
    public class NullFilter implements Filter<T> {
        public boolean isVisible(T entry) {
            return true;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
// Inner Classes
//------------------------------------------------------------------------------------------------------------------
    private static class MyComboBoxModel<T> extends DefaultComboBoxModel {
        /**
         * Blank item that getElementAt returns for index 0 when clearSelectionItem is set.
         */
        private static final String CLEAR_SELECTION_ITEM = "";

        /**
         * When true, the model shows an extra blank item at index 0 and every entry sits one index
         * higher: with entries [A, B] the size is 3, index 1 is A and index 2 is B.
         */
        private boolean clearSelectionItem;
        private List<T> entries;

        /**
         * Keeps the given list itself rather than a copy, and throws NullPointerException if any
         * element is null, so a real index never maps to null.
         */
        public MyComboBoxModel(List<T> entries, boolean clearSelectionItem) {
            this.clearSelectionItem = clearSelectionItem;
            this.entries = entries;
            for (T t : entries) {
                if (t == null) {
                    throw new NullPointerException("entries contains null");
                }
            }
        }

        public List<T> getEntries() {
            return entries;
        }

        /**
         * Maps a combo index to the entry behind it; index 0 is refused when the blank item is
         * present because no entry stands there.
         */
        public T getEntryAt(int index) {
            if (clearSelectionItem) {
                if (index == 0) {
                    throw new IllegalArgumentException("index == 0 and clearSelectionItem is true");
                }
                return entries.get(index - 1);
            } else {
                return entries.get(index);
            }
        }

        @Override
        public Object getElementAt(int index) {
            if (clearSelectionItem) {
                if (index == 0) {
                    return CLEAR_SELECTION_ITEM;
                } else {
                    return entries.get(index - 1);
                }
            } else {
                return entries.get(index);
            }
        }

        @Override
        public int getSize() {
            return (clearSelectionItem ? 1 : 0) + entries.size();
        }

        /**
         * An object not in the list gives indexOf -1, and with the blank item enabled that becomes
         * 0, so setCriteria selects the blank item instead of failing. Example: entries [A, B]
         * give 2 for B and 0 for an unknown object.
         */
        @Override
        public int getIndexOf(Object o) {
            int result = entries.indexOf(o);
            if (clearSelectionItem) {
                result++;
            }
            return result;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
// EventHandler
//------------------------------------------------------------------------------------------------------------------
    private class EventHandler implements ItemListener {
        /**
         * Swing can call this twice for one change, once to deselect the old item and once to
         * select the new one, and it also runs for selection changes made by refreshModel, reset
         * and setCriteria.
         */
        public void itemStateChanged(ItemEvent e) {
            fireCriteriaChangedEvent();
        }
    }

    //------------------------------------------------------------------------------------------------------------------
// USER INTERFACE :
//------------------------------------------------------------------------------------------------------------------
    private EventHandler eventHandler = new EventHandler();

    private JPanel jPanel;
    private JComboBox jComboBox;

    /**
     * Full lookup list as last passed to setLookups; the filter is applied to it on every refresh,
     * so changing the filter can bring hidden entries back.
     */
    private List<T> entries;
    private Filter<T> filter;
    private ListCellRenderer listCellRenderer;

    /**
     * Model built from the filtered entries; null until the first refresh.
     */
    private MyComboBoxModel<T> model;

//------------------------------------------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------------------------------------------

    public CriteriaEditorComboBox(CriteriaEditorListener listener, String editorKey, String label,
                                  ColumnAccessor columnAccessor) {

        this(listener, editorKey, label, columnAccessor, null);
    }

    public CriteriaEditorComboBox(CriteriaEditorListener listener, String editorKey, String label,
                                  ColumnAccessor columnAccessor, ListCellRenderer listCellRenderer) {
        super(listener, editorKey, label, columnAccessor);

        this.listCellRenderer = listCellRenderer;
        this.entries = Collections.emptyList();
        this.filter = new NullFilter();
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
            jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            jPanel.setBorder(new TitledBorder(getLabel()));
            jPanel.setOpaque(false);
            jPanel.add(getJComboBox());
        }
        return jPanel;
    }

    private JComboBox getJComboBox() {
        if (jComboBox == null) {
            jComboBox = new JComboBox();
            if (listCellRenderer != null) {
                jComboBox.setRenderer(listCellRenderer);
            }
            jComboBox.setMaximumRowCount(25);
            jComboBox.addItemListener(eventHandler);
        }
        return jComboBox;
    }

    public void setLookups(List<T> entries) {
        this.entries = entries;
        refreshModel();
    }

    /**
     * Arrays.asList wraps the array instead of copying it.
     */
    public void setLookups(T[] entries) {
        setLookups(Arrays.asList(entries));
    }

    /**
     * Copied into a list, so the combo shows entries in the set's sort order.
     */
    public void setLookups(SortedSet<T> entries) {
        setLookups(new ArrayList<T>(entries));
    }

    public void setFilter(Filter<T> filter) {
        this.filter = filter;
        refreshModel();
    }

    private void refreshModel() {
        List<T> filteredEntries = new ArrayList<T>();
        for (T entry : entries) {
            if (filter.isVisible(entry)) {
                filteredEntries.add(entry);
            }
        }
        // Rebuilds only when the filtered list differs element by element from the one shown, so a
        // refresh that changes nothing leaves the model and its selection untouched.
        if (model == null || !model.getEntries().equals(filteredEntries)) {
            /* remember the previous selection */
            getJComboBox().getSelectedItem();

            // The getJComboBox call just above makes sure the box exists before the field is read
            // here. On the first refresh the new box is empty and reports -1, so the still-null
            // model is not touched; only an index above 0 maps to a real entry.
            int selected = jComboBox.getSelectedIndex();
            T selectedEntry = selected > 0 ? model.getEntryAt(selected) : null;

            // The new model always carries the blank item at index 0.
            model = new MyComboBoxModel<T>(filteredEntries, true);
            getJComboBox().setModel(model);

            /* restore the previous selection */
            if (selectedEntry != null) {
                // If the remembered entry has been filtered out, JComboBox finds no equal item and
                // the selection is not restored.
                getJComboBox().setSelectedItem(selectedEntry);
            }
        }
    }

    public void reset() {
        // Index -1 shows no item at all, which buildCriteria treats the same as the blank item at
        // index 0.
        getJComboBox().setSelectedIndex(-1);
    }

    protected void setEnabledGUIComponent(boolean enabled) {
        getJPanel().setEnabled(enabled);
        getJComboBox().setEnabled(enabled);
    }

    /**
     * Reads the combo field directly, so the box must already exist through getJComponent,
     * setLookups or setFilter. A disabled editor, index -1 and the blank index 0 all give a
     * ListCriteria with no selected entry; index 3 gives the third entry of the filtered list.
     */
    @SuppressWarnings({"unchecked"})
    public Criteria buildCriteria() {
        if (!isEnabled()) {
            return new ListCriteria(getColumnAccessor(),
                    getEditorKey(), getLabel(), ListCriteria.Mode.OR);
        }
        int selected = jComboBox.getSelectedIndex();
        if (selected > 0) {
            return new ListCriteria(getColumnAccessor(),
                    getEditorKey(), getLabel(), model.getEntryAt(selected), ListCriteria.Mode.OR);
        } else {
            return new ListCriteria(getColumnAccessor(),
                    getEditorKey(),
                    getLabel(), ListCriteria.Mode.OR);
        }
    }

    public void setCriteria(Criteria criteria) {
        if (!(criteria instanceof ListCriteria)) {
            throw new IllegalArgumentException("Criteria not a ListCriteria");
        }
        // Clears the old selection first, so an empty criteria leaves nothing selected.
        reset();
        if (!criteria.isEmpty()) {
            ListCriteria<?> listCriteria = (ListCriteria<?>) criteria;
            Set<?> entries = listCriteria.getSelectedEntries();
            // The editor holds one choice at a time, so a criteria with zero or several selected
            // entries is rejected.
            if (entries.size() != 1) {
                throw new IllegalStateException(
                        "Unexpected ListCriteria entries size [" + entries.size() + "]");
            }

            Object object = entries.iterator().next();
            // An entry missing from the current filtered model maps to index 0, the blank item.
            int i = model.getIndexOf(object);
            getJComboBox().setSelectedIndex(i);
        }
    }

}
