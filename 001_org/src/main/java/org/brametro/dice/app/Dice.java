/*
 * Starts the desktop application: main checks the Java version, the constructor installs settings,
 * HTTP proxy, look and feel, wait cursor and error handler in that order, then either the
 * sensitivity plots frame or the normal database-backed startup opens. Settings must be installed
 * first, because the proxy setup, error-handler preferences and live update all read from
 * Settings. Shared state lives in static fields: the saved command-line arguments reused by live
 * update, the singleton connection and plugin managers, and the instance that shutdown checks. Any
 * throwable escaping either startup path goes to the error handler installed by the constructor.
 */
package org.brametro.dice.app;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.brametro.bugreport.client.ErrorHandlerDialog;
import org.brametro.dice.Versions;
import org.brametro.dice.app.gui.DiceMainFrame;
import org.brametro.dice.app.gui.MessageBox;
import org.brametro.dice.app.gui.NoConnectionBox;
import org.brametro.dice.app.gui.SplashBox;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityPlotsFrame;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.settings.FactorySettings;
import org.brametro.settings.PersistentSettings;
import org.brametro.settings.Settings;
import org.brametro.tools.NeaToolsGuiErrorHandler;
import org.brametro.tools.NeaToolsGuiErrorHandlerInterface;
import org.brametro.tools.NeaToolsGuiSettings;
import org.brametro.tools.waitcursor.WaitCursorEventQueue;

import update.UpdateException;
import update.starter.UpdateConfirmAlways;
import update.starter.UpdateStarter;
import update.starter.UpdateThreadedStarter;

public class Dice {

	private static final Logger logger = Logger.getLogger(Dice.class);

	/**
	 * store the application command line argument, so we can initialize the
	 * auto update.
	 */
	public static String[] startingCommandLineArguments;

	public static final DiceConnectionManager dbConnectionManager = DiceConnectionManager.INSTANCE;

	public static final DicePluginsManager pluginsManager = DicePluginsManager.INSTANCE;

	public static void main(String[] args) {

		checkJavaVersion();

		instance = new Dice(args);
		// Only a single argument equal to "-sensitivities" picks the plots frame; for example
		// "-sensitivities x" has two arguments and takes the normal path.
		if ((args.length == 1) && "-sensitivities".equals(args[0])) {
			instance.goSensitivities();
		} else {
			instance.go();
		}
	}

	private static void checkJavaVersion() {
		final String javaVersion = System.getProperty("java.version");
		System.out.println("Java " + javaVersion);
		// Prefix match on the version string, e.g. "1.4.2_19" shows the error dialog while
		// "1.6.0_45" does not; startup continues after the dialog either way.
		if (javaVersion.startsWith("1.0") || javaVersion.startsWith("1.1")
				|| javaVersion.startsWith("1.2")
				|| javaVersion.startsWith("1.3")
				|| javaVersion.startsWith("1.4")) {
			JOptionPane.showMessageDialog(null, "Java >= 1.5 is required",
					"Java version", JOptionPane.ERROR_MESSAGE);
		}
	}

	public Dice(String[] args) {
		startingCommandLineArguments = args;

		// Order matters: installProxy and the error handler preferences read Settings, so settings
		// must be initialized before them.
		installSettings();
		installProxy();
		installLookAndFeel();
		installWaitCursor();
		installErrorHandlerDialog();
	}

	/*
	 * initialize the Settings module in order to allow application settings
	 * changes.+ Load all settings that exists in default_settings file
	 */
	public static void installSettings() {
		logger.info("Initialize Settings");
		FactorySettings factorySettings = new FactorySettings(
				"default_settings");
		// The persistent file name embeds the settings version, and the factory defaults from
		// "default_settings" are chained behind it as its successor.
		PersistentSettings persistentSettings = new PersistentSettings("dice_"
				+ Versions.getVersionSettings() + "_settings.txt");
		persistentSettings.setSuccessor(factorySettings);
		Settings.initialize(persistentSettings);

		// SettingsGUI support
		org.brametro.tools.NeaToolsGuiSettings
				.setImplementation(new DiceNeaToolsSettingsImplementation());
	}

