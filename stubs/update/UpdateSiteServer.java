/*
 * STAND-IN for the live-update server, which is not part of this project. The program
 * (update.starter.UpdateStarter, from Dice at start-up and File > Check update...) reads
 * <live_update.url>update.conf and <live_update.url>Updater.jar; the updater (Updater.jar) then
 * reads the files update.conf lists, relative to it. This server serves, below
 * http://localhost:PORT/update/, the files of a site folder (update.conf and the files of the
 * update) and, as Updater.jar, the updater jar the build makes.
 *
 * Start (from the project folder, after mvn package):
 *         java stubs/update/UpdateSiteServer.java PORT [SITE_FOLDER [UPDATER_JAR]]
 *   e.g.  java stubs/update/UpdateSiteServer.java 8782
 * SITE_FOLDER defaults to stubs/update/site, UPDATER_JAR to target/dice-updater.jar.
 * Then set live_update.enabled=true and live_update.url=http://localhost:8782/update/
 */
package update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateSiteServer {

	public static final String PATH = "/update/";

	public static final String UPDATER_JAR_NAME = "Updater.jar";

	private final HttpServer server;
	private final File siteFolder;
	private final File updaterJar;

	/** Starts listening on localhost at the given port (0: any free port). */
	public UpdateSiteServer(int port, File siteFolder, File updaterJar) throws IOException {
		if (!siteFolder.isDirectory()) {
			throw new IOException("not a folder: " + siteFolder);
		}
		this.siteFolder = siteFolder;
		this.updaterJar = updaterJar;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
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

	/** The update folder URL, the value of the setting live_update.url */
	public String getUrl() {
		return "http://localhost:" + getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, "only GET is accepted");
			return;
		}
		String name = exchange.getRequestURI().getPath().substring(PATH.length());
		File file = UPDATER_JAR_NAME.equals(name) ? updaterJar : new File(siteFolder, name);
		if (name.length() == 0 || name.contains("..") || !file.isFile()) {
			System.out.println("Update site: not found " + name);
			answer(exchange, 404, "not found: " + name);
			return;
		}
		System.out.println("Update site: " + name + " <- " + file);
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, file.length());
		OutputStream out = exchange.getResponseBody();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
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
		if (args.length < 1 || args.length > 3) {
			System.err.println("usage: UpdateSiteServer PORT [SITE_FOLDER [UPDATER_JAR]]");
			System.exit(2);
		}
		File siteFolder = new File(args.length > 1 ? args[1] : "stubs/update/site");
		File updaterJar = new File(args.length > 2 ? args[2] : "target/dice-updater.jar");
		if (!updaterJar.isFile()) {
			System.out.println("Warning: no " + updaterJar + " (run mvn package first), "
					+ UPDATER_JAR_NAME + " will not be found");
		}
		UpdateSiteServer server = new UpdateSiteServer(Integer.parseInt(args[0]), siteFolder, updaterJar);
		System.out.println("Update site on " + server.getUrl() + ", files from "
				+ siteFolder.getAbsolutePath() + ", " + UPDATER_JAR_NAME + " from " + updaterJar.getAbsolutePath());
	}
}
