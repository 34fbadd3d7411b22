/*
 * Similarity subpanel for the neutron balance axis. The user either picks a balance file, which is
 * parsed into a CoreTable, or types a balance into a popup, and the resulting table becomes the
 * similarity search parameter. balanceCoreTable is the shared state: the path listener and the
 * manual-input button both overwrite it, and the Display button is enabled only while it is set.
 * buildSimilarityParam refuses to continue without it. The adjusting flag keeps the path listener
 * quiet while the manual-input handler clears the path itself.
 */
package org.brametro.dice.app.gui.similar;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.brametro.dice.app.Dice;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.balance.BalanceFile;
import org.brametro.dice.domain.crit.balance.BalanceFileParser;
import org.brametro.dice.domain.crit.balance.BalanceFormatException;
import org.brametro.dice.domain.crit.balance.BalanceSimilarityParam;
import org.brametro.dice.domain.crit.balance.CoreTable;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.service.CritSimilarityBalanceService;
import org.brametro.handbook.app.gui.similar.HandbookSimilarException;
import org.brametro.handbook.app.gui.similar.HandbookSimilarSubpanel;
import org.brametro.tools.directorychooser.PathEditor;

public class CritSimilarBalancePanel extends HandbookSimilarSubpanel<BalanceSimilarityParam, CritCaseId, CritSimilarityAxis> implements
		PropertyChangeListener, ActionListener {

	private PathEditor pathEditor;
	private JButton jButtonManualInput;
	private JButton jButtonDisplay;
	
	/**
	 * True only inside the manual-input handler, so clearing the path there does not throw away
	 * the table just entered.
	 */
	private boolean adjusting = false;
	
	/**
	 * Current balance: null until a file parses or the popup returns a table, and reset to null
	 * whenever the path changes.
	 */
	private CoreTable balanceCoreTable;
	
	public CritSimilarBalancePanel() {
		super(CritSimilarityAxis.NEUTRON_BALANCE);
	}

	@Override
	public String getSimilarLabel() {
		return "Neutron balance";
	}

	@Override
	public CritSimilarityBalanceService getSimilarityService() {
		// Fetched from whichever connection is current at call time.
		return Dice.dbConnectionManager.getCurrentConnection().getCritSimilarityBalanceService();
	}

	@Override
	public BalanceSimilarityParam buildSimilarityParam() throws HandbookSimilarException {
		// Throws with a message for the user when nothing has been loaded or entered yet.
		if (this.balanceCoreTable==null)
			throw new HandbookSimilarException("Please select a balance file");
		return new BalanceSimilarityParam(this.balanceCoreTable, false);
	}

	@Override
    protected JPanel buildJPanelParams() throws Exception {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints gbc;

		// row 0 : balance file
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(2,5,0,0);
		p.add(this.getPathEditor(), gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(2,20,0,20);
		p.add(new JLabel("or"), gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(2,0,0,2);
		p.add(this.getJButtonManualInput(), gbc);
		
		// row 1 : display
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(10,2,2,2);
		p.add(this.getJButtonDisplay(), gbc);
		
		return p;
	}

	private PathEditor getPathEditor() {
		if (this.pathEditor == null) {
			this.pathEditor = new PathEditor(JFileChooser.FILES_ONLY);
			this.pathEditor.setLabel("Select balance file:");
			this.pathEditor.setSettingsKeyLastDir("last_dir.similarity.balance");
            // Only the "path" property is listened to; it drives propertyChange.
            this.pathEditor.addPropertyChangeListener("path", this);
		}
		return this.pathEditor;
	}
	
	private JButton getJButtonManualInput() {
		if (this.jButtonManualInput==null) {
			this.jButtonManualInput = new JButton("Enter manually");
			this.jButtonManualInput.addActionListener(this);
		}
		return this.jButtonManualInput;
	}
	
	private JButton getJButtonDisplay() {
		if (this.jButtonDisplay==null) {
			this.jButtonDisplay = new JButton("Display");
			// Starts disabled because no balance exists yet.
			this.jButtonDisplay.setEnabled(false);
			this.jButtonDisplay.addActionListener(this);
		}
		return this.jButtonDisplay;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource()==this.getPathEditor()) {
			if (this.adjusting)
				return;
			
			// The old table is dropped before parsing, so a path that does not parse leaves no
			// balance and Display stays disabled.
			this.balanceCoreTable = null;
			this.getJButtonDisplay().setEnabled(false);
			
			File file = this.getPathEditor().getFile();
			// Anything that is not an existing regular file stops here with no error message.
			if (!file.isFile())
				return;
			
			try {
				// A new parser is built on each change, using the current connection's lookups
				// service.
				BalanceFileParser parser = new BalanceFileParser(Dice.dbConnectionManager.getCurrentConnection().getLookupsService());
				BalanceFile balance = parser.parse(file);
				this.balanceCoreTable = balance.getCore();
				this.getJButtonDisplay().setEnabled(true);
			} catch(BalanceFormatException e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			} catch(IOException e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			} catch(Throwable t) {
				// Other failures are shown through toString, which includes the exception class;
				// the balance stays null.
				JOptionPane.showMessageDialog(this, t.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==this.getJButtonManualInput()) {
			try {
				this.adjusting = true;
				// The popup is given the current table, which may be null.
				DICESimilarBalancePopup popup = new DICESimilarBalancePopup(SwingUtilities.getWindowAncestor(this), this.balanceCoreTable);
				popup.setVisible(true);
				CoreTable choice = popup.getResult();
				// A null result keeps the previous balance. Otherwise the new table replaces it
				// and the path is cleared; adjusting makes propertyChange ignore that change,
				// which would otherwise set the table back to null.
				if (choice!=null) {
					this.balanceCoreTable = choice;
					this.getPathEditor().setPath("");
				}
				this.getJButtonDisplay().setEnabled(this.balanceCoreTable!=null);
			} finally {
				// The flag is reset in finally, so the path listener works again even if the popup
				// throws.
				this.adjusting = false;
			}
		} else if (e.getSource()==this.getJButtonDisplay()) {
			// Each click opens a new viewer window on the current table; the button is enabled
			// only while that table is set.
			BalanceViewer viewer = new BalanceViewer();
			viewer.displayBalance(this.balanceCoreTable);
			viewer.setVisible(true);
		}
	}

}
