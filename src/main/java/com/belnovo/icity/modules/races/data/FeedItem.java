/*
 * Builds one feed entry from a JSON object. A missing id, title, description or time throws
 * JSONException. A missing link leaves link null, and an unparseable time is printed and leaves
 * time null.
 */
package com.belnovo.icity.modules.races.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem {
	public int id;
	public String title;
	public String description;
	public String link;
	public Date time; 
	
	public FeedItem(JSONObject jo) throws JSONException {	
		id = jo.getInt("id");
		title = jo.getString("title");
		description = jo.getString("description");
		try { link = jo.getString("link"); } catch (Exception e) {}
		
		// kk is the 1–24 hour field. The format is created for each entry.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		try {
			time = df.parse(jo.getString("time"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
