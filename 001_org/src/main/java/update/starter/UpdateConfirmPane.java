/*
 * Swing panel that shows an HTML message above two buttons and a combo box, and turns the user's
 * choice into a delay in milliseconds published as the bound property "updateWhen". Child
 * components are built lazily by their getters, and initialize() assembles them and then registers
 * one shared action listener. That listener sends Download to a delay of 0 and Remind me to the
 * delay of the selected combo entry. Listeners added with addPropertyChangeListener for
 * "updateWhen" receive each change.
 */
package update.starter;

import javax.swing.JFrame;

import update.UpdateInformations;

public class UpdateConfirmPane extends javax.swing.JPanel {
	/**
	 * Combo box entry that pairs a delay id with a duration and the text shown in the list.
	 */
	private class TimeDelay {
		public static final int ONE_DAY 				= 1;
		public static final int ONE_WEEK 				= 2;
		public static final int ONE_MONTH 			= 3;
		
		public static final int NEXT_LAUNCH 		= 9;
		public static final int FIVE_MINUTES 		= 10;
		
		private int id;
		
		public TimeDelay(int id) {
			this.id = id;
		}
		
		/**
		 * Uses long arithmetic through the 1000L factor because the month value, 30 days or
		 * 2,592,000,000 ms, is above the int maximum of 2,147,483,647; a day is 86,400,000 ms, and
		 * an unknown id gives -1.
		 */
		public long getMilliseconds() {
			switch(id) {
			case ONE_DAY :
				return 1000L * 60 * 60 * 24;
			case ONE_WEEK :
				return 1000L * 60 * 60 * 24 * 7;
			case ONE_MONTH :
				return 1000L * 60 * 60 * 24 * 30;
			case NEXT_LAUNCH :
				return 5000;
			case FIVE_MINUTES :
				return 5 * 1000L * 60;
			}
			return -1;
		}
		
		public String toString() {
			switch(id) {
			case ONE_DAY :
				return "in one day";
			case ONE_WEEK :
				return "in one week";
			case ONE_MONTH :
				return "in one month";
			case NEXT_LAUNCH :
				return "at next launch";
			case FIVE_MINUTES :
				return "in 5 minutes";
			}
			// Any id not listed falls through to this text.
			return "yesterday";
		}
	}
	private javax.swing.JButton ivjJButtonDownload = null;
	private javax.swing.JButton ivjJButtonRemindMe = null;
	private javax.swing.JComboBox ivjJComboBoxLater = null;
	private javax.swing.JPanel ivjJPanelActions = null;
	private javax.swing.JScrollPane ivjJScrollPaneMessage = null;
	private javax.swing.JTextPane ivjJTextPaneMessage = null;
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	/**
	 * Starts at -1 until a button is pressed; 0 then means download now, and a positive value is a
	 * delay in milliseconds.
	 */
	private long fieldUpdateWhen = -1;
	class IvjEventHandler implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Comparing against the getters works because they return the same cached instances
			// that initConnections registered the listener on.
			if (e.getSource() == UpdateConfirmPane.this.getJButtonRemindMe()) 
				connEtoC1(e);
			if (e.getSource() == UpdateConfirmPane.this.getJButtonDownload()) 
				connEtoC2(e);
		};
	};
public UpdateConfirmPane() {
	super();
	initialize();
}
/**
 * Unlike the no-argument constructor, these constructors do not call initialize, so no components
 * are added and no listeners are registered.
 */
public UpdateConfirmPane(java.awt.LayoutManager layout) {
	super(layout);
}
public UpdateConfirmPane(java.awt.LayoutManager layout, boolean isDoubleBuffered) {
	super(layout, isDoubleBuffered);
}
public UpdateConfirmPane(boolean isDoubleBuffered) {
	super(isDoubleBuffered);
}
public boolean confirmUpdate(UpdateInformations updateInfos) {
	JFrame frame = new JFrame();
	frame.setContentPane(this);
	frame.setSize(this.getSize());
	frame.setVisible(true);		
	return false;
}
/**
 * Runs the Remind me handler and reports any throwable through handleException, so an error never
 * escapes the Swing event thread.
 */
