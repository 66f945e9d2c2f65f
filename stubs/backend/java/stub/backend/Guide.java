/*
 * Stand-in backend part for the TV guide (mindigtv), from stubs/backend/data/guide: each channel's
 * day in "listings" (the same every day, so any day has what is on air), the programmes' details in
 * films.json, the stream salt in stream.properties, the live and radio stream files in live/ and radio/.
 *   GET /guide/epg/<no>/<yyyyMMdd>[/r]      {"data":{"channels":{"<no>":[items]}}}, an item:
 *                                           {id, film_id, channel_id, title, attributes, thumbnail,
 *                                           time HH:mm, timestamp, next_timestamp (Unix seconds)}
 *   GET /guide/update_epg_musor/<film id>   {"data":{"films":{"<id>":{title, attrib, description, imdb_id, pic:{link}}}}}
 *   GET /guide/search/<text>                {"data":{"channels":[items]}}: the programmes whose title holds
 *                                           the text, from today to two days ahead, not yet ended, in time order
 *   GET /guide/update_tokenized_stream/<no>/android/<time>/<md5(no+time+salt)>/<lang>
 *                                           {"stream_url"}: the channel's live stream with that token; 403 on a wrong
 *                                           hash (written as the app writes it: each byte in hex, without a leading 0)
 *   GET /guide/live/<no>.mp4, /guide/radio/<name>.m3u|.mp3   the stream files
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

public class Guide {
	static final File DIR = new File(Backend.DATA, "guide");
	static final String HOST = "http://127.0.0.1:" + Backend.PORT;
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	static void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getRawPath().substring("/guide/".length()).split("/");
		try {
			JSONObject films = new JSONObject(new String(Files.readAllBytes(new File(DIR, "films.json").toPath()), StandardCharsets.UTF_8));
			if (p[0].equals("epg") && (p.length == 3 || p.length == 4)) {
				JSONArray items = day(films, p[1], LocalDate.parse(p[2], DAY));
				Backend.sendJson(ex, new JSONObject().put("data", new JSONObject().put("channels", new JSONObject().put(p[1], items))).toString());
			} else if (p[0].equals("update_epg_musor") && p.length == 2 && films.has(p[1])) {
				JSONObject f = films.getJSONObject(p[1]);
				JSONObject film = new JSONObject().put("title", f.getString("title")).put("attrib", f.getString("attrib"))
						.put("description", f.getString("description")).put("imdb_id", f.getInt("imdb_id"))
						.put("pic", new JSONObject().put("link", HOST + "/media/guide/" + p[1] + ".jpg"));
				Backend.sendJson(ex, new JSONObject().put("data", new JSONObject().put("films", new JSONObject().put(p[1], film))).toString());
			} else if (p[0].equals("search") && p.length == 2) {
				Backend.sendJson(ex, new JSONObject().put("data", new JSONObject().put("channels", search(films, URLDecoder.decode(p[1], "UTF-8")))).toString());
			} else if (p[0].equals("update_tokenized_stream") && p.length == 6) {
				Properties s = new Properties();
				try (FileInputStream in = new FileInputStream(new File(DIR, "stream.properties"))) {
					s.load(in);
				}
				if (!md5(p[1] + p[3] + s.getProperty("salt")).equals(p[4])) {
					Backend.send(ex, 403, "text/plain", "wrong hash".getBytes(StandardCharsets.UTF_8));
					return;
				}
				Backend.sendJson(ex, new JSONObject().put("stream_url", HOST + "/guide/live/" + p[1] + ".mp4?token=" + p[4]).toString());
			} else if ((p[0].equals("live") || p[0].equals("radio")) && p.length == 2 && new File(DIR, p[0] + "/" + p[1]).isFile()) {
				Backend.send(ex, 200, p[1].endsWith(".mp4") ? "video/mp4" : p[1].endsWith(".mp3") ? "audio/mpeg" : "audio/x-mpegurl",
						Files.readAllBytes(new File(DIR, p[0] + "/" + p[1]).toPath()));
			} else {
				Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The channel's programmes on that day, each lasting until the next (the last one until midnight). */
	static JSONArray day(JSONObject films, String no, LocalDate date) throws IOException, JSONException {
		List<String[]> slots = new ArrayList<String[]>();
		for (String[] l : listings()) {
			if (l[0].equals(no)) slots.add(l);
		}
		JSONArray items = new JSONArray();
		for (int i = 0; i < slots.size(); i++) {
			String[] l = slots.get(i);
			long start = seconds(date, l[1]);
			long next = i + 1 < slots.size() ? seconds(date, slots.get(i + 1)[1]) : seconds(date.plusDays(1), "00:00");
			JSONObject f = films.getJSONObject(l[2]);
			items.put(new JSONObject().put("id", no + date.format(DAY) + l[1].replace(":", "")).put("film_id", l[2]).put("channel_id", no)
					.put("title", f.getString("title")).put("attributes", f.getString("attrib"))
					.put("thumbnail", HOST + "/media/guide/" + l[2] + ".jpg").put("time", l[1])
					.put("timestamp", String.valueOf(start)).put("next_timestamp", String.valueOf(next)));
		}
		return items;
	}

	/** The lines of the listings: channel no, start HH:mm, film id. */
	static List<String[]> listings() throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(DIR, "listings").toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.split(" ").length == 3) lines.add(line.split(" "));
		}
		return lines;
	}

	static long seconds(LocalDate date, String time) {
		return date.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	static JSONArray search(JSONObject films, String text) throws IOException, JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		long now = System.currentTimeMillis() / 1000;
		LinkedHashSet<String> channels = new LinkedHashSet<String>();
		for (String[] l : listings()) channels.add(l[0]);
		for (String no : channels) {
			for (int d = 0; d <= 2; d++) {
				JSONArray items = day(films, no, LocalDate.now().plusDays(d));
				for (int i = 0; i < items.length(); i++) {
					JSONObject o = items.getJSONObject(i);
					if (Long.parseLong(o.getString("next_timestamp")) > now && o.getString("title").toLowerCase().contains(text.toLowerCase())) found.add(o);
				}
			}
		}
		found.sort((a, b) -> a.optString("timestamp").compareTo(b.optString("timestamp")));
		return new JSONArray(found);
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(Integer.toHexString(b & 0xFF));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
