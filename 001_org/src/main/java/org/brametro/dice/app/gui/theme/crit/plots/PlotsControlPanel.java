/*
 * Builds a Swing side panel of controls that drives a PlotsPanel. One listener catches every
 * widget event and sends it to a handler, which calls the matching setter or action on the parent
 * and passes any Throwable to the application error handler. Widget getters read the parent's
 * current state to set their first selection, so the parent must be stored before the layout is
 * built. The energy-group combo lists a "default" entry first, then group structures parsed from
 * the directory in the energies.root setting, then any files the user adds. Loading user data uses
 * a multi-select file chooser with a format accessory, and both keep their state in Settings.
 */
package org.brametro.dice.app.gui.theme.crit.plots;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.apache.log4j.Logger;
import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.dice.domain.crit.sensitivity.EnergyGroupsFormatException;
import org.brametro.dice.domain.crit.sensitivity.EnergyGroupsParser;
import org.brametro.settings.Settings;

public class PlotsControlPanel extends JPanel {
	/**
	 * Records energy group files in the energies directory that fail to parse and are skipped.
	 */
	private static final Logger logger=Logger.getLogger(PlotsControlPanel.class);
	

	//-----------------------------------------------------------------------------
	// Event handler
	//-----------------------------------------------------------------------------
	
	private class EventHandler implements ItemListener,ActionListener {
		/**
		 * Gets both selected and deselected item events, and the handlers read the widget's
		 * current state rather than the event's item.
		 */
		public void itemStateChanged(ItemEvent e) {
			// The checkbox test stands apart; the chain below it picks among the three combo boxes
			// by source identity.
			if (e.getSource()==getJCheckBoxYLog()) onYLogChange();
			if (e.getSource()==getJComboBoxRepresentation()) onRepresentationChange();
			else if (e.getSource()==getJComboBoxNormalization()) onNormalizationChange();
			else if (e.getSource()==getJComboBoxEnergyGroups()) onEnergyGroupsChange();
		}

		/**
		 * The two toggles switch the parent's visible card; the plain buttons go to their
		 * handlers.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource()==getJToggleButtonPlots()){ parent.showDisplayCardPlots();}
			else if (e.getSource()==getJToggleButtonTable()) parent.showDisplayCardTable();
			else if (e.getSource()==getJButtonAddEnergyGroupFile()) onAddEnergyGroupFile();
			else if (e.getSource()==getJButtonClearAll()) onClearAll();
			else if (e.getSource()==getJButtonLoadOwnData()) onLoadOwnData();
		}
	}
	/**
	 * One shared handler instance is registered on every widget.
	 */
	private EventHandler eventHandler=new EventHandler();
	
	
	//-----------------------------------------------------------------------------
	// Variable declaration
	//-----------------------------------------------------------------------------

	private JLabel jLabelRepresentation;
	private JCheckBox jCheckBoxYLog;
	private JComboBox jComboBoxRepresentation;
	private JComboBox jComboBoxNormalization;
	private JPanel jPanelEnergyGroups;
	private JComboBox jComboBoxEnergyGroups;
	private JButton jButtonAddEnergyGroupFile;
	private JToggleButton jToggleButtonPlots;
	private JToggleButton jToggleButtonTable;
	private ButtonGroup buttonGroupDisplay;
	private JButton jButtonClearAll;
	private JButton jButtonLoadOwnData;

	/**
	 * Set in the constructor before initialize, because layout decisions and widget getters query
	 * it.
	 */
	private PlotsPanel parent;

	/**
	 * Combo entry that wraps either a parsed group structure or the default marker, whose
	 * energyGroups is null.
	 */
	private static class EnergyGroupFileItem {
		private EnergyGroups energyGroups;
		private static final int TYPE_DEFAULT=1;
		private static final int TYPE_SPECIFIC=2;

		private int type;
		
		/**
		 * Shared default entry; fillEnergyGroupsCombo puts it at index 0, and onAddEnergyGroupFile
		 * skips index 0 because of its null groups.
		 */
		public static EnergyGroupFileItem DEFAULT_ENERGY_PARTITION_ITEM=new EnergyGroupFileItem(TYPE_DEFAULT);
		
		public EnergyGroupFileItem(EnergyGroups energyPartition) {
			type=TYPE_SPECIFIC;
			this.energyGroups=energyPartition;
		}
		private EnergyGroupFileItem(int type) {
			this.type=type;
			this.energyGroups=null;

		}
		/**
		 * Returns null for the default entry, so choosing "default" hands null to the parent.
		 */
		public EnergyGroups getEnergyPartition() {return energyGroups;}
		
		@Override
		public String toString() {
			// Gives the combo's display text: "default", the group structure's own text, or
			// "unknown" for any other type value.
			switch (type) {
			case TYPE_DEFAULT:
				return "default";
			case TYPE_SPECIFIC:
				return energyGroups.toString();
			default:
				return "unknown";	
			}
		}
	}
	
