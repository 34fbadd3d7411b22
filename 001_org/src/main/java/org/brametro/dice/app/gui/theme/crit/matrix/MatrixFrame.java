/*
 * Shows a table model in a window holding one scrolling JTable, sorted by value descending and
 * then by case id ascending. The constructor stores the model before calling initialize, because
 * initialize reaches getJTable through the lazy getJPanel and getJScrollPaneTable chain and the
 * table is built from that field. Closing the window goes through dispose, which saves the frame's
 * values through Frames before releasing it.
 */
package org.brametro.dice.app.gui.theme.crit.matrix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.brametro.dice.DICEVersions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.gui.FormatedRenderer;
import org.brametro.tools.ColorToolbox;
import org.brametro.tools.Frames;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.WindowToolbox;
import org.brametro.tools.table.TableAndHeadersTransferHandler;

/**
 * Frame for displaying matrix
 */
public class MatrixFrame extends JFrame
{

	public static final long serialVersionUID = 4920538032656433989L;

	private JPanel jPanel = null;

	private JScrollPane jScrollPaneTable = null;

	private JTable jTable = null;

	private final TableModel tableModel;

	/**
	 * Constructor
	 * @param name Name
	 * @param title Title
	 * @param tableModel TableModel
	 */
	public MatrixFrame(String name, String title, TableModel tableModel)
	{
		super();
		this.setName(name);
		this.setTitle(title);
		this.tableModel = tableModel;
		initialize();
	}

	/** Initialize this frame */
	private void initialize()
	{
		try
		{
			this.setSize(480, 480);
			// DISPOSE_ON_CLOSE routes the close button through the overridden dispose, so
			// Frames.saveValues runs on every close.
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			this.setLayout(new BorderLayout());
			this.add(getJPanel(), BorderLayout.CENTER);
			Frames.initializeJFrame(MatrixFrame.class, this,
					DICEVersions.getInstance().getIconResourcePath());
			WindowToolbox.addESCHandler(this);

		} 
		catch (Throwable t)
		{
			// Any failure while building the frame goes to the shared error handler, leaving a
			// partly built frame instead of throwing from the constructor.
			handleException(t);
		}
	}

	private void handleException(Throwable t)
	{
		DiceErrorHandler.errorHandler.catchError(t);
	}

	/** {@inheritDoc} */
	@Override
	public void dispose()
	{
		// Called before super.dispose, while the frame is still displayable.
		Frames.saveValues(this);
		super.dispose();
	}

	/**
	 * This method initializes jPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			jPanel.add(getJScrollPaneTable(), gbc);

		}
		return jPanel;
	}

	/**
	 * This method initializes jScrollPaneTable
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneTable()
	{
		if (jScrollPaneTable == null)
		{
			jScrollPaneTable = new JScrollPane(getJTable(),
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return jScrollPaneTable;
	}

	/**
	 * This method initializes jTable
	 * @return javax.swing.JTable
	 */
	private JTable getJTable()
	{
		if (jTable == null)
		{
			jTable = new JTable(tableModel);
			jTable.setShowGrid(true);
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// With both row and column selection allowed, the user can select rectangular blocks
			// of cells.
			jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			jTable.setColumnSelectionAllowed(true);
			jTable.setRowSelectionAllowed(true);

			jTable.setTransferHandler(new TableAndHeadersTransferHandler());

			Color colorGrid = jTable.getGridColor();
			Color colorBack = jTable.getBackground();
			// Grid lines drawn in the background color would be invisible, so a contrasting color
			// is used instead.
			if (colorGrid != null && colorGrid.equals(colorBack))
			{
				jTable.setGridColor(ColorToolbox.getContrastColor(colorBack));
			}

			// Default renderer
			jTable.setDefaultRenderer(BigDecimal.class, new FormatedRenderer(
					new DecimalFormat("0.00", new DecimalFormatSymbols(
							Locale.US)), SwingConstants.RIGHT));
			// Locale.US fixes the decimal separator to a dot whatever the default locale;
			// BigDecimal cells show two decimals and Double cells five, so 0.123456 displays as
			// 0.12346.
			jTable.setDefaultRenderer(Double.class, new FormatedRenderer(
					new DecimalFormat("0.00000", new DecimalFormatSymbols(
							Locale.US)), SwingConstants.RIGHT));

			// RowSorter
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(
					tableModel);
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			// The column indexes come from CorrelationsTableModel, so the model is expected to use
			// that layout; for values 0.9, 0.5 and 0.5 the 0.9 row comes first and the two 0.5
			// rows follow in ascending case id order.
			sortKeys.add(new RowSorter.SortKey(CorrelationsTableModel.COL_VALUE,
					SortOrder.DESCENDING));
			sortKeys.add(new RowSorter.SortKey(CorrelationsTableModel.COL_ID,
					SortOrder.ASCENDING));
			sorter.setSortKeys(sortKeys);
			jTable.setRowSorter(sorter);

			JTableToolbox.sizeAllColumnsWidthToFit(jTable, -1, 0);
		}
		return jTable;
	}

}
