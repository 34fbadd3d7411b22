/*
 * Shows a modal dialog in which the user edits a neutron balance, a table of isotopes with
 * capture, fission and n2n values, either by hand or by pasting tab-separated text from the
 * clipboard. The table model is seeded from the CoreTable passed in. Pasted text goes through
 * parseTabSeparated, parseBalance and parseBigDecimal and then replaces the model's rows. Ok
 * commits any cell edit in progress, builds a new CoreTable into result and disposes the dialog.
 */
package org.brametro.dice.app.gui.similar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;
import org.brametro.dice.app.Dice;
import org.brametro.dice.domain.crit.balance.CoreIsotopeLine;
import org.brametro.dice.domain.crit.balance.CoreTable;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.domain.Isotope;
import org.brametro.handbook.domain.IsotopeCellEditor;
import org.brametro.dice.service.HandbookLookupsService;
import org.brametro.tools.Frames;

public class DICESimilarBalancePopup extends JDialog implements ActionListener {

  private static final Logger logger = Logger.getLogger(DICESimilarBalancePopup.class);
  private JScrollPane jScrollTable;
  private JTable jTable;
  private BalanceEditableTableModel tableModel;
  private JPanel jPanelSouth;
  private JLabel jLabelHelp;
  private JPanel jPanelButtons;
  private JButton jButtonClipboardPaste;
  private JButton jButtonOk;
  /**
   * Taken once, from the connection current at construction; isotope checks, lookups and the
   * isotope cell editor all use this service even if the connection changes later.
   */
  private final HandbookLookupsService lookupsService = Dice.dbConnectionManager.getCurrentConnection()
      .getLookupsService();
  private final CoreTable initial;
  private CoreTable result;


  public DICESimilarBalancePopup(Window parent, CoreTable balanceCoreTable) {
    super(parent, Dialog.ModalityType.APPLICATION_MODAL);
    // Must be set before initialize(), because building the table lazily creates the table model,
    // which is seeded from this value.
    this.initial = balanceCoreTable;
    initialize();
  }


  /**
   * Null when the dialog was closed without pressing Ok.
   */
  public CoreTable getResult() {
    return result;
  }


