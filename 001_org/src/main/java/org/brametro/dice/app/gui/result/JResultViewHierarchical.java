/*
 * Shows a query result as two tables side by side in a split pane, and lets a row selection in the
 * first table filter the rows of the second. setQueryResult installs two hierarchical models, each
 * wrapped in a TableSorter, so every action first maps a view row to a sorter model row and then
 * to one or more rows of the underlying main model. Hiding, showing all rows and opening links are
 * passed on to parentPanel, while copy, context menu and Save As work on the tables themselves.
 * The actions are created lazily and cached, then shared between key bindings and popup menus.
 * setQueryResult must run before selection filtering or hiding can do anything.
 */
package org.brametro.dice.app.gui.result;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.gui.FormatedRenderer;
import org.brametro.dice.app.gui.result.export.ExportTable;
import org.brametro.dice.schema.Column;
import org.brametro.handbook.domain.FileLink;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.table.TableModelHierachical;
import org.brametro.tools.table.TableSorter;

public class JResultViewHierarchical extends JResultView {
  /**
   * One instance serves both tables, as selection listener and as mouse listener. It tells the
   * tables apart by comparing the event source with each table or its selection model, and
   * getJTable1/getJTable2 always return the same cached instance.
   */
  private class EventHandler implements ListSelectionListener, MouseListener {

    public void valueChanged(ListSelectionEvent e) {
      // Ignoring adjusting events means table 2's filter is rebuilt once per finished selection,
      // not on every step of a mouse drag.
      if (e.getValueIsAdjusting()) {
        return;
      }
      if (e.getSource() == getJTable1().getSelectionModel()) {
        onTable1Selection(e);
      }
      else if (e.getSource() == getJTable2().getSelectionModel()) {
        onTable2Selection(e);
      }
    }

