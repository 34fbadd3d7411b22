package org.brametro.dice.app.gui.theme.crit.matrix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.gui.StatusBarInterface;
import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.crit.CritCaseCorrelation;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvalIdFilter;
import org.brametro.dice.domain.matrix.Matrix;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.brametro.dice.domain.matrix.MatrixFilterLvl2;
import org.brametro.dice.domain.matrix.MatrixOrder;
import org.brametro.dice.domain.matrix.MatrixUncsLvl1Cell;
import org.brametro.dice.service.MatrixService;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.table.MultilineHeaderRenderer;
import org.brametro.tools.table.TableAndHeadersTransferHandler;

/**
 * "Correlation Matrix" tab. The level I matrix correlates evaluations; the level II matrix
 * correlates the cases of the evaluations selected in level I; double-clicking a level II cell
 * lists all the correlations of the cell's row case in a {@link MatrixFrame}. Matrices come from
 * the current connection, either the uncertainty correlations or the sensitivity correlations.
 */
public class MatrixPanel extends JPanel implements Observer {

	/** Number of rows measured to size the columns. */
	private static final int SIZE_COLUMNS_ROWS = 50;

	/** Combo box entry for "any value". */
	private static final String ANY = "any";

	/** The two kinds of correlation matrix of a connection. */
	enum EMatrixKind {
		/**
		 * The label is what the kind combo box shows and what the status bar and frame titles
		 * print, through toString.
		 */
		UNCERTAINTIES("Uncertainties"), SENSITIVITIES("Sensitivities");

		private final String label;

