/*
 * Builds the confirmation pane and an owner-less modal dialog on the Swing event thread and blocks
 * the caller until the dialog closes. It then reads the chosen delay back from the pane. The pane
 * is kept in a field so the answer can still be read after the Runnable has run. The dialog
 * disposes itself when the pane fires its updateWhen property change.
 */
package update.starter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import update.UpdateException;
import update.UpdateInformations;

/**
 * Asks the user, in a modal dialog showing an UpdateConfirmPane, whether to download 
 * the update now or to be reminded later.
 */
public class UpdateConfirmDialog implements UpdateConfirmHandler {

	private UpdateConfirmPane confirmPane;

	public long updateWhen(final UpdateInformations updateInfos, final int localCurrentVersion)
		throws UpdateException {

		Runnable ask = new Runnable() {
			public void run() {
				confirmPane = new UpdateConfirmPane();
				confirmPane.setMessage("<html><body>"
					+ "<h3>A new version is available</h3>"
					+ "<p>Installed version : " + localCurrentVersion + "<br>"
					+ "Available version : " + updateInfos.getLastVersion() + "</p>"
					+ "<p>Download it now, or be reminded later.</p>"
					+ "</body></html>");
				final JDialog dialog = new JDialog((java.awt.Frame) null, "Update available", true);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				confirmPane.addPropertyChangeListener("updateWhen", new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						dialog.dispose();
					}
				});
				dialog.setContentPane(confirmPane);
				dialog.setSize(confirmPane.getSize());
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
			}
		};
		// On the event thread the Runnable runs directly, because invokeAndWait throws an Error
		// there; either way, setVisible blocks until the modal dialog is disposed.
		if (SwingUtilities.isEventDispatchThread()) {
			ask.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(ask);
			} catch (InterruptedException e) {
				throw new UpdateException("Update confirmation interrupted");
			} catch (InvocationTargetException e) {
				throw new UpdateException("Can't ask update confirmation -> " + e.getCause());
			}
		}
		if (confirmPane.getUpdateWhen() < 0) {
			// Closed without a choice: remind with the delay selected in the pane
			confirmPane.onButtonRemindMe();
		}
		return confirmPane.getUpdateWhen();
	}
}