    public void mouseClicked(MouseEvent e) {
      // On a double-click the value is read from the cell under the pointer. rowAtPoint and
      // columnAtPoint return -1 outside the cells, so a double-click on empty space leaves value
      // null and nothing opens.
      if (e.getClickCount() == 2) {
        Object value = null;
        if (e.getSource() == getJTable1()) {
          int row = getJTable1().rowAtPoint(e.getPoint());
          int col = getJTable1().columnAtPoint(e.getPoint());
          if ((row >= 0) && (col >= 0)) {
            value = getJTable1().getValueAt(row, col);
          }
        }
        else if (e.getSource() == getJTable2()) {
          int row = getJTable2().rowAtPoint(e.getPoint());
          int col = getJTable2().columnAtPoint(e.getPoint());
          if ((row >= 0) && (col >= 0)) {
            value = getJTable2().getValueAt(row, col);
          }
        }

        // Only cells holding a FileLink react to a double-click; any other value is ignored.
        if ((value != null) && (value instanceof FileLink<?>)) {
          FileLink<?> link = (FileLink<?>) value;
          parentPanel.openLink(link);
        }
      }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Swing platforms differ in whether the popup trigger arrives on press or on release, so both
     * handlers check it.
     */
    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
        popupEvent(e);
      }
    }

    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
        popupEvent(e);
      }
    }

    private void popupEvent(MouseEvent e) {
      if (e.getSource() == getJTable1()) {
        showPopupMenu1(e);
      }
      else if (e.getSource() == getJTable2()) {
        showPopupMenu2(e);
      }
    }

  }

  /**
   * Initialised before the constructor body calls initialize(), so the tables created there
   * register a non-null listener.
   */
  private EventHandler eventHandler = new EventHandler();

  /**
   * Each Action is built on first use by its getter and then reused, so a key binding and a popup
   * item share one instance and its enabled state. actionUnhideAllRows is shared by both tables'
   * menus.
   */
  private Action actionSaveAs;
  private Action actionClipboardCopy1;
  private Action actionClipboardCopy2;
  private Action actionHideSelectedRows1;
  private Action actionHideSelectedRows2;
  private Action actionHideUnselectedRows1;
  private Action actionHideUnselectedRows2;
  private Action actionUnhideAllRows;
  private Action actionContextMenu1;
  private Action actionContextMenu2;

  private JSplitPane jSplitPane;
  private JScrollPane jScrollPane1;
  private JScrollPane jScrollPane2;
  private JTable jTable1;
  private JTable jTable2;
  private JPopupMenu popupMenu1;
  private JPopupMenu popupMenu2;

  /**
   * These are the unsorted models given to setQueryResult. A view row goes through the sorter to a
   * row of these models, and then through getDecoratedModelRows to rows of the main model.
   */
  private TableModelHierachical model1;
  private TableModelHierachical model2;

  private TableSorter sorter1;
  private TableSorter sorter2;

  public JResultViewHierarchical(AbstractThemeResultPanel parentPanel) {
    super(parentPanel);
    initialize();
  }

  /**
   * Any failure while building the panel goes to DiceErrorHandler instead of escaping the
   * constructor.
   */
  private void initialize() {
    try {
      this.setLayout(new BorderLayout());
      this.add(getJSplitPane(), BorderLayout.CENTER);

      InputMap im = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ActionMap am = this.getActionMap();
      // The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map is used, so Ctrl+S fires while this panel or
      // any of its children, such as the result tables, holds focus.
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), "save_as");
      am.put("save_as", getSaveAsAction());

    }
    catch (Throwable t) {
      DiceErrorHandler.errorHandler.catchError(t);
    }

  }

  /**
   * The divider is placed proportionally, which depends on the pane's current size. This is why
   * setQueryResult and setSplitOrientation set it to 0.5 again.
   */
  private JSplitPane getJSplitPane() {
    if (jSplitPane == null) {
      jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      jSplitPane.add(getJScrollPane1(), JSplitPane.LEFT);
      jSplitPane.add(getJScrollPane2(), JSplitPane.RIGHT);
      jSplitPane.setDividerLocation(0.5);
    }
    return jSplitPane;
  }

  private JScrollPane getJScrollPane1() {
    if (jScrollPane1 == null) {
      jScrollPane1 = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jScrollPane1.setViewportView(getJTable1());
    }
    return jScrollPane1;
  }

  private JScrollPane getJScrollPane2() {
    if (jScrollPane2 == null) {
      jScrollPane2 = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jScrollPane2.setViewportView(getJTable2());
    }
    return jScrollPane2;
  }

  private JTable getJTable1() {
    if (jTable1 == null) {
      jTable1 = new JTable();
      // With auto-resize off, columns keep the widths computed by sizeAllColumnsWidthToFit, and a
      // horizontal scrollbar appears when they are wider than the viewport.
      jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      jTable1.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      jTable1.getSelectionModel().addListSelectionListener(eventHandler);
      setupTableRenderers(jTable1);

      // register Actions and KeyStrokes
      InputMap im = jTable1.getInputMap();
      ActionMap am = jTable1.getActionMap();

      jTable1.addMouseListener(eventHandler);

      // These bindings go in the table's own focused-component InputMap, so they act only while
      // this table has focus. Lookups check this map before its look-and-feel parent, so Ctrl+C
      // here replaces the table's default copy binding.
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "hide_selected_rows");
      am.put("hide_selected_rows", getActionHideSelectedRows1());

      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), "clipboard_copy");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "clipboard_copy");
      am.put("clipboard_copy", getActionClipboardCopy1());

      // The context-menu key opens the same popup as a right-click, anchored at the selected row.
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "context_menu");
      am.put("context_menu", getActionContextMenu1());

    }
    return jTable1;
  }

  /**
   * Built the same way as table 1, but bound to the *2 actions, so Delete and copy act on table
   * 2's own selection and sorter.
   */
  private JTable getJTable2() {
    if (jTable2 == null) {
      jTable2 = new JTable();
      jTable2.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      jTable2.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      jTable2.getSelectionModel().addListSelectionListener(eventHandler);
      setupTableRenderers(jTable2);

      // register Actions and KeyStrokes
      InputMap im = jTable2.getInputMap();
      ActionMap am = jTable2.getActionMap();

      jTable2.addMouseListener(eventHandler);

      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "hide_selected_rows");
      am.put("hide_selected_rows", getActionHideSelectedRows2());

      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), "clipboard_copy");
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "clipboard_copy");
      am.put("clipboard_copy", getActionClipboardCopy2());

      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "context_menu");
      am.put("context_menu", getActionContextMenu2());

    }
    return jTable2;
  }

  /**
   * Passes view row indices on; hideRows1 does the translation to main model rows.
   */
  private Action getActionHideSelectedRows1() {
    if (actionHideSelectedRows1 == null) {
      actionHideSelectedRows1 = new AbstractAction("Hide selected row(s)") {
        public void actionPerformed(ActionEvent e) {
          try {
            int[] selectedRows = getJTable1().getSelectedRows();
            hideRows1(selectedRows);
          }
          catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionHideSelectedRows1;
  }

  /**
   * Shows only the selected rows by hiding every unselected row through the same hideRows1 path.
   */
  private Action getActionHideUnselectedRows1() {
    if (actionHideUnselectedRows1 == null) {
      actionHideUnselectedRows1 = new AbstractAction("Show only selected row(s)") {
        public void actionPerformed(ActionEvent e) {
          try {
            int[] unselectedRows = JTableToolbox.getUnselectedRows(getJTable1());
            hideRows1(unselectedRows);
          }
          catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionHideUnselectedRows1;
  }

  /**
   * Copies table 1 through the inherited clipboardToolbox.
   */
  private Action getActionClipboardCopy1() {
    if (actionClipboardCopy1 == null) {
      actionClipboardCopy1 = new AbstractAction("Copy to clipboard") {
        public void actionPerformed(ActionEvent e) {
          try {
            clipboardToolbox.setSystemClipboardTable(getJTable1());
          }
          catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionClipboardCopy1;
  }

  /**
   * With no mouse position, the popup is anchored at the top-left of the first cell of the
   * selected row. When nothing is selected the row falls back to 0, but showPopupMenu1 then finds
   * zero selected rows and shows nothing.
   */
  private Action getActionContextMenu1() {
    if (actionContextMenu1 == null) {
      actionContextMenu1 = new AbstractAction("Show contextual menu") {
        public void actionPerformed(ActionEvent e) {
          try {
            int selectedRow = getJTable1().getSelectedRow();
            if (selectedRow < 0) {
              selectedRow = 0;
            }
            Rectangle cellRect = getJTable1().getCellRect(selectedRow, 0, false);
            showPopupMenu1(cellRect.x, cellRect.y);
          }
          catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionContextMenu1;
  }

  private Action getActionHideSelectedRows2() {
    if (actionHideSelectedRows2 == null) {
      actionHideSelectedRows2 = new AbstractAction("Hide selected row(s)") {
        public void actionPerformed(ActionEvent e) {
          try {
            int[] selectedRows = getJTable2().getSelectedRows();
            hideRows2(selectedRows);
          }
          catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionHideSelectedRows2;
  }

  private Action getActionHideUnselectedRows2() {
    if (actionHideUnselectedRows2 == null) {
      actionHideUnselectedRows2 = new AbstractAction("Show only selected row(s)") {
        public void actionPerformed(ActionEvent e) {
          try {
            int[] unselectedRows = JTableToolbox.getUnselectedRows(getJTable2());
            hideRows2(unselectedRows);
          }
          catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionHideUnselectedRows2;
  }

  private Action getActionClipboardCopy2() {
    if (actionClipboardCopy2 == null) {
      actionClipboardCopy2 = new AbstractAction("Copy to clipboard") {
        public void actionPerformed(ActionEvent e) {
          try {
            clipboardToolbox.setSystemClipboardTable(getJTable2());
          }
          catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionClipboardCopy2;
  }

  private Action getActionContextMenu2() {
    if (actionContextMenu2 == null) {
      actionContextMenu2 = new AbstractAction("Show contextual menu") {
        public void actionPerformed(ActionEvent e) {
          try {
            int selectedRow = getJTable2().getSelectedRow();
            if (selectedRow < 0) {
              selectedRow = 0;
            }
            Rectangle cellRect = getJTable2().getCellRect(selectedRow, 0, false);
            showPopupMenu2(cellRect.x, cellRect.y);
          }
          catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionContextMenu2;
  }

  /**
   * Showing all rows is left to parentPanel and is not limited to either table.
   */
  private Action getActionUnhideAllRows() {
    if (actionUnhideAllRows == null) {
      actionUnhideAllRows = new AbstractAction("Unhide all rows") {
        public void actionPerformed(ActionEvent e) {
          try {
            unhideAllRows();
          }
          catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionUnhideAllRows;
  }

  /**
   * The event's coordinates are relative to its source, which is this table, so they can go
   * straight to popupMenu.show on the table.
   */
  private void showPopupMenu1(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    showPopupMenu1(x, y);
  }

  /**
   * The menu appears only while at least one row is selected. Unhide is enabled only when
   * parentPanel reports that some rows are hidden, and this is checked each time the menu opens. A
   * new JPopupMenu is built on every call.
   */
  private void showPopupMenu1(int x, int y) {
    int nbRowsSelected = getJTable1().getSelectedRowCount();
    if (nbRowsSelected <= 0) {
      return;
    }
    getActionUnhideAllRows().setEnabled(!parentPanel.isShowingAllRows());
    JPopupMenu popupMenu = new JPopupMenu();
    popupMenu.add(new JMenuItem(getActionHideSelectedRows1()));
    popupMenu.add(new JMenuItem(getActionHideUnselectedRows1()));
    popupMenu.add(new JMenuItem(getActionUnhideAllRows()));
    popupMenu.add(new JMenuItem(getActionClipboardCopy1()));
    popupMenu.show(getJTable1(), x, y);
  }

  private void showPopupMenu2(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    showPopupMenu2(x, y);
  }

  private void showPopupMenu2(int x, int y) {
    int nbRowsSelected = getJTable2().getSelectedRowCount();
    if (nbRowsSelected <= 0) {
      return;
    }
    getActionUnhideAllRows().setEnabled(!parentPanel.isShowingAllRows());
    JPopupMenu popupMenu = new JPopupMenu();
    popupMenu.add(new JMenuItem(getActionHideSelectedRows2()));
    popupMenu.add(new JMenuItem(getActionHideUnselectedRows2()));
    popupMenu.add(new JMenuItem(getActionUnhideAllRows()));
    popupMenu.add(new JMenuItem(getActionClipboardCopy2()));
    popupMenu.show(getJTable2(), x, y);
  }

  /**
   * Changing the orientation also changes the table labels offered by Save As, for example "Top
   * table" instead of "Left table".
   */
  public void setSplitOrientation(int splitOrientation) {
    getJSplitPane().setOrientation(splitOrientation);
    getJSplitPane().setDividerLocation(0.5);
  }

  /**
   * Keeps, in query order, the columns whose table has no parent table. getTable2Columns keeps the
   * complement, so each column lands in exactly one of the two lists.
   */
  private List<Column> getTable1Columns(List<Column> queryColumns) {
    List<Column> result = new ArrayList<Column>();
    for (Column column : queryColumns) {
      if (column.getTable().getParentTable() == null) {
        result.add(column);
      }
    }
    return result;
  }

  private List<Column> getTable2Columns(List<Column> queryColumns) {
    List<Column> result = new ArrayList<Column>();
    for (Column column : queryColumns) {
      if (column.getTable().getParentTable() != null) {
        result.add(column);
      }
    }
    return result;
  }

  /**
   * Each formater list is matched to columns by index: entry i formats column i, and a null entry
   * keeps the default renderer. A list shorter than the model's column count throws
   * IndexOutOfBoundsException.
   */
  public void setQueryResult(TableModelHierachical model1, List<Format> formaters1,
      TableModelHierachical model2, List<Format> formaters2) {

    // First remove current table header mouse listener from previous model
    if (sorter1 != null) {
      // The old sorters are detached first; otherwise they would still react to header clicks on
      // the reused JTables.
      sorter1.removeTableHeaderMouseListener(getJTable1());
    }
    if (sorter2 != null) {
      sorter2.removeTableHeaderMouseListener(getJTable2());
    }

    // Table 1
    this.model1 = model1;
    sorter1 = new TableSorter(model1);
    sorter1.addTableHeaderMouseListener(getJTable1());
    sorter1.sortByAllColumns(true);
    // setModel rebuilds the column model from the new model, so cell renderers can only be
    // installed after this call. That is why the formater loops come after both setModel calls.
    getJTable1().setModel(sorter1);

    // Table 2
    this.model2 = model2;
    sorter2 = new TableSorter(model2);
    sorter2.addTableHeaderMouseListener(getJTable2());
    sorter2.sortByAllColumns(true);
    getJTable2().setModel(sorter2);

    // Table 1 : Formaters
    TableColumnModel columnModel1 = getJTable1().getColumnModel();
    for (int i = 0; i < columnModel1.getColumnCount(); i++) {
      Format formater = formaters1.get(i);
      if (formater != null) {
        // Formatted values are drawn right-aligned by FormatedRenderer.
        columnModel1.getColumn(i).setCellRenderer(new FormatedRenderer(formater, DefaultTableCellRenderer.RIGHT));
      }
    }

    // Table 2 : Formaters
    TableColumnModel columnModel2 = getJTable2().getColumnModel();
    for (int i = 0; i < columnModel2.getColumnCount(); i++) {
      Format formater = formaters2.get(i);
      if (formater != null) {
        columnModel2.getColumn(i).setCellRenderer(new FormatedRenderer(formater, DefaultTableCellRenderer.RIGHT));
      }
    }

    // Position divider
    getJSplitPane().setDividerLocation(0.5);

    // Size columns width
    JTableToolbox.sizeAllColumnsWidthToFit(getJTable1(), -1, getJScrollPane1().getViewport().getWidth());
    // Columns are fitted to the viewport width, which is why this runs after the divider has been
    // placed.
    JTableToolbox.sizeAllColumnsWidthToFit(getJTable2(), -1, getJScrollPane2().getViewport().getWidth());

  }

  /**
   * Example: the user selects view rows 2 and 5 in table 1, and sorter1 maps them to model1 rows 0
   * and 3. If getDecoratedModelRows returns {10, 11} for row 0 and {14} for row 3, table 2 is
   * filtered to main model rows [10, 11, 14]. The filter is the union over all selected rows.
   */
  private void onTable1Selection(ListSelectionEvent e) {
    if (model2 == null) {
      // Probably the TableModel hasn't been set up yet
      return;
    }

    int[] selectedRows = jTable1.getSelectedRows();
    if (selectedRows.length <= 0) {
      // Show all rows in table2
      model2.setFilter(Collections.EMPTY_LIST);
    }
    else {
      // Get and set filter on table 2
      int[] model1Rows = sorter1.sortedRowsToModelRows(selectedRows);
      List<Integer> mainModelRows = new ArrayList<Integer>();
      for (int i = 0; i < model1Rows.length; i++) {
        int[] modelRows = model1.getDecoratedModelRows(model1Rows[i]);
        for (int j = 0; j < modelRows.length; j++) {
          mainModelRows.add(modelRows[j]);
        }
      }
      // After the filter changes, table 2's contents change, so its column widths are fitted
      // again.
      model2.setFilter(mainModelRows);
    }

    // Resize columns for table 2
    JTableToolbox.sizeAllColumnsWidthToFit(getJTable2(), -1, getJScrollPane2().getViewport().getWidth());
  }

  /**
   * Filtering goes one way only: a selection in table 2 never changes table 1.
   */
  private void onTable2Selection(ListSelectionEvent e) {
    // DO NOTHING
  }

  /**
   * Requires setQueryResult to have run. Otherwise the IllegalStateException is caught and
   * reported by the calling action. The array overload of getDecoratedModelRows turns all the rows
   * in one call.
   */
  private void hideRows1(int[] selectedRows) {
    if (sorter1 == null) {
      throw new IllegalStateException("No TableSorter");
    }
    // get model rows from displayed rows
    int[] model1Rows = sorter1.sortedRowsToModelRows(selectedRows);

    // translate model1 rows into main model rows
    int[] modelRows = model1.getDecoratedModelRows(model1Rows);

    // let parentPanel finish the job
    parentPanel.hideRows(modelRows);
  }

  /**
   * Same translation as hideRows1, but through table 2's sorter and model.
   */
  private void hideRows2(int[] selectedRows) {
    if (sorter2 == null) {
      throw new IllegalStateException("No TableSorter");
    }
    // get model rows from displayed rows
    int[] model2Rows = sorter2.sortedRowsToModelRows(selectedRows);

    // translate model2 rows into main model rows
    int[] modelRows = model2.getDecoratedModelRows(model2Rows);

    // let parentPanel finish the job
    parentPanel.hideRows(modelRows);
  }

  /**
   * parentPanel restores every hidden row, whichever table the command came from.
   */
  private void unhideAllRows() {
    // let parentPanel finish the job
    parentPanel.showAllRows();
  }

  /**
   * Collects the matching selected values of table 1 first, then those of table 2, into one list.
   * It returns an empty list when neither table has a matching selection.
   */
  @Override
  public List<Object> getSelectedObject(Class<?> clazz) {
    List<Object> result = new ArrayList<Object>();
    result.addAll(AbstractThemeResultPanel.getSelectedObjects(getJTable1(), clazz));
    result.addAll(AbstractThemeResultPanel.getSelectedObjects(getJTable2(), clazz));
    return result;
  }

  /**
   * True when either table has a column of the given class.
   */
  @Override
  public boolean hasColumnClass(Class<?> clazz) {
    return (AbstractThemeResultPanel.hasColumnClass(getJTable1(), clazz)
        || AbstractThemeResultPanel.hasColumnClass(getJTable2(), clazz));
  }

  /**
   * isEnabled is computed on each call instead of being stored, so the action's state follows
   * whether table 1 has a model.
   */
  private Action getSaveAsAction() {
    if (actionSaveAs == null) {
      actionSaveAs = new AbstractAction("Save As...") {
        @Override
        public boolean isEnabled() {
          return getJTable1().getModel() != null;
        }

        public void actionPerformed(ActionEvent e) {
          try {
            String[] tableChoices;
            // The choice labels follow the current split orientation, so they describe where each
            // table appears on screen. The first label always means table 1.
            switch (getJSplitPane().getOrientation()) {
            case JSplitPane.VERTICAL_SPLIT:
              tableChoices = new String[] {"Top table", "Bottom table"};
              break;
            case JSplitPane.HORIZONTAL_SPLIT:
              tableChoices = new String[] {"Left table", "Right table"};
              break;
            default:
              // Reached only if the orientation is neither of the two JSplitPane constants.
              throw new IllegalStateException("Unexpected JSplitPane orientation : " + getJSplitPane().getOrientation());
            }
            // showInputDialog returns null when the user cancels, and otherwise one of the two
            // labels, which is matched by equals below.
            Object userChoice = JOptionPane.showInputDialog(JResultViewHierarchical.this, "Select table to save",
                Versions.getAppName(), JOptionPane.QUESTION_MESSAGE, null, tableChoices, tableChoices[0]);
            if (userChoice == null) {
              // DO NOTHING
            }
            else if (userChoice.equals(tableChoices[0])) {
              // Exports the model installed on the table, which is the sorter wrapping model1, not
              // model1 itself. An empty table gets a warning instead of an export.
              if (getJTable1().getModel() != null && getJTable1().getModel().getRowCount() > 0) {
                ExportTable.exportTable(getJTable1().getModel(), JResultViewHierarchical.this);
              }
              else {
                JOptionPane.showMessageDialog(JResultViewHierarchical.this, "No results to save",
                    Versions.getAppName(), JOptionPane.WARNING_MESSAGE);
              }
            }
            else if (userChoice.equals(tableChoices[1])) {
              // Same check and export as above, for table 2's sorter model.
              if (getJTable2().getModel() != null && getJTable2().getModel().getRowCount() > 0) {
                ExportTable.exportTable(getJTable2().getModel(), JResultViewHierarchical.this);
              }
              else {
                JOptionPane.showMessageDialog(JResultViewHierarchical.this, "No results to save",
                    Versions.getAppName(), JOptionPane.WARNING_MESSAGE);
              }
            }
          }
          catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }

        }
      };
    }
    return actionSaveAs;
  }

}
