/*
 * Builds one Entry per edited setting; each reads its current value from Settings and creates its
 * editor, and the entries are laid out in titled sections with a label and an editor on each row.
 * On Ok, each entry's current value is compared as text with the text it started with, only the
 * differing ones are written, and the settings are saved once if any were. Every close goes
 * through dispose, which records the window's position through Frames before releasing it.
 */
package org.brametro.dice.app.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.SettingsKeys;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;
import org.brametro.tools.directorychooser.PathEditor;

/**
 * File &gt; Settings...: edits the settings the program reads: external viewers, data folders,
 * HTTP proxy and live update. Ok stores the values that were changed and writes the settings file;
 * the others keep coming from the factory settings.
 */
public class SettingsDialog extends JDialog {

	/** How a setting is edited. */
	private enum EKind {
		/**
		 * Chooses both the editor Entry builds and how getValue reads it back.
		 */
		TEXT, PASSWORD, FILE, DIRECTORY, BOOLEAN
	}

	/** One edited setting: its key, its editor, and the value it had when the dialog opened. */
	private static class Entry {
		private final String key;
		private final EKind kind;
		private final JComponent editor;
		/**
		 * Text form of the value at opening, compared with getValue on Ok.
		 */
		private final String initialValue;
		/** Path as typed or chosen, for the FILE and DIRECTORY kinds. */
		private String path;

