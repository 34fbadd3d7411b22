/*
 * Runs a whole update install in a child JVM. ProcessBuilder starts AnsweringOk on the test class
 * path. AnsweringOk sets a Swing timer to answer message boxes and then calls Updater.main with
 * the install folder, the application name, the update.conf URL and a lock file path. The child's
 * output goes to a log, which is shown in any failure. Afterwards the install folder is checked
 * for the new files and the recorded version.
 */
package update.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import update.UpdateSiteServer;

/**
 * The install of an update: Updater.main, run as its own process like "java -jar Updater.jar",
 * against the stand-in update site. A GUI test: the updater shows its progress frame and message
 * boxes.
 */
public class UpdaterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs Updater.main, clicking OK in each message box as the user would. A box is answered on
	 * the tick after the one that first sees it, when the updater's thread waits on it: a box
	 * closed while it is still being shown leaves that thread waiting for ever.
	 */
	public static class AnsweringOk {
		public static void main(String[] args) {
			// Holds the option panes met on earlier ticks. add returns false only for a pane
			// already held, so a box is answered from its second sighting on.
			final Set<Component> seen = new HashSet<Component>();
			// A Swing Timer fires on the event dispatch thread every 200 ms, so the window list is
			// read and setValue is called from that thread.
			new Timer(200, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							for (Component c : ((JDialog) window).getContentPane().getComponents()) {
								if (c instanceof JOptionPane && !seen.add(c)) {
									// Printed into the child's output, which goes to the log, so
									// the boxes answered appear in a failure message.
									System.out.println("Message box: " + ((JOptionPane) c).getMessage());
									((JOptionPane) c).setValue(JOptionPane.OK_OPTION);
								}
							}
						}
					}
				}
			}).start();
			// The timer is started first, so boxes shown by Updater.main are answered even while
			// main keeps this thread busy.
			Updater.main(args);
		}
	}

	@Test
	public void installsAnnouncedFileAndRecordsNewVersion() throws Exception {
		File siteDir = tmp.newFolder("site");
		File installDir = tmp.newFolder("install");
		// old.txt is listed for version 1 and two files for version 2. One of them lies in a
		// subfolder the install folder does not yet have.
		write(new File(siteDir, "update.conf"), "version 2\nfile 1 old.txt\nfile 2 notes.txt\nfile 2 sub/extra.txt\n");
		new File(siteDir, "sub").mkdir();
		write(new File(siteDir, "sub/extra.txt"), "new in version 2");
		write(new File(siteDir, "old.txt"), "version 1 file");
		write(new File(siteDir, "notes.txt"), "notes of version 2");
		write(new File(installDir, "testapp.version"), "1");
		write(new File(installDir, "notes.txt"), "notes of version 1");
		File log = new File(tmp.getRoot(), "updater.log");

		UpdateSiteServer site = new UpdateSiteServer(0, siteDir, new File(tmp.getRoot(), "Updater.jar"));
		Process process = null;
		try {
			process = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), AnsweringOk.class.getName(),
				installDir.getPath(), "testapp", site.getUrl() + "update.conf",
				new File(tmp.getRoot(), "no-app-running.lock").getPath())
				.redirectErrorStream(true).redirectOutput(log).start();
			// A hung updater fails the test after 150 seconds, with the log as the message;
			// destroyForcibly in finally then ends the child.
			if (!process.waitFor(150, TimeUnit.SECONDS)) {
				fail("updater did not end: " + read(log));
			}
			// The log is the assertion message, so a non-zero exit shows what the updater printed.
			assertEquals(read(log), 0, process.exitValue());
		} finally {
			site.stop();
			if (process != null) {
				process.destroyForcibly();
			}
		}
		assertEquals("notes of version 2", read(new File(installDir, "notes.txt")));
		assertEquals("new in version 2", read(new File(installDir, "sub/extra.txt")));
		assertEquals("2", read(new File(installDir, "testapp.version")));
		// old.txt came with version 1, which is installed already
		assertFalse(new File(installDir, "old.txt").exists());
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
