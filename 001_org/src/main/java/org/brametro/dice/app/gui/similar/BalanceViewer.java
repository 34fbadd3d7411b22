/*
 * Frame that shows a neutron balance in a sortable table. The panel, scroll pane and table are
 * built lazily through their getters, and initialize wires them together at construction.
 * displayBalance then installs a BalanceTableModel for the given CoreTable and attaches renderers
 * to the three numeric columns. The frame disposes of itself on close and then passes itself to
 * Frames.saveValues. main opens an empty viewer after installing the system look and feel.
 */
package org.brametro.dice.app.gui.similar;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

import org.brametro.dice.DICEVersions;
import org.brametro.dice.domain.crit.balance.CoreTable;
import org.brametro.tools.Frames;
import org.brametro.tools.Java16Helper;
import org.brametro.tools.WindowToolbox;

public class BalanceViewer extends JFrame {
    private static final String WINDOW_TITLE = "Neutron Balance";
	
	private JPanel jPanelBalanceTable;
	private JScrollPane jScrollBalanceTable;
	private JTable jTableBalance;

	/**
	 * Shows the frame with no balance model set, so the table starts out empty.
	 */
	public static void main(String[] args) {
		try {
			installLookAndFeel();
			BalanceViewer viewer = new BalanceViewer();
			
			viewer.setVisible(true);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
    /**
     * If the system look and feel cannot be set, only a message is printed and Swing keeps its
     * current look and feel.
     */
    public static void installLookAndFeel() {
        try {
            String lnfClassName = UIManager.getSystemLookAndFeelClassName();
            UIManager.setLookAndFeel(lnfClassName);
        } catch (Throwable t) {
            System.err.println("Cannot load System Look and Feel");
        }
    }	
	
	public BalanceViewer() {
		super(WINDOW_TITLE);
		initialize();
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		WindowToolbox.centerWindowOnScreen(this);
	}
	
	public void displayBalance(CoreTable balanceCoreTable) {
		// Each call builds a fresh model; the CoreTable must not be null, since BalanceTableModel
		// reads it at once.
		BalanceTableModel tm = new BalanceTableModel(balanceCoreTable);
		this.getJTableBalance().setModel(tm);
		// Renderers are attached after setModel because, with auto-created columns, the new model
		// rebuilds the column model and drops any renderers set earlier.
		setupTableRenderers();
	}
	
	private void initialize() {
		// Any failure while building the layout is only printed, leaving the frame as far as it
		// got.
		try {
			this.setName("BalanceViewer");
			this.setLayout(new BorderLayout());
			this.setSize(new Dimension(500, 700));
			
			this.add(this.getJPanelBalanceTable(), BorderLayout.CENTER);
			
			Frames.initializeJFrame(BalanceViewer.class, this, DICEVersions.getInstance().getIconResourcePath());
		} catch (Throwable t) {
			handleException(t);
		}
	}
	
	@Override
    public void dispose() {
        super.dispose();
        Frames.saveValues(this);
    }	

	private void handleException(Throwable t) {
		t.printStackTrace();
	}
	
	private JPanel getJPanelBalanceTable() {
		if (this.jPanelBalanceTable==null) {
			this.jPanelBalanceTable = new JPanel(new BorderLayout());
			this.jPanelBalanceTable.setBorder(new TitledBorder("Neutron balance (normalized to 1000 neutrons)"));
			this.jPanelBalanceTable.add(this.getJScrollBalanceTable(), BorderLayout.CENTER);
		}
		return this.jPanelBalanceTable;
	}
	
	private JScrollPane getJScrollBalanceTable() {
		if (this.jScrollBalanceTable==null) {
			this.jScrollBalanceTable = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.jScrollBalanceTable.setViewportView(this.getJTableBalance());
		}
		return this.jScrollBalanceTable;
	}
	
	private JTable getJTableBalance() {
		if (this.jTableBalance==null) {
			this.jTableBalance = new JTable();
			// Sorting is enabled, so clicking a header also sorts the TOTAL row among the nuclide
			// rows.
			Java16Helper.jTable_setAutoCreateRowSorter(this.jTableBalance,true);
		}
		return this.jTableBalance;
	}

	/**
	 * Column indices 1 to 3 match the capture, fission and (n,2n) positions in BalanceTableModel;
	 * the nuclide column keeps the default renderer.
	 */
	private void setupTableRenderers() {
		BalanceTableCellRenderer cellRenderer = new BalanceTableCellRenderer();
		TableColumnModel tcm = this.getJTableBalance().getColumnModel();
		// capture, fission and (n,2n) columns
		tcm.getColumn(1).setCellRenderer(cellRenderer);
		tcm.getColumn(2).setCellRenderer(cellRenderer);
		tcm.getColumn(3).setCellRenderer(cellRenderer);
	}
}
