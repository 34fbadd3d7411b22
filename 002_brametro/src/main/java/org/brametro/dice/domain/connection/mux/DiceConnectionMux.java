/*
 * Presents two DiceConnection instances as one. Lookups and crit queries go to both connections
 * through DICELookupsServiceMux and CritServiceMux, while every other theme service and the alarm
 * service come from conn1 alone. The constructor builds the combined lookups service first, then
 * rebinds any crit service that implements SwitchableLookupsService to it before wrapping both
 * crit services. Personal DB is not offered, close shuts both connections, and hello merges both
 * greetings.
 */
package org.brametro.dice.domain.connection.mux;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.personal.PersonalDB;
import org.brametro.dice.domain.connection.personal.PersonalDBSupport;
import org.brametro.dice.service.AlarmService;
import org.brametro.dice.service.CritCalcFilesServiceR;
import org.brametro.dice.service.CritEvalPicsServiceR;
import org.brametro.dice.service.CritPlotKEFFService;
import org.brametro.dice.service.CritSensitivitiesService;
import org.brametro.dice.service.CritService;
import org.brametro.dice.service.CritSimilarityBalanceService;
import org.brametro.dice.service.CritSimilaritySensitivity3GroupsService;
import org.brametro.dice.service.CritSimilaritySensitivityService;
import org.brametro.dice.service.CritSimilaritySpectra3GroupsService;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.service.FundService;
import org.brametro.dice.service.MatrixSensService;
import org.brametro.dice.service.MatrixUncsService;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionParameters;

public class DiceConnectionMux extends DiceConnection {

  private final DiceConnection                conn1;
  private final DiceConnection                conn2;
  private final DICELookupsServiceMux         lookupsService;
  private final CritServiceMux                critService;

  /**
   * Extracts one of the two sub-connection labels from a URL of the form "mux:first,second". Index
   * 1 yields the text up to the first comma, because [^,]* cannot pass a comma, and index 2 yields
   * everything after it; so "mux:a,b,c" gives "a" for 1 and "b,c" for 2. A URL without the prefix
   * or without a comma throws DBConnectionException, and any index other than 1 or 2 throws
   * IllegalArgumentException.
   */
  public static String getConnLabel(DBConnectionParameters params, int idx) throws DBConnectionException {
    if (idx != 1 && idx != 2) {
      throw new IllegalArgumentException("Unexpected idx : " + idx);
    }
    final String urlStr = params.getUrl();
    Matcher mat = Pattern.compile("mux:([^,]*),(.*)").matcher(urlStr);
    if (!mat.matches()) {
      throw new DBConnectionException("Unexpected mux: connection url [" + urlStr + "]");
    }
    return (mat.group(idx));
  }

  public DiceConnectionMux(DBConnectionParameters params, DiceConnection conn1, DiceConnection conn2) {
    super(params);
    this.conn1 = conn1;
    this.conn2 = conn2;
    // Built before the crit services because they are rebound to it just below.
    lookupsService = new DICELookupsServiceMux(conn1.getLookupsService(), conn2.getLookupsService());
    CritService cs1 = conn1.getCritService();
    CritService cs2 = conn2.getCritService();
    // An unchecked cast: the generic type argument cannot be verified at run time, so the result
    // is used only as a CritService.
    if (cs1 instanceof SwitchableLookupsService) {
      SwitchableLookupsService<CritService> scs1 = (SwitchableLookupsService<CritService>) cs1;
      cs1 = scs1.instanceUsingOtherLookupsService(lookupsService);
    }
    if (cs2 instanceof SwitchableLookupsService) {
      SwitchableLookupsService<CritService> scs2 = (SwitchableLookupsService<CritService>) cs2;
      cs2 = scs2.instanceUsingOtherLookupsService(lookupsService);
    }
    // If a crit service is not switchable it is kept as is and keeps its own lookups.
    critService = new CritServiceMux(cs1, cs2);
  }

  @Override
  public PersonalDBSupport supportPersonalDB() {
    return PersonalDBSupport.NOT_SUPPORTED;
  }

  /**
   * Callers should test supportPersonalDB first, which always reports NOT_SUPPORTED here.
   */
  @Override
  public PersonalDB getPersonalDB() {
    throw new UnsupportedOperationException("Personal DB is not supported by this connection");
  }

  @Override
  public void close() {
    // Closed in order, conn1 before conn2.
    conn1.close();
    conn2.close();
  }

  /**
   * From here on, except getCritService and getLookupsService, each getter delegates to conn1
   * only, so conn2 contributes nothing to these services.
   */
  @Override
  public AlarmService getAlarmService() {
    return conn1.getAlarmService();
  }

  @Override
  public CritService getCritService() {
    return critService;
  }

  @Override
  public CritSimilaritySpectra3GroupsService getCritSimilaritySpectra3GroupsService() {
    return conn1.getCritSimilaritySpectra3GroupsService();
  }

  @Override
  public CritSimilarityBalanceService getCritSimilarityBalanceService() {
    return conn1.getCritSimilarityBalanceService();
  }

  @Override
  public CritSimilaritySensitivity3GroupsService getCritSimilaritySensitivity3GroupsService() {
    return conn1.getCritSimilaritySensitivity3GroupsService();
  }

  @Override
  public CritSimilaritySensitivityService getCritSimilaritySensitivityService() {
    return conn1.getCritSimilaritySensitivityService();
  }

  @Override
  public CritPlotKEFFService getCritPlotKEFFService() {
    return conn1.getCritPlotKEFFService();
  }

  @Override
  public CritEvalPicsServiceR getCritEvalPicsService() {
    return conn1.getCritEvalPicsService();
  }

  @Override
  public CritCalcFilesServiceR getCritCalcFilesService() {
    return conn1.getCritCalcFilesService();
  }

  @Override
  public CritSensitivitiesService getCritSensitivitiesService() {
    return conn1.getCritSensitivitiesService();
  }

  @Override
  public FundService getFundService() {
    return conn1.getFundService();
  }

  @Override
  public DICELookupsService getLookupsService() {
    return lookupsService;
  }

  @Override
  public MatrixUncsService getMatrixUncsService() {
    return conn1.getMatrixUncsService();
  }

  @Override
  public MatrixSensService getMatrixSensService() {
    return conn1.getMatrixSensService();
  }

  /**
   * Each line is prefixed with its connection's label. When both answer, the result is two
   * newline-terminated lines, such as "A : x\nB : y\n". When only one answers, it is a single line
   * without a trailing newline. When neither answers, it is null.
   */
  @Override
  public String hello() throws DBConnectionException {
    String hello1 = conn1.hello();
    String hello2 = conn2.hello();
    if (hello1 != null) {
      if (hello2 != null) {
        StringBuilder sb = new StringBuilder();
        sb.append(conn1.getLabel()).append(" : ").append(hello1).append('\n');
        sb.append(conn2.getLabel()).append(" : ").append(hello2).append('\n');
        return (sb.toString());
      } else {
        return (conn1.getLabel() + " : " + hello1);
      }
    } else {
      if (hello2 != null) {
        return (conn2.getLabel() + " : " + hello2);
      } else {
        return (null);
      }
    }
  }

}
