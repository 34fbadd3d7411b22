/*
 * Checks for an update of the application named testapp against the folder URL given as the first
 * command-line argument, then shows an empty test window. The check runs in main before any window
 * exists. When an update was started, the JVM exits at once. Otherwise a one-line result is
 * printed and the frame is built through the no-argument constructor, whose initialize call sets
 * size, title and the lazily created content pane.
 */
package update.testapp;

import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;

import update.UpdateException;
import update.starter.UpdateConfirmDialog;
import update.starter.UpdateStarter;

public class UpdateTestApp extends JFrame {

	private JPanel jFrameContentPane = null;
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
				jFrameContentPane.setLayout(null);
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jFrameContentPane;
	}
	/**
	 * Handles an exception in an event listener.
	 * <p>Exceptions are silently ignored.
	 * @param exception Exception
	 */
	private void handleException(Throwable exception) {
	}
	public UpdateTestApp() {
		super();
		initialize();
	}
	/**
	 * @param title String
	 */
	public UpdateTestApp(String title) {
		// Only sets the title. initialize is not called, so size, close operation and content pane
		// keep their JFrame defaults.
		super(title);
	}

	/**
	 * Initializes this class.
	 */
	private void initialize() {
		try {
			setName("UpdateTestApp");
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			setSize(426, 240);
			setTitle("LiveUpdate test application");
			setContentPane(getJFrameContentPane());
		} catch (Throwable exception) {
			handleException(exception);
		}
	}
	/**
	 * Main entry point.
	 * <p>
	 * This method exists only for testing purposes.
	 * @param args String[] command-line arguments
	 */
	public static void main(String[] args) {
		boolean isErrorMessage = false;
		String message = "?";
		try {
			System.out.println("--------------------------------------");
			System.out.println("Check update...");
			// Check update
			UpdateStarter updateStarter = new UpdateStarter(UpdateConfirmDialog.class); // GUI mode (with "Are you sure?" dialog)
			try {
				// With no argument, args[0] throws. The outer catch prints the error, and main
				// still goes on to show the frame.
				int action = updateStarter.checkUpdate("testapp", args, true, new URL(args[0]));
				switch(action) {
					case UpdateStarter.NO_UPDATE_NEEDED:
						message = "No update needed";
						break;
					case UpdateStarter.UPDATE_STARTED:
						// update launched and starting stuff shutdown here:
						System.exit(0);
						break;
					case UpdateStarter.WAIT:
						message = "No update this time";
						break;
					default:
						message = "Unrecognized action ["+action+"]";
						isErrorMessage = true;
						break;
				}
			} catch (UpdateException e) {
				message = e.getMessage();
				isErrorMessage = true;
			}
			// Prints, for example, "[Update] : No update needed", or for a failure "[Update]
			// Error: " followed by the exception message.
			System.out.println("[Update] "+(isErrorMessage?"Error":"")+": "+message);
		} catch(Throwable t) {
			System.out.println(t);
			t.printStackTrace();
		}
		try {
			UpdateTestApp aUpdateTestApp;
			aUpdateTestApp = new UpdateTestApp();
			// Closing the window ends the whole JVM, not just the frame that DISPOSE_ON_CLOSE
			// would release.
			aUpdateTestApp.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			java.awt.Insets insets = aUpdateTestApp.getInsets();
			aUpdateTestApp.setSize(aUpdateTestApp.getWidth() + insets.left + insets.right, aUpdateTestApp.getHeight() + insets.top + insets.bottom);
			aUpdateTestApp.setVisible(true);
		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JFrame");
			exception.printStackTrace(System.out);
		}
	}
}
