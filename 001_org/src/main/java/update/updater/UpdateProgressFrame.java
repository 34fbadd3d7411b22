/*
 * Shows the progress of an update download as a Swing window: a scrolling message log in the
 * centre, and below it a progress bar, a rate label and a Cancel button. The updater reports
 * through the handler methods. setBytesToDownload sets the bar range and starts the rate clock,
 * bytesDownloaded moves the bar and recomputes the rate, message appends log lines, and terminated
 * fills the bar. Components are built lazily by their getters and wired by initialize. The Cancel
 * button interrupts the updater registered through setUpdater, or closes the window when none is
 * set.
 */
package update.updater;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Actual progress dialog for the Updater class. 
 */
public class UpdateProgressFrame extends JFrame implements UpdateProgressHandler {
	
	private JButton jButtonCancel = null;
	private JPanel jFrameContentPane = null;
	private JLabel jLabelDownloadRate = null;
	private JPanel jPanelActions = null;
	private JPanel jPanelSouth = null;
	private JProgressBar jProgressBar = null;
	private JScrollPane jScrollPaneMessages = null;
	private JTextPane jTextPaneMessages = null;
	
	
	/**
	 * Routes action events from the Cancel button to handleCancelClick; events from any other
	 * source are ignored.
	 */
	class EventHandler implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == UpdateProgressFrame.this.getJButtonCancel())
				handleCancelClick(e);
		}
	};

	EventHandler eventHandler = new EventHandler();
	/**
	 * Factor that byte counts are divided by before reaching the progress bar, whose values are
	 * int; stays 1 unless setBytesToDownload raises it.
	 */
	private long bytesDivider = 1;
	private long bytesDownloaded = 0;
	/**
	 * Set by setBytesToDownload, which must run before bytesDownloaded or the rate is computed
	 * against a zero start time.
	 */
	private long startTime;
	private StringBuffer messagesBuffer = new StringBuffer();
	private Updater updater;
	
	public UpdateProgressFrame() {
		super();
		initialize();
	}

	/**
	 * @param title java.lang.String
	 */
	public UpdateProgressFrame(String title) {
		// Only sets the title. initialize is not called, so no components are built and the frame
		// is not shown.
		super(title);
	}
	
	/**
	 * @param nbBytes Provides number of downloaded bytes to be shown in the progress bar.
	 */
	public void bytesDownloaded(long nbBytes) {
		this.bytesDownloaded = nbBytes;
		// Scales the count by the same divider as the maximum; the bar is only updated when the
		// scaled position actually changes.
		int pos = (int)((this.bytesDownloaded / bytesDivider));
		if(pos!=this.getJProgressBar().getValue())
			this.getJProgressBar().setValue(pos);
		long currentTime = System.currentTimeMillis();
		// Average rate since setBytesToDownload: 2,048,000 bytes after 4,000 ms gives 2048000 /
		// 4000 * 1000 / 1024 = 500 KB per second.
		double kiloBytesPerSec = (((double)this.bytesDownloaded) / ( currentTime - startTime ) * 1000d ) / 1024d;
		// Truncates rather than rounds to one decimal: 123.456 becomes 1234 and then 123.4.
		long tmp = (long)(kiloBytesPerSec * 10); // 10 for one digit after the coma
		kiloBytesPerSec = tmp / 10d;
		this.getJLabelDownloadRate().setText(kiloBytesPerSec + "Kb/sec");
	}
	
	/**
	 * Forwards a click on the cancel button.
	 */
	private void handleCancelClick(java.awt.event.ActionEvent event) {
		try {
			onButtonCancel();
		} catch (Throwable exception) {
			handleException(exception);
		}
	}
	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			try {
				jButtonCancel = new JButton();
				jButtonCancel.setName("JButtonCancel");
				jButtonCancel.setText("Cancel");
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jButtonCancel;
	}
	/**
	 * This method initializes jFrameContentPane
	 * 
	 * @return JPanel
	 */
	private JPanel getJFrameContentPane() {
		if (jFrameContentPane == null) {
			try {
				jFrameContentPane = new JPanel();
				jFrameContentPane.setName("JFrameContentPane");
				jFrameContentPane.setLayout(new BorderLayout());
				// The nested getter call returns the field assigned just above, so it does not
				// recurse again.
				getJFrameContentPane().add(getJPanelSouth(), BorderLayout.SOUTH);
				getJFrameContentPane().add(getJScrollPaneMessages(), BorderLayout.CENTER);
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jFrameContentPane;
	}
	/**
	 * This method initializes jLabelDownloadRate
	 * 
	 * @return JLabel
	 */
	private JLabel getJLabelDownloadRate() {
		if (jLabelDownloadRate == null) {
			try {
				jLabelDownloadRate = new JLabel();
				jLabelDownloadRate.setName("JLabelDownloadRate");
				jLabelDownloadRate.setText("Kb/s");
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jLabelDownloadRate;
	}
	/**
	 * This method initializes jPanelActions
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanelActions() {
		if (jPanelActions == null) {
			try {
				jPanelActions = new JPanel();
				jPanelActions.setName("JPanelActions");
				jPanelActions.setLayout(new java.awt.FlowLayout());
				getJPanelActions().add(getJButtonCancel(), getJButtonCancel()
						.getName());
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jPanelActions;
	}
	/**
	 * This method initializes jPanelSouth
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanelSouth() {
		if (jPanelSouth == null) {
			try {
				jPanelSouth = new JPanel();
				jPanelSouth.setName("JPanelSouth");
				jPanelSouth.setLayout(new GridBagLayout());
				
				// The south panel stacks three rows in one column: progress bar at row 0, rate
				// label at row 1, actions at row 2.
				GridBagConstraints constraintsJProgressBar = new GridBagConstraints();
				constraintsJProgressBar.gridx = 0;
				constraintsJProgressBar.gridy = 0;
				constraintsJProgressBar.fill  = GridBagConstraints.HORIZONTAL;
				constraintsJProgressBar.weightx = 1.0;
				constraintsJProgressBar.insets = new Insets(4, 4, 4, 4);
				getJPanelSouth().add(getJProgressBar(), constraintsJProgressBar);
				
				GridBagConstraints constraintsJPanelActions = new GridBagConstraints();
				constraintsJPanelActions.gridx = 0;
				constraintsJPanelActions.gridy = 2;
				constraintsJPanelActions.gridwidth = 3;
				constraintsJPanelActions.fill = GridBagConstraints.BOTH;
				constraintsJPanelActions.weightx = 1.0;
				// Only the actions row has vertical weight, so extra height in the south panel
				// goes to the row holding the Cancel button.
				constraintsJPanelActions.weighty = 1.0;
				constraintsJPanelActions.insets = new Insets(4, 4, 4, 4);
				getJPanelSouth().add(getJPanelActions(), constraintsJPanelActions);
				
				GridBagConstraints constraintsJLabelDownloadRate = new GridBagConstraints();
				constraintsJLabelDownloadRate.gridx = 0;
				constraintsJLabelDownloadRate.gridy = 1;
				constraintsJLabelDownloadRate.fill = GridBagConstraints.HORIZONTAL;
				constraintsJLabelDownloadRate.insets = new Insets(4, 4, 4, 4);
				getJPanelSouth().add(getJLabelDownloadRate(), constraintsJLabelDownloadRate);
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jPanelSouth;
	}
	/**
	 * This method initializes jProgressBar
	 * 
	 * @return JProgressBar
	 */
	private JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			try {
				jProgressBar = new JProgressBar();
				jProgressBar.setName("JProgressBar");
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jProgressBar;
	}
	/**
	 * This method initializes jScrollPaneMessages
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getJScrollPaneMessages() {
		if (jScrollPaneMessages == null) {
			try {
				jScrollPaneMessages = new JScrollPane();
				jScrollPaneMessages.setName("JScrollPaneMessages");
				getJScrollPaneMessages().setViewportView(
						getJTextPaneMessages());
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jScrollPaneMessages;
	}
	/**
	 * This method initializes jTextPaneMessages
	 * 
	 * @return JTextPane
	 */
	private JTextPane getJTextPaneMessages() {
		if (jTextPaneMessages == null) {
			try {
				jTextPaneMessages = new JTextPane();
				jTextPaneMessages.setName("JTextPaneMessages");
				jTextPaneMessages.setBounds(0, 0, 11, 6);
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jTextPaneMessages;
	}
	/**
	 * Handles an exception in an event listener.
	 * <p>The default behavior is to report the
	 * exception to the console.
	 * @param exception Exception
	 */
	private void handleException(Throwable exception) {
		System.out.println(exception);
		exception.printStackTrace();
	}
	/**
	 * Initializes connections.
	 * <p>Throws any exceptions.
	 * @exception Exception
	 */
	private void initConnections() throws Exception {
		getJButtonCancel().addActionListener(eventHandler);
	}
	/**
	 * Initializes this class.
	 */
	private void initialize() {
		try {
			setName("UpdateProgressFrame");
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			setSize(531, 469);
			setTitle("Update in progress...");
			setContentPane(getJFrameContentPane());
			// Errors while building or wiring components are only printed; the frame is still
			// centred and shown below.
			initConnections();
		} catch (Throwable exception) {
			handleException(exception);
		}
		java.awt.Dimension d = getToolkit().getScreenSize();
		int w = getSize().width;
		int h = getSize().height;
		// Centres the frame: on a 1920x1080 screen a 531x469 frame lands at x = 694, y = 305.
		int x = (d.width - w) / 2;
		int y = (d.height - h) / 2;
		setLocation(x, y);
		// The frame becomes visible here, so constructing it with the no-argument constructor is
		// enough to display it.
		setVisible(true);
	}
	/**
	 * Main entry point.
	 * <p>This method exists only for code testing purposes.
	 * @param args String[] command-line arguments
	 */
	public static void main(String[] args) {
		try {
			UpdateProgressFrame aUpdateProgressFrame;
			aUpdateProgressFrame = new UpdateProgressFrame();
			// Closing this test window exits the JVM instead of only disposing the frame.
			aUpdateProgressFrame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			// Grows the frame by its insets, so the borders are added on top of the size set in
			// initialize.
			java.awt.Insets insets = aUpdateProgressFrame.getInsets();
			aUpdateProgressFrame.setSize(aUpdateProgressFrame.getWidth()
					+ insets.left + insets.right, aUpdateProgressFrame
					.getHeight()
					+ insets.top + insets.bottom);
			aUpdateProgressFrame.setVisible(true);
		} catch (Throwable exception) {
			System.err
					.println("Exception occurred in main() of javax.swing.JFrame");
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Implements UpdateProgressHandler method
	 * @param message
	 */
	public void message(String message) {
		messagesBuffer.append(message);
		messagesBuffer.append("\n" );
		// The whole accumulated log is set again on each call, so the text pane always shows every
		// message so far, one per line.
		this.getJTextPaneMessages().setText( messagesBuffer.toString() );
	}

	/**
	 * Called when the frame's cancel button is clicked.
	 */
	public void onButtonCancel() {
		// While an updater is registered, Cancel interrupts it and relabels the button Close. The
		// window is disposed only on a click after terminated has cleared the updater, or when
		// none was ever set.
		if( updater!=null ) {
			updater.interrupt();
			this.getJButtonCancel().setText("Close");
		} else {
			this.dispose();
		}
	}

	/**
	 * Implements UpdateProgressHandler method
	 * @param bytesToDownload
	 */
	public void setBytesToDownload(long bytesToDownload) {
		long bytesScaled = bytesToDownload;
		// Multiplies the divider by 10 until the scaled total fits an int: 5,000,000,000 bytes
		// gives divider 10 and a maximum of 500,000,000.
		for(;bytesScaled > Integer.MAX_VALUE;bytesScaled = bytesToDownload / bytesDivider)
			bytesDivider *=10;
		this.getJProgressBar().setMinimum(0);
		this.getJProgressBar().setMaximum((int)bytesScaled);
		// Starts the clock that bytesDownloaded uses for the rate.
		startTime = System.currentTimeMillis();
	}

	/** 
	 * Allows to cancel update.
	 */
	public void setUpdater(Updater updater) {
		this.updater = updater;
	}
	
	/**
	 * Called to indicate that the update has terminated (client action)
	 * @param message Tells what the update was about
	 */
	public void terminated(String message) {
		// Fills the bar whatever byte count was last reported, so the final state always shows a
		// full, disabled bar.
		this.getJProgressBar().setValue( this.getJProgressBar().getMaximum() );
		this.getJProgressBar().setEnabled(false);
		// Separates the final message from the log by a blank line.
		messagesBuffer.append( "\n\n" );
		messagesBuffer.append( message );
		this.getJTextPaneMessages().setText( messagesBuffer.toString() );
		this.getJButtonCancel().setText("Close");
		// Clearing the updater makes the next Close click dispose the window instead of
		// interrupting again.
		updater = null;
	}

}
