/*
 * Builds a small dialog with one text field. On Open it parses the text as an alarm, fundamental
 * or criticality evaluation ID and hands the result to the matching HandbookHelper.openPDF
 * overload. parseEvalId returns an untyped Object and onOpen dispatches on its runtime class, so
 * the order of the tests in parseEvalId decides which handbook wins when a text fits more than
 * one. Anything thrown while opening goes to the application's error handler.
 */
package org.brametro.dice.app.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.HandbookHelper;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.tools.WindowToolbox;

/**
 * File &gt; Open handbook PDF...: asks for an evaluation ID and opens its handbook PDF.
 */
public class HandbookQuickOpen extends JDialog {

	private JTextField jTextFieldEvalId;

	public HandbookQuickOpen() {
		super();
		initialize();
	}

	private void initialize() {
		setName("HandbookQuickOpen");
		setTitle(Versions.getAppName() + " - Open handbook PDF");
		// Disposing on close releases the dialog, so each opening needs a new HandbookQuickOpen.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JPanel jPanelId = new JPanel(new BorderLayout(5, 5));
		jPanelId.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		jPanelId.add(new JLabel("Evaluation ID :"), BorderLayout.WEST);
		jPanelId.add(getJTextFieldEvalId(), BorderLayout.CENTER);
		jPanelId.add(new JLabel("e.g. HEU-MET-FAST-001, HMF-001, ALARM-..., FUND-..."), BorderLayout.SOUTH);

		AbstractAction actionOpen = new AbstractAction("Open") {
			@Override
			public void actionPerformed(ActionEvent e) {
				onOpen();
			}
		};
		AbstractAction actionCancel = new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		JButton jButtonOpen = new JButton(actionOpen);
		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOpen);
		jPanelButtons.add(new JButton(actionCancel));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jPanelId, BorderLayout.CENTER);
		getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		// Enter in the field opens.
		getRootPane().setDefaultButton(jButtonOpen);
		WindowToolbox.addESCHandler(this);
		pack();
		setResizable(false);
		// Centered after pack and setResizable, so the final size is used.
		WindowToolbox.centerWindowOnScreen(this);
	}

	private JTextField getJTextFieldEvalId() {
		// Created on first use and kept, so initialize and onOpen always work on the same field.
		if (jTextFieldEvalId == null) {
			jTextFieldEvalId = new JTextField(24);
			jTextFieldEvalId.setName("JTextFieldEvalId");
		}
		return jTextFieldEvalId;
	}

	/**
	 * Reads an evaluation ID of any of the three handbooks. Case is ignored, and criticality IDs
	 * may be in short notation (HMF-001).
	 * 
	 * @return a CritEvalId, AlarmEvalId or FundEvalId, or null when the text is none of them
	 */
	static Object parseEvalId(String text) {
		// Trimmed so spaces pasted around the ID do not make every validator fail.
		String evalIdStr = text.trim();
		// Tested first, so a text that both the alarm validator and another one accept opens the
		// alarm handbook.
		if (AlarmEvalId.isValidEvalId(evalIdStr)) {
			return AlarmEvalId.valueOf(evalIdStr);
		}
		if (FundEvalId.isValidEvalId(evalIdStr)) {
			return FundEvalId.valueOf(evalIdStr);
		}
		// Last test; a text that none of the three validators accepts gives null, which onOpen
		// reports.
		if (CritEvalId.isValidEvalId(evalIdStr, true)) {
			return CritEvalId.valueOf(evalIdStr, true);
		}
		return null;
	}

	/**
	 * An unknown ID leaves the dialog open with a message. A known one is handed to HandbookHelper,
	 * which reports a missing PDF itself, and the dialog closes.
	 */
	private void onOpen() {
		try {
			// The text is read again for the message below, trimmed as parseEvalId saw it, so the
			// user sees what was rejected.
			Object evalId = parseEvalId(getJTextFieldEvalId().getText());
			if (evalId == null) {
				JOptionPane.showMessageDialog(this, "Not an evaluation ID : [" + getJTextFieldEvalId().getText().trim() + "]",
						Versions.getAppName(), JOptionPane.ERROR_MESSAGE);
				// Returns without dispose, so the dialog stays open and the ID can be corrected.
				return;
			}
			if (evalId instanceof AlarmEvalId) {
				HandbookHelper.openPDF(this, (AlarmEvalId) evalId);
			} else if (evalId instanceof FundEvalId) {
				HandbookHelper.openPDF(this, (FundEvalId) evalId);
			} else {
				// Only a CritEvalId can reach this branch, since parseEvalId returns one of three
				// types or null and null returned above.
				HandbookHelper.openPDF(this, (CritEvalId) evalId);
			}
			// Reached only when openPDF returns normally; if it throws, the catch below runs and
			// the dialog stays open.
			dispose();
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}
}
