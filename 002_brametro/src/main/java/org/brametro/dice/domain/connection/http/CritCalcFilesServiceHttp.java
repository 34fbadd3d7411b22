package org.brametro.dice.domain.connection.http;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.service.CritCalcFilesServiceR;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.http.RemoteFileService;

/**
 * Client for HTTP service {@link CritCalcFilesServiceR}.
 * 
 */
public class CritCalcFilesServiceHttp extends RemoteFileService<CritCalcFileId> implements CritCalcFilesServiceR {
	
	/** Relative service URL. */
	private static final String SERVLET_NAME = "file";

	/**
	 * Opens connection to remote service.
	 * 
	 * @param serverRootUrl server root URL. Should be http[s]://servername[:port]/
	 * @param servletContextPath servlet context path
	 * @throws DBConnectionException if connection fails
	 */
	public CritCalcFilesServiceHttp(URL serverRootUrl, String servletContextPath) throws DBConnectionException {
		// The "file" servlet serves these files. The first argument is true here but false for the
		// pics service.
		super(true, serverRootUrl, servletContextPath, SERVLET_NAME);
	}

	@Override
	protected String encodeFileId(CritCalcFileId calcFileId) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// This produces "case=...&type=...&code=...&lib=...". Case id and type are URL-encoded, so
		// a case id "A B&C" becomes "A+B%26C" and cannot split the parameter list. The code and
		// lib ids are appended as they are.
		sb.append("case=").append(URLEncoder.encode(calcFileId.getCaseId().toString(), URL_ENCODING_CHARSET.name()));
		sb.append("&type=").append(URLEncoder.encode(calcFileId.getFileType().getShortCode(), URL_ENCODING_CHARSET.name()));
		sb.append("&code=").append(calcFileId.getCalcId().getCodeName().getId());
		sb.append("&lib=").append(calcFileId.getCalcId().getDataLibrary().getId());
		return sb.toString();
	}

}
