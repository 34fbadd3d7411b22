package org.brametro.dice.app.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

import org.brametro.dice.app.Dice;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.table.MultilineHeaderRenderer;

/**
 * Check Keff version for the Benchmark Tables
 * 
 * Parses a pasted benchmark result table (code names, library names and keff values per case) and appends the calculated keffs
 * to a tab-separated output file: evalId, case, label, codeName, libraryName, comment, keff, keff delta.
 */
public class CheckKeffDialog extends JFrame {

	private class EventHandler implements WindowListener, DocumentListener, ActionListener {
		@Override
		public void windowActivated(WindowEvent e) {
		}

		@Override
		public void windowClosed(WindowEvent e) {
		}

		@Override
		public void windowClosing(WindowEvent e) {
			onWindowClosing(e);
		}

		@Override
		public void windowDeactivated(WindowEvent e) {
		}

		@Override
		public void windowDeiconified(WindowEvent e) {
		}

		@Override
		public void windowIconified(WindowEvent e) {
		}

		@Override
		public void windowOpened(WindowEvent e) {
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			onJTextAreaPasteTableTextChanged();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			onJTextAreaPasteTableTextChanged();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			onJTextAreaPasteTableTextChanged();
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			if (e.getSource().equals(getJButtonAppend())) {
				onButtonAppend();
			}
		}
	}

	private EventHandler eventHandler = new EventHandler();

	public static final String OUTPUT_FILE = "D:\\Temp\\DICE_Handbook_caculations.txt";

	// fields

	private JTextField jTextFieldEvalId;
	private JSplitPane jSplitPane;
	private JScrollPane jScrollPanePasteTable;
	private JTextArea jTextAreaPasteTable;
	private JScrollPane jScrollPaneTable;
	private JTable jTable;
	private JButton jButtonAppend;

	private String pastedText;
	private String arrangedText;

	private MyTableModel tableModel;

	private PrintWriter output;

	private static class CellKey {
		private final int row;
		private final int col;

