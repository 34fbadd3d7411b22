/*
 * Builds a Swing menu with one radio item per connection label from Dice.dbConnectionManager, and
 * keeps the checked item and the menu title matched to the manager's current connection. Choosing
 * an item sends its label to connect(). A non-null answer is shown in an information dialog. A
 * DBConnectionException becomes an error dialog listing its cause chain. The menu registers as an
 * observer only after its items are built, and update() then re-marks the items from the shared
 * item list on each notification.
 */
package org.brametro.dice.app.gui.connection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import org.apache.log4j.Logger;
import org.brametro.dice.Versions;
import org.brametro.dice.app.Dice;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.springframework.core.NestedCheckedException;
import org.springframework.core.NestedRuntimeException;

/**
 * Menu of the database connection manager.
 * 
 */
public class DBConnectionManagerMenu extends JMenu implements Observer {
	private static final Logger logger = Logger.getLogger(DBConnectionManagerMenu.class);

	private static final String LABEL = "Database"; //$NON-NLS-1$

	/**
	 * Single listener shared by every radio item; the action command it reads is the connection
	 * label set in buildMenuItem.
	 */
	private class EventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String selectedLabel = e.getActionCommand();
			changeConnection(selectedLabel);
		}
	}

	private EventHandler eventHandler = new EventHandler();
	/**
	 * Filled only by buildMenuItem; update scans it to find the item whose action command equals
	 * the current label.
	 */
	private List<JRadioButtonMenuItem> jRadioButtonMenuItems = new ArrayList<>();

	public DBConnectionManagerMenu() {
		super(LABEL);

		// Items are built before the observer is registered, so any notification finds a complete
		// item list.
		initialize();
		Dice.dbConnectionManager.addObserver(this);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		// The title is reset first, so it stays the plain label when there is no current
		// connection or no item matches; with current label "prod" it becomes "Database=prod".
		setText(LABEL);
		DiceConnection currentConnection = Dice.dbConnectionManager.getCurrentConnection();
		if (currentConnection == null) { return; }

		String currentConnectionLabel = currentConnection.getLabel();
		for (JRadioButtonMenuItem item : jRadioButtonMenuItems) {
			// Every item is set explicitly, so the checked item follows the manager's state rather
			// than the last click.
			boolean isCurrent = item.getActionCommand().equals(currentConnectionLabel);
			item.setSelected(isCurrent);
			if (isCurrent) {
				setText(LABEL + "=" + currentConnectionLabel); //$NON-NLS-1$
			}
		}

	}

	@SuppressWarnings("unchecked")
	private void initialize() {
		try {
			// If listing labels throws, the error goes to the global handler and the menu keeps
			// whatever items were added before the failure.
			List<String> availableLabels = Dice.dbConnectionManager.getAvailableConnectionsLabels();
			for (String label : availableLabels) {
				add(buildMenuItem(label));
			}
		}
		catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	private JMenuItem buildMenuItem(String label) {
		DiceConnection currentConnection = Dice.dbConnectionManager.getCurrentConnection();
		JRadioButtonMenuItem result = new JRadioButtonMenuItem(label);
		// With no current connection, no item starts selected and the title stays plain.
		boolean isCurrent = (currentConnection != null && label.equals(currentConnection.getLabel()));
		result.setSelected(isCurrent);
		result.setActionCommand(label);
		result.addActionListener(eventHandler);
		jRadioButtonMenuItems.add(result);
		if (isCurrent) {
			setText(LABEL + "=" + label); //$NON-NLS-1$
		}
		return result;
	}

	private void changeConnection(String selectedLabel) {
		try {
			// The string returned by connect is shown to the user; null means no dialog.
			String helloAnswer = Dice.dbConnectionManager.connect(selectedLabel);
			if (helloAnswer != null) {
				JOptionPane.showMessageDialog(null, helloAnswer, Versions
																		.getAppName(),
				    JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (DBConnectionException ex) {
			logger.error("Cannot change connection", ex); //$NON-NLS-1$
			// Re-syncs the items so the one just clicked does not stay checked when the manager
			// still holds another connection.
			update(Dice.dbConnectionManager, null);
			StringBuilder sb = new StringBuilder();
			sb.append("Cannot connect [").append(selectedLabel).append("] database:\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ 
			sb.append(ex.getMessage());
			Throwable cause = ex.getCause();
			// Used as a set of causes already seen; meeting a repeated cause ends the walk, so a
			// cyclic cause chain cannot loop forever.
			Stack<Throwable> causesStack = new Stack<>(); // to prevent infinite loops
			while (cause != null && !causesStack.contains(cause)) {
				causesStack.push(cause);
				sb.append("\n"); //$NON-NLS-1$
				// Spring nested exceptions report their deepest cause directly, so the walk stops
				// there; e.g. IOException then a NestedRuntimeException gives one line for each,
				// then ends.
				if (cause instanceof NestedRuntimeException) {
					sb
							.append(((NestedRuntimeException) cause)
									.getMostSpecificCause().toString());
					break;
				}
				else if (cause instanceof NestedCheckedException) {
					sb
							.append(((NestedCheckedException) cause)
									.getMostSpecificCause().toString());
					break;
				}
				else {
					sb.append(cause.toString());
					cause = cause.getCause();
				}
			}
			JOptionPane.showMessageDialog(null, sb.toString(), Versions
																		.getAppName(),
			    JOptionPane.ERROR_MESSAGE);
		}
		catch (Throwable t) {
			// Other failures are logged and forwarded to the global handler without re-syncing the
			// menu items.
			logger.error("Cannot change connection", t); //$NON-NLS-1$
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}
}
