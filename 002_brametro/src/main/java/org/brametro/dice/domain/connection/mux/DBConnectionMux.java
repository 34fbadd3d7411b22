/*
 * Presents two DiceConnection objects as one connection. A URL of the form mux:label1,label2 names
 * the two sides, and getConnLabel splits it. The constructor wraps the lookups and crit services
 * of both sides in mux services. The alarm, fund and matrix services come from the first
 * connection alone. Closing and greeting act on both sides, first then second.
 */
package org.brametro.dice.domain.connection.mux;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.service.AlarmService;
import org.brametro.dice.service.CritService;
import org.brametro.dice.service.FundService;
import org.brametro.dice.service.LookupsService;
import org.brametro.dice.service.MatrixService;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionParameters;

public class DBConnectionMux extends DiceConnection {
  private DiceConnection conn1;
  private DiceConnection conn2;
  private LookupsServiceMux lookupsService;
  private CritServiceMux critService;

  /**
   * The idx check runs before parsing, so a bad index throws IllegalArgumentException even for a
   * malformed URL. The whole URL must match: group 1 stops at the first comma and group 2 takes
   * the rest. So mux:a,b,c gives a for 1 and b,c for 2, and mux:,x gives an empty label for 1.
   */
  public static String getConnLabel(DBConnectionParameters params, int idx) throws DBConnectionException {
    if(idx!=1 && idx!=2)
      throw new IllegalArgumentException("Unexpected idx : "+idx);
    String urlStr = params.getUrl();
    Matcher mat = Pattern.compile("mux:([^,]*),(.*)").matcher(urlStr);
    if(!mat.matches())
      throw new DBConnectionException("Unexpected mux: connection url ["+urlStr+"]");
    return mat.group(idx);
  }

  public DBConnectionMux(DBConnectionParameters params,
                         DiceConnection conn1,
                         DiceConnection conn2) {
    super(params);
    this.conn1=conn1;
    this.conn2=conn2;
    // The mux services are built once from the services both connections hand out now; later
    // getters return these same instances.
    lookupsService = new LookupsServiceMux(conn1.getLookupsService(),
                                           conn2.getLookupsService());
    critService = new CritServiceMux(conn1.getCritService(),
                                     conn2.getCritService());
  }

  public void close() {
    conn1.close();
    conn2.close();
  }

  public AlarmService getAlarmService() {
    return conn1.getAlarmService();
  }

  public CritService getCritService() {
    return critService;
  }

  public FundService getFundService() {
    return conn1.getFundService();
  }

  public LookupsService getLookupsService() {
    return lookupsService;
  }

  public MatrixService getMatrixService() {
    return conn1.getMatrixService();
  }

  /**
   * Both sides are always asked, even when the first returns null. Two answers give two labelled
   * lines, each ending in a newline. One answer gives a single labelled line with no newline, and
   * none gives null.
   */
  public String hello() throws DBConnectionException {
    String hello1 = conn1.hello();
    String hello2 = conn2.hello();
    if(hello1!=null) {
      if(hello2!=null) {
        StringBuilder sb = new StringBuilder();
        sb.append(conn1.getLabel()).append(" : ").append(hello1).append("\n");
        sb.append(conn2.getLabel()).append(" : ").append(hello2).append("\n");
        return sb.toString();
      }
      return conn1.getLabel()+" : "+hello1;
    }
    if(hello2!=null) {
      return conn2.getLabel()+" : "+hello2;
    }
    return null;
  }

}
