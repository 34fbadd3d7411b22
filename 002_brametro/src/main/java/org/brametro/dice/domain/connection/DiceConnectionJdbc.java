/*
 * Opens a pooled JDBC data source from the connection parameters and wires each service declared
 * by DiceConnection onto it, so all of them share one pool that close() releases. The constructor
 * reads user, password, driver and data root from the parameters and loads the driver class. It
 * builds the lookups service first, then the services that depend on it, registers the four
 * similarity services in a registry keyed by axis, and hands that registry to the keff plot
 * service. The personal database is initialised last and its support level recorded. The getters
 * only return the objects built here, so each call yields the same instance, and hello() probes
 * the database by counting rows in icbevals.
 */
package org.brametro.dice.domain.connection;

import java.io.File;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
import org.brametro.dice.domain.connection.personal.PersonalDB;
import org.brametro.dice.domain.connection.personal.PersonalDBImpl;
import org.brametro.dice.domain.connection.personal.PersonalDBSupport;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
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
import org.brametro.dice.service.impl.CritSimilarityServicesRegistry;
import org.brametro.dice.service.impl.db.AlarmServiceNoHistory;
import org.brametro.dice.service.impl.db.CritCalcFilesServiceNoHistory;
import org.brametro.dice.service.impl.db.CritEvalPicsServiceNoHistory;
import org.brametro.dice.service.impl.db.CritPlotKEFFServiceNoHistory;
import org.brametro.dice.service.impl.db.CritServiceNoHistory;
import org.brametro.dice.service.impl.db.CritSimilarityBalanceServiceImpl;
import org.brametro.dice.service.impl.db.CritSimilaritySensitivity3GroupsServiceImpl;
import org.brametro.dice.service.impl.db.CritSimilaritySensitivityServiceImpl;
import org.brametro.dice.service.impl.db.CritSimilaritySpectra3GroupsServiceImpl;
import org.brametro.dice.service.impl.db.DICELookupsServiceNoHistory;
import org.brametro.dice.service.impl.db.FundServiceNoHistory;
import org.brametro.dice.service.impl.db.MatrixSensServiceNoHistory;
import org.brametro.dice.service.impl.db.MatrixUncsServiceNoHistory;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This is the non-history JDBC implementation. Every service field is final and assigned once in
 * the constructor, and the getters never rebuild them.
 */
public class DiceConnectionJdbc extends DiceConnection {

    private static final Logger logger = Logger.getLogger(DiceConnectionJdbc.class);

    /**
     * These are the keys looked up in the parameters. The URL itself comes from getUrl rather than
     * from a key and is passed to the data source unchanged.
     */
    private static final String KEY_USERNAME = "user";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_DRIVER = "driver";
    private static final String KEY_DATAROOT = "dataroot";


    /**
     * The pool is shared by every service given it through setDatasource, and close() releases it
     * for all of them.
     */
    private final BasicDataSource ds;

    private final DICELookupsService lookupsService;
    private final CritService critService;
    private final CritSimilaritySpectra3GroupsService critSimilaritySpectra3GroupsService;
    private final CritSimilarityBalanceService critSimilarityBalanceService;
    private final CritSimilaritySensitivity3GroupsService critSimilaritySensitivity3GroupsService;
    private final CritSimilaritySensitivityService critSimilaritySensitivityService;
    private final CritPlotKEFFService critPlotKEFFService;
    private final CritEvalPicsServiceR critEvalPicsService;
    private final CritCalcFilesServiceR critCalcFilesService;
    private final CritSensitivitiesService critSensitivitiesService;
    private final AlarmService alarmService;
    private final FundService fundService;
    private final MatrixUncsService matrixUncsService;
    private final MatrixSensService matrixSensService;

    /**
     * Holds the support level returned by PersonalDBImpl.init() during construction, fixed for the
     * life of the connection.
     */
    private final PersonalDBSupport personalDBSupport;
    private final PersonalDB personalDB;


