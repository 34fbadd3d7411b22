/*
 * STAND-IN for the bug-report server, which is not part of this project. The program
 * (org.brametro.bugreport.client.ErrorHandlerDialog) POSTs each bug report to the setting
 * bug_report.url as an HTML form (fields application, version, exception, message, stacktrace,
 * user.name, user.email, comment). This server receives those POSTs on this machine and writes
 * each report as a .properties file into a folder.
 *
 * Start:  java stubs/bugreport/BugReportServer.java PORT FOLDER
 *   e.g.  java stubs/bugreport/BugReportServer.java 8781 /tmp/bugreports
 * and set bug_report.url=http://localhost:8781/bugreport
 */
package bugreport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BugReportServer {

	public static final String PATH = "/bugreport";

	private final HttpServer server;
	private final File folder;
	private final AtomicInteger count = new AtomicInteger();

	/** Starts listening on localhost at the given port (0: any free port). */
	public BugReportServer(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		if (!folder.isDirectory()) {
			throw new IOException("not a folder: " + folder);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					receive(exchange);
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

	private void receive(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, "only POST is accepted");
			return;
		}
		Properties report = new Properties();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			report.setProperty(key, value);
		}
		if (report.getProperty("exception") == null || report.getProperty("stacktrace") == null) {
			answer(exchange, 400, "not a bug report: the exception and stacktrace fields are needed");
			return;
		}
		String name = "report-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-"
				+ count.incrementAndGet() + ".properties";
		// Written under another name first, so a reader never sees half a report.
		File tmp = new File(folder, name + ".part");
		OutputStream out = new FileOutputStream(tmp);
		try {
			report.store(out, "Bug report from " + exchange.getRemoteAddress());
		} finally {
			out.close();
		}
		File file = new File(folder, name);
		if (!tmp.renameTo(file)) {
			answer(exchange, 500, "cannot write " + file);
			return;
		}
		System.out.println("Bug report " + report.getProperty("exception") + " from "
				+ report.getProperty("application") + " " + report.getProperty("version") + " -> " + file);
		answer(exchange, 200, "report received as " + name);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) >= 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = (text + "\n").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: BugReportServer PORT FOLDER");
			System.exit(2);
		}
		BugReportServer server = new BugReportServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Bug report server on http://localhost:" + server.getPort() + PATH
				+ ", reports written into " + new File(args[1]).getAbsolutePath());
	}
}