		public CellKey(int row, int col) {
			this.row = row;
			this.col = col;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof CellKey))
				return false;
			CellKey other = (CellKey) obj;
			if (col != other.col)
				return false;
			if (row != other.row)
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + col;
			result = prime * result + row;
			return result;
		}
	}

	private class MyTableModel extends AbstractTableModel {
		private Map<Integer, String> mapCodeNames;
		private Map<Integer, String> mapLibraryNames;
		private Map<Integer, String> mapComments;
		private Map<CellKey, Object> mapCells;
		private int maxRow = -1;
		private int maxCol = -1;

		public MyTableModel() {
			mapCodeNames = new HashMap<>();
			mapLibraryNames = new HashMap<>();
			mapComments = new HashMap<>();
			mapCells = new HashMap<>();

		}

		public void clear() {
			mapCodeNames.clear();
			mapLibraryNames.clear();
			mapComments.clear();
			mapCells.clear();
			maxCol = -1;
			maxRow = -1;
		}

		public void setCodeName(int iCalc, String codeName) {
			mapCodeNames.put(iCalc, codeName);
			fireTableStructureChanged();

		}

		public void setLibraryName(int iCalc, String libraryName) {
			mapLibraryNames.put(iCalc, libraryName);
			fireTableStructureChanged();

		}

		public void setCalcComment(int iCalc, String comment) {
			mapComments.put(iCalc, comment);
			fireTableStructureChanged();
		}

		public void setValue(int row, int col, Object value) {
			CellKey k = new CellKey(row, col);
			mapCells.put(k, value);
			if (maxRow != -1 && maxCol != -1 && col <= maxCol) {
				if (row > maxRow) {
					maxRow = row;
					fireTableRowsInserted(row, row);
				} else {
					fireTableCellUpdated(row, col);
				}
			} else {
				maxRow = row;
				maxCol = col;
				fireTableStructureChanged();
			}
		}

		@Override
		public int getColumnCount() {
			return maxCol + 1;
		}

		@Override
		public int getRowCount() {
			return maxRow + 1;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return "Case";
			case 1:
				return "Label";
			default: {
				int iCalc = column - 2;
				StringBuilder sb = new StringBuilder();
				String codeName = mapCodeNames.get(iCalc);
				sb.append(codeName != null ? codeName : "");
				sb.append("\n");
				String libraryName = mapLibraryNames.get(iCalc);
				sb.append(libraryName != null ? libraryName : "");
				String comment = mapComments.get(iCalc);
				sb.append(comment != null ? "[" + comment + "]" : "");
				return sb.toString();
			}
			}

		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			CellKey k = new CellKey(rowIndex, columnIndex);
			return mapCells.get(k);
		}

		public String getCodeName(int iCalc) {
			return mapCodeNames.get(iCalc);
		}

		public String getLibraryName(int iCalc) {
			return mapLibraryNames.get(iCalc);
		}

		public String getComment(int iCalc) {
			String r = mapComments.get(iCalc);
			if (r != null) {
				return r;
			} else {
				return "";
			}
		}
	}

	/**
	 * Create this window, using the method initialize() below.
	 * 
	 * @param argv
	 *            Arguments for the command line
	 */
	public static void main(String[] argv) {
		try {

			// --- Install the settings
			Dice.installSettings();
			// --- Change the look & feel
			Dice.installLookAndFeel();
			// --- Install customized popup window for errors :
			Dice.installErrorHandlerDialog();
			CheckKeffDialog keff = new CheckKeffDialog();
			keff.setVisible(true);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public CheckKeffDialog() {
		try {
			output = new PrintWriter(new FileWriter(new File(OUTPUT_FILE), true));
			initialize();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, e.toString());
		}
	}

	/**
	 * Initialize the window
	 */
	private void initialize() {
		try {
			this.setTitle("Check Benchmark Keff");
			this.setLayout(new BorderLayout());
			this.setSize(800, 800);
			this.add(getJTextFieldEvalId(), BorderLayout.NORTH);
			this.add(getJSplitPane(), BorderLayout.CENTER);
			this.add(getJButtonAppend(), BorderLayout.SOUTH);
			this.addWindowListener(eventHandler);
			// --- Set the main window settings (location, size, icon).
			Frames.initializeJFrame(CheckKeffDialog.class, this, "/images/dice32x32.gif");
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	private void onWindowClosing(WindowEvent e) {
		try {
			if (output != null) {
				output.close();
			}
			Frames.saveValues(this);
			Settings.save();
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	private JTextField getJTextFieldEvalId() {
		if (jTextFieldEvalId == null) {
			jTextFieldEvalId = new JTextField();
		}
		return jTextFieldEvalId;
	}

	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.add(getJScrollPanePaste(), "top");
			jSplitPane.add(getJScrollPaneTable(), "bottom");
			jSplitPane.setDividerLocation(400);
		}
		return jSplitPane;
	}

	private JScrollPane getJScrollPanePaste() {
		if (jScrollPanePasteTable == null) {
			jScrollPanePasteTable = new JScrollPane();
			jScrollPanePasteTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPanePasteTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			jScrollPanePasteTable.setViewportView(getJTextAreaPaste());
		}
		return jScrollPanePasteTable;
	}

	private JTextArea getJTextAreaPaste() {
		if (jTextAreaPasteTable == null) {
			jTextAreaPasteTable = new JTextArea();
			jTextAreaPasteTable.setEditable(true);
			jTextAreaPasteTable.getDocument().addDocumentListener(eventHandler);
		}
		return jTextAreaPasteTable;
	}

	private JScrollPane getJScrollPaneTable() {
		if (jScrollPaneTable == null) {
			jScrollPaneTable = new JScrollPane();
			jScrollPaneTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPaneTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			jScrollPaneTable.setViewportView(getJTable());
		}
		return jScrollPaneTable;
	}

	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			jTable.setModel(getTableModel());
			MultilineHeaderRenderer.install(jTable);
		}
		return jTable;
	}

	private MyTableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new MyTableModel();
		}
		return tableModel;
	}

	private JButton getJButtonAppend() {
		if (jButtonAppend == null) {
			jButtonAppend = new JButton("Append");
			jButtonAppend.setEnabled(false);
			jButtonAppend.addActionListener(eventHandler);
		}
		return jButtonAppend;
	}

	private void onJTextAreaPasteTableTextChanged() {
		String str = getJTextAreaPaste().getText();
		parseTable();
		JTableToolbox.sizeAllColumnsWidthToFit(getJTable(), -1, getJScrollPaneTable().getViewport().getWidth());
		getJButtonAppend().setEnabled(isReadyForExport());
	}

	private void onButtonAppend() {
		export();
		setTitle("Last=" + getJTextFieldEvalId().getText());
		getJTextFieldEvalId().setText("");
		getJTextAreaPaste().setText("");
		getJButtonAppend().setEnabled(false);
	}

	private void parseTable() {
		String str = getJTextAreaPaste().getText();
		getTableModel().clear();
		StringTokenizer stRow = new StringTokenizer(str, "\n");
		String rowStr = null;
		boolean expectCodeName = true;
		String codeName = null;
		String libraryName = null;
		String calcComment = null;
		boolean libraryNameContinuation = false;
		int iCalc = 0;
		while (stRow.hasMoreTokens()) {
			rowStr = stRow.nextToken();
			if (rowStr.startsWith("Code") || rowStr.startsWith("Section") || rowStr.startsWith("Case") || rowStr.startsWith(
					"Configuration") || rowStr.startsWith("Model") || rowStr.startsWith("Assembly")) {
				continue;
			}
			if (rowStr.toLowerCase().startsWith("model=") && rowStr.length() > "model=".length()) {
				calcComment = rowStr.substring("model=".length()).trim();
				continue;
			}
			if (!expectCodeName) {
				if (rowStr.startsWith("(") && libraryName == null) {
					if (rowStr.endsWith(")")) {
						libraryName = rowStr.substring(1, rowStr.length() - 1);
						libraryNameContinuation = false;
						expectCodeName = true;
						getTableModel().setLibraryName(iCalc, simplifyLibraryName(libraryName));
						getTableModel().setCalcComment(iCalc, calcComment);
						libraryName = null;
						iCalc++;
					} else {
						libraryName = rowStr.substring(1);
						libraryNameContinuation = true;
					}
				} else if (libraryNameContinuation) {
					if (rowStr.endsWith(")")) {
						libraryName += " " + rowStr.substring(0, rowStr.length() - 1);
						libraryNameContinuation = false;
						expectCodeName = true;
						getTableModel().setLibraryName(iCalc, simplifyLibraryName(libraryName));
						getTableModel().setCalcComment(iCalc, calcComment);
						libraryName = null;
						iCalc++;
					} else {
						libraryName += " " + rowStr;
						libraryNameContinuation = true;
					}
				}
			} else {
				if (Character.isDigit(rowStr.charAt(0))) {
					break;
				} else {
					codeName = rowStr;
					getTableModel().setCodeName(iCalc, codeName);
					getTableModel().setCalcComment(iCalc, calcComment);
					expectCodeName = false;
				}
			}
		}
		int iRow = 0;
		for (boolean more = rowStr != null; more; iRow++, more = stRow.hasMoreTokens(), rowStr = more ? stRow.nextToken() : null) {
			// a pasted control character stands for the plus-minus sign
			rowStr = rowStr.replaceAll("\u0005", "\u00b1");
			rowStr = rowStr.replaceAll(" *\u00b1 *", "\u00b1");
			StringTokenizer stCell = new StringTokenizer(rowStr, " \t");
			int iCol = 0;
			while (stCell.hasMoreTokens()) {
				String token = stCell.nextToken();
				if (iCol == 1 && token.matches("[0-9]{1}\\.[0-9]+.*")) {
					iCol++;
				}
				getTableModel().setValue(iRow, iCol, token);
				iCol++;
			}
		}
	}

	private String simplifyLibraryName(String original) {
		String result = original.replaceAll("[Cc]ont\\.", "Continuous");
		result = result.replaceAll("[Ee]nergy", "");
		return result;
	}

	private void buttonMessage(String text) {
		getJButtonAppend().setText(text);
	}

	private boolean isReadyForExport() {
		String evalIdStr = getJTextFieldEvalId().getText().trim();
		if (evalIdStr.length() <= 0) {
			buttonMessage("No eval id");
			return false;
		}
		try {
			CritEvalId.valueOf(evalIdStr);
		} catch (IllegalArgumentException e) {
			buttonMessage(e.toString());
			return false;
		}

		MyTableModel tm = getTableModel();
		int nbCases = tm.getRowCount();
		int nbColumns = tm.getColumnCount();
		if (nbCases <= 0 || nbColumns <= 0) {
			buttonMessage("nbCases=" + nbCases + " nbColumns=" + nbColumns);
			return false;
		}
		int nbCalcs = nbColumns - 2;
		if (nbCalcs < 1) {
			buttonMessage("nbCalcs=" + nbCalcs);
			return false;
		}
		for (int iCase = 0; iCase < nbCases; iCase++) {
			Object caseIdObj = tm.getValueAt(iCase, 0);
			if (caseIdObj == null) {
				buttonMessage("#" + iCase + " : no case id");
				return false;
			} else {
				try {
					int caseId = Integer.parseInt(String.valueOf(caseIdObj));
				} catch (NumberFormatException e) {
					buttonMessage("#" + iCase + " : bad case id");
					return false;
				}
			}
			for (int iCalc = 0; iCalc < nbCalcs; iCalc++) {
				String codeName = tm.getCodeName(iCalc);
				if (codeName == null) {
					buttonMessage("#" + iCalc + " : no code");
					return false;
				}
				String libraryName = tm.getLibraryName(iCalc);
				if (libraryName == null) {
					buttonMessage("#" + iCalc + " : no library");
					return false;
				}
				Object keffObj = tm.getValueAt(iCase, 2 + iCalc);
				if (keffObj != null) {
					String keffStr = String.valueOf(keffObj);
					String keffValStr;
					String keffDeltaStr = null;
					int iSep = keffStr.indexOf('\u00b1');
					if (iSep > 0) {
						keffValStr = keffStr.substring(0, iSep);
						keffDeltaStr = keffStr.substring(iSep + 1, keffStr.length());
					} else {
						keffValStr = keffStr;
					}
					try {
						double keff = Double.parseDouble(keffValStr);
						if (keffDeltaStr != null) {
							double keffDelta = Double.parseDouble(keffDeltaStr);
						}
					} catch (NumberFormatException e) {
						buttonMessage("#" + iCase + " : bad keff [" + keffStr + "]");
						return false;
					}
				}
			}
		}
		buttonMessage("Append !");
		return true;
	}

	private void export() {
		String evalIdStr = getJTextFieldEvalId().getText().trim();
		MyTableModel tm = getTableModel();
		int nbCases = tm.getRowCount();
		int nbColumns = tm.getColumnCount();
		int nbCalcs = nbColumns - 2;

		for (int iCase = 0; iCase < nbCases; iCase++) {
			String caseIdStr = (String) tm.getValueAt(iCase, 0);
			int caseId = Integer.parseInt(caseIdStr);
			Object caseLabelObj = tm.getValueAt(iCase, 1);
			String caseLabelStr = caseLabelObj != null ? String.valueOf(caseLabelObj) : "";

			for (int iCalc = 0; iCalc < nbCalcs; iCalc++) {
				String codeName = tm.getCodeName(iCalc);
				String libraryName = tm.getLibraryName(iCalc);
				String calcComment = tm.getComment(iCalc);

				Object keffObj = tm.getValueAt(iCase, 2 + iCalc);

				if (keffObj != null) {
					String keffStr = String.valueOf(keffObj);
					String keffDeltaStr = "";
					String keffValStr;
					int iSep = keffStr.indexOf('\u00b1');
					if (iSep > 0) {
						keffValStr = keffStr.substring(0, iSep);
						keffDeltaStr = keffStr.substring(iSep + 1, keffStr.length());
					} else {
						keffValStr = keffStr;
					}

					// evalId,case,label,codeName,libraryName,comment,keff,keffDelta
					output.print(evalIdStr);
					output.print('\t');
					output.print(caseId);
					output.print('\t');
					output.print(caseLabelStr);
					output.print('\t');
					output.print(codeName);
					output.print('\t');
					output.print(libraryName);
					output.print('\t');
					output.print(calcComment);
					output.print('\t');
					output.print(keffValStr);
					output.print('\t');
					output.print(keffDeltaStr);
					output.println();
				}
			}
		}
		output.flush();
	}
}
