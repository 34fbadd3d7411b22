package org.brametro.dice.app;

import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.brametro.bugreport.client.ErrorHandlerDialog;
import org.brametro.dice.Versions;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityPlotsFrame;
import org.brametro.settings.FactorySettings;
import org.brametro.settings.PersistentSettings;
import org.brametro.settings.Settings;
import org.brametro.tools.NeaToolsGuiErrorHandler;
import org.brametro.tools.NeaToolsGuiErrorHandlerInterface;
import org.brametro.tools.NeaToolsGuiSettings;
import org.brametro.tools.waitcursor.WaitCursorEventQueue;

/** 
 * Sensitivity plots viewer application
 */
public class DiceSensitivities
{
    //----------------------------------------------------------------
    // CLASS ATTRIBUTES
    //----------------------------------------------------------------

    /** Log4J logger: */
    private static final Logger logger =
        Logger.getLogger(DiceSensitivities.class);

    /**
     * Overwritten by every constructor call, so it holds the arguments of the most recently built
     * instance.
     */
    public static String[] startingCommandLineArguments;

    //----------------------------------------------------------------
    // MEMBERS
    //----------------------------------------------------------------

    /** Single active instance */
    private static DiceSensitivities instance;


    //----------------------------------------------------------------
    // INITIALIZATION
    //----------------------------------------------------------------

    public static void main(String[] args)
    {
        // The constructor installs settings, look and feel and the error handler before any frame
        // exists, so they are in place when goSensitivities builds the window.
        DiceSensitivities diceSensitivities =
            new DiceSensitivities(args);
        diceSensitivities.goSensitivities();
    }

    /**
     * Nea Sensitivities plots application (A)
     *
     * @modifies this.*
     *
     * @effects 
     *  Stores the command line arguments and installs settings,
     *  proxy, look and feel, wait cursor and error handler.
     */
    public DiceSensitivities(String[] args)
    {
        // Stored before any install step, so the installers and later code can already read the
        // arguments.
        startingCommandLineArguments = args;

        // Setup all features: settings, proxy, look and feel etc
        installSettings();
        // Order matters: installProxy reads Settings, so installSettings must run first.
        installProxy();
        // Set before any Swing component is created; components built earlier would keep the old
        // look and feel.
        installLookAndFeel();
        installWaitCursor();
        // Installed last but before goSensitivities, whose catch block needs
        // DiceErrorHandler.errorHandler already assigned.
        installErrorHandlerDialog();
    }

    /**
     * Initialize application settings (M)
     * 
     * @modifies 
     *  {@link Settings}
     *
     * @effects 
     *  <pre>
     *   initializes the Settings facade with factory
     *   default settings and persistent
     *   settings stored in the user's settings file.
     *   Initializes the implementation for NeaTools (GUI)
     *  </pre>
     * 
     */
    public static void installSettings()
    {
        logger.info("Initialize Settings");
        FactorySettings factorySettings = new FactorySettings("default_settings");
        PersistentSettings persistentSettings = 
            new PersistentSettings(
                    "sensitivitiesplots_"+Versions.getVersionSettings()+"_settings.txt");
        // Factory defaults are set as successor of the user's file, and the head of this chain is
        // handed to Settings.
        persistentSettings.setSuccessor(factorySettings);
        Settings.initialize(persistentSettings);

        // Initialize settings for NeaTools
        NeaToolsGuiSettings.setImplementation(new DiceNeaToolsSettingsImplementation());        
    }


    /**
     * Initialize proxy settings (M)
     * 
     * @modifies 
     *  proxy system properties
     *
     * @effects 
     *  <pre>
     *   inserts http proxy settings if provided
     *  </pre>
     * 
     */
    public static void installProxy()
    {
        Properties p = System.getProperties();

        // The proxy is used only if a host is set and is not blank after trimming; otherwise no
        // proxy system property is touched.
        boolean useHttpProxy = 
            Settings.hasValue(SettingsKeys.PROXY_HTTP_HOST) &&
            Settings.getString(SettingsKeys.PROXY_HTTP_HOST).trim().length() > 0;

        if (useHttpProxy)
        {
            logger.info("Setup HTTP proxy");
            p.put("proxySet","true");
            String proxyHttpHost =
                Settings.getString(SettingsKeys.PROXY_HTTP_HOST);
            logger.info("  HTTP proxy host : "+proxyHttpHost);
            p.put("http.proxyHost", proxyHttpHost);

            // Port, user and password are each optional and are set only when present.
            if (Settings.hasValue(SettingsKeys.PROXY_HTTP_PORT))
            {
                String proxyHttpPort = 
                    Settings.getString(SettingsKeys.PROXY_HTTP_PORT).trim();
                logger.info("  HTTP proxy port : "+proxyHttpPort);
                p.put("http.proxyPort", proxyHttpPort);
            }

            if (Settings.hasValue(SettingsKeys.PROXY_HTTP_USERNAME))
            {
                String proxyHttpUser = 
                    Settings.getString(SettingsKeys.PROXY_HTTP_USERNAME);
                logger.info("  HTTP proxy username : "+proxyHttpUser);
                p.put("http.proxyUser", proxyHttpUser);
            }

            if (Settings.hasValue(SettingsKeys.PROXY_HTTP_PASSWORD))
            {
                String proxyHttpPassword = 
                    Settings.getString(SettingsKeys.PROXY_HTTP_PASSWORD);
                // The password value is never written to the log, only a mask.
                logger.info("  HTTP proxy password : ***");
                p.put("http.proxyPassword", proxyHttpPassword);
            }
        }
    }


