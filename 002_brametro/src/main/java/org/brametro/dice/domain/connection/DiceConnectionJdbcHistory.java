/*
 * Opens a pooled JDBC connection to the history database and wires the services built for it,
 * leaving the similarity, keff plot and personal-database parts unavailable. The constructor
 * strips the "hist:" prefix from the URL, reads the same parameter keys as the plain JDBC
 * connection and loads the driver. It then builds the lookups service before the services that
 * take it. Unsupported getters throw instead of returning null, so callers must avoid them on this
 * connection type; for the personal database, supportPersonalDB reports NOT_SUPPORTED as the way
 * to detect that. close() releases the one shared pool.
 */
package org.brametro.dice.domain.connection;

import java.io.File;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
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
import org.brametro.dice.service.impl.CritSensitivitiesServiceImpl;
import org.brametro.dice.service.impl.db.AlarmServiceHistory;
import org.brametro.dice.service.impl.db.CritCalcFilesServiceHistory;
import org.brametro.dice.service.impl.db.CritEvalPicsServiceHistory;
import org.brametro.dice.service.impl.db.CritServiceHistory;
import org.brametro.dice.service.impl.db.DICELookupsServiceHistory;
import org.brametro.dice.service.impl.db.FundServiceHistory;
import org.brametro.dice.service.impl.db.MatrixSensServiceHistory;
import org.brametro.dice.service.impl.db.MatrixUncsServiceHistory;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * JDBC connect to the History database
 */
public class DiceConnectionJdbcHistory extends DiceConnection {

    private static final Logger logger = Logger.getLogger(DiceConnectionJdbcHistory.class);

    /**
     * These are the same parameter keys as in DiceConnectionJdbc, so one parameter set serves
     * either connection kind apart from the URL prefix.
     */
    private static final String KEY_USERNAME = "user";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_DRIVER = "driver";
    private static final String KEY_DATAROOT = "dataroot";


    /**
     * The pool is shared by every service given it below, and close() releases it.
     */
    private final BasicDataSource ds;

    /**
     * No similarity, keff plot or personal-database fields exist here, and their getters throw
     * instead.
     */
    private final DICELookupsService lookupsService;
    private final CritService critService;
    private final CritEvalPicsServiceR critEvalPicsService;
    private final CritCalcFilesServiceR critCalcFilesService;
    private final CritSensitivitiesService critSensitivitiesService;
    private final AlarmService alarmService;
    private final FundService fundService;
    private final MatrixUncsService matrixUncsService;
    private final MatrixSensService matrixSensService;




    /**
     * Connect to the given history database
     *
     * @param params
     *            URL should be in the form of "hist:jdbc:...."
     * @throws DBConnectionException
     */
    public DiceConnectionJdbcHistory(DBConnectionParameters params) throws DBConnectionException {
        super(params);

        // Drops exactly the first five characters, the length of "hist:", so "hist:jdbc:x" becomes
        // "jdbc:x". The prefix is not checked: a URL without it still loses its first five
        // characters, and one shorter than five throws StringIndexOutOfBoundsException.
        String url = params.getUrl().substring("hist:".length()); // skip "hist:" because it is not a JDBC url
        String username = params.getValue(KEY_USERNAME);
        String password = params.getValue(KEY_PASSWORD);
        String driverClassName = params.getValue(KEY_DRIVER);
        String dataRootStr = params.getValue(KEY_DATAROOT);
        File dataRoot = new File(dataRootStr);

        // These checks only warn, and the chain logs at most one message.
        if (!dataRoot.exists()) {
            logger.warn("Files stores root folder does not exist : " + dataRoot);
        } else if (!dataRoot.isDirectory()) {
            logger.warn("Files stores path is not a directory : " + dataRoot);
        } else if (!dataRoot.canRead()) {
            logger.warn("Can't read files stores : " + dataRoot);
        }

        try {
            // A missing driver class aborts construction with a DBConnectionException naming the
            // class.
            Class.forName(driverClassName);
        } catch (ClassNotFoundException e) {
            throw new DBConnectionException("Cannot load driver [" + driverClassName + "]", e);
        }

        // commons-dbcp creates the pool on the first connection request, so bad credentials show
        // up in hello() or in the first query, not here.
        ds = new BasicDataSource();
        ds.setUrl(url);
        ds.setUsername(username);
        ds.setPassword(password);

        // Built first because the crit, calc-files, alarm and fund services are all given it.
        DICELookupsServiceHistory lookupsServiceImpl = new DICELookupsServiceHistory();
        lookupsServiceImpl.setDatasource(ds);
        lookupsService = lookupsServiceImpl;

        CritServiceHistory critServiceImpl = new CritServiceHistory();
        critServiceImpl.setDatasource(ds);
        critServiceImpl.setLookupsService(lookupsService);
        critService = critServiceImpl;

        CritEvalPicsServiceHistory critEvalPicsServiceImpl = new CritEvalPicsServiceHistory();
        critEvalPicsServiceImpl.setDatasource(ds);
        critEvalPicsServiceImpl.setStoreRootFolder(dataRoot);
        critEvalPicsService = critEvalPicsServiceImpl;

        // Built before CritSensitivitiesServiceImpl, which receives this calc-files implementation
        // as its only dependency.
        CritCalcFilesServiceHistory critCalcFilesServiceImpl = new CritCalcFilesServiceHistory();
        critCalcFilesServiceImpl.setDatasource(ds);
        critCalcFilesServiceImpl.setStoreRootFolder(dataRoot);
        critCalcFilesServiceImpl.setLookupsService(lookupsService);
        critCalcFilesService = critCalcFilesServiceImpl;

        CritSensitivitiesServiceImpl critSensitivitiesServiceImpl = new CritSensitivitiesServiceImpl();
        critSensitivitiesServiceImpl.setCalcFilesService(critCalcFilesServiceImpl);
        critSensitivitiesService = critSensitivitiesServiceImpl;

        AlarmServiceHistory alarmServiceImpl = new AlarmServiceHistory();
        alarmServiceImpl.setDatasource(ds);
        alarmServiceImpl.setLookupsService(lookupsService);
        alarmService = alarmServiceImpl;

        FundServiceHistory fundServiceImpl = new FundServiceHistory();
        fundServiceImpl.setDatasource(ds);
        fundServiceImpl.setLookupsService(lookupsService);
        fundService = fundServiceImpl;

        // Neither matrix service gets the lookups service, and only the sensitivity one gets the
        // file store root.
        MatrixUncsServiceHistory matrixUncsServiceImpl = new MatrixUncsServiceHistory();
        matrixUncsServiceImpl.setDatasource(ds);
        matrixUncsService = matrixUncsServiceImpl;

        MatrixSensServiceHistory matrixSensServiceImpl = new MatrixSensServiceHistory();
        matrixSensServiceImpl.setDatasource(ds);
        matrixSensServiceImpl.setStoreRootFolder(dataRoot);
        matrixSensService = matrixSensServiceImpl;


    }

