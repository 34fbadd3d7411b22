/*
 * Makes a text field select its whole contents whenever it gains focus, through a focus listener
 * that defers selectAll.
 */
package org.brametro.tools;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * JTextField helpers.
 */
public final class JTextFieldToolbox {

	private JTextFieldToolbox() {}

	/**
	 * The whole text is selected each time the field gains the focus, so typing replaces it. The
	 * selection is made after the pending events, so that the mouse click that gave the focus does
	 * not move the caret over it.
	 */
	public static void selectAllOnFocusGained(final JTextField field) {
		// Each call adds another listener, which stays on the field for its lifetime.
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						field.selectAll();
					}
				});
			}
		});
	}
}
