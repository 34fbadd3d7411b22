/*
 * Runs UpdateStarter.checkUpdate against an UpdateSiteServer serving a folder whose update.conf
 * announces version 2. The local version file sits in an install folder. setUp creates both
 * folders, starts the server and points user.dir at the install folder, because the starter works
 * in the current directory. tearDown restores user.dir and stops the server, so each test gets its
 * own server.
 */
package update.starter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import update.UpdateException;
import update.UpdateInformations;
import update.UpdateSiteServer;

/**
 * The check for a newer version: UpdateStarter.checkUpdate against the stand-in update site.
 */
public class UpdateStarterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File siteDir;
	private File installDir;
	private UpdateSiteServer site;
	private String savedUserDir;

	/**
	 * Answers "remind me in a minute" and remembers the question, so that an "update needed"
	 * answer is seen without starting the updater. Static fields: the starter builds its own instance.
	 */
	public static class RemindLater implements UpdateConfirmHandler {
		static int askedLastVersion;
		static int askedLocalVersion;

		public long updateWhen(UpdateInformations updateInfos, int localCurrentVersion) {
			askedLastVersion = updateInfos.getLastVersion();
			askedLocalVersion = localCurrentVersion;
			return 60000;
		}
	}

	@Before
	public void setUp() throws Exception {
		siteDir = tmp.newFolder("site");
		installDir = tmp.newFolder("install");
		// Version 2 here is what askedLastVersion must receive when the local file says 1.
		write(new File(siteDir, "update.conf"), "# test site\nversion 2\nfile 2 notes.txt\n");
		site = new UpdateSiteServer(0, siteDir, new File(tmp.getRoot(), "Updater.jar"));
		// checkUpdate works in the current directory
		savedUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", installDir.getPath());
		// The static fields outlive a test, so they are reset to -1, which no version file here
		// holds. A -1 after a check shows the handler was never asked.
		RemindLater.askedLastVersion = -1;
		RemindLater.askedLocalVersion = -1;
	}

	@After
	public void tearDown() {
		System.setProperty("user.dir", savedUserDir);
		site.stop();
	}

	@Test
	public void newerVersionOnSiteAsksForUpdate() throws Exception {
		write(new File(installDir, "testapp.version"), "1");
		int action = checkUpdate();
		assertEquals(2, RemindLater.askedLastVersion);
		assertEquals(1, RemindLater.askedLocalVersion);
		assertEquals(UpdateStarter.WAIT, action);
	}

	@Test
	public void sameVersionNeedsNoUpdate() throws Exception {
		write(new File(installDir, "testapp.version"), "2");
		// With equal versions, the handler must not be consulted at all.
		assertEquals(UpdateStarter.NO_UPDATE_NEEDED, checkUpdate());
		assertEquals(-1, RemindLater.askedLastVersion);
	}

	@Test(expected = UpdateException.class)
	public void missingUpdateConfRaisesUpdateException() throws Exception {
		// Deleted after the server has started, so the server is running but has no update.conf to
		// serve.
		new File(siteDir, "update.conf").delete();
		checkUpdate();
	}

	private int checkUpdate() throws Exception {
		// The application name testapp matches the testapp.version file the tests write into
		// user.dir; RemindLater is passed as a class, since the starter builds its own instance.
		return new UpdateStarter(RemindLater.class).checkUpdate("testapp", new String[0], true, new URL(site.getUrl()));
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}
}
