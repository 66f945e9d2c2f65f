/*
 * Builds one race from a JSON object. A missing id, title, subtitle, thumbnail, startdate or
 * enddate throws JSONException, while a missing link leaves link null. Both dates are parsed with
 * a 1–24 hour pattern.
 */
package com.belnovo.icity.modules.races.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RaceItem {
	public int id;
	public String title;
	public String subtitle;
	public String link;
	public String thumbnail;
	public Date startDate; 
	public Date endDate;
	
	public RaceItem(JSONObject jo) throws JSONException {	
		id = jo.getInt("id");
		title = jo.getString("title");
		subtitle = jo.getString("subtitle");
		try { link = jo.getString("link"); } catch (Exception e) {}
		thumbnail = jo.getString("thumbnail");
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		try {
			// If startdate fails to parse, enddate is never attempted, so both dates stay null.
			startDate = df.parse(jo.getString("startdate"));
			endDate = df.parse(jo.getString("enddate"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
