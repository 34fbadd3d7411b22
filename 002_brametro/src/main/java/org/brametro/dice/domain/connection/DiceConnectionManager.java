package org.brametro.dice.domain.connection;

import org.brametro.dice.domain.connection.http.DiceConnectionHttp;
import org.brametro.dice.domain.connection.mux.DiceConnectionMux;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.handbook.domain.connection.DBConnectionParameters;

/**
 * Singleton to open database connections.
 * 
 * <p>
 * The class of the built {@link DiceConnection} object depends on the URL prefix :
 * <ul>
 * <li>{@link DiceConnectionJdbc} for "jdbc:" URLs.
 * <li>{@link DiceConnectionJdbcHistory} for "hist:jdbc:" URLs.
 * <li>{@link DiceConnectionHttp} for "http:" and "https:" URLs.
 * <li>{@link DiceConnectionMux} for "mux:" URLs, combining two other connections.
 * </ul>
 * 
 * The DiceConnectionManager is an <code>Observable</code> class which is notified when lookups are changed.
 */
public class DiceConnectionManager extends DBConnectionManager<DiceConnection> {

  /** Bundle name for factory databases parameters. */
  private static final String FACTORY_DATABASES_RESOURCE_BUNDLE = "org.brametro.dice.database";

  /** Name of configuration file in development mode. */
  private static final String DEVEL_DATABASES_FILE_NAME = "dice_devel_db.properties";

  /** The unique instance. */
  public static final DiceConnectionManager INSTANCE = new DiceConnectionManager();

  /** Private constructor because of singleton design pattern. */
  private DiceConnectionManager() {
    // Factory database parameters come from the "org.brametro.dice.database" resource bundle. The devel
    // file named below is supplied through getDevelPropertiesFileName().
    super(FACTORY_DATABASES_RESOURCE_BUNDLE);
  }

  /** @return here "dice_devel_db.properties" */
  protected String getDevelPropertiesFileName() {
    return DEVEL_DATABASES_FILE_NAME;
  }

  /**
   * Call after modifying the lookups in the database. Will notify or re-notify observers.
   */
  public void lookupsChanged() {
    // notifyObservers does nothing unless the changed flag is set first. The flag is cleared after
    // notifying, so each call to this method notifies observers exactly once.
    setChanged();
    notifyObservers();
  }

  @Override
  protected DiceConnection buildConnection(DBConnectionParameters params) throws DBConnectionException {
    // The URL must not be null. The prefix tests are case-sensitive, so "JDBC:" or an empty URL
    // reaches the exception below.
    final String url = params.getUrl();
    if (url.startsWith("jdbc:")) {
      return new DiceConnectionJdbc(params);
    } else if (url.startsWith("hist:jdbc:")) {
      return new DiceConnectionJdbcHistory(params);
    } else if (url.startsWith("http:") || url.startsWith("https:")) {
      return new DiceConnectionHttp(params);
    } else if (url.startsWith("mux:")) {
      // A mux URL opens two further connections through this manager, using labels 1 and 2 from
      // the mux parameters. Each of those goes through buildConnection again and may itself be of
      // any supported kind.
      DiceConnection conn1 = openConnection(DiceConnectionMux.getConnLabel(params, 1));
      DiceConnection conn2 = openConnection(DiceConnectionMux.getConnLabel(params, 2));
      return new DiceConnectionMux(params, conn1, conn2);
    } else {
      // Any prefix not listed above is rejected rather than falling back to a default connection
      // type.
      throw new DBConnectionException("Unknown URL : " + url);
    }
  }
}
