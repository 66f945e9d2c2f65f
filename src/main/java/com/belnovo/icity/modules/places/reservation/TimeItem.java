/*
 * Holds one bookable slot read from JSON: its EID, the Foglalt and Kivalasztott flags, and the Tol
 * and Ig time strings.
 */
package com.belnovo.icity.modules.places.reservation;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeItem
{
	public boolean	selected;
	public boolean	busy;
	public int		eid;
	public String	from;
	public String	to;
	public TimeItem(JSONObject jo) throws JSONException
	{
		eid = jo.getInt("EID");
		busy = jo.getBoolean("Foglalt");
		selected = jo.getBoolean("Kivalasztott");
		from = jo.getString("Tol");
		to = jo.getString("Ig");
	}
}
