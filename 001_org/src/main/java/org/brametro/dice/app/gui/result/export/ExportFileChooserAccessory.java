/*
 * Supplies the side panel of a file chooser in which the user picks the column delimiter and the
 * character encoding for a table export. Construction builds the widgets through lazy getters
 * while laying them out in two titled panels, then preselects the choices stored in Settings. The
 * radio buttons in each panel share a ButtonGroup, so one delimiter and one encoding are selected
 * at a time. A shared handler ties the Other button to its text field. Callers read the final
 * choice through getColumnsSeparator and getEncoding, as a delimiter string and a charset name.
 */
package org.brametro.dice.app.gui.result.export;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.settings.Settings;

public class ExportFileChooserAccessory extends JPanel {
	
	private JPanel jPanelDelimiter;
	private ButtonGroup buttonGroupDelimiters;
	private JRadioButton jRadioButtonTab;
	private JRadioButton jRadioButtonSemicolon;
	private JRadioButton jRadioButtonComma;
	private JRadioButton jRadioButtonSpace;
	private JRadioButton jRadioButtonOther;
	private JTextField jTextFieldOther;
	
	private JPanel jPanelEncoding;
	private ButtonGroup buttonGroupEncodings;
	private JRadioButton jRadioButtonASCII;
	private JRadioButton jRadioButtonUnicode;
	