		Entry(String key, EKind kind) {
			this.key = key;
			this.kind = kind;
			// Booleans go through getBoolean and back to text, so initialValue is "true" or
			// "false", the same form getValue gives for the check box.
			this.initialValue = (kind == EKind.BOOLEAN) ? String.valueOf(Settings.getBoolean(key)) : Settings.getString(key);
			switch (kind) {
				case PASSWORD:
					editor = new JPasswordField(initialValue, 30);
					break;
				case FILE:
				case DIRECTORY:
					PathEditor pathEditor = new PathEditor(kind == EKind.FILE ? JFileChooser.FILES_ONLY
							: JFileChooser.DIRECTORIES_ONLY);
					// path starts at the initial value, so an untouched editor reports the same
					// text and is not stored.
					pathEditor.setPath(initialValue);
					path = initialValue;
					// The listener keeps path current with the editor's "path" property; getValue
					// reads the field rather than asking the editor.
					pathEditor.addPropertyChangeListener("path", new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							path = (String) evt.getNewValue();
						}
					});
					editor = pathEditor;
					break;
				case BOOLEAN:
					editor = new JCheckBox("", Boolean.parseBoolean(initialValue));
					break;
				// TEXT, and any kind without its own case, gets a plain text field.
				default:
					editor = new JTextField(initialValue, 30);
					break;
			}
			// Each editor is named after its setting key.
			editor.setName(key);
		}

		String getValue() {
			switch (kind) {
				case PASSWORD:
					// getPassword returns a char array, which becomes a String for the comparison
					// and for Settings.setString.
					return new String(((JPasswordField) editor).getPassword());
				case FILE:
				case DIRECTORY:
					return path;
				case BOOLEAN:
					return String.valueOf(((JCheckBox) editor).isSelected());
				default:
					return ((JTextField) editor).getText();
			}
		}
	}

	/**
	 * Filled by addEntry in display order; onOk walks it in the same order.
	 */
	private final List<Entry> entries = new ArrayList<Entry>();

	/**
	 * @param owner parent frame, e.g. the main window
	 * @param modal true to block the other windows while the dialog is open
	 */
	public SettingsDialog(Frame owner, boolean modal) {
		super(owner, Versions.getAppName() + " - Settings", modal);
		initialize();
	}

	private void initialize() {
		setName("SettingsDialog");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JPanel jPanelSections = new JPanel();
		jPanelSections.setLayout(new BoxLayout(jPanelSections, BoxLayout.Y_AXIS));

		// Each addSection stacks a new panel vertically, and addEntry fills that panel row by row.
		JPanel viewers = addSection(jPanelSections, "External viewers (empty: built-in)");
		addEntry(viewers, "PDF viewer", SettingsKeys.VIEWER_PDF, EKind.FILE);
		addEntry(viewers, "HTML viewer", SettingsKeys.VIEWER_HTML, EKind.FILE);
		addEntry(viewers, "Text viewer", SettingsKeys.VIEWER_TEXT, EKind.FILE);

		JPanel folders = addSection(jPanelSections, "Folders and files");
		addEntry(folders, "Handbook folder", SettingsKeys.HANDBOOK_ROOT, EKind.DIRECTORY);
		addEntry(folders, "User's Manual PDF", SettingsKeys.HANDBOOK_USERGUIDE_PDF, EKind.FILE);
		addEntry(folders, "Balance folder", SettingsKeys.BALANCE_ROOT, EKind.DIRECTORY);
		addEntry(folders, "Energy groups folder", SettingsKeys.ENERGIES_ROOT, EKind.DIRECTORY);
		addEntry(folders, "ORNL TSUNAMI sensitivities folder", SettingsKeys.SENSITIVITIES_ORNL_TSUNAMI_ROOT, EKind.DIRECTORY);

		JPanel proxy = addSection(jPanelSections, "HTTP proxy (used from the next start)");
		addEntry(proxy, "Host (empty: no proxy)", SettingsKeys.PROXY_HTTP_HOST, EKind.TEXT);
		addEntry(proxy, "Port", SettingsKeys.PROXY_HTTP_PORT, EKind.TEXT);
		addEntry(proxy, "User name", SettingsKeys.PROXY_HTTP_USERNAME, EKind.TEXT);
		addEntry(proxy, "Password", SettingsKeys.PROXY_HTTP_PASSWORD, EKind.PASSWORD);

		JPanel liveUpdate = addSection(jPanelSections, "Live update");
		addEntry(liveUpdate, "Check for updates", SettingsKeys.LIVEUPDATE_ENABLED, EKind.BOOLEAN);
		addEntry(liveUpdate, "Update site URL", SettingsKeys.LIVEUPDATE_URL, EKind.TEXT);

		JButton jButtonOk = new JButton(new AbstractAction("Ok") {
			@Override
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		});
		jButtonOk.setName("JButtonOk");
		JButton jButtonCancel = new JButton(new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jButtonCancel.setName("JButtonCancel");
		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOk);
		jPanelButtons.add(jButtonCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jPanelSections, BorderLayout.CENTER);
		getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		// Enter triggers Ok.
		getRootPane().setDefaultButton(jButtonOk);
		WindowToolbox.addESCHandler(this);
		pack();
		// Positioned after pack, once the dialog's size is known.
		setLocationRelativeTo(getOwner());
	}

	private JPanel addSection(JPanel parent, String title) {
		JPanel section = new JPanel(new GridBagLayout());
		section.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
				BorderFactory.createEmptyBorder(2, 5, 2, 5)));
		parent.add(section);
		return section;
	}

	private void addEntry(JPanel section, String label, String key, EKind kind) {
		Entry entry = new Entry(key, kind);
		entries.add(entry);
		// Each entry adds two components, a label and an editor, so half the count is the next
		// free row; e.g. after two entries the section holds 4 components and the new entry goes
		// on row 2.
		int row = section.getComponentCount() / 2;

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 0, 2, 10);
		section.add(new JLabel(label), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		// Check boxes keep their natural size; the other editors stretch across their column.
		gbc.fill = (kind == EKind.BOOLEAN) ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
		// All extra width goes to the editor column, so the labels stay at their preferred width.
		gbc.weightx = 1.0;
		gbc.insets = new Insets(2, 0, 2, 0);
		section.add(entry.editor, gbc);
	}

	/**
	 * Only the values the user changed are stored, so the others still follow the factory settings.
	 */
	private void onOk() {
		try {
			boolean changed = false;
			for (Entry entry : entries) {
				String value = entry.getValue();
				// Compares texts, so a value changed and then typed back to the original counts as
				// unchanged.
				if (!value.equals(entry.initialValue)) {
					Settings.setString(entry.key, value);
					changed = true;
				}
			}
			// The settings file is written only when something changed, and only once for all
			// entries.
			if (changed) {
				Settings.save();
			}
			// Closes only after the save returned; if anything throws, the error handler runs and
			// the dialog stays open.
			dispose();
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		// Keeps the position for the next opening (restored by Frames.initializeJDialog).
		Frames.saveValues(this);
		super.dispose();
	}
}
