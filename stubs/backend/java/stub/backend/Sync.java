/*
 * Stand-in for the backend's content sync, which the app's SyncEngine and ConfigManager call:
 *   /api/update_ids/P/l[/V]                  the current version, media_root and what changed after V
 *                                            (places and events as stubs {id, method})
 *   /api/record_detail/place|event/IDS/P/l   those records in full
 *   /api/push/hello/null/APP/L/IMEI          {"country_code": ...}
 * Its records are the lines of DATA/sync/records and its settings DATA/sync/settings.properties, both
 * reread on every request, so a run can change the server's data between two syncs by writing a line
 * (write, or by hand while the backend runs alone).
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class Sync {
	/** "<version> <section> <record>" a line: the version at which the record last changed; {"id":N,"method":"d"} deletes. */
	static final File RECORDS = new File(Backend.DATA, "sync/records");
	static final File SETTINGS = new File(Backend.DATA, "sync/settings.properties");
	private static byte[] original;

	/** Writes a record line to RECORDS for this run; restore puts the records back as they were. */
	public static synchronized void write(String line) throws IOException {
		if (original == null) original = Files.readAllBytes(RECORDS.toPath());
		Files.write(RECORDS.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	public static synchronized void restore() throws IOException {
		if (original != null) Files.write(RECORDS.toPath(), original);
		original = null;
	}

	static void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		Properties settings = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(SETTINGS), StandardCharsets.UTF_8)) {
			settings.load(r);
		}
		try {
			JSONObject reply = new JSONObject();
			if (p.length == 8 && p[2].equals("push") && p[3].equals("hello")) {
				Backend.sendJson(ex, reply.put("country_code", settings.getProperty("country_code")).toString());
				return;
			}
			// The records as they are now: the last line of each section and id, and its version.
			Map<String, JSONObject> records = new LinkedHashMap<String, JSONObject>();
			Map<String, Integer> versions = new HashMap<String, Integer>();
			int version = 0;
			for (String line : Files.readAllLines(RECORDS.toPath(), StandardCharsets.UTF_8)) {
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] f = line.split(" ", 3);
				JSONObject r = new JSONObject(f[2]);
				String key = f[1] + "/" + r.getLong("id");
				records.put(key, r);
				versions.put(key, Integer.parseInt(f[0]));
				version = Math.max(version, Integer.parseInt(f[0]));
			}
			JSONObject data = new JSONObject();
			if (p.length >= 5 && p[2].equals("update_ids")) {
				int since = p.length > 5 ? Integer.parseInt(p[5]) : 0;
				// The app replaces all its place categories with any it gets: a change sends them all.
				boolean categories = false;
				for (String key : records.keySet()) categories |= key.startsWith("place_categories/") && versions.get(key) > since;
				for (Map.Entry<String, JSONObject> e : records.entrySet()) {
					String section = e.getKey().substring(0, e.getKey().indexOf('/'));
					JSONObject r = e.getValue();
					boolean changed = versions.get(e.getKey()) > since;
					if (section.equals("places") || section.equals("events")) {
						if (changed) add(data, section, new JSONObject().put("id", r.get("id")).put("method", r.optString("method")));
					} else if (!"d".equals(r.optString("method")) && (section.equals("place_categories") ? categories : changed)) {
						add(data, section, r);
					}
				}
				reply.put("version", version).put("media_root", settings.getProperty("media_root"));
			} else if (p.length == 7 && p[2].equals("record_detail")) {
				for (String id : p[4].split(",")) {
					JSONObject r = records.get(p[3] + "s/" + id);
					if (r != null && !"d".equals(r.optString("method"))) add(data, p[3] + "s", r);
				}
			} else {
				Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Backend.sendJson(ex, reply.put("data", data).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts a record into its section: an array for categories, an object keyed by id for the rest. */
	private static void add(JSONObject data, String section, JSONObject r) throws JSONException {
		if (section.endsWith("categories")) {
			if (!data.has(section)) data.put(section, new JSONArray());
			data.getJSONArray(section).put(r);
		} else {
			if (!data.has(section)) data.put(section, new JSONObject());
			data.getJSONObject(section).put(r.get("id").toString(), r);
		}
	}
}
