/*
 * Builds one reservable day from a JSON object: id, name, an event id, a date in yyyyMMdd form and
 * the list of time slots, each parsed as a TimeItem.
 */
package com.belnovo.icity.modules.places.reservation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayItem {
	public int id;	
	public String name;
	public Date   time;
	public String eid;
	public boolean allReserved;
	public Vector<TimeItem> times;

	public DayItem(JSONObject jo) throws JSONException {
		id = jo.getInt("ID");
		name = jo.getString("NapNeve");
		eid = jo.getString("EID");
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		// A date that fails to parse is only printed, and time then stays null.
		try {
			time = df.parse(jo.getString("Datum"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Starts true and turns false at the first slot that is not busy: with two slots, one busy
		// and one free, the day ends up not all reserved. An empty slot array leaves it true.
		allReserved = true;
		times = new Vector<TimeItem>();		
		JSONArray t = jo.getJSONArray("idopontok");
		if (t != null) {
			for (int i=0; i<t.length(); i++) {
				TimeItem item = new TimeItem(t.getJSONObject(i));
				if (!item.busy)
					allReserved = false;
				times.add(item);
			}
		}
	}
}
