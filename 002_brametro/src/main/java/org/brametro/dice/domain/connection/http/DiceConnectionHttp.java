/*
 * Opens a DICE connection over HTTP. The constructor parses the connection parameters' URL as the
 * servlet root and builds a versioned context path. It then creates one HTTP-backed client per
 * service interface, each given that same root and path. The getters hand out these same instances
 * for the life of the connection, and hello() sends a separate check to the same endpoint.
 * Personal databases are reported as unsupported, and close() only writes a log line.
 */
package org.brametro.dice.domain.connection.http;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.brametro.dice.DICEVersions;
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
import org.brametro.dice.domain.connection.http.RemoteHttpClient;

public class DiceConnectionHttp extends DiceConnection {

	private static final Logger logger = Logger.getLogger(DiceConnectionHttp.class);

	private final DICELookupsService lookupsService;
	private final CritService critService;
	private final CritSimilaritySpectra3GroupsService critSimilaritySpectra3GroupsService;
	private final CritSimilarityBalanceService critSimilarityBalanceService;
	private final CritSimilaritySensitivity3GroupsService critSimilaritySensitivity3GroupsService;
	private final CritSimilaritySensitivityService critSimilaritySensitivityService;
	private final CritPlotKEFFService critPlotKEFFService;
	private final CritEvalPicsServiceHttp critEvalPicsService;
	private final CritCalcFilesServiceHttp critCalcFilesService;
	private final CritSensitivitiesService critSensitivitiesService;
	private final AlarmService alarmService;
	private final FundService fundService;
	private final MatrixUncsService matrixUncsService;
	private final MatrixSensService matrixSensService;

	/**
	 * Root URL of the remote servlet, parsed once from the connection parameters and shared by
	 * every service client and by hello().
	 */
	private final URL servletRootUrl;
	/**
	 * Context path given to every client: "dice" followed directly by the servlet version string
	 * from DICEVersions, with no separator, so a version string "X" gives "diceX".
	 */
	private final String servletContextPath;

	/**
	 * Any exception thrown by a client constructor aborts construction, so a connection object
	 * exists only once all fourteen clients were built.
	 */
	public DiceConnectionHttp(DBConnectionParameters params) throws DBConnectionException {
		super(params);
		String urlStr = params.getUrl();
		try {
			servletRootUrl = new URL(urlStr);
		} catch (MalformedURLException e) {
			throw new DBConnectionException("Cannot open HTTP connection", e);
		}
		servletContextPath = "dice" + DICEVersions.getInstance().getVersionServlet();

		// All clients are created here rather than on first use, so a failure in any of them shows
		// up when the connection is opened.
		lookupsService = new DICELookupsServiceHttp(servletRootUrl, servletContextPath);
		critService = new CritServiceHttp(servletRootUrl, servletContextPath);
		critSimilaritySpectra3GroupsService = new CritSimilaritySpectra3GroupsServiceHttp(servletRootUrl, servletContextPath);
		critSimilarityBalanceService = new CritSimilarityBalanceServiceHttp(servletRootUrl, servletContextPath);
		critSimilaritySensitivity3GroupsService = new CritSimilaritySensitivity3GroupsServiceHttp(servletRootUrl, servletContextPath);
		critSimilaritySensitivityService = new CritSimilaritySensitivityServiceHttp(servletRootUrl, servletContextPath);
		critPlotKEFFService = new CritPlotKEFFServiceHttp(servletRootUrl, servletContextPath);
		// The eval pics and calc files fields hold the HTTP classes themselves, while their
		// getters return them through the CritEvalPicsServiceR and CritCalcFilesServiceR
		// interfaces.
		critEvalPicsService = new CritEvalPicsServiceHttp(servletRootUrl, servletContextPath);
		critCalcFilesService = new CritCalcFilesServiceHttp(servletRootUrl, servletContextPath);
		critSensitivitiesService = new CritSensitivitiesServiceHttp(servletRootUrl, servletContextPath);
		alarmService = new AlarmServiceHttp(servletRootUrl, servletContextPath);
		fundService = new FundServiceHttp(servletRootUrl, servletContextPath);
		matrixUncsService = new MatrixUncsServiceHttp(servletRootUrl, servletContextPath);
		matrixSensService = new MatrixSensServiceHttp(servletRootUrl, servletContextPath);
	}

	@Override
	public PersonalDBSupport supportPersonalDB() {
		return PersonalDBSupport.NOT_SUPPORTED;
	}

	@Override
	public PersonalDB getPersonalDB() {
		throw new UnsupportedOperationException("Personal DB is not supported by this connection");
	}

	@Override
	public void close() {
		logger.info("close()");
	}

	@Override
	public String hello() throws DBConnectionException {
		RemoteHttpClient remoteHttp = new RemoteHttpClient(servletRootUrl, servletContextPath);
		String response = remoteHttp.sendHello();
		return response;
	}

	@Override
	public DICELookupsService getLookupsService() {
		return lookupsService;
	}

	@Override
	public CritService getCritService() {
		return critService;
	}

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
