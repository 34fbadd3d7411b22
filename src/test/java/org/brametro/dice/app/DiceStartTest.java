/*
 * Starts the whole program in a child JVM through Probe and checks the text Probe prints. Each
 * test writes a connection list into a temporary folder, which is both the working directory and
 * the user.home of the child. run launches Probe with the test's class path, optionally prefixed,
 * waits up to 180 s, requires exit code 0 and returns the merged output. Probe prints one
 * "windows:" screen after start and one more after choosing a Database menu entry, so the tests
 * split the output on that marker.
 */
package org.brametro.dice.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.brametro.dice.app.gui.DiceMainFrame;
import org.brametro.dice.app.gui.NoConnectionBox;
import org.brametro.dice.app.gui.SampleGuiSupport;
import org.brametro.dice.app.gui.connection.DBConnectionManagerMenu;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start of the program, Dice.main, with user.home in a temporary folder: it connects to the
 * first database that answers, or lists the attempts when none does, and the Database menu switches
 * the connection. Each start runs in its own JVM, as the connection manager and the plugins manager
 * are singletons. A GUI test.
 */
public class DiceStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs Dice.main, then prints what is on the screen; with a label as argument, then chooses that
	 * entry of the Database menu and prints the screen again.
	 */
	public static class Probe {
		public static void main(final String[] args) throws Exception {
			// Only warnings and errors are logged, and they share the log file with the screens
			// because the streams are merged.
			BasicConfigurator.configure();
			Logger.getRootLogger().setLevel(Level.WARN);
			Dice.main(new String[0]);
			// invokeAndWait queues the print behind the events the start has already posted.
			SwingUtilities.invokeAndWait(Probe::printScreen);
			if (args.length > 0) {
				SwingUtilities.invokeLater(() -> {
					// Every item whose text equals the argument is clicked; with no match nothing
					// changes.
					for (int i = 0; i < databaseMenu().getItemCount(); i++) {
						if (databaseMenu().getItem(i).getText().equals(args[0])) {
							databaseMenu().getItem(i).doClick();
						}
					}
				});
				// Runs after the click, inside the loop of any message box the click opens.
				SwingUtilities.invokeAndWait(Probe::printScreen);
			}
			// Ends the child even though its windows are still open; run requires exit code 0.
			System.exit(0);
		}

		private static DBConnectionManagerMenu databaseMenu() {
			return SampleGuiSupport.find(frame(DiceMainFrame.class).getJMenuBar(), DBConnectionManagerMenu.class).get(0);
		}

		/**
		 * Returns the first showing window of the type, or null.
		 */
		private static <T extends Window> T frame(Class<T> type) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			return null;
		}

		private static void printScreen() {
			List<String> windows = new ArrayList<String>();
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					windows.add(w.getClass().getSimpleName());
				}
			}
			// Sorted so the line does not depend on window order, as in [DiceMainFrame,
			// MessageBox].
			Collections.sort(windows);
			System.out.println("windows: " + windows);
			if (frame(DiceMainFrame.class) != null) {
				JTabbedPane tabs = SampleGuiSupport.find(frame(DiceMainFrame.class), JTabbedPane.class).get(0);
				List<String> titles = new ArrayList<String>();
				for (int i = 0; i < tabs.getTabCount(); i++) {
					titles.add(tabs.getTitleAt(i).trim());
				}
				System.out.println("tabs: " + titles);
				List<String> items = new ArrayList<String>();
				for (int i = 0; i < databaseMenu().getItemCount(); i++) {
					items.add(databaseMenu().getItem(i).getText());
				}
				// Prints the menu's own text followed by its items, for example "database:
				// Database=Start test 1 [Start test 1, ...]".
				System.out.println("database: " + databaseMenu().getText() + " " + items);
				System.out.println("current: " + Dice.dbConnectionManager.getCurrentConnection().getLabel());
			}
			JFrame box = frame(NoConnectionBox.class);
			if (box != null) {
				JTextPane text = SampleGuiSupport.find(box, JTextPane.class).get(0);
				// Runs of whitespace collapse to single spaces, so the whole text sits on one line
				// for the assertions.
				System.out.println("no connection: " + text.getText().replaceAll("\\s+", " "));
			}
		}
	}

	@Test
	public void opensMainFrameOnFirstAnsweringConnectionAndSwitches() throws Exception {
		// The shipped list; its db1 entry supplies the user, password, driver and URL pattern for
		// both test entries.
		ResourceBundle bundle = ResourceBundle.getBundle("org.brametro.dice.database");
		Properties devel = new Properties();
		for (String n : new String[] { "1", "2" }) {
			devel.setProperty("db" + n + ".label", "Start test " + n);
			// Two distinct in-memory databases, start-test-1 and start-test-2.
			devel.setProperty("db" + n + ".url", bundle.getString("db1.url").replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:start-test-" + n));
			for (String key : new String[] { "user", "password", "driver" }) {
				devel.setProperty("db" + n + "." + key, bundle.getString("db1." + key));
			}
			devel.setProperty("db" + n + ".dataroot", SampleGuiSupport.dataRoot().getAbsolutePath());
		}
		// Read by the child, whose user.home is this folder.
		store(devel, new File(tmp.getRoot(), "dice_devel_db.properties"));

		String out = run(null, "Start test 2");
		// The split gives three parts: the text before the first screen, the screen after start,
		// and the screen after the switch.
		String[] screens = out.split("windows: ");
		assertEquals(out, 3, screens.length);
		assertTrue(out, screens[1].startsWith("[DiceMainFrame, MessageBox]\n"));
		assertTrue(out, screens[1].contains(
				"tabs: [Critical / Subcritical, Alarm / Shielding, Fundamental Physics, Correlation Matrix]\n"));
		// The entries of the development file come before the first label of the shipped list.
		assertTrue(out, screens[1].contains("database: Database=Start test 1 [Start test 1, Start test 2, "
				+ bundle.getString("db1.label")));
		// The first entry answers, so the program connects to it.
		assertTrue(out, screens[1].contains("current: Start test 1\n"));
		// after choosing "Start test 2" in the Database menu
		assertTrue(out, screens[2].startsWith("[DiceMainFrame, MessageBox]\n"));
		assertTrue(out, screens[2].contains("database: Database=Start test 2 ["));
		assertTrue(out, screens[2].contains("current: Start test 2\n"));
	}

	@Test
	public void showsAttemptsWhenNoConnectionAnswers() throws Exception {
		// the connection list shipped with the program, replaced by one where nothing answers
		int port;
		// The port of a socket that was just closed, so no server is expected there; both entries
		// point at it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Properties list = new Properties();
		list.setProperty("db1.label", "No server");
		list.setProperty("db1.url", "jdbc:h2:tcp://localhost:" + port + "/nothing");
		list.setProperty("db1.user", "sa");
		list.setProperty("db1.password", "");
		list.setProperty("db1.driver", "org.h2.Driver");
		list.setProperty("db1.dataroot", tmp.getRoot().getPath());
		list.setProperty("db2.label", "No HTTP server");
		list.setProperty("db2.url", "http://localhost:" + port + "/");
		// This folder goes first on the child's class path, so this database.properties is found
		// before the shipped one.
		File classes = tmp.newFolder("classes");
		new File(classes, "org/brametro/dice").mkdirs();
		store(list, new File(classes, "org/brametro/dice/database.properties"));

		String out = run(classes);
		// No main frame opens, only the box listing the attempts.
		assertTrue(out, out.contains("windows: [NoConnectionBox]\nno connection: "));
		String box = out.substring(out.indexOf("no connection: "));
		// Each failed URL is listed with its error after " : ".
		assertTrue(out, box.contains("Cannot connect to jdbc:h2:tcp://localhost:" + port + "/nothing : "));
		assertTrue(out, box.contains("Cannot connect to http://localhost:" + port + "/ : "));
	}

	/**
	 * Runs the probe in a JVM of its own, in the temporary folder, which is also user.home.
	 *
	 * @return the output of the probe
	 */
	private String run(File firstOnClassPath, String... args) throws Exception {
		String classPath = System.getProperty("java.class.path");
		if (firstOnClassPath != null) {
			classPath = firstOnClassPath.getPath() + File.pathSeparator + classPath;
		}
		// The java binary of the running JVM, the child's user.home, the class path and the probe
		// class, followed by the probe arguments.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + tmp.getRoot().getPath(), "-cp", classPath, Probe.class.getName()));
		command.addAll(Arrays.asList(args));
		File log = new File(tmp.getRoot(), "probe.log");
		Process process = new ProcessBuilder(command).directory(tmp.getRoot())
				.redirectErrorStream(true).redirectOutput(log).start();
		try {
			// On timeout the log goes into the failure message; the finally block kills the child
			// in every case.
			if (!process.waitFor(180, TimeUnit.SECONDS)) {
				fail("no end: " + read(log));
			}
		} finally {
			process.destroyForcibly();
		}
		// The log is the message, so a failed exit shows what the child printed.
		assertEquals(read(log), 0, process.exitValue());
		return read(log);
	}

	private static void store(Properties properties, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