    public DiceConnectionJdbc(DBConnectionParameters params) throws DBConnectionException {
        super(params);

        String url = params.getUrl();
        String username = params.getValue(KEY_USERNAME);
        String password = params.getValue(KEY_PASSWORD);
        String driverClassName = params.getValue(KEY_DRIVER);
        String dataRootStr = params.getValue(KEY_DATAROOT);
        // The data root is handed to the calc-files, evaluation-pictures and matrix-sensitivity
        // services as their store root. A missing or unreadable folder is only logged, so
        // construction still completes.
        File dataRoot = new File(dataRootStr);

        // The else-if chain logs at most one warning: existence is tested first, so a missing path
        // is never also reported as not being a directory.
        if (!dataRoot.exists()) {
            logger.warn("Files store root folder does not exist : " + dataRoot);
        } else if (!dataRoot.isDirectory()) {
            logger.warn("Files store path is not a directory : " + dataRoot);
        } else if (!dataRoot.canRead()) {
            logger.warn("Can't read files store root folder : " + dataRoot);
        }

        try {
            // Loading the driver class lets it register itself with java.sql.DriverManager, as
            // JDBC drivers do on class initialisation. A missing class aborts construction with a
            // DBConnectionException that names the driver.
            Class.forName(driverClassName);
        } catch (ClassNotFoundException e) {
            throw new DBConnectionException("Cannot load driver [" + driverClassName + "]", e);
        }

        // Only the URL and credentials are set here. commons-dbcp creates the pool on the first
        // connection request, so a wrong URL or password surfaces later, for example in hello(),
        // not in this constructor.
        ds = new BasicDataSource();
        ds.setUrl(url);
        ds.setUsername(username);
        ds.setPassword(password);
        // The lookups service is built before all the others because most of them receive it
        // through setLookupsService.
        DICELookupsServiceNoHistory lookupsServiceImpl = new DICELookupsServiceNoHistory();
        lookupsServiceImpl.setDatasource(ds);
        lookupsService = lookupsServiceImpl;

        // Lookup service dependent services:
        CritCalcFilesServiceNoHistory critCalcFilesServiceImpl = new CritCalcFilesServiceNoHistory();
        // The calc-files implementation is kept in a local so it can later be injected into the
        // sensitivity similarity service and into CritSensitivitiesServiceImpl. Both of those need
        // it to exist first.
        critCalcFilesServiceImpl.setDatasource(ds);
        critCalcFilesServiceImpl.setStoreRootFolder(dataRoot);
        critCalcFilesServiceImpl.setLookupsService(lookupsService);
        critCalcFilesService = critCalcFilesServiceImpl;

        CritServiceNoHistory critServiceImpl = new CritServiceNoHistory();
        critServiceImpl.setDatasource(ds);
        critServiceImpl.setLookupsService(lookupsService);
        critService = critServiceImpl;

        // Build Similarity services:
        CritSimilarityServicesRegistry critSimilarityServicesRegistry = new CritSimilarityServicesRegistry();

        // ... Spectra3Groups
        CritSimilaritySpectra3GroupsServiceImpl critSimilaritySpectra3GroupsServiceImpl = new CritSimilaritySpectra3GroupsServiceImpl();
        critSimilaritySpectra3GroupsServiceImpl.setDatasource(ds);
        critSimilaritySpectra3GroupsServiceImpl.setLookupsService(lookupsService);
        critSimilaritySpectra3GroupsService = critSimilaritySpectra3GroupsServiceImpl;
        // Each similarity service is stored in its own field and also registered under its
        // CritSimilarityAxis, so the keff plot service receives all four through one registry
        // keyed by axis.
        critSimilarityServicesRegistry.register(CritSimilarityAxis.SPECTRA_3_GROUPS, critSimilaritySpectra3GroupsServiceImpl);

        // ... Balance
        CritSimilarityBalanceServiceImpl critSimilarityBalanceServiceImpl = new CritSimilarityBalanceServiceImpl();
        critSimilarityBalanceServiceImpl.setDatasource(ds);
        critSimilarityBalanceServiceImpl.setLookupsService(lookupsService);
        critSimilarityBalanceService = critSimilarityBalanceServiceImpl;
        critSimilarityServicesRegistry.register(CritSimilarityAxis.NEUTRON_BALANCE, critSimilarityBalanceServiceImpl);

        // ... Sensitivity3Groups
        CritSimilaritySensitivity3GroupsServiceImpl critSimilaritySensitivity3GroupsServiceImpl = new CritSimilaritySensitivity3GroupsServiceImpl();
        critSimilaritySensitivity3GroupsServiceImpl.setDatasource(ds);
        critSimilaritySensitivity3GroupsServiceImpl.setLookupsService(lookupsService);
        critSimilaritySensitivity3GroupsService = critSimilaritySensitivity3GroupsServiceImpl;
        critSimilarityServicesRegistry.register(CritSimilarityAxis.SENSITIVITY_3_GROUPS, critSimilaritySensitivity3GroupsServiceImpl);

        // ... Sensitivity
        CritSimilaritySensitivityServiceImpl critSimilaritySensitivityServiceImpl = new CritSimilaritySensitivityServiceImpl();
        critSimilaritySensitivityServiceImpl.setDatasource(ds);
        critSimilaritySensitivityServiceImpl.setLookupsService(lookupsService);
        // Unlike the other three similarity services, this one also gets the calc-files service.
        critSimilaritySensitivityServiceImpl.setCritCalcFilesService(critCalcFilesServiceImpl);
        critSimilaritySensitivityService = critSimilaritySensitivityServiceImpl;
        critSimilarityServicesRegistry.register(CritSimilarityAxis.SENSITIVITY, critSimilaritySensitivityServiceImpl);

        // Build CritPlotKEFF service
        CritPlotKEFFServiceNoHistory critPlotKEFFServiceImpl = new CritPlotKEFFServiceNoHistory();
        critPlotKEFFServiceImpl.setDatasource(ds);
        critPlotKEFFServiceImpl.setLookupsService(lookupsService);
        // The keff plot service is built after the four registrations, so the registry it receives
        // already holds every similarity axis.
        critPlotKEFFServiceImpl.setSimilaritySvcsRegistry(critSimilarityServicesRegistry);
        critPlotKEFFService = critPlotKEFFServiceImpl;

        // Build other services

        CritEvalPicsServiceNoHistory critEvalPicsServiceImpl = new CritEvalPicsServiceNoHistory();
        critEvalPicsServiceImpl.setDatasource(ds);
        critEvalPicsServiceImpl.setStoreRootFolder(dataRoot);
        critEvalPicsService = critEvalPicsServiceImpl;

        // Its only dependency set here is the calc-files service; no data source or lookups
        // service is injected.
        CritSensitivitiesServiceImpl critSensitivitiesServiceImpl = new CritSensitivitiesServiceImpl();
        critSensitivitiesServiceImpl.setCalcFilesService(critCalcFilesServiceImpl);
        critSensitivitiesService = critSensitivitiesServiceImpl;

        AlarmServiceNoHistory alarmServiceImpl = new AlarmServiceNoHistory();
        alarmServiceImpl.setDatasource(ds);
        alarmServiceImpl.setLookupsService(lookupsService);
        alarmService = alarmServiceImpl;

        FundServiceNoHistory fundServiceImpl = new FundServiceNoHistory();
        fundServiceImpl.setDatasource(ds);
        fundServiceImpl.setLookupsService(lookupsService);
        fundService = fundServiceImpl;

        // Neither matrix service is given the lookups service, and only the sensitivity one is
        // also given the file store root.
        MatrixUncsServiceNoHistory matrixUncsServiceImpl = new MatrixUncsServiceNoHistory();
        matrixUncsServiceImpl.setDatasource(ds);
        matrixUncsService = matrixUncsServiceImpl;

        MatrixSensServiceNoHistory matrixSensServiceImpl = new MatrixSensServiceNoHistory();
        matrixSensServiceImpl.setDatasource(ds);
        matrixSensServiceImpl.setStoreRootFolder(dataRoot);
        matrixSensService = matrixSensServiceImpl;

        // Personal DB
        PersonalDBImpl personalDBImpl = new PersonalDBImpl();
        personalDBImpl.setDatasource(ds);
        personalDBImpl.setLookupsService(lookupsService);
        // Runs last so that the data source and lookups service are set before init(). Its result
        // is what supportPersonalDB returns.
        personalDBSupport = personalDBImpl.init();
        personalDB = personalDBImpl;

    }

