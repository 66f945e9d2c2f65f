/*
 * Holds one city of the forecast feed: its code, its name and the raw forecast array; any missing
 * key throws JSONException.
 */
package com.belnovo.icity.modules.weathers.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastItem {
	public int id;
	public String place_name;
	public JSONArray forecasts;
	public ForecastItem(JSONObject jo) throws JSONException {
		id=jo.getInt("code");
		place_name=jo.getString("name");
		forecasts=jo.getJSONObject("forecasts").getJSONArray("forecast");
	}
}