		private EMatrixKind(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Table model of a {@link Matrix} of {@link CritEvalId}s or {@link CritCaseId}s: one row and
	 * one column per ID, cells as the matrix holds them (null for a cell without value). Column
	 * names are on several lines, e.g. "HMF\n001" for HEU-MET-FAST-001 and "HMF\n001\n002" for its
	 * case 2; row names are the short IDs, e.g. "HMF001" and "HMF001-002".
	 */
	static class MatrixTableModel<K extends Comparable<K>> extends AbstractTableModel implements RowHeaderTableModel {

		/**
		 * Every row, column and cell query is delegated to this matrix, so the model never holds a
		 * copy of the values.
		 */
		private final Matrix<K, ?> matrix;

		MatrixTableModel(Matrix<K, ?> matrix) {
			this.matrix = matrix;
		}

		/**
		 * Gives typed access to the row IDs for showLevel2 and showCorrelations, which turn table
		 * indexes back into evaluations or cases.
		 */
		K getRowId(int rowIndex) {
			return matrix.getRowId(rowIndex);
		}

		K getColumnId(int columnIndex) {
			return matrix.getColumnId(columnIndex);
		}

		@Override
		public int getRowCount() {
			return matrix.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return matrix.getColumnCount();
		}

		/**
		 * Every column reports the matrix's single value class, so JTable picks one renderer for
		 * the whole table from the defaults registered in buildMatrixTable.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return matrix.getValueClass();
		}

		@Override
		public String getColumnName(int columnIndex) {
			// A case ID is tested first and is rendered as its evaluation's two lines plus a third
			// line holding its case number padded to three digits with '0'.
			Object id = matrix.getColumnId(columnIndex);
			if (id instanceof CritCaseId) {
				CritCaseId caseId = (CritCaseId) id;
				return evalIdColumnName(caseId.getEvalId()) + "\n" + StringToolbox.rightJustisfy(caseId.getNumber(), 3, '0');
			}
			if (id instanceof CritEvalId) {
				return evalIdColumnName((CritEvalId) id);
			}
			// An ID of neither type is printed as its string value, so a null ID gives "null".
			return String.valueOf(id);
		}

		private static String evalIdColumnName(CritEvalId evalId) {
			return evalId.toShortStringLetters() + "\n" + StringToolbox.rightJustisfy(evalId.getNumericId(), 3, '0');
		}

		@Override
		public String getRowName(int rowIndex) {
			// Row names stay on one line because the row header is a JList whose cells all have
			// the table's fixed row height.
			Object id = matrix.getRowId(rowIndex);
			if (id instanceof CritCaseId) {
				return ((CritCaseId) id).toShortString();
			}
			if (id instanceof CritEvalId) {
				return ((CritEvalId) id).toShortString();
			}
			return String.valueOf(id);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return matrix.getValue(rowIndex, columnIndex);
		}
	}

	private final StatusBarInterface statusBarInterface;

	private JComboBox<EMatrixKind> jComboBoxKind;
	/**
	 * Typed as Object because the first entry is the ANY string and the others are enum values.
	 */
	private JComboBox<Object> jComboBoxFissileMaterial;
	private JComboBox<Object> jComboBoxPhysicalForm;
	private JComboBox<Object> jComboBoxSpectrum;
	private JCheckBox jCheckBoxXRefs;
	private JComboBox<MatrixOrder> jComboBoxOrder;
	private JTable jTableLvl1;
	private JTable jTableLvl2;
	private JScrollPane jScrollPaneLvl1;
	private JScrollPane jScrollPaneLvl2;

	/** Connection, kind and filter of the level I matrix shown, which the level II selection refers to. */
	private DiceConnection shownConnection;
	private EMatrixKind shownKind;
	private MatrixFilterLvl1 shownFilterLvl1;

	/**
	 * @param statusBarInterface where the sizes of the matrices shown are reported
	 */
	public MatrixPanel(StatusBarInterface statusBarInterface) {
		super(new BorderLayout());
		this.statusBarInterface = statusBarInterface;
		initialize();
		// Matrices of the previous connection are cleared when the connection changes.
		DiceConnectionManager.INSTANCE.addObserver(this);
	}

	private void initialize() {
		setName("MatrixPanel");
		// Controls go at the top; the two matrix levels share the centre through the split pane
		// added last.
		add(getJPanelControls(), BorderLayout.NORTH);

		JPanel jPanelLvl1 = new JPanel(new BorderLayout());
		jPanelLvl1.add(new JLabel("Level I : evaluations (select cells, then \"Show level II\" or double-click)"),
				BorderLayout.NORTH);
		jTableLvl1 = buildMatrixTable("JTableLvl1");
		jScrollPaneLvl1 = new JScrollPane(jTableLvl1);
		jPanelLvl1.add(jScrollPaneLvl1, BorderLayout.CENTER);

		JPanel jPanelLvl2 = new JPanel(new BorderLayout());
		jPanelLvl2.add(new JLabel("Level II : cases (double-click a cell to list the correlations of its row case)"),
				BorderLayout.NORTH);
		jTableLvl2 = buildMatrixTable("JTableLvl2");
		jScrollPaneLvl2 = new JScrollPane(jTableLvl2);
		jPanelLvl2.add(jScrollPaneLvl2, BorderLayout.CENTER);

		// The double-click reads the current cell selection, so it acts the same way as the "Show
		// level II" button.
		jTableLvl1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					showLevel2();
				}
			}
		});
		jTableLvl2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// rowAtPoint returns -1 when the click is below the last row, and
					// showCorrelations ignores that value.
					showCorrelations(jTableLvl2.rowAtPoint(e.getPoint()));
				}
			}
		});

		JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jPanelLvl1, jPanelLvl2);
		// Extra height is split evenly between the two levels.
		jSplitPane.setResizeWeight(0.5);
		add(jSplitPane, BorderLayout.CENTER);
	}

	/**
	 * Two rows: the matrix, its order and the show buttons; then the evaluation filter.
	 */
	private JPanel getJPanelControls() {
		JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel jPanelFilter = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// The enum order decides the default kind: Uncertainties is first, so it starts selected.
		jComboBoxKind = new JComboBox<EMatrixKind>(EMatrixKind.values());
		jPanel.add(new JLabel("Matrix :"));
		jPanel.add(jComboBoxKind);

		jComboBoxFissileMaterial = buildAnyComboBox(CritEvalId.FissileMaterial.values());
		jPanelFilter.add(new JLabel("Evaluations : fissile material"));
		jPanelFilter.add(jComboBoxFissileMaterial);
		jComboBoxPhysicalForm = buildAnyComboBox(CritEvalId.PhysicalForm.values());
		jPanelFilter.add(new JLabel("form"));
		jPanelFilter.add(jComboBoxPhysicalForm);
		jComboBoxSpectrum = buildAnyComboBox(CritEvalId.Spectrum.values());
		jPanelFilter.add(new JLabel("spectrum"));
		jPanelFilter.add(jComboBoxSpectrum);

		jCheckBoxXRefs = new JCheckBox("Cross-references", true);
		jCheckBoxXRefs.setToolTipText("Show the evaluations cross-referenced by the correlated ones (uncertainties)");
		jPanelFilter.add(jCheckBoxXRefs);

		jComboBoxOrder = new JComboBox<MatrixOrder>(MatrixOrder.values());
		jComboBoxOrder.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// Only MatrixOrder values are swapped for their UI text; any other value is passed
				// to the default renderer unchanged.
				Object text = (value instanceof MatrixOrder) ? ((MatrixOrder) value).toUIString() : value;
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		jPanel.add(new JLabel("Order :"));
		jPanel.add(jComboBoxOrder);

		jPanel.add(new JButton(new AbstractAction("Show level I") {
			@Override
			public void actionPerformed(ActionEvent e) {
				showLevel1();
			}
		}));
		jPanel.add(new JButton(new AbstractAction("Show level II") {
			@Override
			public void actionPerformed(ActionEvent e) {
				showLevel2();
			}
		}));

		// Two grid rows of equal height hold the main controls above the evaluation filter.
		JPanel jPanelControls = new JPanel(new GridLayout(2, 1));
		jPanelControls.add(jPanel);
		jPanelControls.add(jPanelFilter);
		return jPanelControls;
	}

	private static JComboBox<Object> buildAnyComboBox(Object[] values) {
		DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
		// ANY is added first, so each filter combo starts on "any" and buildEvalIdFilter sets no
		// criterion for it.
		model.addElement(ANY);
		for (Object value : values) {
			model.addElement(value);
		}
		return new JComboBox<Object>(model);
	}

	private static JTable buildMatrixTable(String name) {
		JTable table = new JTable();
		table.setName(name);
		// Columns keep the widths fitted by setMatrixModel, and the scroll pane scrolls sideways
		// instead of squeezing wide matrices into the viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// With cell selection and multiple intervals, rows and columns are selected independently;
		// showLevel2 reads them as two separate sets.
		table.setCellSelectionEnabled(true);
		// showLevel2 passes view column indexes straight to getColumnId, which is only correct
		// while columns stay in model order.
		table.getTableHeader().setReorderingAllowed(false);
		table.setTransferHandler(new TableAndHeadersTransferHandler());
		table.setDefaultRenderer(MatrixUncsLvl1Cell.class, new MatrixUncsLvl1TableCellRenderer());
		// Correlations: Float (sensitivities) and BigDecimal (uncertainties). JTable has its own
		// renderers for Float and Double, so these are replaced too.
		MatrixCorrelationTableCellRenderer correlationRenderer = new MatrixCorrelationTableCellRenderer();
		table.setDefaultRenderer(Number.class, correlationRenderer);
		table.setDefaultRenderer(Float.class, correlationRenderer);
		table.setDefaultRenderer(Double.class, correlationRenderer);
		MultilineHeaderRenderer.install(table);
		return table;
	}

	/**
	 * Shows the model in the table, with the row names as row header.
	 */
	private static void setMatrixModel(JTable table, JScrollPane scrollPane, RowHeaderTableModel model) {
		table.setModel(model);
		// Widths are measured on at most SIZE_COLUMNS_ROWS rows, which bounds the sizing cost on
		// large matrices.
		JTableToolbox.sizeAllColumnsWidthToFit(table, SIZE_COLUMNS_ROWS, 0);
		JList<Object> rowHeader = new JList<Object>(new TableModelRowHeaderAdapter(model));
		rowHeader.setCellRenderer(new RowHeaderRenderer(table));
		// A fixed cell height equal to the table's row height keeps each row header entry level
		// with its table row while scrolling.
		rowHeader.setFixedCellHeight(table.getRowHeight());
		scrollPane.setRowHeaderView(rowHeader);
	}

	private static void clearMatrix(JTable table, JScrollPane scrollPane) {
		// An empty DefaultTableModel also makes the instanceof MatrixTableModel checks in
		// showLevel2 and showCorrelations fail, so cleared tables are treated as not shown.
		table.setModel(new DefaultTableModel());
		scrollPane.setRowHeaderView(null);
	}

	private CritEvalIdFilter buildEvalIdFilter() {
		CritEvalIdFilter evalIdFilter = new CritEvalIdFilter();
		Object fissileMaterial = jComboBoxFissileMaterial.getSelectedItem();
		// The instanceof tests skip the ANY string, leaving that criterion unset on the filter.
		if (fissileMaterial instanceof CritEvalId.FissileMaterial) {
			evalIdFilter.setFissileMaterial((CritEvalId.FissileMaterial) fissileMaterial);
		}
		Object physicalForm = jComboBoxPhysicalForm.getSelectedItem();
		if (physicalForm instanceof CritEvalId.PhysicalForm) {
			evalIdFilter.setPhysicalForm((CritEvalId.PhysicalForm) physicalForm);
		}
		Object spectrum = jComboBoxSpectrum.getSelectedItem();
		if (spectrum instanceof CritEvalId.Spectrum) {
			evalIdFilter.setSpectrum((CritEvalId.Spectrum) spectrum);
		}
		return evalIdFilter;
	}

	private static MatrixService getMatrixService(DiceConnection connection, EMatrixKind kind) {
		// Any kind other than SENSITIVITIES selects the uncertainty service.
		return (kind == EMatrixKind.SENSITIVITIES) ? connection.getMatrixSensService() : connection.getMatrixUncsService();
	}

	/**
	 * Loads the level I matrix of the chosen kind, filter and order; clears level II.
	 */
	private void showLevel1() {
		try {
			EMatrixKind kind = (EMatrixKind) jComboBoxKind.getSelectedItem();
			// The facility list is always empty here; no control in this panel sets facilities.
			MatrixFilterLvl1 filter = new MatrixFilterLvl1(buildEvalIdFilter(), Collections.<Facility> emptyList(),
					jCheckBoxXRefs.isSelected());
			MatrixOrder order = (MatrixOrder) jComboBoxOrder.getSelectedItem();
			DiceConnection connection = DiceConnectionManager.INSTANCE.getCurrentConnection();
			// The shown state is recorded only after this call returns, so a failed load leaves
			// the previous connection, kind and filter in step with the table still on screen.
			Matrix<CritEvalId, ?> matrix = getMatrixService(connection, kind).getMatrixLvl1(filter, order);
			shownConnection = connection;
			shownKind = kind;
			shownFilterLvl1 = filter;
			setMatrixModel(jTableLvl1, jScrollPaneLvl1, new MatrixTableModel<CritEvalId>(matrix));
			clearMatrix(jTableLvl2, jScrollPaneLvl2);
			setStatusBarMessage("Level I (" + kind + ") : " + matrix.getRowCount() + " evaluations");
		} catch (Throwable t) {
			// Any failure is passed to the application's error handler instead of propagating out
			// of the Swing event.
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Loads the level II matrix of the cases of the evaluations selected in level I: the selected
	 * rows give the row evaluations and the selected columns the column evaluations.
	 */
	@SuppressWarnings("unchecked")
	private void showLevel2() {
		try {
			// After a connection change update puts an empty model here, so this check also stops
			// a level II load against a connection that is no longer current.
			if (!(jTableLvl1.getModel() instanceof MatrixTableModel)) {
				JOptionPane.showMessageDialog(this, "Show the level I matrix first", Versions.getAppName(),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			MatrixTableModel<CritEvalId> modelLvl1 = (MatrixTableModel<CritEvalId>) jTableLvl1.getModel();
			// LinkedHashSet keeps the first-seen order of the selected indexes while dropping
			// duplicates.
			Set<CritEvalId> rowEvalIds = new LinkedHashSet<CritEvalId>();
			for (int row : jTableLvl1.getSelectedRows()) {
				rowEvalIds.add(modelLvl1.getRowId(row));
			}
			Set<CritEvalId> colEvalIds = new LinkedHashSet<CritEvalId>();
			// Rows and columns are gathered separately, so the request covers every selected row
			// against every selected column: selecting cells (A, B) and (C, D) gives rows {A, C}
			// and columns {B, D}, which includes the unclicked pairs (A, D) and (C, B).
			for (int col : jTableLvl1.getSelectedColumns()) {
				colEvalIds.add(modelLvl1.getColumnId(col));
			}
			// With nothing selected both arrays are empty, and the user is asked to select cells.
			if (rowEvalIds.isEmpty() || colEvalIds.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Select cells of the level I matrix", Versions.getAppName(),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			MatrixFilterLvl2 filter = new MatrixFilterLvl2(shownFilterLvl1, rowEvalIds, colEvalIds);
			// The order is read from the combo box each time, so it may differ from the order used
			// for level I.
			MatrixOrder order = (MatrixOrder) jComboBoxOrder.getSelectedItem();
			Matrix<CritCaseId, ?> matrix = getMatrixService(shownConnection, shownKind).getMatrixLvl2(filter, order);
			// A matrix with no rows or no columns empties the table and reports that no case
			// correlations exist, rather than showing an empty grid.
			if (matrix.getRowCount() == 0 || matrix.getColumnCount() == 0) {
				clearMatrix(jTableLvl2, jScrollPaneLvl2);
				setStatusBarMessage("Level II (" + shownKind + ") : no case correlations for the selection");
				return;
			}
			setMatrixModel(jTableLvl2, jScrollPaneLvl2, new MatrixTableModel<CritCaseId>(matrix));
			setStatusBarMessage("Level II (" + shownKind + ") : " + matrix.getRowCount() + " x "
					+ matrix.getColumnCount() + " cases");
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Opens a window listing all the correlations of the case of the given level II row.
	 */
	@SuppressWarnings("unchecked")
	private void showCorrelations(int row) {
		try {
			// Rows come from rowAtPoint and may be -1; an empty or cleared level II table is
			// ignored in the same way.
			if (row < 0 || !(jTableLvl2.getModel() instanceof MatrixTableModel)) {
				return;
			}
			CritCaseId caseId = ((MatrixTableModel<CritCaseId>) jTableLvl2.getModel()).getRowId(row);
			// The correlations come from the service and kind that produced the level II matrix on
			// screen.
			Set<CritCaseCorrelation<?>> correlations = getMatrixService(shownConnection, shownKind).getCorrelationsLvl2(caseId);
			MatrixFrame frame = new MatrixFrame("MatrixCorrelationsFrame", "Correlations of " + caseId + " ("
					+ shownKind + ")", new CorrelationsTableModel(correlations));
			frame.setVisible(true);
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	private void setStatusBarMessage(String msg) {
		statusBarInterface.setStatusBarMessage(msg);
	}

	/**
	 * Notified by the connection manager. When the connection changed, the matrices shown, which
	 * belong to the previous one, are cleared.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Reference comparison: any notification that leaves the same connection current keeps the
		// matrices, and a null shownConnection means nothing is shown, so there is nothing to
		// clear.
		if (shownConnection != null && shownConnection != DiceConnectionManager.INSTANCE.getCurrentConnection()) {
			clearMatrix(jTableLvl1, jScrollPaneLvl1);
			clearMatrix(jTableLvl2, jScrollPaneLvl2);
			// Resetting the shown state together with the tables keeps the two in step for later
			// showLevel2 and showCorrelations calls.
			shownConnection = null;
			shownKind = null;
			shownFilterLvl1 = null;
		}
	}
}
