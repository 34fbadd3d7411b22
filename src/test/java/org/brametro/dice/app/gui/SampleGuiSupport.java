/*
 * Prepares the shared state that the GUI tests rely on: it points user.home at a test folder,
 * loads the settings from there, sends the application's errors into ERRORS, and opens the sample
 * database as the current connection. sampleConnection() calls settings() first. It then writes a
 * developer-connection properties file into that home folder and only after that initialises the
 * connection manager. The SampleConnection rule wraps this for one test and puts user.home back
 * afterwards, while find() and expand() help tests reach Swing components and tree nodes.
 */
package org.brametro.dice.app.gui;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.DiceNeaToolsSettingsImplementation;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.settings.FactorySettings;
import org.brametro.settings.PersistentSettings;
import org.brametro.settings.Settings;
import org.brametro.tools.NeaToolsGuiSettings;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Set-up shared by the GUI tests of the screens that read the sample database: settings in a
 * temporary home folder, errors recorded instead of shown, and the current connection on the
 * sample database (given as a developer connection, so that its data folder is an absolute path).
 */
public final class SampleGuiSupport {

	/** The errors sent to the error handler. */
	public static final List<Throwable> ERRORS = Collections.synchronizedList(new ArrayList<Throwable>());

	private SampleGuiSupport() {
	}

	/**
	 * Settings in the given home folder, which becomes user.home (the caller restores it).
	 */
	public static void settings(File home) {
		System.setProperty("user.home", home.getAbsolutePath());
		PersistentSettings persistentSettings = new PersistentSettings("dice_test_settings.txt");
		persistentSettings.setSuccessor(new FactorySettings("default_settings"));
		Settings.initialize(persistentSettings);
		NeaToolsGuiSettings.setImplementation(new DiceNeaToolsSettingsImplementation());
		DiceErrorHandler.errorHandler = t -> ERRORS.add(t);
	}

	/**
	 * The settings, and the sample database as current connection unless one is already open.
	 */
	public static void sampleConnection(File home) throws Exception {
		settings(home);
		// The connection manager is one instance shared by every test in the JVM: once a test has
		// opened the sample database, later calls only reload the settings in the new home and
		// keep that connection, writing no properties file there.
		if (DiceConnectionManager.INSTANCE.getCurrentConnection() != null) {
			return;
		}
		ResourceBundle bundle = ResourceBundle.getBundle("org.brametro.dice.database");
		Properties devel = new Properties();
		devel.setProperty("db1.label", "GUI plots test");
		// Only the in-memory database name is replaced, up to the first semicolon; for example
		// jdbc:h2:mem:abc;OPT=1 becomes jdbc:h2:mem:gui-plots-test;OPT=1, and a url without
		// jdbc:h2:mem: is copied unchanged.
		devel.setProperty("db1.url", bundle.getString("db1.url").replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:gui-plots-test"));
		for (String key : new String[] { "user", "password", "driver" }) {
			devel.setProperty("db1." + key, bundle.getString("db1." + key));
		}
		devel.setProperty("db1.dataroot", dataRoot().getAbsolutePath());
		try (FileOutputStream out = new FileOutputStream(new File(home, "dice_devel_db.properties"))) {
			devel.store(out, null);
		}
		DiceConnectionManager.INSTANCE.initialize();
		if (DiceConnectionManager.INSTANCE.getCurrentConnection() == null) {
			throw new AssertionError(DiceConnectionManager.INSTANCE.getHtmlMessages());
		}
	}

	/**
	 * Rule: the sample connection with its settings in a temporary home folder; user.home is
	 * restored afterwards.
	 */
	public static class SampleConnection extends ExternalResource {

		private final TemporaryFolder home = new TemporaryFolder();

		private String userHome;

		@Override
		protected void before() throws Throwable {
			home.create();
			userHome = System.getProperty("user.home");
			sampleConnection(home.getRoot());
		}

		@Override
		protected void after() {
			System.setProperty("user.home", userHome);
			home.delete();
		}
	}

	/** The data folder of the sample database. */
	public static File dataRoot() throws Exception {
		// File(URI) accepts only file: URIs, so the folder must lie on the file system and not
		// inside a jar; a missing resource makes getResource return null and this line throw.
		return new File(SampleGuiSupport.class.getResource("/org/brametro/dice/db/dataroot").toURI());
	}

	/**
	 * Walks the hierarchy depth first and checks c before its children, so c itself is included
	 * and outer matches come before inner ones; separate windows are not children, so they are
	 * searched only when passed in as c.
	 */
	public static <T> List<T> find(Component c, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(c)) {
			result.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				result.addAll(find(k, type));
			}
		}
		return result;
	}

	/**
	 * Expands the node in the tree, which lets the tree model add its children.
	 */
	public static void expand(JTree tree, TreeNode node) {
		List<TreeNode> path = new ArrayList<TreeNode>();
		// Walking up the parents and inserting each at index 0 gives the root-first order TreePath
		// needs: for root R, child C and node N the list becomes [R, C, N].
		for (TreeNode n = node; n != null; n = n.getParent()) {
			path.add(0, n);
		}
		tree.expandPath(new TreePath(path.toArray()));
	}
}