	/*
	 * initialize the http proxy if enabled in settings
	 */
	public static void installProxy() {
		Properties properties = System.getProperties();

		// HTTP proxy
		boolean useHttpProxy = Settings.hasValue("http.proxy.host")
				&& Settings.getString("http.proxy.host").trim().length() > 0;
		if (useHttpProxy) {
			logger.info("Setup HTTP proxy");
			properties.put("proxySet", "true");

			String proxyHttpHost = Settings.getString("http.proxy.host");
			logger.info("  HTTP proxy host : " + proxyHttpHost);
			properties.put("http.proxyHost", proxyHttpHost);

			// Port is trimmed before use while the host is stored as read; username and password
			// are each set only when present.
			if (Settings.hasValue("http.proxy.port")) {
				String proxyHttpPort = Settings.getString("http.proxy.port")
						.trim();
				logger.info("  HTTP proxy port : " + proxyHttpPort);
				properties.put("http.proxyPort", proxyHttpPort);
			}

			if (Settings.hasValue("http.proxy.username")) {
				String proxyHttpUser = Settings
						.getString("http.proxy.username");
				logger.info("  HTTP proxy username : " + proxyHttpUser);
				properties.put("http.proxyUser", proxyHttpUser);
			}

			if (Settings.hasValue("http.proxy.password")) {
				String proxyHttpPassword = Settings
						.getString("http.proxy.password");
				// The password value is masked in the log while the real value still goes into the
				// system properties.
				logger.info("  HTTP proxy password : ***");
				properties.put("http.proxyPassword", proxyHttpPassword);
			}
		}
	}

	/* Initialize Look And Feel */
	public static void installLookAndFeel() {
		// install the system look and feel
		try {
			String lnfClassName = UIManager.getSystemLookAndFeelClassName();
			logger.info("Initialize Look&Feel : " + lnfClassName);
			UIManager.setLookAndFeel(lnfClassName);
		} catch (Throwable t) {
			// On failure the previous look and feel stays in effect and startup continues.
			logger.error("Cannot load System Look and Feel");
		}
	}

	/* Initialize wait cursor mechanism */
	public static void installWaitCursor() {
		WaitCursorEventQueue.install();
	}

	/* ErrorHandler initialization */
	public static void installErrorHandlerDialog() {
		logger.info("Initialize ErrorHandler");
		// Bug-report preferences are backed by Settings keys; the prompt flag is stored inverted,
		// so storePromptUser(true) writes false to "bug_report.user.noprompt".
		ErrorHandlerDialog.ApplicationPreferences appPrefImpl = new ErrorHandlerDialog.ApplicationPreferences() {

			@Override
			public ImageIcon getApplicationIcon() {
				URL resourceURL = Dice.class
						.getResource("/images/dice32x32.gif");
				// A missing icon resource yields a null icon instead of an exception.
				if (resourceURL != null) {
					return new ImageIcon(resourceURL);
				} else {
					logger.warn("Can't find icon resource");
					return null;
				}
			}

			@Override
			public String getBugReportServerUrlStr() {
				return Settings.getString("bug_report.url");
			}

			@Override
			public boolean retrievePromptUser() {
				return !(Settings.getBoolean("bug_report.user.noprompt"));
			}

			@Override
			public void storePromptUser(boolean promptUser) {
				Settings.setBoolean("bug_report.user.noprompt", !promptUser);
			}

			@Override
			public String retrieveUserName() {
				return Settings.getString("bug_report.user.name");
			}

			@Override
			public void storeUserName(String userName) {
				Settings.setString("bug_report.user.name", userName);
			}

			@Override
			public String retrieveUserEmail() {
				return Settings.getString("bug_report.user.email");
			}

			@Override
			public void storeUserEmail(String email) {
				Settings.setString("bug_report.user.email", email);
			}
		};
		// go and goSensitivities send caught throwables here, so the constructor must have run
		// before either is called.
		DiceErrorHandler.errorHandler = new ErrorHandlerDialog(
				Versions.getAppName(), Versions.getVersionSource(),
				appPrefImpl);

		// Errors reported through the shared tools library reach the same dialog handler.
		NeaToolsGuiErrorHandler
				.setImplementation(new NeaToolsGuiErrorHandlerInterface() {
					@Override
					public void catchError(Throwable t) {
						DiceErrorHandler.errorHandler.catchError(t);
					}
				});
	}