    /**
     * Initialize Look And Feel (U)
     * 
     * @modifies 
     *  U
     *
     * @effects 
     *  Initializes the Swing LnF with the system one
     *  ({@link UIManager#getSystemLookAndFeelClassName()}.<p>
     *  Note that this method must be called before any
     *  components are created.
     * 
     */
    public static void installLookAndFeel()
    {
        // Any failure, even an Error, is only logged, and startup continues with the default look
        // and feel.
        try
        {
            String lnfClassName = UIManager.getSystemLookAndFeelClassName();
            logger.info("Initialize Look&Feel : "+lnfClassName);
            UIManager.setLookAndFeel(lnfClassName);
        }
        catch(Throwable t)
        {
            logger.error("Cannot load System Look and Feel");
        }
    }

    /**
     * Initialize wait cursor (U)
     * 
     * @modifies 
     *  U
     *
     * @effects 
     *  Installs the wait cursor event queue.
     * 
     */
    public static void installWaitCursor()
    {
        WaitCursorEventQueue.install();
    }

    /**
     * Initialize Error Handler (U)
     * 
     * @modifies 
     *  U
     */
    public static void installErrorHandlerDialog()
    {
        logger.info("Initialize ErrorHandler");

        ErrorHandlerDialog.ApplicationPreferences appPrefImpl = 
            new ErrorHandlerDialog.ApplicationPreferences()
        {
            public ImageIcon getApplicationIcon()
            {
                // The icon is looked up on the classpath at each call; null is returned when it is
                // missing.
                URL resourceURL = DiceSensitivities.class.getResource("/images/dice32x32.gif");
                if (resourceURL != null)
                {
                    return new ImageIcon(resourceURL);
                }
                else
                {
                    logger.warn("Can't find icon resource");
                    return null;
                }
            }

            public String getBugReportServerUrlStr()
            {
                return Settings.getString(SettingsKeys.BUG_REPORT_URL);
            }

            public boolean retrievePromptUser()
            {
                // The setting stores "no prompt", so its value is negated here and again in
                // storePromptUser.
                return !Settings.getBoolean(SettingsKeys.BUG_REPORT_USER_NOPROMPT);
            }
            
            public void storePromptUser(boolean prompt)
            {
                Settings.setBoolean(SettingsKeys.BUG_REPORT_USER_NOPROMPT, !prompt);
            }
            
            public String retrieveUserName()
            {
                return Settings.getString(SettingsKeys.BUG_REPORT_USER_NAME);
            }
            
            public void storeUserName(String userName)
            {
                Settings.setString(SettingsKeys.BUG_REPORT_USER_NAME, userName);
            }
            
            public String retrieveUserEmail()
            {
                return Settings.getString(SettingsKeys.BUG_REPORT_USER_EMAIL);
            }
            
            public void storeUserEmail(String email)
            {
                Settings.setString(SettingsKeys.BUG_REPORT_USER_EMAIL, email);
            }
        };
        // Must be assigned before the NeaTools handler below can delegate to it.
        DiceErrorHandler.errorHandler = 
            new ErrorHandlerDialog(
                    "SensitivitiesPlots", 
                    Versions.getVersionSource(), 
                    appPrefImpl);

        // Initialize Error Handler for NeaTools
        NeaToolsGuiErrorHandler.setImplementation(
                new NeaToolsGuiErrorHandlerInterface()
        {
            public void catchError(Throwable t)
            {
                // The static field is read at call time, so a later reassignment is picked up.
                DiceErrorHandler.errorHandler.catchError(t);
            }
        });

    }

    //----------------------------------------------------------------
    // TOP-LEVEL FRAME MANAGEMENT (U)
    //----------------------------------------------------------------

    /**
     * Go for the sensitivities frame (U)
     *
     * @effects
     *  <pre>
     *   creates and shows a new {@link SensitivityPlotsFrame}
     *
     *  signals 
     *     Error to the error handler if an error has occured
     *     while creating and opening the sensitivities frame 
     *  </pre>
     *
     */
    public void goSensitivities()
    {
        // Any Throwable while building or showing the frame goes to the error dialog instead of
        // ending main.
        try
        {
            SensitivityPlotsFrame mainFrame = new SensitivityPlotsFrame();
            mainFrame.setVisible(true);
        }
        catch(Throwable t)
        {
            DiceErrorHandler.errorHandler.catchError(t);
        }
    }

}
