/*
 * Swing panel combining a label, an editable path field and a browse button. Every change of the
 * text goes through onTextChanged, which compares it with the last announced path and fires a
 * "path" property change only on a real difference. Listeners register with the
 * addPropertyChangeListener inherited from JComponent. The browse button opens a JFileChooser in
 * the mode given at construction and starts from the current file when it exists, otherwise from
 * the folder remembered in Settings. The choice is written back through setPath.
 */
package org.brametro.tools.directorychooser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.brametro.settings.Settings;

/**
 * A label, a path field and a browse button opening a file chooser. Each change of the path,
 * typed or chosen, fires a "path" property change. The folder of the last choice is kept in the
 * settings under the key given by {@link #setSettingsKeyLastDir(String)}, and the chooser opens
 * there the next time.
 */
public class PathEditor extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed unchanged to each new chooser.
	 */
	private final int fileSelectionMode;
	private final JLabel jLabel = new JLabel();
	private final JTextField jTextFieldPath = new JTextField(30);
	private final JButton jButtonBrowse = new JButton("...");
	/**
	 * Null means no folder is remembered or read.
	 */
	private String settingsKeyLastDir;
	/** The path last announced by a "path" property change. */
	private String path = "";
	/** Set while setPath replaces the text, so that only the final text is announced. */
	private boolean settingText = false;

	/**
	 * @param fileSelectionMode as {@link JFileChooser#setFileSelectionMode(int)}, e.g.
	 *            JFileChooser.FILES_ONLY
	 */
	public PathEditor(int fileSelectionMode) {
		this.fileSelectionMode = fileSelectionMode;
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.insets = new Insets(0, 0, 0, 5);
		add(jLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		add(jTextFieldPath, gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 5, 0, 0);
		add(jButtonBrowse, gbc);

		// Every document edit, including each typed character, goes through onTextChanged, so
		// typing a path announces each intermediate text.
		jTextFieldPath.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				onTextChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				onTextChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				onTextChanged();
			}
		});
		jButtonBrowse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onBrowse();
			}
		});
	}

	public void setLabel(String label) {
		jLabel.setText(label);
	}

	/**
	 * @param key settings key of the folder the chooser opens in
	 */
	public void setSettingsKeyLastDir(String key) {
		this.settingsKeyLastDir = key;
	}

	/**
	 * Replaces the path, and fires a "path" property change when it differs from the previous one.
	 */
	public void setPath(String newPath) {
		// JTextField.setText can remove the old text and then insert the new one, two document
		// events. The flag mutes both so that no listener sees the intermediate text, and the
		// single call below announces the final one. The finally resets the flag even if setText
		// throws.
		settingText = true;
		try {
			jTextFieldPath.setText(newPath);
		}
		finally {
			settingText = false;
		}
		onTextChanged();
	}

	/**
	 * @return the file of the path, never null (an empty path gives a File that is no file)
	 */
	public File getFile() {
		return new File(jTextFieldPath.getText());
	}

	private void onTextChanged() {
		if (settingText) {
			return;
		}
		String newPath = jTextFieldPath.getText();
		// Comparing with the last announced path, not the previous text, means that setting the
		// same path again fires nothing: setPath("a") twice gives one event.
		if (!newPath.equals(path)) {
			String oldPath = path;
			path = newPath;
			firePropertyChange("path", oldPath, newPath);
		}
	}

	private void onBrowse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(fileSelectionMode);
		File current = getFile();
		// An existing path wins over the remembered folder, so the chooser opens on the current
		// selection.
		if (current.exists()) {
			chooser.setSelectedFile(current);
		}
		else if (settingsKeyLastDir != null && Settings.hasValue(settingsKeyLastDir)) {
			chooser.setCurrentDirectory(new File(Settings.getString(settingsKeyLastDir)));
		}
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File selected = chooser.getSelectedFile();
			// The folder the chooser was showing at approval is stored, not the chosen entry
			// itself.
			if (settingsKeyLastDir != null) {
				Settings.setString(settingsKeyLastDir, chooser.getCurrentDirectory().getAbsolutePath());
			}
			// Goes through setPath, so a choice fires at most one "path" change, just as a
			// programmatic update does.
			setPath(selected.getAbsolutePath());
		}
	}
}
