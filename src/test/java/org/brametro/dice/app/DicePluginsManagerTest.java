/*
 * Checks that DicePluginsManager loads plugin JARs from the folder named by the dice.plugins
 * property and passes connection changes on to them. Once for the class, it compiles the example
 * plugin source and packs it into two JARs. It then points user.home at a temporary folder listing
 * two in-memory databases and connects to the first; afterwards both properties are restored. Each
 * test calls initialize again and inspects the plugin's label.
 */
package org.brametro.dice.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.brametro.dice.app.plugins.DICEPluginInterface;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plugins manager on a folder named by dice.plugins, holding the example plugin of
 * examples/plugin (compiled here, as the build makes its JAR after the tests) and a copy of it
 * without the Dice-Plugin-Class attribute; the connections are two sample databases of the test.
 */
public class DicePluginsManagerTest {

	/**
	 * Used both as the manifest value and to locate the compiled class file.
	 */
	private static final String EXAMPLE_CLASS = "example.plugin.ExamplePlugin";
	private static final String LABEL_A = "Plugins test A";
	private static final String LABEL_B = "Plugins test B";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String userHome;
	private static File pluginsFolder;

	@BeforeClass
	public static void examplePluginAndConnection() throws Exception {
		File classes = tmp.newFolder("classes");
		// The folder or JAR the interface was loaded from, used as the class path for the
		// compiler.
		String interfaceLocation = new File(DICEPluginInterface.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// Needs a JDK compiler. Null streams mean the standard ones, and 0 means success. The
		// source path is relative, so the working directory must be the project root.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), "-cp", interfaceLocation,
				"examples/plugin/src/example/plugin/ExamplePlugin.java");
		assertEquals(0, rc);
		pluginsFolder = tmp.newFolder("plugins");
		jar(classes, new File(pluginsFolder, "dice-example-plugin.jar"), EXAMPLE_CLASS);
		// The same class without the attribute; the manager must skip this JAR, leaving one
		// plugin.
		jar(classes, new File(pluginsFolder, "not-a-plugin.jar"), null);
		System.setProperty("dice.plugins", pluginsFolder.getPath());

		userHome = System.getProperty("user.home");
		File home = tmp.newFolder("home");
		// The development connection file is written to, and read from, this temporary home.
		System.setProperty("user.home", home.getPath());
		ResourceBundle bundle = ResourceBundle.getBundle("org.brametro.dice.database");
		Properties devel = new Properties();
		String[][] entries = { { "1", LABEL_A, "plugins-test-a" }, { "2", LABEL_B, "plugins-test-b" } };
		for (String[] e : entries) {
			devel.setProperty("db" + e[0] + ".label", e[1]);
			// Only the in-memory database name changes, up to the first ';'. A URL such as
			// jdbc:h2:mem:x;OPT becomes jdbc:h2:mem:plugins-test-a;OPT, so each entry gets its own
			// database.
			devel.setProperty("db" + e[0] + ".url", bundle.getString("db1.url").replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:" + e[2]));
			for (String key : new String[] { "user", "password", "driver" }) {
				devel.setProperty("db" + e[0] + "." + key, bundle.getString("db1." + key));
			}
			devel.setProperty("db" + e[0] + ".dataroot", new File(DicePluginsManagerTest.class.getResource("/org/brametro/dice/db/dataroot").toURI()).getPath());
		}
		try (FileOutputStream out = new FileOutputStream(new File(home, "dice_devel_db.properties"))) {
			devel.store(out, null);
		}
		// The connection manager is the program's singleton, which another test may have started.
		if (!Dice.dbConnectionManager.getAvailableConnectionsLabels().contains(LABEL_A)) {
			Dice.dbConnectionManager.initialize();
		}
		// Puts the shared connection on LABEL_A before any test runs.
		Dice.dbConnectionManager.connect(LABEL_A);
	}

	/** A JAR of the compiled classes, with the plugin class in its manifest unless null. */
	private static void jar(File classes, File jar, String pluginClass) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (pluginClass != null) {
			manifest.getMainAttributes().putValue("Dice-Plugin-Class", pluginClass);
		}
		// For example.plugin.ExamplePlugin the entry is example/plugin/ExamplePlugin.class, the
		// only file the JAR holds.
		String entry = EXAMPLE_CLASS.replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry(entry));
			out.write(Files.readAllBytes(new File(classes, entry).toPath()));
			out.closeEntry();
		}
	}

	@AfterClass
	public static void restore() {
		System.clearProperty("dice.plugins");
		System.setProperty("user.home", userHome);
	}

	private static String currentUrl() {
		return Dice.dbConnectionManager.getCurrentConnection().getUrl();
	}

	private static String connectionLabel(DICEPluginInterface plugin) {
		// Relies on the label being the panel's first component.
		return ((JLabel) plugin.getDICEPluginPanel().getComponent(0)).getText();
	}

	@Test
	public void loadsTheExamplePluginWithTheCurrentConnectionAndSkipsTheJarWithoutTheAttribute() {
		DicePluginsManager.INSTANCE.initialize();
		List<DICEPluginInterface> plugins = DicePluginsManager.INSTANCE.getPlugins();
		assertEquals(1, plugins.size());
		assertEquals("Example plugin", plugins.get(0).getDICEPluginName());
		// The plugin's label shows the URL it received at initialization, which is the current
		// one.
		assertEquals("Current connection: " + currentUrl(), connectionLabel(plugins.get(0)));
	}

	@Test
	public void aSwitchOfConnectionReachesThePlugins() throws Exception {
		DicePluginsManager.INSTANCE.initialize();
		DICEPluginInterface plugin = DicePluginsManager.INSTANCE.getPlugins().get(0);
		// Picks the label that is not current, so the switch changes the connection whichever test
		// ran first.
		String other = Dice.dbConnectionManager.getCurrentConnection().getLabel().equals(LABEL_A) ? LABEL_B : LABEL_A;
		// As from the Database menu, on the event thread that the other observers expect.
		SwingUtilities.invokeAndWait(() -> {
			try {
				Dice.dbConnectionManager.connect(other);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Each label's URL holds its own database name.
		assertTrue(currentUrl().contains(other.equals(LABEL_A) ? "plugins-test-a" : "plugins-test-b"));
		assertEquals("Current connection: " + currentUrl(), connectionLabel(plugin));
	}
}
