/*
 * STAND-IN for the DICE services server, which is not part of this project: the web application
 * "dice" + servlet version (dice-services, see version_servlet.properties) whose servlets the HTTP
 * connection (org.brametro.dice.domain.connection.http.DiceConnectionHttp, connection URLs
 * http://...) talks to:
 *   - <root>/dice-services/connection: a POST of Java-serialised objects (two timing longs, the
 *     method signature such as "CritService.count(Query)", the number of arguments, the
 *     arguments), answered in gzip with two timing longs and the result (RemoteHttpClient.call), or
 *     for the searches with the columns, one QueryResultRow per row and null
 *     (RemoteHttpClient.stream); a Throwable stands for the result when the call throws;
 *   - <root>/dice-services/file?case=..&type=..&code=..&lib=..: a calculation file, gzipped
 *     (CritCalcFilesServiceHttp);
 *   - <root>/dice-services/pics?eval=..&idx=..&fmt=..: a picture (CritEvalPicsServiceHttp).
 * This server opens the sample database (connection db1 of org/brametro/dice/database.properties)
 * through the program's own DiceConnectionJdbc and answers every call by running the named method
 * of the matching service of that connection, found by reflection; the files come from the same
 * connection's files services. It listens on this machine only.
 *
 * Start from the repository root (the sample dataroot is relative to it), after mvn -B package:
 *   java -cp 'target/dice.jar:target/lib/*' stubs/connection/ConnectionServer.java 8783
 * and choose "Sample database over HTTP (stand-in server)" (http://localhost:8783/) in the
 * Database menu.
 */
package connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.GZIPOutputStream;

