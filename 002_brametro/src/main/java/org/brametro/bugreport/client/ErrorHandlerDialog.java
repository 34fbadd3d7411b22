/*
 * Every error is logged first, then a dialog for it is built on the Swing event thread. Whether
 * the dialog is modal, and whether it shows a form, follows the prompt preference read when the
 * dialog is built. The report is a map of form fields in fixed order, built from the throwable and
 * the user's details. A SwingWorker posts this map over HTTP and writes the outcome into the
 * dialog's status label. In prompt mode nothing leaves until Send is pressed; otherwise sending
 * starts just before the dialog is shown.
 */
package org.brametro.bugreport.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.brametro.bugreport.ErrorHandler;

/**
 * Shows each caught error in a dialog, with its stack trace, and sends a bug report to the
 * bug-report server (ApplicationPreferences.getBugReportServerUrlStr()) as an HTTP POST of the
 * form fields application, version, exception, message, stacktrace, user.name, user.email and
 * comment.
 * <p>
 * When the user is to be prompted (ApplicationPreferences.retrievePromptUser()), the dialog is
 * modal and asks for a name, an e-mail and a comment before sending; the name, the e-mail and the
 * "do not ask again" choice are stored through the preferences. Otherwise the report is sent at
 * once with the stored name and e-mail, and the dialog, not modal, shows the outcome.
 * <p>
 * The report is sent in the background. A failure to send is shown in the dialog and logged, not
 * thrown.
 */
public class ErrorHandlerDialog implements ErrorHandler {

	private static final Logger logger = Logger.getLogger(ErrorHandlerDialog.class);

	// Component names, to find the parts of the dialog
	static final String DIALOG_NAME = "BugReportDialog";
	static final String STATUS_NAME = "BugReportStatus";
	static final String USER_NAME_NAME = "BugReportUserName";
	static final String USER_EMAIL_NAME = "BugReportUserEmail";
	static final String COMMENT_NAME = "BugReportComment";
	static final String NO_PROMPT_NAME = "BugReportNoPrompt";
	static final String SEND_NAME = "BugReportSend";

	/**
	 * Bounds on the background post, so a silent server cannot keep the worker thread waiting
	 * forever: 10 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 30000;

	/**
	 * What the dialog needs from the application: its icon, where to send the reports, and where to
	 * keep the user's name, e-mail and choice to be asked or not.
	 */
	public interface ApplicationPreferences {

		/** The icon of the dialog; null for the standard error icon. */
		ImageIcon getApplicationIcon();

		String getBugReportServerUrlStr();

		boolean retrievePromptUser();

		void storePromptUser(boolean promptUser);

		String retrieveUserName();

		void storeUserName(String userName);

		String retrieveUserEmail();

		void storeUserEmail(String email);
	}

	private final String appName;
	private final String appVersion;
	private final ApplicationPreferences prefs;

	public ErrorHandlerDialog(String appName, String appVersion, ApplicationPreferences prefs) {
		this.appName = appName;
		this.appVersion = appVersion;
		this.prefs = prefs;
	}