	/*
	 * LiveUpdate : the live update is done in a delayed thread so it doesn't
	 * block the application startup
	 */
	public static void threadedLiveUpdate() {
		// Live update runs only when enabled in settings; the callback passed to the threaded
		// starter calls shutdown, which saves settings and exits.
		if (Settings.getBoolean("live_update.enabled")) {
			logger.info("*** Delayed LiveUpdate ***");
			UpdateThreadedStarter updateThreadedStarter = new UpdateThreadedStarter(
					new Runnable() {
						@Override
						public void run() {
							Dice.shutdown();
						}
					});

			String urlStr = Settings.getString("live_update.url");

			try {
				URL liveUpdateUrl = new URL(urlStr);
				updateThreadedStarter.delayedCheckUpdate("dice",
						startingCommandLineArguments, liveUpdateUrl, 0);
			} catch (MalformedURLException e) {
				logger.error("LiveUpdate bad URL : " + urlStr);
			}
		}
	}

	/* Simple LiveUpdate */
	public static void liveUpdate() {
		if (Settings.getBoolean("live_update.enabled")) {
			logger.info("*** LiveUpdate ***");

			// Synchronous variant: the check blocks the caller and its result decides whether the
			// application exits.
			UpdateStarter updateStarter = new UpdateStarter(
					UpdateConfirmAlways.class);

			String urlStr = Settings.getString("live_update.url");

			try {
				URL liveUpdateUrl = new URL(urlStr);

				int action = updateStarter.checkUpdate("dice",
						startingCommandLineArguments, false, liveUpdateUrl);
				switch (action) {
				case UpdateStarter.WAIT:
					logger.info("LiveUpdate: no update this time");
					break;
				// When an update has started, shutdown runs first; the explicit exit afterwards
				// still ends the process if shutdown did nothing because no instance exists.
				case UpdateStarter.UPDATE_STARTED:

					logger.info("LiveUpdate: update started");
					shutdown();
					System.exit(0);
					break;
				case UpdateStarter.NO_UPDATE_NEEDED:
					logger.info("LiveUpdate: no update needed");
					JOptionPane.showMessageDialog(null, "No update available",
							Versions.getAppName(),
							JOptionPane.INFORMATION_MESSAGE);
					break;
				default:
					logger.error("LiveUpdate: unexpected action : " + action);
				}
			} catch (UpdateException e) {
				logger.error("LiveUpdate error : " + e.getMessage());
				JOptionPane.showMessageDialog(null, e.getMessage(),
						Versions.getAppName(), JOptionPane.ERROR_MESSAGE);
			} catch (MalformedURLException e) {
				logger.error("LiveUpdate bad URL : " + urlStr);
			}
		}
	}

	/**
	 * Set in main; shutdown does nothing while it is null.
	 */
	private static Dice instance;

	/*
	 * run the application
	 */
	public void go() {

		try {
			// display the Splash box while Initializing DB
			SplashBox splashBox = new SplashBox();
			splashBox.setVisible(true);

			String helloAnswer = dbConnectionManager.initialize();
			// Connection success is judged by whether a current connection exists, not by the
			// hello answer, which may be null even when connected.
			boolean connected = (dbConnectionManager.getCurrentConnection() != null);

			//
			// display Main Application Frame
			//
			if (connected) {
				// initialize plugins
				pluginsManager.initialize();

				// launch main frame
				DiceMainFrame mainFrame = new DiceMainFrame();
				mainFrame.setVisible(true);

				// close splash box
				splashBox.dispose();

				MessageBox startupMessageBox = new MessageBox(
						"startup.message", true);
				startupMessageBox.setVisible(true);

				// run LiveUpdate and probably exit the application
				Dice.threadedLiveUpdate();

				// The hello answer from the connection initialization is shown only when it is
				// non-null.
				if (helloAnswer != null) {
					JOptionPane.showMessageDialog(mainFrame, helloAnswer,
							Versions.getAppName(),
							JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				// Display impossible connection message box
				// No DataBase access
				logger.error("No Database Connection");
				splashBox.dispose();
				// The connection manager's HTML messages explain to the user why no connection
				// could be made.
				NoConnectionBox ncBox = new NoConnectionBox(
						dbConnectionManager.getHtmlMessages());
				ncBox.setVisible(true);
			}

		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	public void goSensitivities() {
		try {
			SensitivityPlotsFrame mainFrame = new SensitivityPlotsFrame();
			mainFrame.setVisible(true);
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/*
	 * quit the application and do some cleaning
	 */
	public static void shutdown() {

		if (instance != null) {

			logger.info("EXIT");

			// Settings are saved before the database connections close and the process exits.
			Settings.save();

			dbConnectionManager.shutdown();

			System.exit(0);
		}
	}

}