    @Override
    public PersonalDBSupport supportPersonalDB() {
        return personalDBSupport;
    }

    @Override
    public PersonalDB getPersonalDB() {
        return personalDB;
    }

    /**
     * @see org.brametro.handbook.domain.connection.DBConnection#close()
     */
    @Override
    public void close() {
        logger.info("close()");

        try {
            // A SQLException from closing the pool is logged and swallowed, so close() never
            // propagates it.
            ds.close();
        } catch (SQLException e) {
            logger.error("close()", e);
        }
    }


    @Override
    public String hello() throws DBConnectionException {
        // Counts the rows of icbevals purely as a liveness probe and logs the count at debug
        // level. It returns null on success, and any Spring DataAccessException, such as bad
        // credentials first detected here, is rethrown as a DBConnectionException.
        try {
            JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
            int nbCritEvals = jdbcTemplate.queryForObject("SELECT COUNT(1) FROM icbevals", Integer.class);
            logger.debug("hello() : " + nbCritEvals + " rows in ICBEVALS");
            return null;
        } catch (DataAccessException e) {
            throw new DBConnectionException("Unusable JDBC connection", e);
        }
    }

    /**
     * Each getter returns the instance built in the constructor, the same object on every call.
     */
    @Override
    public DICELookupsService getLookupsService() {
        return lookupsService;
    }

    @Override
    public CritService getCritService() {
        return critService;
    }

    /**
     * The similarity getters return the same objects that were registered in the registry given to
     * the keff plot service.
     */
    @Override
    public CritSimilaritySpectra3GroupsService getCritSimilaritySpectra3GroupsService() {
        return critSimilaritySpectra3GroupsService;
    }

    @Override
    public CritSimilarityBalanceService getCritSimilarityBalanceService() {
        return critSimilarityBalanceService;
    }

    @Override
    public CritSimilaritySensitivity3GroupsService getCritSimilaritySensitivity3GroupsService() {
        return critSimilaritySensitivity3GroupsService;
    }

    @Override
    public CritSimilaritySensitivityService getCritSimilaritySensitivityService() {
        return critSimilaritySensitivityService;
    }

    @Override
    public CritPlotKEFFService getCritPlotKEFFService() {
        return critPlotKEFFService;
    }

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