	@Override
	public void catchError(final Throwable t) {
		// Logged first, on the calling thread, so the error is recorded before any dialog work is
		// attempted.
		logger.error("Caught error", t);
		// Swing components must be built on the event thread; from any other thread the dialog is
		// queued, and catchError returns at once without waiting.
		if (SwingUtilities.isEventDispatchThread()) {
			showDialog(t);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showDialog(t);
				}
			});
		}
	}

	private void showDialog(final Throwable t) {
		// Both preferences are read once here, so a choice stored by the Send button affects only
		// later dialogs.
		final boolean prompt = prefs.retrievePromptUser();
		final String urlStr = prefs.getBugReportServerUrlStr();

		// In prompt mode the dialog is modal, so setVisible blocks until it is closed; otherwise
		// the application keeps running while the report is sent.
		final JDialog dialog = new JDialog((Frame) null, appName + " " + appVersion + " - Error", prompt);
		dialog.setName(DIALOG_NAME);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		ImageIcon appIcon = prefs.getApplicationIcon();
		if (appIcon != null) {
			dialog.setIconImage(appIcon.getImage());
		}

		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		dialog.setContentPane(content);

		JLabel header = new JLabel(appName + " " + appVersion + " caught an error: " + t,
				UIManager.getIcon("OptionPane.errorIcon"), JLabel.LEFT);
		content.add(header, BorderLayout.NORTH);

		// 12 rows by 70 columns sets the preferred size of the trace area; the caret is moved to 0
		// so the scroll pane opens at the top of the trace.
		JTextArea traceArea = new JTextArea(stackTraceOf(t), 12, 70);
		traceArea.setEditable(false);
		traceArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		traceArea.setCaretPosition(0);
		content.add(new JScrollPane(traceArea), BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout(8, 8));
		content.add(south, BorderLayout.SOUTH);

		// Starts as a single space so the label keeps one line of height before any status text
		// arrives.
		final JLabel status = new JLabel(" ");
		status.setName(STATUS_NAME);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		if (prompt) {
			// The fields start with the stored values; nonNull turns a missing value into an empty
			// field.
			final JTextField nameField = new JTextField(nonNull(prefs.retrieveUserName()), 30);
			nameField.setName(USER_NAME_NAME);
			final JTextField emailField = new JTextField(nonNull(prefs.retrieveUserEmail()), 30);
			emailField.setName(USER_EMAIL_NAME);
			final JTextArea commentArea = new JTextArea(4, 30);
			commentArea.setName(COMMENT_NAME);
			commentArea.setLineWrap(true);
			commentArea.setWrapStyleWord(true);
			final JCheckBox noPromptBox = new JCheckBox("From now on, send the reports without asking");
			noPromptBox.setName(NO_PROMPT_NAME);

			JPanel form = new JPanel(new GridBagLayout());
			form.setBorder(BorderFactory.createTitledBorder("Send a bug report"));
			addRow(form, 0, "Name:", nameField);
			addRow(form, 1, "E-mail:", emailField);
			addRow(form, 2, "Comment:", new JScrollPane(commentArea));
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 3;
			c.anchor = GridBagConstraints.WEST;
			form.add(noPromptBox, c);
			south.add(form, BorderLayout.NORTH);

			final JButton sendButton = new JButton("Send report");
			sendButton.setName(SEND_NAME);
			sendButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The trimmed name and e-mail are what get stored and sent; the comment is
					// sent untrimmed.
					String userName = nameField.getText().trim();
					String userEmail = emailField.getText().trim();
					prefs.storeUserName(userName);
					prefs.storeUserEmail(userEmail);
					// Ticking the box stores false, so later errors skip the form and send at once
					// with the stored name and e-mail.
					prefs.storePromptUser(!noPromptBox.isSelected());
					// Every input is frozen before sending, so the same dialog cannot send twice
					// and the fields keep showing what was sent.
					sendButton.setEnabled(false);
					nameField.setEditable(false);
					emailField.setEditable(false);
					commentArea.setEditable(false);
					noPromptBox.setEnabled(false);
					sendInBackground(urlStr, buildReport(t, userName, userEmail, commentArea.getText()), status);
				}
			});
			buttons.add(sendButton);
			// Enter pressed in the name or e-mail field then triggers Send.
			dialog.getRootPane().setDefaultButton(sendButton);
		}
		buttons.add(closeButton);
		south.add(status, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);

		dialog.pack();
		// A long error would make the dialog wider than the screen; the header is then cut
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Example: a packed width of 2400 on a usable screen 1920 wide becomes 1920; a dialog
		// smaller than the screen keeps its packed size.
		dialog.setSize(Math.min(dialog.getWidth(), screen.width), Math.min(dialog.getHeight(), screen.height));
		dialog.setLocationRelativeTo(null);
		if (!prompt) {
			// Without the form, the report uses the stored name and e-mail and an empty comment,
			// and sending starts before the dialog becomes visible.
			sendInBackground(urlStr, buildReport(t, prefs.retrieveUserName(), prefs.retrieveUserEmail(), ""), status);
		}
		dialog.setVisible(true);
	}

	/**
	 * Adds a label first and then the field in column 1 of the given row; only the field
	 * stretches, taking all the extra width.
	 */
	private static void addRow(JPanel form, int row, String label, java.awt.Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.NORTHWEST;
		form.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		form.add(field, c);
	}

	/* Sends the report off the event thread; the outcome is shown in the status label. */
	private void sendInBackground(final String urlStr, final Map<String, String> report, final JLabel status) {
		// Set on the event thread before the worker starts, so the pending state shows at once.
		status.setText("Sending the bug report to " + urlStr + " ...");
		// send runs off the event thread, and done runs back on it, so the status label is only
		// touched from the event thread.
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				send(urlStr, report);
				return null;
			}

			@Override
			protected void done() {
				// get rethrows a failure of send, wrapped in an ExecutionException; this is how
				// the error reaches the event thread.
				try {
					get();
					logger.info("Bug report sent to " + urlStr);
					status.setText("The bug report has been sent. Thank you.");
				} catch (ExecutionException e) {
					Throwable cause = e.getCause();
					logger.error("Cannot send the bug report to " + urlStr, cause);
					status.setForeground(Color.RED);
					// A cause without a message is shown by its class name instead, for example a
					// bare NullPointerException.
					status.setText("The bug report could not be sent to " + urlStr + ": "
							+ (cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName()));
				} catch (InterruptedException e) {
					// Restores the interrupt flag rather than swallowing it; the status label is
					// left unchanged in this case.
					Thread.currentThread().interrupt();
				}
			}
		}.execute();
	}

	private Map<String, String> buildReport(Throwable t, String userName, String userEmail, String comment) {
		// LinkedHashMap keeps insertion order, so the form fields are posted in exactly this
		// order.
		Map<String, String> report = new LinkedHashMap<String, String>();
		report.put("application", nonNull(appName));
		report.put("version", nonNull(appVersion));
		report.put("exception", t.getClass().getName());
		// Every value passes through nonNull, so send always has a string to encode; the exception
		// class name is never null.
		report.put("message", nonNull(t.getMessage()));
		report.put("stacktrace", stackTraceOf(t));
		report.put("user.name", nonNull(userName));
		report.put("user.email", nonNull(userEmail));
		report.put("comment", nonNull(comment));
		return report;
	}

	/* POSTs the report as an HTML form; any answer but 2xx is a failure. */
	private static void send(String urlStr, Map<String, String> report) throws IOException {
		// A missing or blank server URL fails like a network error, so it ends up in the status
		// label rather than being thrown to the user.
		if (urlStr == null || urlStr.trim().length() == 0) {
			throw new IOException("no bug report server URL is set");
		}
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : report.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Keys and values are percent-encoded as UTF-8 and joined with & as in an HTML form: a
			// comment "a b&c" is sent as comment=a+b%26c.
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		// The body is built in full first so that its exact byte length can be declared for
		// fixed-length streaming.
		byte[] body = form.toString().getBytes("UTF-8");

		URLConnection urlConnection = new URL(urlStr.trim()).openConnection();
		// A non-HTTP scheme such as file: cannot take a POST, so it is rejected before anything is
		// written.
		if (!(urlConnection instanceof HttpURLConnection)) {
			throw new IOException("not an HTTP URL: " + urlStr);
		}
		HttpURLConnection conn = (HttpURLConnection) urlConnection;
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length header instead of buffering or chunking the body; it must be
			// set before getOutputStream is called.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			// Integer division by 100 keeps only the status class: 200 and 204 pass, while 302,
			// 404 and 500 fail.
			if (code / 100 != 2) {
				throw new IOException("the server answered " + code + " " + conn.getResponseMessage());
			}
			// The answer is read to its end and dropped before the connection is released.
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[1024];
				while (in.read(buffer) >= 0) {
					// the answer is not used
				}
			} finally {
				in.close();
			}
		} finally {
			// Runs on every path, including failures, so the connection is always released.
			conn.disconnect();
		}
	}

	/**
	 * printStackTrace also writes the causes, so the text holds the whole cause chain.
	 */
	private static String stackTraceOf(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