    /**
     * Returns the constant without touching the database. Callers should test it before calling
     * getPersonalDB, which always throws on this connection.
     */
    @Override
    public PersonalDBSupport supportPersonalDB() {
        return PersonalDBSupport.NOT_SUPPORTED;
    }

    @Override
    public PersonalDB getPersonalDB() {
        throw new UnsupportedOperationException("Personal DB is not supported by this connection");
    }

    /**
     * @see org.brametro.handbook.domain.connection.DBConnection#close()
     */
    @Override
    public void close() {
        logger.info("close()");

        try {
            // A SQLException from closing the pool is logged and not rethrown.
            ds.close();
        } catch (SQLException e) {
            logger.error("close()", e);
        }
    }


    @Override
    public String hello() throws DBConnectionException {
        try {
            // Runs the same probe as the plain JDBC connection: it counts icbevals rows, returns
            // null on success and wraps any DataAccessException in a DBConnectionException.
            JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
            int nbCritEvals = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM icbevals", Integer.class);
            logger.debug("hello() : " + nbCritEvals + " rows in ICBEVALS");
            return null;
        } catch (DataAccessException e) {
            throw new DBConnectionException("Unusable JDBC connection", e);
        }
    }

    @Override
    public DICELookupsService getLookupsService() {
        return lookupsService;
    }

    @Override
    public CritService getCritService() {
        return critService;
    }

    /**
     * The four similarity getters and the keff plot getter all throw IllegalStateException, since
     * this class builds neither those services nor a similarity registry.
     */
    @Override
    public CritSimilaritySpectra3GroupsService getCritSimilaritySpectra3GroupsService() {
        throw new IllegalStateException("Not implemented");
    }

    @Override
    public CritSimilarityBalanceService getCritSimilarityBalanceService() {
        throw new IllegalStateException("Not implemented");
    }

    @Override
    public CritSimilaritySensitivity3GroupsService getCritSimilaritySensitivity3GroupsService() {
        throw new IllegalStateException("Not implemented");
    }

    @Override
    public CritSimilaritySensitivityService getCritSimilaritySensitivityService() {
        throw new IllegalStateException("Not implemented");
    }

    @Override
    public CritPlotKEFFService getCritPlotKEFFService() {
        throw new IllegalStateException("Not implemented");
    }

    /**
     * The remaining getters return the history implementations built in the constructor, the same
     * instance on every call.
     */
    @Override
    public CritEvalPicsServiceR getCritEvalPicsService() {
        return critEvalPicsService;
    }

    @Override
    public CritCalcFilesServiceR getCritCalcFilesService() {
        return critCalcFilesService;
    }

    @Override
    public CritSensitivitiesService getCritSensitivitiesService() {
        return critSensitivitiesService;
    }

    @Override
    public AlarmService getAlarmService() {
        return alarmService;
    }

    @Override
    public FundService getFundService() {
        return fundService;
    }

    @Override
    public MatrixUncsService getMatrixUncsService() {
        return matrixUncsService;
    }

    @Override
    public MatrixSensService getMatrixSensService() {
        return matrixSensService;
    }

}