  @Override
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == getJButtonClipboardPaste()) {
      pasteFromExcel();
    } else if (evt.getSource() == getJButtonOk()) {
      // Stopping the active editor pushes a half-typed value into the model; without it the last
      // edited cell would be missing from the built balance.
      TableCellEditor cellEditor = getJTable().getCellEditor();
      if (cellEditor != null) {
        cellEditor.stopCellEditing();
      }
      result = getTableModel().buildBalance();
      dispose();
    }
  }


  private void pasteFromExcel() {
    try {
      Clipboard clipboard = getToolkit().getSystemClipboard();
      DataFlavor[] dfs = clipboard.getAvailableDataFlavors();
      for (int i = 0; i < dfs.length; i++) {
        System.out.println(dfs[i].getMimeType() + " " + dfs[i].getHumanPresentableName());
      }
      // Only plain-text content is used; without a string flavour nothing happens and the table is
      // unchanged.
      if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
        String text = (String) clipboard.getData(DataFlavor.stringFlavor);
        List<List<String>> cells = parseTabSeparated(text);
        CoreTable bal = parseBalance(cells);
        // Only clipboard failures are caught below; an IllegalArgumentException from parseBalance
        // leaves before initWith, so the table keeps its earlier rows.
        getTableModel().initWith(lookupsService, bal);
      }
    } catch (UnsupportedFlavorException e) {
      logger.error(e);
      JOptionPane.showMessageDialog(this, "Paste from clipboard failed :\n" + e.toString(), this.getTitle(),
          JOptionPane.ERROR_MESSAGE);
    } catch (IOException e) {
      logger.error(e);
      JOptionPane.showMessageDialog(this, "Paste from clipboard failed :\n" + e.toString(), this.getTitle(),
          JOptionPane.ERROR_MESSAGE);
    }
  }


  /**
   * Splits on CR and LF, so blank lines disappear, then splits each row on tabs while keeping
   * empty cells: "U235\t\t1.5" gives [U235, "", 1.5] and "U235\t" gives [U235, ""]. Cells are
   * trimmed.
   */
  private List<List<String>> parseTabSeparated(String text) {
    List<String> rows = new ArrayList<String>();
    StringTokenizer stRows = new StringTokenizer(text, "\n\r");
    while (stRows.hasMoreTokens()) {
      rows.add(stRows.nextToken());
    }
    List<List<String>> cells = new ArrayList<List<String>>();
    for (String rowStr : rows) {
      List<String> row = new ArrayList<String>();
      // Returning tabs as tokens lets consecutive tabs count as empty cells; iCol is the index of
      // the cell the next text token belongs to.
      StringTokenizer st = new StringTokenizer(rowStr, "\t", true);
      int iCol = 0;
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        if ("\t".equals(token)) {
          iCol++;
          continue;
        }
        // Pads with empty cells up to iCol, so text after n tabs lands at index n.
        while (iCol - row.size() > 0) {
          row.add("");
        }
        row.add(token.trim());
      }
      // Adds trailing empty cells so each row ends with iCol + 1 entries; a row of two tabs only
      // becomes three empty cells.
      while (iCol - row.size() >= 0) {
        row.add("");
      }
      cells.add(row);
    }
    return cells;
  }


  /**
   * Turns rows of isotope, capture, fission and n2n cells into CoreIsotopeLine entries keyed by
   * isotope. Rows with a blank first cell are skipped; five or more cells, or an isotope the
   * lookups service does not know, aborts the whole parse with an IllegalArgumentException naming
   * the 1-based row.
   */
  private CoreTable parseBalance(List<List<String>> cells) {
    CoreTable result = new CoreTable();
    int iRow = 0;
    for (List<String> row : cells) {
      iRow++;
      if (row.isEmpty()) {
        continue;
      }
      if (row.size() > 4) {
        throw new IllegalArgumentException(row.size() + " columns at row #" + iRow);
      }
      String isoStr = row.get(0).trim();
      if (isoStr.length() <= 0) {
        continue;
      }
      // Missing trailing columns give null, which parseBigDecimal passes through.
      String captStr = (row.size() > 1) ? row.get(1) : null;
      String fissStr = (row.size() > 2) ? row.get(2) : null;
      String n2nStr = (row.size() > 3) ? row.get(3) : null;
      // Natural-element spellings get 0 as mass number before the lookup, e.g. "Fe (natural)" and
      // "Fenat" both become "Fe0".
      isoStr = isoStr.replace(" (natural)", "0");
      isoStr = isoStr.replace("nat", "0");
      if (lookupsService.existsIsotope(isoStr)) {
        Isotope iso = lookupsService.getIsotope(isoStr);
        BigDecimal capt = parseBigDecimal(captStr);
        BigDecimal fiss = parseBigDecimal(fissStr);
        BigDecimal n2n = parseBigDecimal(n2nStr);
        CoreIsotopeLine balLine = new CoreIsotopeLine(iso);
        balLine.setCapture(capt);
        balLine.setFission(fiss);
        balLine.setN2n(n2n);
        result.getIsotopesLines().put(iso, balLine);
      } else {
        throw new IllegalArgumentException("Unknown isotope [" + isoStr + "} at row #" + iRow);
      }
    }
    return result;
  }


  /**
   * Removes spaces and reads a comma as decimal point, so "1 234,5" gives 1234.5. Text that still
   * fails, such as a blank cell or "1,234.5" (which becomes "1.234.5"), is logged and gives null
   * instead of aborting the paste.
   */
  private BigDecimal parseBigDecimal(String text) {
    if (text == null) {
      return null;
    }
    text = text.replaceAll(" ", "");
    text = text.replaceAll(",", ".");
    try {
      return new BigDecimal(text);
    } catch (NumberFormatException e) {
      logger.warn("Cannot parse [" + text + "]");
      return null;
    }
  }


  private void initialize() {
    try {
      this.setName("IDATSimilarBalancePopup");
      // DISPOSE_ON_CLOSE sends the window close button through dispose(), so Frames.saveValues
      // runs on every way out.
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      this.setSize(300, 400);
      this.setTitle("Enter neutron balance");
      this.setLayout(new BorderLayout());
      this.add(getJScrollTable(), BorderLayout.CENTER);
      this.add(getJPanelSouth(), BorderLayout.SOUTH);
      Frames.initializeJDialog(this);
      this.result = null;
    } catch (Throwable t) {
      handleException(t);
    }
  }


  @Override
  public void dispose() {
    Frames.saveValues(this);
    super.dispose();
  }


  private void handleException(Throwable t) {
    DiceErrorHandler.errorHandler.catchError(t);
  }


  private JScrollPane getJScrollTable() {
    if (jScrollTable == null) {
      jScrollTable = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jScrollTable.setViewportView(getJTable());
    }
    return jScrollTable;
  }


  private JTable getJTable() {
    if (jTable == null) {
      jTable = new JTable(getTableModel());
      jTable.setCellSelectionEnabled(true);
      jTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      IsotopeCellEditor isotopeCellEditor = new IsotopeCellEditor(lookupsService);
      // One click starts editing instead of the default double click; the same is set on the
      // built-in Double editor when it is a DefaultCellEditor.
      isotopeCellEditor.setClickCountToStart(1);
      jTable.setDefaultEditor(Isotope.class, isotopeCellEditor);
      TableCellEditor doubleCellEditor = jTable.getDefaultEditor(Double.class);
      if (doubleCellEditor instanceof DefaultCellEditor) {
        ((DefaultCellEditor) doubleCellEditor).setClickCountToStart(1);
      }
    }
    return jTable;
  }


  private BalanceEditableTableModel getTableModel() {
    if (tableModel == null) {
      tableModel = new BalanceEditableTableModel();
      // pasteFromExcel later calls initWith again on this same model to replace its rows.
      tableModel.initWith(lookupsService, initial);
    }
    return tableModel;
  }


  private JPanel getJPanelSouth() {
    if (jPanelSouth == null) {
      jPanelSouth = new JPanel(new BorderLayout());
      jPanelSouth.add(getJLabelHelp(), BorderLayout.CENTER);
      jPanelSouth.add(getJPanelButtons(), BorderLayout.SOUTH);
    }
    return jPanelSouth;
  }


  private JLabel getJLabelHelp() {
    if (jLabelHelp == null) {
      jLabelHelp = new JLabel("<html>Nuclide : enter \"&lt;symbol&gt;&lt;A&gt;\", e.g. \"B10\"<br>"
          + "Values should be for all reactions in system, and normalized to 1000</html>");
      jLabelHelp.setBorder(new EmptyBorder(5, 5, 5, 5));
    }
    return jLabelHelp;
  }


  private JPanel getJPanelButtons() {
    if (jPanelButtons == null) {
      jPanelButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
      jPanelButtons.add(getJButtonClipboardPaste());
      jPanelButtons.add(getJButtonOk());
    }
    return jPanelButtons;
  }


  private JButton getJButtonClipboardPaste() {
    if (jButtonClipboardPaste == null) {
      jButtonClipboardPaste = new JButton("Paste from Excel");
      jButtonClipboardPaste.addActionListener(this);
    }
    return jButtonClipboardPaste;
  }


  private JButton getJButtonOk() {
    if (jButtonOk == null) {
      jButtonOk = new JButton("Ok");
      jButtonOk.addActionListener(this);
    }
    return jButtonOk;
  }
}