private void connEtoC1(java.awt.event.ActionEvent arg1) {
	try {
		onButtonRemindMe();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
private void connEtoC2(java.awt.event.ActionEvent arg1) {
	try {
		onButtonDownload();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}

/**
 * The first entry added becomes the selected one, so the default choice is "at next launch".
 */
private void fillLaterCombo() {
	getJComboBoxLater().addItem(new TimeDelay(TimeDelay.NEXT_LAUNCH));
	getJComboBoxLater().addItem(new TimeDelay(TimeDelay.ONE_DAY));
	getJComboBoxLater().addItem(new TimeDelay(TimeDelay.ONE_WEEK));
	getJComboBoxLater().addItem(new TimeDelay(TimeDelay.ONE_MONTH));
}


private javax.swing.JButton getJButtonDownload() {
	if (ivjJButtonDownload == null) {
		try {
			ivjJButtonDownload = new javax.swing.JButton();
			ivjJButtonDownload.setName("JButtonDownload");
			ivjJButtonDownload.setPreferredSize(new java.awt.Dimension(130, 25));
			ivjJButtonDownload.setText("Download now");
			ivjJButtonDownload.setMaximumSize(new java.awt.Dimension(130, 25));
			ivjJButtonDownload.setMinimumSize(new java.awt.Dimension(130, 25));
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJButtonDownload;
}
private javax.swing.JButton getJButtonRemindMe() {
	if (ivjJButtonRemindMe == null) {
		try {
			ivjJButtonRemindMe = new javax.swing.JButton();
			ivjJButtonRemindMe.setName("JButtonRemindMe");
			ivjJButtonRemindMe.setPreferredSize(new java.awt.Dimension(130, 25));
			ivjJButtonRemindMe.setText("Remind me ...");
			ivjJButtonRemindMe.setMaximumSize(new java.awt.Dimension(130, 25));
			ivjJButtonRemindMe.setMinimumSize(new java.awt.Dimension(130, 25));
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJButtonRemindMe;
}
private javax.swing.JComboBox getJComboBoxLater() {
	if (ivjJComboBoxLater == null) {
		try {
			ivjJComboBoxLater = new javax.swing.JComboBox();
			ivjJComboBoxLater.setName("JComboBoxLater");
			fillLaterCombo();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJComboBoxLater;
}
/**
 * Lays out Download at column 0 row 0, Remind me below it at column 0 row 1, and the combo box to
 * its right with all spare width, anchored west.
 */
private javax.swing.JPanel getJPanelActions() {
	if (ivjJPanelActions == null) {
		try {
			ivjJPanelActions = new javax.swing.JPanel();
			ivjJPanelActions.setName("JPanelActions");
			ivjJPanelActions.setLayout(new java.awt.GridBagLayout());
			java.awt.GridBagConstraints constraintsJComboBoxLater = new java.awt.GridBagConstraints();
			constraintsJComboBoxLater.gridx = 1; constraintsJComboBoxLater.gridy = 1;
			constraintsJComboBoxLater.anchor = java.awt.GridBagConstraints.WEST;
			constraintsJComboBoxLater.weightx = 1.0;
			constraintsJComboBoxLater.insets = new java.awt.Insets(4, 4, 4, 4);
			// Calling the getter inside its own setup does not recurse again because the field is
			// already assigned above; the same holds for the scroll pane getter.
			getJPanelActions().add(getJComboBoxLater(), constraintsJComboBoxLater);

			java.awt.GridBagConstraints constraintsJButtonRemindMe = new java.awt.GridBagConstraints();
			constraintsJButtonRemindMe.gridx = 0; constraintsJButtonRemindMe.gridy = 1;
			constraintsJButtonRemindMe.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsJButtonRemindMe.anchor = java.awt.GridBagConstraints.EAST;
			constraintsJButtonRemindMe.insets = new java.awt.Insets(4, 4, 4, 4);
			getJPanelActions().add(getJButtonRemindMe(), constraintsJButtonRemindMe);

			java.awt.GridBagConstraints constraintsJButtonDownload = new java.awt.GridBagConstraints();
			constraintsJButtonDownload.gridx = 0; constraintsJButtonDownload.gridy = 0;
			constraintsJButtonDownload.fill = java.awt.GridBagConstraints.HORIZONTAL;
			constraintsJButtonDownload.anchor = java.awt.GridBagConstraints.EAST;
			constraintsJButtonDownload.insets = new java.awt.Insets(4, 4, 4, 4);
			getJPanelActions().add(getJButtonDownload(), constraintsJButtonDownload);

		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJPanelActions;
}
private javax.swing.JScrollPane getJScrollPaneMessage() {
	if (ivjJScrollPaneMessage == null) {
		try {
			ivjJScrollPaneMessage = new javax.swing.JScrollPane();
			ivjJScrollPaneMessage.setName("JScrollPaneMessage");
			getJScrollPaneMessage().setViewportView(getJTextPaneMessage());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJScrollPaneMessage;
}
private javax.swing.JTextPane getJTextPaneMessage() {
	if (ivjJTextPaneMessage == null) {
		try {
			ivjJTextPaneMessage = new javax.swing.JTextPane();
			ivjJTextPaneMessage.setName("JTextPaneMessage");
			ivjJTextPaneMessage.setBounds(0, 0, 11, 6);
			// The HTML editor kit makes text passed to setMessage render as HTML rather than plain
			// text.
			ivjJTextPaneMessage.setEditorKit(new javax.swing.text.html.HTMLEditorKit());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJTextPaneMessage;
}

public long getUpdateWhen() {
	return fieldUpdateWhen;
}
/**
 * Only prints the throwable and its stack trace, so construction goes on with whatever parts were
 * built.
 */
private void handleException(java.lang.Throwable exception) {
	System.out.println(exception);
	exception.printStackTrace();
}
private void initConnections() throws java.lang.Exception {
	getJButtonRemindMe().addActionListener(ivjEventHandler);
	getJButtonDownload().addActionListener(ivjEventHandler);
}
/**
 * Components must be added before initConnections, which fetches the same cached buttons to attach
 * the listener.
 */
private void initialize() {
	try {
		setName("UpdateConfirmPane");
		setLayout(new java.awt.BorderLayout());
		setSize(448, 374);
		add(getJScrollPaneMessage(), "Center");
		add(getJPanelActions(), "South");
		initConnections();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
public static void main(java.lang.String[] args) {
	try {
		JFrame frame = new JFrame();
		UpdateConfirmPane aUpdateConfirmPane;
		aUpdateConfirmPane = new UpdateConfirmPane();
		frame.setContentPane(aUpdateConfirmPane);
		frame.setSize(aUpdateConfirmPane.getSize());
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				System.exit(0);
			};
		});
		// Widens the frame by its border insets so the content pane itself keeps the panel's 448
		// by 374 size.
		java.awt.Insets insets = frame.getInsets();
		frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
		frame.setVisible(true);
	} catch (java.lang.Throwable exception) {
		System.err.println("Exception occurred in main() of javax.swing.JPanel");
		exception.printStackTrace(System.out);
	}
}
public void onButtonDownload() {
	setUpdateWhen(0);
}
public void onButtonRemindMe() {
	// The cast holds because fillLaterCombo adds only TimeDelay entries; NEXT_LAUNCH, for example,
	// yields 5000.
	TimeDelay selected = (TimeDelay) getJComboBoxLater().getSelectedItem();
	setUpdateWhen(selected.getMilliseconds());
}
public void setMessage(String htmlMessage) {
	getJTextPaneMessage().setText(htmlMessage);
}

/**
 * firePropertyChange sends no event when the old and new values are equal, so pressing Download
 * twice notifies listeners only once.
 */
public void setUpdateWhen(long updateWhen) {
	long oldValue = fieldUpdateWhen;
	fieldUpdateWhen = updateWhen;
	firePropertyChange("updateWhen", new Long(oldValue), new Long(updateWhen));
}
}
