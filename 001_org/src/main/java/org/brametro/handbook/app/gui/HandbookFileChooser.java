/*
 * Wraps a JFileChooser save dialog with a remembered folder, a proposed file name and an overwrite
 * check. The builder methods only store values that saveAs reads, so they must be called before
 * it. Each saveAs call builds a new JFileChooser.
 */
package org.brametro.handbook.app.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.brametro.dice.app.DiceSettings;

/**
 * File chooser remembering the folder last used under a settings key. Built fluently:
 * 
 * <pre>
 * File f = HandbookFileChooser.dialog(parent).settings(settings, "last_dir.x").setSuggestedFileName("a.txt").saveAs();
 * </pre>
 */
public class HandbookFileChooser {

	private final Component parentComponent;
	private DiceSettings settings;
	private String lastDirKey;
	private String suggestedFileName;

	private HandbookFileChooser(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	/**
	 * @param parentComponent the parent of the dialog, may be null
	 */
	public static HandbookFileChooser dialog(Component parentComponent) {
		return new HandbookFileChooser(parentComponent);
	}

	/**
	 * The dialog opens in the folder stored under the key, and stores there the folder of the chosen
	 * file.
	 */
	public HandbookFileChooser settings(DiceSettings settings, String lastDirKey) {
		this.settings = settings;
		this.lastDirKey = lastDirKey;
		return this;
	}

	/**
	 * @param suggestedFileName the file name proposed in the dialog
	 */
	public HandbookFileChooser setSuggestedFileName(String suggestedFileName) {
		this.suggestedFileName = suggestedFileName;
		return this;
	}

	/**
	 * Asks for a file to save to. When the chosen file exists, the user is asked whether to
	 * overwrite it; "No" shows the dialog again.
	 * 
	 * @return the chosen file, or null when the user cancelled
	 */
	public File saveAs() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		if (settings != null) {
			String lastDir = settings.getString(lastDirKey);
			// An empty key value, or a folder that no longer exists, leaves the chooser's default
			// folder.
			if (lastDir.length() > 0 && new File(lastDir).isDirectory()) {
				chooser.setCurrentDirectory(new File(lastDir));
			}
		}
		if (suggestedFileName != null) {
			// Done after the folder is set, so the proposed name lands in the remembered folder.
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), suggestedFileName));
		}
		while (true) {
			if (chooser.showSaveDialog(parentComponent) != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			File file = chooser.getSelectedFile();
			if (file.exists()) {
				int choice = JOptionPane.showConfirmDialog(parentComponent, file.getAbsolutePath()
						+ " already exists, overwrite?");
				// No shows the dialog again. Cancel, or closing the confirm dialog, gives any
				// other value and abandons the save with null.
				if (choice == JOptionPane.NO_OPTION) {
					continue;
				}
				if (choice != JOptionPane.YES_OPTION) {
					return null;
				}
			}
			// The folder is stored only for an accepted file, never on cancel. A file with no
			// parent path stores nothing.
			if (settings != null && file.getParentFile() != null) {
				settings.setString(lastDirKey, file.getParentFile().getAbsolutePath());
			}
			return file;
		}
	}

}
