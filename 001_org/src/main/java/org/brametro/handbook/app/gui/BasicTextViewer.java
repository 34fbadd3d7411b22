/*
 * Modal text viewer: display builds the dialog and shows it. Because the dialog is document modal,
 * setVisible blocks the caller until the Close button, Enter or the window's close box disposes
 * it.
 */
package org.brametro.handbook.app.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only window showing a text, e.g. a detailed report. It is modal, so it can be opened from
 * a modal dialog, and {@link #display(Window, String, String)} returns when it is closed.
 */
public class BasicTextViewer extends JDialog {

	private static final long serialVersionUID = 1L;

	private BasicTextViewer(Window owner, String title, String text) {
		// Document modality blocks only the windows of the owner's document, not every top-level
		// window of the application.
		super(owner, title, ModalityType.DOCUMENT_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		// A monospaced font keeps the columns of a report aligned.
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		// Places the caret, and so the first scroll position, at the first character.
		textArea.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(700, 450));

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(closeButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Setting Close as the default button lets Enter close the viewer.
		getRootPane().setDefaultButton(closeButton);
		pack();
		// Done after pack so the final size is known; a null owner centers the dialog on the
		// screen.
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the text and waits until the window is closed.
	 * 
	 * @param owner the owner window, may be null
	 * @param title the window title
	 * @param text the text shown
	 */
	public static void display(Window owner, String title, String text) {
		BasicTextViewer viewer = new BasicTextViewer(owner, title, text);
		viewer.setVisible(true);
	}

}
