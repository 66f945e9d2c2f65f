/*
 * Stand-in for the backend's push registration (part of Backend): GET /api/push/hello/<regId>/<app>/<lang>
 * keeps the device's push registration id in DATA/push/registrations (a line "regId app lang"
 * each, one per id) and answers with it. The geo lookup that shares the prefix,
 * /api/push/hello/null/<app>/<lang>/<IMEI>, goes on to the handler of "/api/".
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Push {
	static final File FILE = new File(new File(Backend.DATA, "push"), "registrations");

	static void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getRawPath().substring("/api/push/hello/".length()).split("/");
		if (p.length == 4 && p[0].equals("null")) {
			Backend.pass(ex, "/api/");
			return;
		}
		if (p.length != 3) {
			Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String regId = URLDecoder.decode(p[0], "UTF-8");
		register(regId + " " + p[1] + " " + p[2]);
		Backend.sendJson(ex, "{\"registered\":\"" + regId + "\"}");
	}

	private static synchronized void register(String line) throws IOException {
		List<String> lines = registrations();
		lines.removeIf(l -> l.startsWith(line.substring(0, line.indexOf(' ') + 1)));
		lines.add(line);
		FILE.getParentFile().mkdirs();
		Files.write(FILE.toPath(), lines, StandardCharsets.UTF_8);
	}

	/** The kept registrations, a line "regId app lang" each. */
	public static synchronized List<String> registrations() throws IOException {
		return FILE.isFile() ? new ArrayList<String>(Files.readAllLines(FILE.toPath(), StandardCharsets.UTF_8)) : new ArrayList<String>();
	}
}