	/**
	 * Keeps the Other button and its text field in step: choosing Other moves focus to the field,
	 * and any key activity in the field selects Other.
	 */
	private class EventHandler implements ActionListener,KeyListener {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == getJRadioButtonOther()) {
				if (getJRadioButtonOther().isSelected()) {
					getJTextFieldOther().requestFocusInWindow();
				}
			}
		}
		/**
		 * Each key event selects Other, so typing a custom delimiter switches the choice without a
		 * click.
		 */
		public void keyPressed(KeyEvent e) {
			getJRadioButtonOther().setSelected(true);
		}
		public void keyReleased(KeyEvent e) {
			getJRadioButtonOther().setSelected(true);
		}
		public void keyTyped(KeyEvent e) {
			getJRadioButtonOther().setSelected(true);
		}
	}
	/**
	 * Field initializers run before the constructor body, so this handler exists by the time
	 * initialize creates the Other button and the text field that register it.
	 */
	private EventHandler eventHandler = new EventHandler();
	
	/**
	 * Default constructor
	 */
	public ExportFileChooserAccessory() {
		super();
		// initialize must run first, because initialValues then overrides the Tab default that is
		// set when the buttons are created.
		initialize();
		initialValues();
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
        try {
			this.setName("ExportFileChooserAccessory");
	        this.setLayout(new GridBagLayout());
			
	        // The delimiter panel stacks Tab, Semicolon, Comma, Other and the text field in rows 0
	        // to 4 of one column, each with 4-pixel insets.
	        this.getJPanelDelimiter().setLayout(new GridBagLayout());
	        GridBagConstraints gbc = new GridBagConstraints();
	        gbc.gridx = 0;
	        gbc.gridy = 0;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        gbc.insets = new Insets(4,4,4,4);
	        this.getJPanelDelimiter().add(this.getJRadioButtonTab(),gbc);
	        gbc = new GridBagConstraints();
	        gbc.gridx = 0;
	        gbc.gridy = 1;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        gbc.insets = new Insets(4,4,4,4);
	        this.getJPanelDelimiter().add(this.getJRadioButtonSemicolon(),gbc);
	        gbc = new GridBagConstraints();
	        gbc.gridx = 0;
	        gbc.gridy = 2;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        gbc.insets = new Insets(4,4,4,4);
	        this.getJPanelDelimiter().add(this.getJRadioButtonComma(),gbc);
	        gbc = new GridBagConstraints();
	        gbc.gridx = 0;
	        gbc.gridy = 3;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        gbc.insets = new Insets(4,4,4,4);
	        this.getJPanelDelimiter().add(this.getJRadioButtonOther(),gbc);
	        
	        gbc = new GridBagConstraints();
	        gbc.gridx = 0;
	        gbc.gridy = 4;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        gbc.insets = new Insets(4,4,4,4);
	        this.getJPanelDelimiter().add(this.getJTextFieldOther(),gbc);
	        
	        // The encoding panel holds ASCII above Unicode; neither is selected until
	        // initialValues runs.
	        this.getJPanelEncoding().setLayout(new GridBagLayout());
	        gbc = new GridBagConstraints();
	        gbc.gridx = 0;
	        gbc.gridy = 0;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        gbc.insets = new Insets(4,4,4,4);
	        this.getJPanelEncoding().add(this.getJRadioButtonASCII(),gbc);
	        gbc = new GridBagConstraints();
	        gbc.gridx = 0;
	        gbc.gridy = 1;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        gbc.insets = new Insets(4,4,4,4);
	        this.getJPanelEncoding().add(this.getJRadioButtonUnicode(),gbc);
	        
	        // The two titled panels are stacked in column 0, with the delimiter panel above the
	        // encoding panel.
	        gbc = new GridBagConstraints();
	        gbc.gridx = 0;
	        gbc.gridy = 0;
	        gbc.fill = GridBagConstraints.VERTICAL;
	        gbc.insets = new Insets(4,4,4,4);
	        this.add(this.getJPanelDelimiter(),gbc);
	        gbc = new GridBagConstraints();
	        gbc.gridx = 0;
	        gbc.gridy = 1;
	        gbc.fill = GridBagConstraints.VERTICAL;
	        gbc.insets = new Insets(4,4,4,4);
	        this.add(this.getJPanelEncoding(),gbc);
		} catch (Throwable t) {
			handleException(t);
		}
	}
	
	private JPanel getJPanelDelimiter() {
		if (jPanelDelimiter == null) {
			jPanelDelimiter = new JPanel();
			jPanelDelimiter.setName("JPanelDelimiter");
			jPanelDelimiter.setBorder(BorderFactory.createTitledBorder("Delimiter"));
		}
		return jPanelDelimiter;
	}
	
	private ButtonGroup getButtonGroupDelimiters() {
		if (buttonGroupDelimiters == null) {
			buttonGroupDelimiters = new ButtonGroup();
		}
		return buttonGroupDelimiters;
	}
	
	private JRadioButton getJRadioButtonTab() {
		if (jRadioButtonTab == null) {
			try {
				jRadioButtonTab = new JRadioButton();
				jRadioButtonTab.setName("JRadioButtonTab");
				jRadioButtonTab.setText("Tab");
				// Tab starts selected, so the delimiter group has a choice even before the stored
				// setting is applied.
				jRadioButtonTab.setSelected(true);
				getButtonGroupDelimiters().add(jRadioButtonTab);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonTab;
	}

	private JRadioButton getJRadioButtonSemicolon() {
		if (jRadioButtonSemicolon == null) {
			try {
				jRadioButtonSemicolon = new JRadioButton();
				jRadioButtonSemicolon.setName("JRadioButtonSemicolon");
				jRadioButtonSemicolon.setText("Semicolon");
				getButtonGroupDelimiters().add(jRadioButtonSemicolon);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonSemicolon;
	}
	
	private JRadioButton getJRadioButtonComma() {
		if (jRadioButtonComma == null) {
			try {
				jRadioButtonComma = new JRadioButton();
				jRadioButtonComma.setName("JRadioButtonComma");
				jRadioButtonComma.setText("Comma");
				getButtonGroupDelimiters().add(jRadioButtonComma);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonComma;
	}
	
	private JRadioButton getJRadioButtonOther() {
		if (jRadioButtonOther == null) {
			try {
				jRadioButtonOther = new JRadioButton();
				jRadioButtonOther.setName("JRadioButtonOther");
				jRadioButtonOther.setText("Other: ");
				// Only this button gets the action listener, so choosing Tab, Semicolon or Comma
				// leaves focus where it is.
				jRadioButtonOther.addActionListener(eventHandler);
				getButtonGroupDelimiters().add(jRadioButtonOther);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonOther;
	}
	
	private JTextField getJTextFieldOther() {
		if (jTextFieldOther == null) {
			try {
				jTextFieldOther = new JTextField();
				jTextFieldOther.setName("JTextFieldColumnsSeparator");
				// A fixed preferred width of 50 pixels keeps the field narrow.
				jTextFieldOther.setPreferredSize(new Dimension(50, 21));
				jTextFieldOther.setHorizontalAlignment(JTextField.CENTER);
				jTextFieldOther.addKeyListener(eventHandler);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jTextFieldOther;
	}
	
	private JPanel getJPanelEncoding() {
		if (jPanelEncoding == null) {
			jPanelEncoding = new JPanel();
			jPanelEncoding.setName("JPanelEncoding");
			jPanelEncoding.setBorder(BorderFactory.createTitledBorder("Encoding"));
		}
		return jPanelEncoding;
	}
	
	private ButtonGroup getButtonGroupEncodings() {
		if (buttonGroupEncodings == null) {
			buttonGroupEncodings = new ButtonGroup();
		}
		return buttonGroupEncodings;
	}
	
	private JRadioButton getJRadioButtonASCII() {
		if (jRadioButtonASCII == null) {
			try {
				jRadioButtonASCII = new JRadioButton();
				jRadioButtonASCII.setName("JRadioButtonASCII");
				jRadioButtonASCII.setText("ASCII");
				jRadioButtonASCII.setToolTipText("When checked, non-ASCII characters are converted, e.g. '\u03B4' becomes 'delta'");
				getButtonGroupEncodings().add(jRadioButtonASCII);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonASCII;
	}

	private JRadioButton getJRadioButtonUnicode() {
		if (jRadioButtonUnicode == null) {
			try {
				jRadioButtonUnicode = new JRadioButton();
				jRadioButtonUnicode.setName("JRadioButtonUnicode");
				jRadioButtonUnicode.setText("Unicode");
				jRadioButtonUnicode.setToolTipText("No character conversion");
				getButtonGroupEncodings().add(jRadioButtonUnicode);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonUnicode;
	}
	
	/**
	 * Routes every caught Throwable from widget creation and layout to the application's shared
	 * error handler.
	 */
	private void handleException(Throwable exception) {
		DiceErrorHandler.errorHandler.catchError(exception);
	}
	
	/**
	 * Checks the fixed choices in order and falls back to the text field. With Other selected, the
	 * separator is whatever was typed, which may be empty or several characters long.
	 */
	public String getColumnsSeparator() {
		String delimiterStr;
		if (getJRadioButtonTab().isSelected()) {
			delimiterStr = "\t";
		} else if (getJRadioButtonSemicolon().isSelected()) {
			delimiterStr = ";";
		} else if (getJRadioButtonComma().isSelected()) {
			delimiterStr = ",";
		} else {
			delimiterStr = this.getJTextFieldOther().getText();
		}
		return delimiterStr;
	}
	
	/**
	 * Returns a charset name for the writer: US-ASCII when ASCII is selected, otherwise UTF-8.
	 */
	public String getEncoding() {
		if (this.getJRadioButtonASCII().isSelected()) {
			return "US-ASCII";
		}
		return "UTF-8";
	}
	
	private void initialValues() {
		// Retrieve the columns separator value from the settings
		String delimiterStr = Settings.getString("export.table.columns_separator");
		// An empty stored separator falls back to Tab.
		if (delimiterStr.length() <= 0) {
			this.getJRadioButtonTab().setSelected(true);
		} else if (delimiterStr.length() == 1) {
			switch (delimiterStr.charAt(0)) {
			case '\t':
				this.getJRadioButtonTab().setSelected(true);
				break;
			case ';':
				this.getJRadioButtonSemicolon().setSelected(true);
				break;
			case ',':
				this.getJRadioButtonComma().setSelected(true);
				break;
			default:
				this.getJRadioButtonOther().setSelected(true);
				this.getJTextFieldOther().setText(delimiterStr);
				break;
			}
		} else {
			this.getJRadioButtonOther().setSelected(true);
			this.getJTextFieldOther().setText(delimiterStr);
		}

		// Retrieve the encoding value from the settings
		String exportEncoding = Settings.getString("export.encoding");
		// Only the exact value UTF-8 selects Unicode; any other stored value, including an empty
		// one, selects ASCII.
		if ("UTF-8".equals(exportEncoding)) {
			this.getJRadioButtonUnicode().setSelected(true);
		} else {
			this.getJRadioButtonASCII().setSelected(true);
		}

	}

}
