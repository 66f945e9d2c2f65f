/*
 * Stand-in backend part for the Weathers module, from stubs/backend/data/weathers/cities.json
 * (each city's code, name, lat, lon, current temperature and weather code, and its forecast from
 * today on, a day a [max, min, symbol code, symbol name]). Forecast dates count from today.
 *   GET /weathers/observations.json  {"observations":{"create_datetime","observation":[{"city":{name,code,lat,lon},
 *                                     "parameters":{"parameter":[{name,value}]}}]}}
 *   GET /weathers/forecasts.json     {"cities":{"city":[{code,name,"forecasts":{"forecast":[a day's then
 *                                     the night's {datetime yyyyMMddHHmmss, temperature, symbol{code,name}}]}}]}}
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Weathers {
	public static void handle(HttpExchange ex) throws IOException {
		File data = new File(Backend.DATA, "weathers/cities.json");
		String path = ex.getRequestURI().getPath();
		try {
			JSONArray cities = new JSONArray(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
			JSONArray list = new JSONArray();
			for (int i = 0; i < cities.length(); i++) {
				JSONObject c = cities.getJSONObject(i);
				if (path.endsWith("/observations.json")) {
					JSONObject city = new JSONObject().put("name", c.getString("name")).put("code", String.valueOf(c.getInt("code")))
							.put("lat", String.valueOf(c.getDouble("lat"))).put("lon", String.valueOf(c.getDouble("lon")));
					JSONArray parameters = new JSONArray().put(new JSONObject().put("name", "temperature").put("value", String.valueOf(c.getInt("temperature"))))
							.put(new JSONObject().put("name", "present weather code").put("value", c.getInt("weather")));
					list.put(new JSONObject().put("city", city).put("parameters", new JSONObject().put("parameter", parameters)));
				} else {
					JSONArray days = c.getJSONArray("forecast"), forecast = new JSONArray();
					for (int d = 0; d < days.length(); d++) {
						JSONArray day = days.getJSONArray(d);
						JSONObject symbol = new JSONObject().put("code", day.getInt(2)).put("name", day.getString(3));
						LocalDate date = LocalDate.now().plusDays(d);
						forecast.put(new JSONObject().put("datetime", date.atTime(12, 0).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))).put("temperature", String.valueOf(day.getInt(0))).put("symbol", symbol));
						forecast.put(new JSONObject().put("datetime", date.atTime(23, 0).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))).put("temperature", String.valueOf(day.getInt(1))).put("symbol", symbol));
					}
					list.put(new JSONObject().put("code", c.getInt("code")).put("name", c.getString("name")).put("forecasts", new JSONObject().put("forecast", forecast)));
				}
			}
			if (path.endsWith("/observations.json")) {
				String created = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
				Backend.sendJson(ex, new JSONObject().put("observations", new JSONObject().put("create_datetime", created).put("observation", list)).toString());
			} else if (path.endsWith("/forecasts.json")) {
				Backend.sendJson(ex, new JSONObject().put("cities", new JSONObject().put("city", list)).toString());
			} else {
				Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
