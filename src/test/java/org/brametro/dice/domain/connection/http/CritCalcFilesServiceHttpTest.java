/*
 * Checks that the HTTP file service unpacks a gzip-compressed download and turns HTTP error
 * statuses into handbook exceptions, using a JDK HttpServer inside the test on a free port. The
 * handler looks only at the raw query string. The query for case 1 of LEU-COMP-THERM-001, input
 * file, code 3 and library 5 gets a gzipped body; any other request gets 403 if it names library 6
 * and 404 otherwise. The service gets the server root URL and the path segment "dice", so its
 * requests must reach the /dice/file context.
 */
package org.brametro.dice.domain.connection.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;
import org.brametro.tools.FileToolbox;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class CritCalcFilesServiceHttpTest {

	@Test
	public void downloadsGzippedFileAndMapsErrorStatuses() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress; backlog
		// 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/dice/file", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			// The prefix fixes the parameter order case, type, code, lib and the value INP for an
			// input file, while still letting the service append further parameters.
			if (query.startsWith("case=LEU-COMP-THERM-001-001&type=INP&code=3&lib=5")) {
				// Length 0 selects chunked transfer, since the compressed size is not known before
				// writing.
				exchange.sendResponseHeaders(200, 0);
				// Closing the gzip stream writes the gzip trailer and closes the response body;
				// without it the client would read a truncated stream.
				try (OutputStream os = new GZIPOutputStream(exchange.getResponseBody())) {
					os.write("input deck".getBytes(StandardCharsets.UTF_8));
				}
			} else {
				// Length -1 means no body. fileId(2, 5) asks for case 2 and gets 404; fileId(1, 6)
				// names lib=6 and gets 403.
				exchange.sendResponseHeaders(query.contains("lib=6") ? 403 : 404, -1);
			}
			exchange.close();
		});
		server.start();
		try {
			CritCalcFilesServiceHttp service = new CritCalcFilesServiceHttp(
					new URL("http://localhost:" + server.getAddress().getPort() + "/"), "dice");

			ByteArrayOutputStream content = new ByteArrayOutputStream();
			try (InputStream is = service.download(fileId(1, 5))) {
				FileToolbox.copy(is, content, false);
			}
			assertEquals("input deck", content.toString("UTF-8"));
			try {
				service.download(fileId(2, 5));
				fail();
			} catch (HandbookFileNotFoundException expected) {
			}
			try {
				service.download(fileId(1, 6));
				fail();
			} catch (HandbookFileUnauthorizedException expected) {
			}
		} finally {
			// Stopped in finally so a failed assertion does not leave the server thread running.
			server.stop(0);
		}
	}

	/**
	 * Only the case number and library key vary between calls; the evaluation, file type and code
	 * 3 are the same in every id.
	 */
	private static CritCalcFileId fileId(int caseNumber, int libraryKey) {
		return new CritCalcFileId(CritCaseId.create(CritEvalId.valueOf("LEU-COMP-THERM-001"), caseNumber),
				CalcFileType.INPUT, new CalculationId(new CodeName(3, "MCNP"), new DataLibrary(libraryKey, "lib")));
	}
}
