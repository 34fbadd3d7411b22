/*
 * Downloads handbook files from a files servlet over HTTP. The constructor resolves the servlet
 * URL once. download appends the query string that the subclass builds from the file id, opens a
 * connection with caching off and turns the response code into a stream or an exception. On 200
 * the caller receives the open response stream, unzipped when gzip is set, and must close it. On
 * any other code the connection is dropped before the throw.
 */
package org.brametro.handbook.domain.connection.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;
import org.brametro.handbook.service.HandbookFilesServiceR;

/**
 * HTTP client of a files servlet. A file is requested with
 * {@code GET <server root>/<context path>/<servlet name>?<encoded file id>}; the servlet answers
 * 200 with the content of the file (gzip-compressed when this client was built with gzip true),
 * 404 when the file does not exist, 401 or 403 when its access is denied.
 *
 * @param <I> the file id type
 */
public abstract class RemoteFileService<I extends HandbookFileId<?>> implements HandbookFilesServiceR<I> {

	private static final Logger logger = Logger.getLogger(RemoteFileService.class);

	/** Charset of the URL-encoded parts of the file ids. */
	protected static final Charset URL_ENCODING_CHARSET = Charset.forName("UTF-8");

	private final boolean gzip;
	private final URL servletUrl;

	/**
	 * @param gzip whether the servlet sends the files gzip-compressed
	 * @param serverRootUrl server root URL, like http[s]://servername[:port]/
	 * @param servletContextPath servlet context path
	 * @param servletName name of the files servlet
	 * @throws DBConnectionException if the servlet URL cannot be built
	 */
	protected RemoteFileService(boolean gzip, URL serverRootUrl, String servletContextPath, String servletName)
			throws DBConnectionException {
		this.gzip = gzip;
		try {
			// Resolved against the root URL. With a root whose path is /app/, the context path
			// "ctx" gives /app/ctx/ followed by the servlet name, while "/ctx" replaces the root's
			// path and gives /ctx/ followed by the servlet name.
			this.servletUrl = new URL(serverRootUrl, servletContextPath + "/" + servletName);
		} catch (MalformedURLException e) {
			throw new DBConnectionException("Cannot construct URL", e);
		}
	}

	/**
	 * @return the query string designating the file
	 */
	protected abstract String encodeFileId(I fileId) throws UnsupportedEncodingException;

	@Override
	public InputStream download(I fileId) throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException {
		// The query is joined as plain text, not resolved, so encodeFileId must return it already
		// URL-encoded.
		URL url = new URL(servletUrl.toExternalForm() + "?" + encodeFileId(fileId));
		logger.debug("download " + url);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// Caches are off, so each download fetches the current content from the servlet.
		con.setUseCaches(false);
		// The request is sent here, so a network failure surfaces at this call as an IOException.
		int code = con.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			// The connection stays open for the caller; closing the returned stream releases it.
			InputStream is = new BufferedInputStream(con.getInputStream());
			// GZIPInputStream reads the gzip header in its constructor, so a body that is not gzip
			// fails here with an IOException.
			return gzip ? new GZIPInputStream(is) : is;
		}
		// Read before disconnect because it is needed for the message of the generic error.
		String message = con.getResponseMessage();
		con.disconnect();
		switch (code) {
		case HttpURLConnection.HTTP_NOT_FOUND:
			throw new HandbookFileNotFoundException(fileId + " not found");
		// 401 and 403 both reach the caller as access denied.
		case HttpURLConnection.HTTP_UNAUTHORIZED:
		case HttpURLConnection.HTTP_FORBIDDEN:
			throw new HandbookFileUnauthorizedException("Access denied to " + fileId);
		default:
			throw new IOException("Cannot download " + fileId + " : HTTP " + code + " " + message);
		}
	}

	@Override
	public InputStream download(HandbookFile<I> file) throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException {
		// Only the id is sent, so a stored and a temporary reference with the same id download the
		// same content.
		return download(file.getFileId());
	}
}
