/*
 * Builds a JDBC-backed connection: the constructor loads the driver named in the parameters,
 * creates one pooled data source, and wires each database service implementation to that same
 * pool, injecting the lookups service into the others. The getters return these prebuilt services,
 * hello runs a count query to prove the pool can reach the database, and close shuts the pool
 * down, which ends its use by every service built here.
 */
package org.brametro.dice.domain.connection;

import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
import org.brametro.dice.service.AlarmService;
import org.brametro.dice.service.CritService;
import org.brametro.dice.service.FundService;
import org.brametro.dice.service.LookupsService;
import org.brametro.dice.service.MatrixService;
import org.brametro.dice.service.impl.db.AlarmServiceImpl;
import org.brametro.dice.service.impl.db.CritServiceImpl;
import org.brametro.dice.service.impl.db.FundServiceImpl;
import org.brametro.dice.service.impl.db.LookupsServiceImpl;
import org.brametro.dice.service.impl.db.MatrixServiceImpl;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class DBConnectionJdbc extends DBConnection {
	private static final Logger logger = Logger.getLogger(DBConnectionJdbc.class);
	
	/**
	 * Property names looked up through params.getValue in the constructor.
	 */
	private static final String KEY_USERNAME = "user";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_DRIVER = "driver";
	 
	private BasicDataSource ds;
 
	private LookupsService lookupsService;
	private CritService critService;
	private AlarmService alarmService;
	private FundService fundService;
	private MatrixService matrixService;
		
	public DBConnectionJdbc(DBConnectionParameters params) throws DBConnectionException {
		super(params);
		
		String url = params.getUrl();
		String username = params.getValue(KEY_USERNAME);
		String password= params.getValue(KEY_PASSWORD);
		String driverClassName = params.getValue(KEY_DRIVER);
		try {
			// Loading the driver class registers it with JDBC; a missing class becomes a
			// DBConnectionException, so the manager can report it and try the next label.
			Class.forName(driverClassName);
		} catch (ClassNotFoundException e) {
			throw new DBConnectionException("Cannot load driver [" + driverClassName + "]", e);
		}
		ds = new BasicDataSource();
		ds.setUrl(url);
		ds.setUsername(username);
		ds.setPassword(password);
		
		// Instanciate the service implementation and set the dependencies
		LookupsServiceImpl lookupsServiceImpl = new LookupsServiceImpl();
		lookupsServiceImpl.setDatasource(ds);
		lookupsService = lookupsServiceImpl;
		
		// Lookups is built first because matrix, crit, alarm and fund all receive it; matrix is
		// built before crit because crit takes this concrete matrix instance through
		// setMatrixServiceRW, not just the MatrixService interface.
		MatrixServiceImpl matrixServiceImpl = new MatrixServiceImpl();
		matrixServiceImpl.setDatasource(ds);
		matrixServiceImpl.setLookupsService(lookupsService);
		matrixService = matrixServiceImpl;
		
		CritServiceImpl critServiceImpl = new CritServiceImpl();
		critServiceImpl.setDatasource(ds);
		critServiceImpl.setLookupsService(lookupsService);
		critServiceImpl.setMatrixServiceRW(matrixServiceImpl);
		critService = critServiceImpl;
		
		AlarmServiceImpl alarmServiceImpl = new AlarmServiceImpl();
		alarmServiceImpl.setDatasource(ds);
		alarmServiceImpl.setLookupsService(lookupsService);
		alarmService = alarmServiceImpl;
		
		FundServiceImpl fundServiceImpl = new FundServiceImpl();
		fundServiceImpl.setDatasource(ds);
		fundServiceImpl.setLookupsService(lookupsService);
		fundService = fundServiceImpl;
	}
	
	@Override
	public void close() {
		logger.info("close()");
		try {
			// Closing the pool affects all five services, since they share ds; a SQLException is
			// only logged, so callers never see a close failure.
			ds.close();
		} catch (SQLException e) {
			logger.error(e);
		}
	}
	
	@Override
	public String hello() throws DBConnectionException {
		try {
			JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
			// The count value is discarded; only whether the query runs matters, and any
			// DataAccessException is rewrapped as a checked DBConnectionException.
			jdbcTemplate.queryForInt("SELECT COUNT(1) FROM icbevals");
		}
		catch (DataAccessException e) {
			throw new DBConnectionException("Unusable JDBC connection", e);
		}
		// A successful check yields no hello text.
		return null;
	}

	@Override
	public LookupsService getLookupsService() {
		return lookupsService;
	}

	@Override
	public CritService getCritService() {
		return critService;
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
	public MatrixService getMatrixService() {
		return matrixService;
	}
}
