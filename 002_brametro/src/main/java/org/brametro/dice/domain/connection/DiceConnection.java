/*
 * Declares the connection contract to the DICE database. A connection is built from
 * DBConnectionParameters and hands out one object per data service, plus access to a personal
 * database, leaving each subclass to decide which parts are backed and how. The URL prefix
 * constants name the kinds of connection address, and the history subclass strips the "hist:" part
 * of its prefix before passing the rest to JDBC. Callers are expected to ask supportPersonalDB
 * before calling getPersonalDB, since an implementation may refuse the latter.
 */
package org.brametro.dice.domain.connection;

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
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionParameters;

/**
 * Interface to DICE DB
 */
public abstract class DiceConnection extends DBConnection {

    /**
     * Address prefixes. URL_JDBC_HISTORY is URL_JDBC with "hist:" in front, so a plain startsWith
     * test against URL_JDBC does not match a history address.
     */
    public static final String URL_JDBC = "jdbc:";
    public static final String URL_JDBC_HISTORY = "hist:jdbc:";
    public static final String URL_HTTP = "http:";
    public static final String URL_MUX = "mux:";


    public DiceConnection(DBConnectionParameters params) {
        super(params);
    }

    /**
     * Reports whether this connection offers a personal database. Test it before calling
     * getPersonalDB, which an implementation may reject with an exception.
     */
    public abstract PersonalDBSupport supportPersonalDB();

    public abstract PersonalDB getPersonalDB();

    public abstract DICELookupsService getLookupsService();

    public abstract CritService getCritService();

    public abstract CritSimilaritySpectra3GroupsService getCritSimilaritySpectra3GroupsService();

    public abstract CritSimilarityBalanceService getCritSimilarityBalanceService();

    public abstract CritSimilaritySensitivity3GroupsService getCritSimilaritySensitivity3GroupsService();

    public abstract CritSimilaritySensitivityService getCritSimilaritySensitivityService();

    public abstract CritPlotKEFFService getCritPlotKEFFService();

    public abstract CritEvalPicsServiceR getCritEvalPicsService();

    public abstract CritCalcFilesServiceR getCritCalcFilesService();

    public abstract CritSensitivitiesService getCritSensitivitiesService();

    public abstract AlarmService getAlarmService();

    public abstract FundService getFundService();

    public abstract MatrixUncsService getMatrixUncsService();

    public abstract MatrixSensService getMatrixSensService();

}
