package org.brametro.dice.app;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;
import org.brametro.dice.app.plugins.DICEPluginException;
import org.brametro.dice.app.plugins.DICEPluginInterface;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;

/**
 * Manage application Plugins :
 * <ul>
 * <li>Load all the plugins in the application Plugins directory, or in the
 * Plugins directory specified with a <code>dice.plugins</code> system property.</li>
 * </ul>
 * <p>
 * Plugin loading is performed in this order :
 * <ol>
 * <li>System Property <code>dice.plugins</code> points to plugins
 * directory</li>
 * <li><I>user.dir</I>/plugins directory</li>
 * <li>In all application classpath, look for a plugins</li>
 * </ol>
 * <p>
 * The DicePluginsManager is a simple Singleton
 */

public class DicePluginsManager implements Observer {

	private static final Logger logger = Logger
			.getLogger(DicePluginsManager.class);

	/**
	 * System property to define the plugins folder
	 */
	private static final String PLUGINS_SYS_PROP = "dice.plugins";

	private static final String PLUGINS_FOLDER_NAME = "plugins";

	/**
	 * A JAR without this main manifest attribute is skipped as a non-plugin, not reported as an
	 * error.
	 */
	private static final String MANIFEST_PLUGIN_CLASS_KEY = "Dice-Plugin-Class";

