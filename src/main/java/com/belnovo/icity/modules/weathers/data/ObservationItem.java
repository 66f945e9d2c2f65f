/*
 * Parses one station of the observation feed into public fields: the city's name, code and
 * coordinates, plus the temperature and weather code picked out of its parameter list by name. Any
 * parsing failure is caught, so the object is still built, keeping the fields read before the
 * failure and leaving the rest null.
 */
package com.belnovo.icity.modules.weathers.data;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservationItem {
	
	public Double place_lat, place_lon;
	public Integer id, temperature, weather_code;
	public String name, create_datetime;
	
	public ObservationItem(JSONObject jo) throws JSONException {
		
		// Malformed entries are only logged; fields parsed so far are kept.
		try {
			name = jo.getJSONObject("city").getString("name");
			id = Integer.parseInt(jo.getJSONObject("city").getString("code"));
			place_lat = Double.valueOf(jo.getJSONObject("city").getString("lat"));
			place_lon = Double.valueOf(jo.getJSONObject("city").getString("lon"));

			// Parameter list
			JSONArray parameterlist = jo.getJSONObject("parameters").getJSONArray(
					"parameter");

			// A parameter with neither name is ignored; if a name appears twice, the later value
			// wins.
			for (int i = 0; i < parameterlist.length(); i++) {
				JSONObject parameter = parameterlist.getJSONObject(i);
				String name = parameter.getString("name");
				if (name.equals("temperature")) {
					temperature = Integer.parseInt(parameter.getString("value"));
				}
				if (name.equals("present weather code")) {
					weather_code = parameter.getInt("value");
				}
			}
			Log.d("TST", " json: name:" + name + " temp:" + temperature + " wc:"
					+ weather_code + " lat:" + place_lat + " lon:" + place_lon);
		} catch (Exception e) {
			Log.d("TST", "X");
		}
	}
}
