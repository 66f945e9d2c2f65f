/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine
 * (127.0.0.1, the port raw/configuration names) that does the backend's work on its own records
 * in stubs/backend/data. Not part of the app's classes. Each part of the backend is a handler
 * registered under a path prefix below; every request it answers is logged.
 * Run on its own: mvn -B -Pbackend test-compile exec:exec
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
	public static final int PORT = 8765;
	/** The data folder: stubs/backend/data, or the folder the system property backend.data names. */
	public static final File DATA = new File(System.getProperty("backend.data", "stubs/backend/data"));

	private static HttpServer server;
	private static final Map<String, HttpHandler> routes = new LinkedHashMap<String, HttpHandler>();

	static {
		// The longest matching prefix answers; "/" serves the files of DATA/files.
		routes.put("/", Backend::serveFile);
		routes.put("/api/push/hello/", Push::handle);
		routes.put("/api/", Sync::handle);
		routes.put("/dolce/", Dolce::handle);
		routes.put("/photomaker/", Photos::handle);
		routes.put("/rss/", Rss::handle);
		routes.put("/races/", Races::handle);
		routes.put("/tracking/", Tracking::handle);
		routes.put("/weathers/", Weathers::handle);
		routes.put("/bookmark/", Bookmarks::handle);
		routes.put("/guide/", Guide::handle);
		routes.put("/booking/", Booking::handle);
	}

	public static synchronized void start() throws IOException {
		if (server != null) return;
		// Another run on this machine may hold the port for a while: wait for it, up to ten minutes.
		for (int i = 0; server == null; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (java.net.BindException e) {
				if (i >= 6000) throw e;
				try { Thread.sleep(100); } catch (InterruptedException ie) { throw new IOException(ie); }
			}
		}
		server.createContext("/", Backend::dispatch);
		server.start();
		log("backend listening on http://127.0.0.1:" + PORT);
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		server = null;
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String best = null;
		for (String prefix : routes.keySet()) {
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
		}
		try {
			routes.get(best).handle(ex);
		} catch (RuntimeException e) {
			log("error on " + path + ": " + e);
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Hands the request to the handler registered for that prefix; 404 if there is none. */
	static void pass(HttpExchange ex, String prefix) throws IOException {
		HttpHandler h = routes.get(prefix);
		if (h != null) h.handle(ex);
		else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** Files under DATA/files, by the request path. */
	static void serveFile(HttpExchange ex) throws IOException {
		File f = new File(new File(DATA, "files"), ex.getRequestURI().getPath());
		if (!f.getCanonicalPath().startsWith(new File(DATA, "files").getCanonicalPath()) || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = f.getName();
		String type = n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".png") ? "image/png"
				: n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".json") ? "application/json" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
		log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " (" + body.length + " bytes)");
	}

	/** The lines of DATA/folder/name, trimmed, less the empty ones and "#" comments. */
	static List<String> lines(String folder, String name) {
		List<String> r = new ArrayList<String>();
		try {
			for (String s : Files.readAllLines(new File(new File(DATA, folder), name).toPath(), StandardCharsets.UTF_8))
				if (s.trim().length() > 0 && !s.startsWith("#"))
					r.add(s.trim());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return r;
	}

	/** The request's query parameters, decoded. */
	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	public static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static void log(String s) {
		System.out.println("[backend] " + s);
	}

	public static void main(String[] args) throws IOException {
		start();
	}
}
