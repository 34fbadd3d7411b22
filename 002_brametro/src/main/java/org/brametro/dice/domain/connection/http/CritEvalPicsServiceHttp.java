package org.brametro.dice.domain.connection.http;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.dice.service.CritEvalPicsServiceR;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.http.RemoteFileService;

/**
 * Client for HTTP service {@link CritEvalPicsServiceR}.
 * 
 */
public class CritEvalPicsServiceHttp extends RemoteFileService<CritEvalPicId> implements CritEvalPicsServiceR {

	/** Remote service name. */
	private static final String SERVLET_NAME = "pics";

	/**
	 * Opens connection to remote service.
	 * 
	 * @param serverRootUrl server root URL. Should be http[s]://servername[:port]/
	 * @param servletContextPath servlet context path
	 * @throws DBConnectionException if connection fails
	 */
	public CritEvalPicsServiceHttp(URL serverRootUrl, String servletContextPath) throws DBConnectionException {
		super(false, serverRootUrl, servletContextPath, SERVLET_NAME);
	}

	@Override
	protected String encodeFileId(CritEvalPicId picId) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// This produces "eval=...&idx=...&fmt=...". The eval id and the format's enum name are
		// URL-encoded, and the picture index is appended as decimal text.
		sb.append("eval=").append(URLEncoder.encode(picId.getEvalId().toString(), URL_ENCODING_CHARSET.name()));
		sb.append("&idx=").append(picId.getPicIndex());
		sb.append("&fmt=").append(URLEncoder.encode(picId.getFormat().name(), URL_ENCODING_CHARSET.name()));
		return sb.toString();
	}

}
