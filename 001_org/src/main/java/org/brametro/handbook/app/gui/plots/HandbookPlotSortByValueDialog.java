/*
 * Collects sort choices as radio buttons in one button group, each mapped to a column, a builder
 * or null, and laid out one per row. The caller adds choices, then calls showDialog, which blocks
 * while the modal dialog is open, then reads isConfirmed and getSortByValueCriteria. OK sets the
 * flag before disposing; Cancel and closing the window only dispose.
 */
package org.brametro.handbook.app.gui.plots;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.brametro.dice.schema.Column;
import org.brametro.handbook.domain.plots.SortByValueCriteria;

/**
 * Modal dialog choosing the value the plot points are sorted by: none (the order of the service),
 * a column, or a value built by a {@link HandbookPlotSortByCriteriaBuilder}. After it is closed,
 * {@link #isConfirmed()} tells whether the user pressed OK, and
 * {@link #getSortByValueCriteria()} gives the choice.
 */
public class HandbookPlotSortByValueDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JPanel jPanelChoices = new JPanel(new GridBagLayout());
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final JRadioButton jRadioNone = new JRadioButton("No sort");
	/** The column or the builder of each choice, in display order. */
	private final Map<AbstractButton, Object> choices = new LinkedHashMap<AbstractButton, Object>();
	/**
	 * Reset by each showDialog and set only by OK.
	 */
	private boolean confirmed;

	public HandbookPlotSortByValueDialog(Window owner, String title) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// No sort starts selected, so confirming without touching anything gives null.
		jRadioNone.setSelected(true);
		// A null value makes getSortByValueCriteria fall through to its null return for this
		// button.
		addChoice(jRadioNone, null, null);

		JButton jButtonOk = new JButton("OK");
		jButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				confirmed = true;
				dispose();
			}
		});
		JButton jButtonCancel = new JButton("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		jPanelButtons.add(jButtonOk);
		jPanelButtons.add(jButtonCancel);

		JPanel jPanelChoicesTop = new JPanel(new BorderLayout());
		jPanelChoicesTop.add(jPanelChoices, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(jPanelChoicesTop), BorderLayout.CENTER);
		getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
	}

	/**
	 * Offers to sort by the values of a column.
	 */
	public void addColumn(String label, Column column) {
		addChoice(new JRadioButton(label), column, null);
	}

	/**
	 * Offers to sort by the value the builder makes from its fields, shown after its label.
	 */
	public void addComplex(HandbookPlotSortByCriteriaBuilder builder) {
		// The builder is both the choice and the panel of fields shown in the second column.
		addChoice(new JRadioButton(builder.getLabel()), builder, builder);
	}

	private void addChoice(JRadioButton jRadio, Object choice, JPanel fields) {
		buttonGroup.add(jRadio);
		choices.put(jRadio, choice);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// The choice is put in the map first, so its row is its position: No sort on row 0, the
		// first added choice on row 1.
		gbc.gridy = choices.size() - 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(2, 5, 2, 5);
		jPanelChoices.add(jRadio, gbc);
		if (fields != null) {
			gbc.gridx = 1;
			jPanelChoices.add(fields, gbc);
		}
	}

	/**
	 * Shows the dialog, and returns when it is closed.
	 */
	public void showDialog() {
		confirmed = false;
		// The dialog is sized to its content and centered on its owner before it is shown.
		pack();
		setLocationRelativeTo(getOwner());
		// Being modal, this returns only after OK or Cancel disposes the dialog or the user closes
		// it.
		setVisible(true);
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * @return the chosen value, or null for no sort
	 */
	public SortByValueCriteria getSortByValueCriteria() {
		for (Map.Entry<AbstractButton, Object> entry : choices.entrySet()) {
			if (entry.getKey().isSelected()) {
				Object choice = entry.getValue();
				if (choice instanceof Column) {
					// A column choice takes the text of its radio button as its label.
					return new SortByValueCriteria(entry.getKey().getText(), (Column) choice);
				}
				if (choice instanceof HandbookPlotSortByCriteriaBuilder) {
					// Built from the fields as they stand when this is called.
					return ((HandbookPlotSortByCriteriaBuilder) choice).buildSortByCriteria();
				}
			}
		}
		return null;
	}
}
