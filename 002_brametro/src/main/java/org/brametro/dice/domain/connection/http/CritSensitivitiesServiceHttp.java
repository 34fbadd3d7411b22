/*
 * Implements CritSensitivitiesService as a remote client with a single operation, forwarded
 * through the call helper inherited from RemoteHttpClient.
 */
package org.brametro.dice.domain.connection.http;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.service.CritSensitivitiesService;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;
import org.brametro.sens.domain.sensitivity.SensitivityGenericProfileId;
import org.brametro.sens.domain.sensitivity.SummarizedCoefficients;

/**
 * Client for HTTP access to {@link CritSensitivitiesService}.
 */
public class CritSensitivitiesServiceHttp
		extends RemoteHttpClient
		implements CritSensitivitiesService {
	public CritSensitivitiesServiceHttp(URL servletRootUrl, String servletContextPath) throws DBConnectionException {
		super(servletRootUrl, servletContextPath);
	}

	@Override
	public Map<CritCalcFileId, Map<SensitivityGenericProfileId, SummarizedCoefficients>> getSensitivitiesIndex(Set<CritCalcFileId> sensIds) throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException {
		// The set of calculation-file ids is copied into a new HashSet before sending, so the
		// argument always has that concrete type whatever Set the caller passes; a null set throws
		// NullPointerException before any request. The reply is returned as the nested map the
		// interface declares, keyed first by file id, then by profile id.
		return call("CritSensitivitiesService.getSensitivitiesIndex(Set)", new HashSet<>(sensIds));
	}
}
