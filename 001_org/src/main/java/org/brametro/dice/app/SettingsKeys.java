package org.brametro.dice.app;

/**
 * String constants for application specific settings
 */
public interface SettingsKeys 
{
    //----------------------------------------------------------------
    // DICE SETTINGS KEYS
    //----------------------------------------------------------------

    /** Settings for window: prefix */
    public static final String WINDOW_PREFIX = "window.";

    /** Bug report URL */
    public static final String BUG_REPORT_URL = "bug_report.url";

    /** Bug report user name */
    public static final String BUG_REPORT_USER_NAME = "bug_report.user.name";

    /** Bug report user email */
    public static final String BUG_REPORT_USER_EMAIL = "bug_report.user.email";

    /** Bug report user no prompt boolean */
    public static final String BUG_REPORT_USER_NOPROMPT = "bug_report.user.noprompt";

    /** Live update enabled ? */
    public static final String LIVEUPDATE_ENABLED = "live_update.enabled";

    /** Live update URL */
    public static final String LIVEUPDATE_URL = "live_update.url";

    /** HTTP proxy host */
    public static final String PROXY_HTTP_HOST = "http.proxy.host";

    /** HTTP proxy port */
    public static final String PROXY_HTTP_PORT = "http.proxy.port";

    /** HTTP proxy username */
    public static final String PROXY_HTTP_USERNAME = "http.proxy.username";

    /** HTTP proxy password */
    public static final String PROXY_HTTP_PASSWORD = "http.proxy.password";

    /** Balance - root directory */
    public static final String BALANCE_ROOT = "balance.root";

    /** Spectra - prefix */
    public static final String SPECTRA_PREFIX = "spectra.";

    /** Spectra -root directory */
    public static final String SPECTRA_ROOT = "spectra.root";

    /** Group file for energy plots */
    public static final String LAST_ENERGY_GROUP_FILE = "last_group_file";

    /** Energy group -root directory */
    public static final String ENERGIES_ROOT = "energies.root";

    /** Sensitivities - prefix */
    public static final String SENSITIVITIES_PREFIX = "sensitivities.";

    /** Sensitivities for ABBN nuclear data group file */
    public static final String SENSITIVITIES_ABBN_GROUP_FILE = "sensitivities.abbn.group_file";

    /** Sensitivities for ABBN nuclear data root directory */
    public static final String SENSITIVITIES_ABBN_ROOT = "sensitivities.abbn.root";

    /** Sensitivities for ORNL-Tsunami nuclear data root directory */
    public static final String SENSITIVITIES_ORNL_TSUNAMI_ROOT = "sensitivities.ornl.tsunami.root";

    /** Handbook -root directory */
    public static final String HANDBOOK_ROOT = "handbook.root";

    /** field for location of the DICE user guide PDF */
    public static final String HANDBOOK_USERGUIDE_PDF = "handbook.userguide";

    /** Sort order Sensitivities */
    public static final String SENSITIVITIES_SORT_ORDER = "sensitivities.sort_order";

    /** User specific last result view card */
    public static final String LAST_RESULT_VIEW_CARD = "last_result_view.card";

    /** User specific last result view split orientation */
    public static final String LAST_RESULT_VIEW_SPLIT_ORIENTATION = "last_result_view.split_orientation";

    /** Results selected columns settings prefix */
    public static final String PREFIX_RESULTS_SELECTED_COLUMNS = "results.selected_columns.";

    /** Last filechooser user file open file */
    public static final String FILECHOOSER_PLOTS_USER_FILE = "filechooser.plots.user_file";

    // External viewers
    /** PDF viewer */
    public static final String VIEWER_PDF = "viewer.pdf";

    /** HTML viewer */
    public static final String VIEWER_HTML = "viewer.html";

    /** Text viewer */
    public static final String VIEWER_TEXT = "viewer.txt";

    /** Export encoding */
    public static final String EXPORT_ENCODING = "export.encoding";

    /** Export table last path */
    public static final String EXPORT_TABLE_LAST_PATH = "export.table.last_path";

    /** Export table columns separator */
    public static final String EXPORT_TABLE_COLUMNS_SEPARATOR = "export.table.columns_separator";
}