	/**
	 * The energy combo is filled after layout, once the parent's current groups can be matched
	 * against the parsed files.
	 */
	public PlotsControlPanel(PlotsPanel parent) {
		this.parent=parent;
		initialize();
		fillEnergyGroupsCombo();
	}

	private void initialize() {
		// Any Throwable during layout goes to the error handler, and the panel keeps whatever was
		// added before the failure.
		try {
			setLayout(new GridBagLayout());
			
			// Common config
			int insetLeft=4;
			int insetRight=4;
			
			// One constraints object is reused, and each add reads its current values, so raising
			// gridy puts the next widget one row lower.
			GridBagConstraints gbc=new GridBagConstraints();
			gbc.gridx=0;
			gbc.gridy=0;
			gbc.gridwidth=2;
			gbc.fill=GridBagConstraints.HORIZONTAL;
			gbc.insets=new Insets(0, insetLeft, 4, insetRight);

			add(getJLabelRepresentation(),gbc);
			// Optional rows are counted by incrementing, so missing ones leave no gaps. For
			// example, with neither the log checkbox nor normalization, the label is row 0,
			// representation row 1, energy panel row 2 and the toggles row 3.
			if (parent.isYAxisLogAvailable()) {
				gbc.gridy++;
				add(getJCheckBoxYLog(),gbc);
			}
			gbc.gridy++;
			add(getJComboBoxRepresentation(),gbc);
			if (parent.isNormalizationAvailable()) {
				gbc.gridy++;
				add(getJComboBoxNormalization(),gbc);
			}
			gbc.gridy++;
			add(getJPanelEnergyGroups(),gbc);

			// The toggle row holds two single-column cells with weightx 0.5 each, so extra width
			// is shared equally; gridwidth goes back to 2 for the full-width button rows that
			// follow.
			gbc.gridx=0;
			gbc.gridy++;
			gbc.gridwidth=1;
			gbc.weightx=0.5;
			add(getJToggleButtonPlots(),gbc);
			gbc.gridx=1;
			add(getJToggleButtonTable(),gbc);
			gbc.gridx=0;
			gbc.gridy++;
			gbc.gridwidth=2;
			gbc.fill=GridBagConstraints.HORIZONTAL;
			add(getJButtonClearAll(),gbc);			
			gbc.gridy++;
			add(getJButtonLoadOwnData(),gbc);

		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}
	
	private JLabel getJLabelRepresentation() {
		if (jLabelRepresentation==null) jLabelRepresentation=new JLabel("Representation");
		return jLabelRepresentation;
	}
	private JCheckBox getJCheckBoxYLog() {
		if (jCheckBoxYLog==null) {
			jCheckBoxYLog=new JCheckBox("Y axis log");
			// The initial state is set before the listener is attached, so this setSelected does
			// not call back into the parent.
			jCheckBoxYLog.setSelected(parent.isYAxisLog());
			jCheckBoxYLog.addItemListener(eventHandler);
		}
		return jCheckBoxYLog;
	}
	private JComboBox getJComboBoxRepresentation() {
		if (jComboBoxRepresentation==null) {
			jComboBoxRepresentation=new JComboBox<Object>(PlotProducer.eRepresentation.values());
			// The parent's representation is selected before the listener is attached, so it is
			// not sent back to the parent.
			jComboBoxRepresentation.setSelectedItem(parent.getCurrentRepresentation());
			jComboBoxRepresentation.addItemListener(eventHandler);
		}
		return jComboBoxRepresentation;
	}
	private JComboBox getJComboBoxNormalization() {
		if (jComboBoxNormalization==null) {
			jComboBoxNormalization=new JComboBox<Object>(PlotProducer.eNormalization.values());
			// The parent's normalization is selected before the listener is attached, so it is not
			// sent back to the parent.
			jComboBoxNormalization.setSelectedItem(parent.getCurrentNormalization());
			jComboBoxNormalization.addItemListener(eventHandler);
		}
		return jComboBoxNormalization;
	}
	
	private ButtonGroup getButtonGroupDisplay() {
		if (buttonGroupDisplay==null) {
			buttonGroupDisplay=new ButtonGroup();
		}
		return buttonGroupDisplay;
	}
	
	private JPanel getJPanelEnergyGroups() {
		if (jPanelEnergyGroups==null) {
			jPanelEnergyGroups=new JPanel(new BorderLayout());
			jPanelEnergyGroups.add(getJComboBoxEnergyGroups(),BorderLayout.CENTER);
			jPanelEnergyGroups.add(getJButtonAddEnergyGroupFile(),BorderLayout.EAST);
		}
		return jPanelEnergyGroups;
	}
	private JComboBox getJComboBoxEnergyGroups() {
		if (jComboBoxEnergyGroups==null) {
			// Starts empty; fillEnergyGroupsCombo later replaces its model. The listener is
			// attached first, so the selection set there can reach onEnergyGroupsChange.
			jComboBoxEnergyGroups=new JComboBox<Object>();
			jComboBoxEnergyGroups.addItemListener(eventHandler);
		}
		return jComboBoxEnergyGroups;
	}
	private JButton getJButtonAddEnergyGroupFile() {
		if (jButtonAddEnergyGroupFile==null) {
			jButtonAddEnergyGroupFile=new JButton("...");
			jButtonAddEnergyGroupFile.addActionListener(eventHandler);
		}
		return jButtonAddEnergyGroupFile;
	}
	private JToggleButton getJToggleButtonPlots() {
		if (jToggleButtonPlots==null) {
			jToggleButtonPlots=new JToggleButton("Plots");
			jToggleButtonPlots.addActionListener(eventHandler);
			getButtonGroupDisplay().add(jToggleButtonPlots);
			// Selected when the parent reports the plots card as visible; the button group keeps
			// at most one of the two toggles selected.
			jToggleButtonPlots.setSelected(parent.getVisibleDisplayCard()=="CARD_DISPLAY_PLOTS");
		}
		return jToggleButtonPlots;
	}
	private JToggleButton getJToggleButtonTable() {
		if (jToggleButtonTable==null) {
			jToggleButtonTable=new JToggleButton("Table");
			jToggleButtonTable.addActionListener(eventHandler);
			getButtonGroupDisplay().add(jToggleButtonTable);
			jToggleButtonTable.setSelected(parent.getVisibleDisplayCard()=="CARD_DISPLAY_TABLE");
		}
		return jToggleButtonTable;
	}
	private JButton getJButtonClearAll() {
		if (jButtonClearAll==null) {
			jButtonClearAll=new JButton("Clear");
			jButtonClearAll.addActionListener(eventHandler);
		}
		return jButtonClearAll;
	}
	private JButton getJButtonLoadOwnData() {
		if (jButtonLoadOwnData==null) {
			jButtonLoadOwnData=new JButton("Load own data...");
			jButtonLoadOwnData.addActionListener(eventHandler);
		}
		return jButtonLoadOwnData;
	}

	private void onYLogChange() {
		try {
			parent.setYAxisLog(getJCheckBoxYLog().isSelected());
		} catch (Throwable e) {
			DiceErrorHandler.errorHandler.catchError(e);
		}
	}
	private void onRepresentationChange() {
		try {
			parent.setCurrentRepresentation((PlotProducer.eRepresentation)getJComboBoxRepresentation().getSelectedItem());
		} catch (Throwable e) {
			DiceErrorHandler.errorHandler.catchError(e);
		}
	}
	private void onNormalizationChange() {
		try {
			parent.setCurrentNormalization((PlotProducer.eNormalization)getJComboBoxNormalization().getSelectedItem());
		} catch (Throwable e) {
			DiceErrorHandler.errorHandler.catchError(e);
		}
	}
	
	/**
	 * The default entry goes first, then one entry per file in the energies directory that parses.
	 * Selection starts on default and moves to any entry equal to the parent's current groups, the
	 * last match winning. Files that throw a format exception are logged and left out.
	 */
	private void fillEnergyGroupsCombo() {
		EnergyGroups currentEnergyPartition = parent.getCurrentEnergyGroups();
		Vector<EnergyGroupFileItem> availableGroupFiles=new Vector<EnergyGroupFileItem>();
		availableGroupFiles.add(EnergyGroupFileItem.DEFAULT_ENERGY_PARTITION_ITEM);
		EnergyGroupFileItem selected=EnergyGroupFileItem.DEFAULT_ENERGY_PARTITION_ITEM;
		String energiesPath=Settings.getString("energies.root");
		File energiesDirectory=new File(energiesPath);
		// If the directory is missing or unreadable, the combo holds only the default entry.
		if (energiesDirectory.exists()&&energiesDirectory.canRead()) {
			File[] energyGroupsFiles = energiesDirectory.listFiles();
			for (int i=0; i<energyGroupsFiles.length; i++) {
				try {
					EnergyGroups energyGroups=EnergyGroupsParser.parse(energyGroupsFiles[i]);
					EnergyGroupFileItem energyPartitionItem=new EnergyGroupFileItem(energyGroups);
					availableGroupFiles.add(energyPartitionItem);
					if (energyGroups.equals(currentEnergyPartition)) selected=energyPartitionItem;
				} catch (EnergyGroupsFormatException e) {
					logger.error(e);				
				}
			}
		}
		getJComboBoxEnergyGroups().setModel(new DefaultComboBoxModel<EnergyGroupFileItem>(availableGroupFiles));
		getJComboBoxEnergyGroups().setSelectedItem(selected);
	}
	/**
	 * Reads the field directly, since the combo already exists once events can arrive; the default
	 * entry passes null to the parent.
	 */
	private void onEnergyGroupsChange() {
		try {
			EnergyGroupFileItem selectedItem = (EnergyGroupFileItem)jComboBoxEnergyGroups.getSelectedItem();
			parent.setCurrentEnergyGroups(selectedItem.getEnergyPartition());
		} catch (Throwable e) {
			DiceErrorHandler.errorHandler.catchError(e);
		}
		
	}
	/**
	 * The chooser opens in the folder of the last file added, taken from the last_group_file
	 * setting.
	 */
	private void onAddEnergyGroupFile() {
		String lastEnergyGroupFile = Settings.getString("last_group_file");
		File lastEnergyGroupDirectory = new File(lastEnergyGroupFile).getParentFile();
		JFileChooser fileChooser=new JFileChooser(lastEnergyGroupDirectory);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int result=fileChooser.showDialog(parent, "Add energy group file");
		if (result==JFileChooser.APPROVE_OPTION) {
			try {
				EnergyGroups energyGroups=EnergyGroupsParser.parse(fileChooser.getSelectedFile());
				// Stored only after a successful parse, so a rejected file does not change the
				// remembered folder.
				Settings.setString("last_group_file",fileChooser.getSelectedFile().getAbsolutePath());
				// Starts at 1 to skip the default entry at index 0, whose groups are null.
				for (int i=1; i<jComboBoxEnergyGroups.getItemCount(); i++) {
					EnergyGroupFileItem groupFileItem=(EnergyGroupFileItem)jComboBoxEnergyGroups.getItemAt(i);
					// Equality is by group structure, not by file, so two files with the same
					// groups count as one entry.
					if (groupFileItem.energyGroups.equals(energyGroups)) {
						// An equal group structure is already listed: offer to select it instead of adding it again
						int select=JOptionPane.showConfirmDialog(this,"Similar energy group structure already loaded, select it ?" ,Versions.getAppName(), JOptionPane.YES_NO_OPTION);
						if (select==JOptionPane.YES_OPTION) {
							jComboBoxEnergyGroups.setSelectedItem(groupFileItem);
						}
						// Returns on either answer, so a duplicate structure is never added.
						return;
					}
				}
				// The new entry is appended but not selected, so the parent's groups stay as they
				// were.
				getJComboBoxEnergyGroups().addItem(new EnergyGroupFileItem(energyGroups));
			} catch (EnergyGroupsFormatException e) {
				// Shows the parser's message; nothing is added and the setting is unchanged.
				JOptionPane.showMessageDialog(this,e.getMessage(),Versions.getAppName(),JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	private DecimalFormat dfCursorPosition=new DecimalFormat("#.####E0");

	private void onClearAll() {
		try {
			parent.removeAllPlottedData();
		} catch (Throwable e) {
			DiceErrorHandler.errorHandler.catchError(e);
		}
	}
	/**
	 * Restores the accessory state under the parent's key prefix and the chooser state under a
	 * fixed key. Both are saved again only when the user approves. Cancelling returns without
	 * saving or loading anything.
	 */
	private void onLoadOwnData() {
		try {
			String settingsKeysPrefix = parent.getSettingsKeyPrefix();
			Object availableFormats[]=parent.getUserFileAvailableFormats();
			PlotFileChooserAccessory accessory=new PlotFileChooserAccessory(availableFormats);
			accessory.settingsRestoreState(settingsKeysPrefix+"user_file.");
			JFileChooser fc=new JFileChooser();		
			fc.setAccessory(accessory);
			fc.setMultiSelectionEnabled(true);
			Settings.restoreJFileChooserState("filechooser.plots.user_file", fc);
			// A null approve text leaves the button label to the chooser's default.
			int result=fc.showDialog(parent, null);
			if (result!=JFileChooser.APPROVE_OPTION) return;
			Settings.storeJFileChooserState("filechooser.plots.user_file", fc);
			accessory.settingsStoreState(settingsKeysPrefix+"user_file.");
			File selectedFiles[]=fc.getSelectedFiles();
			Object format;
			// The accessory's format is read only when the parent offers formats; otherwise each
			// file is loaded with a null format.
			if (availableFormats.length>0)
				format=accessory.getSelectedFormat();
			else
				format=null;
			// Files load one by one in chooser order, and an error in one file stops the rest
			// through the outer catch.
			for (int i=0; i<selectedFiles.length; i++) {
				parent.loadUserFile(selectedFiles[i],format);
			}
		} catch (Throwable e) {
			DiceErrorHandler.errorHandler.catchError(e);
		}
	}
}
