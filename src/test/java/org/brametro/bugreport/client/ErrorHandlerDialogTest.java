/*
 * Drives ErrorHandlerDialog.catchError against a BugReportServer that is started on a free port
 * for each test and saves every received report as a .properties file in a temporary folder. The
 * tests poll: waitForReport waits for the file, and findDialog waits for the showing dialog. Swing
 * components are read or changed only through onEdt, and are found by the names ErrorHandlerDialog
 * publishes as constants.
 */
package org.brametro.bugreport.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bugreport.BugReportServer;

/**
 * GUI test (needs a display, e.g. Xvfb): errors go to the stand-in bug-report server of stubs/.
 */
public class ErrorHandlerDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BugReportServer server;
	private File reports;
	/**
	 * A fresh instance per test with prompt false, so catchError sends without asking unless a
	 * test sets prompt.
	 */
	private Prefs prefs = new Prefs();

	/**
	 * In-memory preferences; the store methods write back into the fields, so tests can check what
	 * the dialog saved.
	 */
	static class Prefs implements ErrorHandlerDialog.ApplicationPreferences {
		String url;
		boolean prompt;
		String userName = "Ann";
		String userEmail = "ann@example.org";

		public ImageIcon getApplicationIcon() { return null; }
		public String getBugReportServerUrlStr() { return url; }
		public boolean retrievePromptUser() { return prompt; }
		public void storePromptUser(boolean promptUser) { prompt = promptUser; }
		public String retrieveUserName() { return userName; }
		public void storeUserName(String name) { userName = name; }
		public String retrieveUserEmail() { return userEmail; }
		public void storeUserEmail(String email) { userEmail = email; }
	}

	@Before
	public void startServer() throws Exception {
		reports = tmp.newFolder("reports");
		// Port 0 lets the server pick a free port, which getPort then reports for the URL.
		server = new BugReportServer(0, reports);
		prefs.url = "http://localhost:" + server.getPort() + BugReportServer.PATH;
	}

	@After
	public void cleanUp() throws Exception {
		// The server stops first. Then every window is disposed on the event thread, so findDialog
		// in the next test cannot pick up a dialog left by this one.
		server.stop();
		onEdt(new Callable<Void>() {
			public Void call() {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
				return null;
			}
		});
	}

	@Test
	public void catchError_withoutPrompt_sendsReport() throws Exception {
		new ErrorHandlerDialog("DiceTest", "1.2.3", prefs).catchError(new IllegalStateException("Wrong bug"));

		Properties report = waitForReport();
		assertEquals("DiceTest", report.getProperty("application"));
		assertEquals("1.2.3", report.getProperty("version"));
		assertEquals("java.lang.IllegalStateException", report.getProperty("exception"));
		assertEquals("Wrong bug", report.getProperty("message"));
		// The exception is created in this method, so its stack trace must name the method.
		assertTrue(report.getProperty("stacktrace").contains("at " + getClass().getName() + ".catchError_withoutPrompt_sendsReport"));
		assertEquals("Ann", report.getProperty("user.name"));
		assertEquals("ann@example.org", report.getProperty("user.email"));
		assertFalse("the dialog must not block when the user is not asked", findDialog().isModal());
	}

	@Test
	public void catchError_serverStopped_showsFailure() throws Exception {
		// The server is stopped before the error is caught, so sending has to fail and the status
		// label must say so.
		server.stop();
		new ErrorHandlerDialog("DiceTest", "1.2.3", prefs).catchError(new IllegalStateException("Wrong bug"));

		// Polls every 100 ms for up to 15 s; while no dialog shows, the status stays empty and the
		// loop goes on.
		long end = System.currentTimeMillis() + 15000;
		String status = "";
		while (!status.contains("could not be sent") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			status = onEdt(new Callable<String>() {
				public String call() throws Exception {
					JDialog dialog = findDialog();
					return dialog == null ? "" : ((JLabel) find(dialog, ErrorHandlerDialog.STATUS_NAME)).getText();
				}
			});
		}
		assertTrue(status, status.contains("could not be sent"));
	}

	@Test
	public void catchError_withPrompt_storesUserAndSendsComment() throws Exception {
		prefs.prompt = true;
		// Builds 1000 'x' characters: the array holds only '\0', which replace turns into 'x'. The
		// long message checks that the dialog still fits the screen.
		String longMessage = new String(new char[1000]).replace('\0', 'x');
		new ErrorHandlerDialog("DiceTest", "1.2.3", prefs).catchError(new IllegalStateException(longMessage));

		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s, as the dialog may show only after catchError returns.
		while (findDialog() == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		final JDialog dialog = findDialog();
		assertNotNull("no dialog shown", dialog);
		assertTrue("the dialog must stay within the screen", GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds().contains(dialog.getBounds()));
		// The edits and then the click run on the event thread in this order, so the send sees the
		// typed values.
		onEdt(new Callable<Void>() {
			public Void call() {
				((JTextComponent) find(dialog, ErrorHandlerDialog.USER_NAME_NAME)).setText("Bob");
				((JTextComponent) find(dialog, ErrorHandlerDialog.USER_EMAIL_NAME)).setText("bob@example.org");
				((JTextComponent) find(dialog, ErrorHandlerDialog.COMMENT_NAME)).setText("while loading");
				((AbstractButton) find(dialog, ErrorHandlerDialog.NO_PROMPT_NAME)).setSelected(true);
				((AbstractButton) find(dialog, ErrorHandlerDialog.SEND_NAME)).doClick();
				return null;
			}
		});

		Properties report = waitForReport();
		assertEquals("Bob", report.getProperty("user.name"));
		assertEquals("while loading", report.getProperty("comment"));
		// The preferences are updated from the dialog fields, and the ticked no-prompt box turns
		// prompting off.
		assertEquals("Bob", prefs.userName);
		assertEquals("bob@example.org", prefs.userEmail);
		assertFalse(prefs.prompt);
	}

	/**
	 * Polls the folder every 100 ms for up to 15 s. Exactly one report must have arrived; after a
	 * timeout the empty array fails that check.
	 */
	private Properties waitForReport() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		File[] files;
		while ((files = reports.listFiles((dir, name) -> name.endsWith(".properties"))).length == 0
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals("reports received", 1, files.length);
		Properties report = new Properties();
		InputStream in = new FileInputStream(files[0]);
		try {
			report.load(in);
		} finally {
			in.close();
		}
		return report;
	}

	private static JDialog findDialog() throws Exception {
		return onEdt(new Callable<JDialog>() {
			public JDialog call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && ErrorHandlerDialog.DIALOG_NAME.equals(w.getName())) {
						return (JDialog) w;
					}
				}
				return null;
			}
		});
	}

	/**
	 * Depth-first search by component name; returns null if nothing in the tree matches.
	 */
	private static Component find(Container parent, String name) {
		for (Component c : parent.getComponents()) {
			if (name.equals(c.getName())) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		// When already on the event thread, the call runs directly, since waiting on a task queued
		// behind the current event would never return.
		if (SwingUtilities.isEventDispatchThread()) {
			return call.call();
		}
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeLater(task);
		// Blocks until the event thread has run the call; an exception from the call comes back
		// wrapped in an ExecutionException.
		return task.get();
	}
}