	/**
	 * Retrieve all Plugins JAR file names
	 */
	private static class JARFilenameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			// The match is case-insensitive, so "X.JAR" is scanned too.
			return name.toLowerCase().endsWith(".jar");
		}
	}

	/**
	 * Null until initialize() runs. getPlugins() and update() both depend on it being set.
	 */
	private List<DICEPluginInterface> plugins;

	public static final DicePluginsManager INSTANCE = new DicePluginsManager();

	private DicePluginsManager() {
		// INSTANCE is built when the class loads, so this observer is registered before
		// initialize() loads any plugin.
		DiceConnectionManager.INSTANCE.addObserver(this);
	}

	/**
	 * Load and initialize the plugins
	 */
	public void initialize() {
		logger.info("Load plugins");
		this.plugins = loadPlugins();
	}

	public List<DICEPluginInterface> getPlugins() {
		if (plugins == null) {
			throw new IllegalStateException("Plugins manager not initialized");
		}
		// Returns a read-only view, so callers cannot add or remove plugins.
		return Collections.unmodifiableList(plugins);
	}

	private List<DICEPluginInterface> loadPlugins() {
		// Try first from <code>dice.plugins</code> system property directory
		String sysPropStr = System.getProperty(PLUGINS_SYS_PROP);
		if (sysPropStr != null) {
			File pluginsFolder = new File(sysPropStr);
			if (pluginsFolder.exists()) {
				try {
					logger.info("Load plugins from ["
							+ pluginsFolder.getAbsolutePath() + "]");
					// A readable folder ends the search even if it holds no plugins. Only an
					// IOException falls through to the next location, and the same applies to
					// user.dir below.
					return loadPlugins(pluginsFolder);
				} catch (IOException e) {
					logger.error("Cannot load plugins from ["
							+ pluginsFolder.getAbsolutePath() + "] : "
							+ e.getMessage());
					// let on trying normal execution
				}
			} else {
				logger.error("Plugins directory ["
						+ pluginsFolder.getAbsolutePath() + "] does not exists");
			}
		}

		// Try second from <I>user.dir</I>/plugins folder
		String currentWorkingFolderStr = System.getProperty("user.dir");
		File pluginsFolder = new File(currentWorkingFolderStr,
				PLUGINS_FOLDER_NAME);
		if (pluginsFolder.exists()) {
			try {
				logger.info("Load plugins from ["
						+ pluginsFolder.getAbsolutePath() + "]");
				return loadPlugins(pluginsFolder);
			} catch (IOException e) {
				logger.error("Cannot load plugins from ["
						+ pluginsFolder.getAbsolutePath() + "] : "
						+ e.getMessage());
				// let on trying normal execution
			}
		}

		// Try third from some parent directory
		final String classpath = System.getProperty("java.class.path");
		final String pathSeparator = System.getProperty("path.separator");
		StringTokenizer st = new StringTokenizer(classpath, pathSeparator);
		while (st.hasMoreTokens()) {
			File candidateFolder;
			File f = new File(st.nextToken());
			// A directory entry is scanned itself. A file entry is replaced by its sibling plugins
			// folder, e.g. lib/dice.jar gives lib/plugins.
			if (f.isDirectory()) {
				// the classpath entry is a directory
				candidateFolder = f;
			} else {
				// the classpath entry is a file (jar , zip, class)
				// take the parent directory where also must be the plugins
				// folder
				candidateFolder = new File(f.getParentFile(),
						PLUGINS_FOLDER_NAME);
			}

			if (candidateFolder.exists() && candidateFolder.isDirectory()) {
				try {
					List<DICEPluginInterface> found = loadPlugins(candidateFolder);
					// Unlike the first two locations, an empty classpath candidate does not stop
					// the search.
					if (!found.isEmpty()) {
						// OK : plugins directory found
						return found;
					}
				} catch (IOException e) {
					logger.error("Cannot load plugins from directory ["
							+ candidateFolder.getAbsolutePath() + "] : "
							+ e.getMessage());
					// let on searching
				}
			}
		}

		// can't find plugin. Return a default empty list
		return Collections.emptyList();
	}

	private List<DICEPluginInterface> loadPlugins(File pluginFolder)
			throws IOException {
		List<DICEPluginInterface> result = new ArrayList<DICEPluginInterface>();

		// scan plugin directory and retrieve all Jars only
		File[] jarFiles = pluginFolder.listFiles(new JARFilenameFilter());
		// listFiles returns null when the path is not a readable directory. The IOException lets
		// the caller move on to the next location.
		if (jarFiles == null) {
			throw new IOException("Cannot read folder ["
					+ pluginFolder.getAbsolutePath() + "]");
		}

		if (jarFiles.length == 0) {
			logger.info("No JAR file in ["
					+ pluginFolder.getAbsolutePath() + "]");
			// An empty folder yields an empty list, not an error.
			return result;
		}

		// iterate on all jar files
		for (int i = 0; i < jarFiles.length; i++) {
			File jarFile = jarFiles[i];
			try {
				String pluginClassName = extractPluginClassName(jarFile);
				if (pluginClassName != null) {
					// Jar File found is a Plugin
					logger.info("Load plugin [" + pluginClassName + "] from ["
							+ jarFile.getAbsolutePath() + "]");
					DICEPluginInterface plugin = createNewPluginInstance(jarFile);
					result.add(plugin);
				} else {
					logger.info("JAR file ["
							+ jarFile.getAbsolutePath()
							+ "] is not a DICE plugin");
				}
			} catch (IOException e) {
				// A failing JAR is logged and skipped, and the remaining JARs are still examined.
				logger.error("Cannot examine JAR [" + jarFile + "]", e);
				// let on checking
			} catch (DICEPluginException e) {
				logger.error("Cannot load plugin [" + jarFile + "]", e);
			}
		}

		return result;
	}

	private String extractPluginClassName(File pluginFile) throws IOException {
		JarFile jarFile = new JarFile(pluginFile);
		try {
			Manifest manifest = jarFile.getManifest();
			// Null covers both a missing manifest and a missing Dice-Plugin-Class attribute.
			if (manifest == null) {
				// this file doesn't contain a Manifest : mark as not a plugin
				return null;
			}

			Attributes jarAttributes = manifest.getMainAttributes();
			return jarAttributes
					.getValue(MANIFEST_PLUGIN_CLASS_KEY);
		} finally {
			// The JAR is closed in finally so it is released even when reading the manifest fails.
			jarFile.close();
		}
	}

	private DICEPluginInterface createNewPluginInstance(File pluginFile)
			throws IOException, DICEPluginException {
		// The manifest is read a second time. The caller only gets here after finding a class
		// name.
		String pluginClassName = extractPluginClassName(pluginFile);
		try {
			// Each JAR gets its own class loader whose parent is the system class loader. This
			// makes DICEPluginInterface the application's own type, so the isAssignableFrom check
			// can succeed.
			URLClassLoader pluginClassLoader = new URLClassLoader(
					new URL[] { pluginFile.toURL() });
			Class pluginClass = pluginClassLoader.loadClass(pluginClassName);

			// Check Class implements pluginInterface
			int modifiers = pluginClass.getModifiers();
			// These are rejected before newInstance(), which needs a concrete class.
			if (Modifier.isAbstract(modifiers)
					|| Modifier.isInterface(modifiers)) {
				throw new DICEPluginException("Cannot instantiate ["
						+ pluginClassName + "]");
			}
			if (!DICEPluginInterface.class.isAssignableFrom(pluginClass)) {
				throw new DICEPluginException("Class [" + pluginClassName
						+ "] is not a [" + DICEPluginInterface.class + "]");
			}

			DICEPluginInterface plugin = (DICEPluginInterface) pluginClass.newInstance();

			String connectionUrl = null;
			// connectionUrl stays null when no connection is open, so plugins must accept null.
			if (Dice.dbConnectionManager.getCurrentConnection() != null) {
				connectionUrl = Dice.dbConnectionManager
						.getCurrentConnection().getUrl();
			}
			plugin.initDICEPlugin(connectionUrl);

			return plugin;
		} catch (MalformedURLException e) {
			throw new DICEPluginException("Cannot load [" + pluginClassName
					+ "]", e);
		} catch (ClassNotFoundException e) {
			throw new DICEPluginException("Cannot load [" + pluginClassName
					+ "]", e);
		} catch (InstantiationException e) {
			throw new DICEPluginException("Cannot instantiate ["
					+ pluginClassName + "]", e);
		} catch (IllegalAccessException e) {
			throw new DICEPluginException("Cannot instantiate ["
					+ pluginClassName + "]", e);
		} catch (Throwable t) {
			// Catches everything, including the DICEPluginExceptions thrown above and failures in
			// initDICEPlugin. One bad plugin therefore never stops the others from loading.
			throw new DICEPluginException("Cannot instantiate ["
					+ pluginClassName + "]", t);
		}
	}

	/**
	 * Check for modification on DiceConnectionManager
	 */
	public void update(Observable o, Object arg) {
		// Reacts only to the connection manager. It requires initialize() to have run and a
		// current DiceConnection to exist, since both are dereferenced.
		if (o == Dice.dbConnectionManager) {
			String connUrl = Dice.dbConnectionManager
					.getCurrentConnection().getUrl();
			for (DICEPluginInterface plugin : plugins) {
				plugin.onDBConnectionChanged(connUrl);
			}
		}
	}
}
