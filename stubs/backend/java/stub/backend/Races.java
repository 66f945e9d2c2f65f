/*
 * Stand-in backend part for the Races module, from stubs/backend/data/races: races.json lists the
 * races; <id>.txt holds a race's commentary, one item a line, "time|place id or nothing|title|
 * description", oldest first. The file is reread on every request, so a line appended to it is a
 * new item. A race has a link only while it has commentary.
 *   GET /races/list.json       {"races":[{id,title,subtitle,link,thumbnail,startdate,enddate}]}
 *   GET /races/<id>/<N>.json   page N of the commentary, newest first, PAGE items a page:
 *                              {"version": number of items, "raceItems":[{id,title,description,link,time}]}
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class Races {
	static final int PAGE = 5;

	public static void handle(HttpExchange ex) throws IOException {
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		String[] path = ex.getRequestURI().getPath().split("/");
		File dir = new File(Backend.DATA, "races");
		try {
			if (path.length == 3 && path[2].equals("list.json")) {
				JSONArray races = new JSONArray(new String(Files.readAllBytes(new File(dir, "races.json").toPath()), StandardCharsets.UTF_8));
				for (int i = 0; i < races.length(); i++) {
					JSONObject race = races.getJSONObject(i);
					race.put("thumbnail", host + race.getString("thumbnail"));
					if (new File(dir, race.getInt("id") + ".txt").isFile()) race.put("link", host + "/races/" + race.getInt("id") + "/1.json");
				}
				Backend.sendJson(ex, new JSONObject().put("races", races).toString());
			} else if (path.length == 4 && path[3].matches("[1-9][0-9]{0,5}\\.json") && new File(dir, path[2] + ".txt").isFile()) {
				List<String> lines = Files.readAllLines(new File(dir, path[2] + ".txt").toPath(), StandardCharsets.UTF_8);
				int first = lines.size() - 1 - (Integer.parseInt(path[3].replace(".json", "")) - 1) * PAGE;
				JSONArray items = new JSONArray();
				for (int i = first; i >= 0 && i > first - PAGE; i--) {
					String[] f = lines.get(i).split("\\|", 4);
					JSONObject item = new JSONObject().put("id", i + 1).put("time", f[0]).put("title", f[2]).put("description", f[3]);
					if (f[1].length() > 0) item.put("link", f[1]);
					items.put(item);
				}
				Backend.sendJson(ex, new JSONObject().put("version", String.valueOf(lines.size())).put("raceItems", items).toString());
			} else {
				Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