import org.brametro.dice.DICEVersions;
import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionJdbc;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.dice.domain.crit.pics.EvalPicFormat;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.dice.service.AlarmService;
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
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ConnectionServer {

	/** Names the clients give in the signatures to the parameter types of the services. */
	private static final Map<String, String> WIRE_TYPE_NAMES = new HashMap<String, String>();
	static {
		WIRE_TYPE_NAMES.put(DiceQuery.class.getSimpleName(), "Query");
		WIRE_TYPE_NAMES.put(DiceQueryColumns.class.getSimpleName(), "QueryColumns");
	}

	/** DICELookupsServiceHttp sends the moderator materials as an Object[] under this signature. */
	private static final String MODERATOR_MATERIALS_SIGNATURE = "DICELookupsService.getIsotopesOfModeratorMaterials(ModeratorMaterials)";

	private final DiceConnection connection;
	private final HttpServer server;
	/** Service of each signature, and its method. */
	private final Map<String, Object> services = new HashMap<String, Object>();
	private final Map<String, Method> methods = new HashMap<String, Method>();

	/**
	 * Starts listening on this machine at the given port (0: any free port), answering with the
	 * services of the given connection.
	 */
	public ConnectionServer(DiceConnection connection, int port) throws IOException {
		this.connection = connection;
		register(DICELookupsService.class, connection.getLookupsService());
		register(CritService.class, connection.getCritService());
		register(CritSimilaritySpectra3GroupsService.class, connection.getCritSimilaritySpectra3GroupsService());
		register(CritSimilarityBalanceService.class, connection.getCritSimilarityBalanceService());
		register(CritSimilaritySensitivity3GroupsService.class, connection.getCritSimilaritySensitivity3GroupsService());
		register(CritSimilaritySensitivityService.class, connection.getCritSimilaritySensitivityService());
		register(CritPlotKEFFService.class, connection.getCritPlotKEFFService());
		register(CritSensitivitiesService.class, connection.getCritSensitivitiesService());
		register(AlarmService.class, connection.getAlarmService());
		register(FundService.class, connection.getFundService());
		register(MatrixUncsService.class, connection.getMatrixUncsService());
		register(MatrixSensService.class, connection.getMatrixSensService());

		String contextPath = "/dice" + DICEVersions.getInstance().getVersionServlet();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(contextPath + "/connection", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					call(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.createContext(contextPath + "/file", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					file(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.createContext(contextPath + "/pics", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					picture(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Signatures as the *ServiceHttp clients write them: "Service.method(Type1,Type2)". */
	private void register(Class<?> serviceInterface, Object service) {
		for (Method m : serviceInterface.getMethods()) {
			StringBuilder sb = new StringBuilder();
			sb.append(serviceInterface.getSimpleName()).append('.').append(m.getName()).append('(');
			Class<?>[] types = m.getParameterTypes();
			for (int i = 0; i < types.length; i++) {
				String name = types[i].getSimpleName();
				sb.append(i > 0 ? "," : "").append(WIRE_TYPE_NAMES.containsKey(name) ? WIRE_TYPE_NAMES.get(name) : name);
			}
			String signature = sb.append(')').toString();
			if (signature.equals("DICELookupsService.getIsotopesOfModeratorMaterials(Set)")) {
				signature = MODERATOR_MATERIALS_SIGNATURE;
			}
			services.put(signature, service);
			methods.put(signature, m);
		}
	}

	private void call(HttpExchange exchange) throws IOException {
		long t0 = System.nanoTime();
		String signature = null;
		Object[] args = null;
		Object result;
		try {
			ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody());
			in.readLong();
			in.readLong();
			signature = (String) in.readObject();
			args = new Object[in.readInt()];
			for (int i = 0; i < args.length; i++) {
				args[i] = in.readObject();
			}
			result = null;
		} catch (ClassNotFoundException e) {
			result = e;
		}
		long t1 = System.nanoTime();
		if (result == null) {
			result = invoke(signature.replace(" ", ""), args);
		}
		long t2 = System.nanoTime();

		exchange.sendResponseHeaders(200, 0);
		ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(exchange.getResponseBody()));
		out.writeLong(t1 - t0);
		out.writeLong(t2 - t1);
		if (result instanceof DiceQueryResult) {
			writeRows(out, (DiceQueryResult) result);
		} else {
			out.writeObject(sendable(result));
		}
		out.close();
	}

	/** The result of the call, or what it threw. */
	private Object invoke(String signature, Object[] args) {
		if (signature.equals("hello()")) {
			try {
				connection.hello();
				return "Stand-in DICE server on " + connection.getLabel();
			} catch (Exception e) {
				return e;
			}
		}
		Method method = methods.get(signature);
		if (method == null) {
			return new NoSuchMethodException(signature);
		}
		if (signature.equals(MODERATOR_MATERIALS_SIGNATURE) && args[0] != null) {
			args[0] = new LinkedHashSet<Object>(Arrays.asList((Object[]) args[0]));
		}
		try {
			return method.invoke(services.get(signature), args);
		} catch (InvocationTargetException e) {
			return e.getCause();
		} catch (Exception e) {
			return e;
		}
	}

	/** The columns, each row, then null; a Throwable in place of them when reading fails. */
	private static void writeRows(ObjectOutputStream out, DiceQueryResult result) throws IOException {
		try {
			List<Column> columns;
			Iterator<?> rows;
			try {
				columns = new ArrayList<Column>(result.getColumns());
				rows = result.iterator();
			} catch (RuntimeException e) {
				out.writeObject(sendable(e));
				return;
			}
			out.writeObject(columns);
			while (true) {
				Object row;
				try {
					if (!rows.hasNext()) {
						break;
					}
					row = rows.next();
				} catch (RuntimeException e) {
					out.writeObject(sendable(e));
					return;
				}
				out.writeObject(row);
			}
			out.writeObject(null);
		} finally {
			result.close();
		}
	}

	/** The object itself, or for what cannot be serialised an exception saying so. */
	private static Object sendable(Object o) {
		try {
			ObjectOutputStream test = new ObjectOutputStream(new ByteArrayOutputStream());
			test.writeObject(o);
			test.close();
			return o;
		} catch (IOException e) {
			return new RuntimeException(o instanceof Throwable ? o.toString() : "Result cannot be serialised: " + e);
		}
	}

	private void file(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange);
		CritCalcFileId fileId;
		try {
			CalculationId calcId = new CalculationId(connection.getLookupsService().getCodeName(Integer.parseInt(q.get("code"))),
					connection.getLookupsService().getDataLibrary(Integer.parseInt(q.get("lib"))));
			fileId = new CritCalcFileId(CritCaseId.valueOf(q.get("case")), CalcFileType.valueOfDatabaseCode(q.get("type")), calcId);
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		InputStream in;
		try {
			in = connection.getCritCalcFilesService().download(fileId);
		} catch (Exception e) {
			exchange.sendResponseHeaders(status(e), -1);
			return;
		}
		exchange.sendResponseHeaders(200, 0);
		copy(in, new GZIPOutputStream(exchange.getResponseBody()));
	}

	private void picture(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange);
		CritEvalPicId picId;
		try {
			picId = new CritEvalPicId(CritEvalId.valueOf(q.get("eval")), Integer.parseInt(q.get("idx")), EvalPicFormat.valueOf(q.get("fmt")));
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		InputStream in;
		try {
			in = connection.getCritEvalPicsService().download(picId);
		} catch (Exception e) {
			exchange.sendResponseHeaders(status(e), -1);
			return;
		}
		exchange.sendResponseHeaders(200, 0);
		copy(in, exchange.getResponseBody());
	}

	private static int status(Exception e) {
		if (e instanceof HandbookFileNotFoundException) {
			return 404;
		}
		if (e instanceof HandbookFileUnauthorizedException) {
			return 403;
		}
		return 500;
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** The parameters of connection db1 of the connection list: the sample database. */
	public static DBConnectionParameters sampleDatabase() {
		ResourceBundle bundle = ResourceBundle.getBundle("org.brametro.dice.database");
		DBConnectionParameters params = new DBConnectionParameters(bundle.getString("db1.label"));
		for (String key : new String[] { "url", "user", "password", "driver", "dataroot" }) {
			params.setValue(key, bundle.getString("db1." + key));
		}
		return params;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: ConnectionServer PORT");
			System.exit(2);
		}
		DiceConnection connection = new DiceConnectionJdbc(sampleDatabase());
		ConnectionServer server = new ConnectionServer(connection, Integer.parseInt(args[0]));
		System.out.println("DICE services stand-in on http://localhost:" + server.getPort() + "/ (database "
				+ connection.getLabel() + ")");
	}
}
