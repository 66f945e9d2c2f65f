/*
 * Stand-in backend part for the RSSContent module: an RSS 2.0 feed built on each request from
 * stubs/backend/data/rss (channel.json; items.json, each item's title, link, author, date
 * "yyyy-MM-dd HH:mm", description HTML and an image path under files/), newest item first.
 *   GET /rss/...   the feed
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
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Rss {
	public static void handle(HttpExchange ex) throws IOException {
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		File dir = new File(Backend.DATA, "rss");
		try {
			JSONObject channel = new JSONObject(new String(Files.readAllBytes(new File(dir, "channel.json").toPath()), StandardCharsets.UTF_8));
			JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(dir, "items.json").toPath()), StandardCharsets.UTF_8));
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
			items.sort(Comparator.comparing((JSONObject o) -> o.optString("date")).reversed());

			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>");
			sb.append("<title>").append(xml(channel.getString("title"))).append("</title><link>").append(xml(host + channel.getString("link")))
					.append("</link><description>").append(xml(channel.getString("description"))).append("</description>");
			for (JSONObject item : items) {
				sb.append("<item><title>").append(xml(item.getString("title"))).append("</title>");
				if (item.getString("link").length() > 0) sb.append("<link>").append(xml(host + item.getString("link"))).append("</link>");
				sb.append("<description>").append(xml(item.getString("description"))).append("</description>");
				sb.append("<author>").append(xml(item.getString("author"))).append("</author>");
				LocalDateTime date = LocalDateTime.parse(item.getString("date"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
				sb.append("<pubDate>").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(date.atZone(ZoneId.of("Europe/Budapest")))).append("</pubDate>");
				File image = new File(new File(Backend.DATA, "files"), item.getString("image"));
				if (image.isFile()) sb.append("<enclosure url=\"").append(xml(host + item.getString("image"))).append("\" length=\"").append(image.length()).append("\" type=\"image/png\"/>");
				sb.append("</item>");
			}
			sb.append("</channel></rss>");
			Backend.send(ex, 200, "application/rss+xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
