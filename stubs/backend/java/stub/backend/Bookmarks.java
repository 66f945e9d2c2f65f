/*
 * The backend's shared bookmarks (stand-in part): every app's users share one list of bookmarked
 * place ids, seeded from stubs/backend/data/bookmarks/<app code>.txt (an id a line) and kept for the
 * server's run. Not part of the app's classes.
 *   GET /bookmark/list/<app>        -> <response><app><bookmarks><x code="id"/>...</bookmarks></app></response>
 *                                      (the app looks for app|bookmarks under the document's root)
 *   GET /bookmark/add/<app>/<id>    -> adds the id to the app's list
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Bookmarks {
	private static final Map<String, Set<Long>> lists = new HashMap<String, Set<Long>>();

	static synchronized void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		// p: "", "bookmark", "list"|"add", app[, id]
		if (p.length < 4 || !p[3].matches("\\w+")) {
			Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Set<Long> ids = list(p[3]);
		if (p[2].equals("add") && p.length == 5 && p[4].matches("\\d+")) {
			ids.add(Long.parseLong(p[4]));
			Backend.send(ex, 200, "text/xml; charset=utf-8", "<response><app><ok/></app></response>".getBytes(StandardCharsets.UTF_8));
		} else if (p[2].equals("list") && p.length == 4) {
			StringBuilder sb = new StringBuilder("<response><app><bookmarks>");
			for (Long id : ids) sb.append("<x code=\"").append(id).append("\"/>");
			sb.append("</bookmarks></app></response>");
			Backend.send(ex, 200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Set<Long> list(String app) throws IOException {
		Set<Long> ids = lists.get(app);
		if (ids == null) {
			ids = new LinkedHashSet<Long>();
			File f = new File(Backend.DATA, "bookmarks/" + app + ".txt");
			if (f.isFile())
				for (String line : Files.readAllLines(f.toPath())) if (line.trim().matches("\\d+")) ids.add(Long.parseLong(line.trim()));
			lists.put(app, ids);
		}
		return ids;
	}
}
