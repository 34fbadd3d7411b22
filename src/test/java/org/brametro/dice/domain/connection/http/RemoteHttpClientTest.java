/*
 * Tests RemoteHttpClient against a JDK HttpServer that uses the same wire format. A request is an
 * object stream of two longs, a method signature string, an int argument count and that many
 * objects. A response is a gzipped object stream of two longs followed by whatever the answer list
 * holds. Each test fills answer before calling the client and reads receivedSignature afterwards.
 * Streamed results end with a null marker, and an exception object sent as the result comes back
 * rethrown, wrapped in DBConnectionUnckeckedException.
 */
package org.brametro.dice.domain.connection.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.handbook.domain.connection.DBConnectionUnckeckedException;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RemoteHttpClientTest {

	/**
	 * Serves both as the single query column and as the key of every row the server sends.
	 */
	private final Column num = new Column("NUM", "int", Integer.class);
	private HttpServer server;
	/** What the server answers after the two timing longs. */
	private final List<Object> answer = new ArrayList<Object>();
	/**
	 * Written on the server thread and read by the test after the client call has returned.
	 */
	private String receivedSignature;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The context must equal the client's base URL plus the "dice1" segment given in client().
		server.createContext("/dice1/connection", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody());
				try {
					// The two leading longs are read and ignored so that the signature is the next
					// object in the stream.
					in.readLong();
					in.readLong();
					receivedSignature = (String) in.readObject();
					// The arguments are read and discarded so the request body is fully consumed
					// before replying.
					int n = in.readInt();
					for (int i = 0; i < n; i++) {
						in.readObject();
					}
				} catch (ClassNotFoundException e) {
					throw new IOException(e);
				}
				exchange.sendResponseHeaders(200, 0);
				// The client must decompress before reading objects; out.close below writes the
				// gzip trailer.
				ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(exchange.getResponseBody()));
				// Zeros stand in the place of the two leading longs of the reply.
				out.writeLong(0);
				out.writeLong(0);
				for (Object o : answer) {
					out.writeObject(o);
				}
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private RemoteHttpClient client() throws Exception {
		return new RemoteHttpClient(new URL("http://localhost:" + server.getAddress().getPort() + "/"), "dice1");
	}

	private DiceQueryColumns columns() {
		DiceQueryColumns columns = new DiceQueryColumns();
		columns.add(num);
		return columns;
	}

	@Test
	public void streamedRowsAreReadUpToTheEndMarkerAndKept() throws Exception {
		// The streamed reply is the column list first, then the rows, then the null marker.
		answer.add(new ArrayList<Column>(columns()));
		for (int i = 1; i <= 3; i++) {
			QueryResultRow row = new QueryResultRow();
			row.put(num, i);
			answer.add(row);
		}
		// This null ends the row stream; without it the client would keep reading past the last
		// row.
		answer.add(null);

		DiceQueryResult result = client().stream("CritService.search(Query,QueryColumns)",
				new DiceQuery(new ArrayList<Criteria>()), columns());
		assertEquals("CritService.search(Query,QueryColumns)", receivedSignature);
		assertEquals(columns(), result.getColumns());
		// The iterator starts at the first row, whose value is 1.
		assertEquals(1, result.iterator().next().get(num));
		List<Map<Column, Comparable>> rows = result.getRows();
		assertEquals(3, rows.size());
		assertEquals(3, rows.get(2).get(num));
		// getRows returns the same kept list each time rather than reading the stream again.
		assertSame(rows, result.getRows());
		// rowAt is zero-based: index 1 is the second row, with value 2.
		assertEquals(2, result.rowAt(1).get(num));
	}

	@Test
	public void serverExceptionIsRethrown() throws Exception {
		answer.add(new IllegalArgumentException("bad query"));
		try {
			client().stream("FundService.search(Query,QueryColumns)", new DiceQuery(new ArrayList<Criteria>()), columns());
			fail();
		} catch (DBConnectionUnckeckedException e) {
			assertEquals("bad query", e.getCause().getMessage());
		}
	}

	@Test
	public void callGivesTheResultAsTheCallerTypesIt() throws Exception {
		answer.add(Boolean.TRUE);
		// The result type comes from the assignment target, so Boolean.TRUE arrives as a boolean.
		boolean exists = client().call("CritService.existsEvaluation(CritEvalId)");
		assertEquals(true, exists);
	}
}
