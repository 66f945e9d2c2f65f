/*
 * Turns a JSONArray of programme objects into list rows. With forGuide true, a row uses the
 * entry's own thumbnail and preformatted time. Otherwise it looks up the channel by channel_id for
 * the thumbnail and formats the timestamp, in seconds, as HH:mm. Every row also sizes a progress
 * image by layout weight from where the current time falls between timestamp and next_timestamp.
 */
package com.belnovo.icity.modules.mindigtv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.DynamicImageDownloader;
import com.peldevo.library.HandlerAndResourceOwner;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramListAdapter extends BaseAdapter {

	HandlerAndResourceOwner haro = null;
	private boolean forGuide;
	private JSONArray items;
	DynamicImageDownloader did = null;
	/**
	 * Shared by every adapter instance. SimpleDateFormat is not thread-safe, so it must stay on
	 * one thread, and it formats in the device's default time zone.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	public ProgramListAdapter(HandlerAndResourceOwner haro, DynamicImageDownloader did, JSONArray items, boolean forGuide) {
		this.items = items;
		this.haro = haro;
		this.did = did;
		this.forGuide = forGuide;
	}

	@Override
	public View getView(int position, View currentView, final ViewGroup parent) {

		View v = currentView;
		if (currentView == null) {
			// A recycled view is reused as is, which works because forGuide, and with it the
			// layout, is fixed for the whole adapter.
			v = AppManager.inflate((forGuide ? R.layout.programlist_item : R.layout.programlist_item2), null, false);
		}

		try {
			JSONObject entry = this.items.getJSONObject(position);
			if (entry != null) {

				ImageView imageView = (ImageView) v.findViewById(R.id.programthumbnail);
				{
					String url = "";

					if (forGuide) {
						url = entry.getString("thumbnail");
					} else {

						// An unknown channel leaves url empty, so the image is cleared below.
						Place channel = Place.placeForChannel(entry.getString("channel_id"));
						if (channel!=null) {
							url = channel.thumbnail;
						}
					}

					if (url.length() > 0) {

						String baseUrl = null;
						String ext = "";
						String name = url;

						// Only http values are split: the tail returned by lastStringPart and the
						// one separator before it are cut off, so the remainder becomes baseUrl
						// and the tail becomes the name. For other values baseUrl stays null.
						if (url.toLowerCase().startsWith("http")) {
							String newurl = url;
							String newname = AppManager.lastStringPart(url, "/");
							newurl = newurl.substring(0, newurl.length() - newname.length() - 1);
							baseUrl = newurl;
							name = newname;
						}

						// A name without a dot keeps the whole name and an empty extension.
						if (name.indexOf(".") != -1) {
							String newname = name;
							String newext = AppManager.lastStringPart(name, ".");
							newname = newname.substring(0, newname.length() - newext.length() - 1);
							name = newname;
							ext = newext;
						}

						did.load(haro.getHandler(), imageView, name, "", ext, "prog", true, true, "", true, baseUrl, null, null);
					} else {
						// there is no URL for this image, just clear the ImageView
						imageView.setImageDrawable(null);
					}
				}
				
				{
					TextView tv = (TextView) v.findViewById(R.id.programtitle);
					tv.setText(entry.getString("title"));
				}
				
				{
					TextView tv = (TextView) v.findViewById(R.id.programsubtitle);
					tv.setText(entry.getString("attributes"));
				}
				
				{
					TextView tv = (TextView) v.findViewById(R.id.programstart);
					// The start and progress views may be absent from a layout, hence the null
					// checks.
					if (tv!=null) {
						if (forGuide) {
							tv.setText(entry.getString("time"));
						} else {
							Long timestamp=Long.parseLong(entry.getString("timestamp"));
							Date dt=new Date(timestamp*1000L);
							tv.setText(sdf.format(dt).toString());
						}
					}
				}
				
				{
					ImageView iv=(ImageView)v.findViewById(R.id.programprogress);
					if (iv!=null) {
						
						Long timestamp=Long.parseLong(entry.getString("timestamp"));
						Long next_timestamp=Long.parseLong(entry.getString("next_timestamp"));
						
						// Seconds are used here so that now matches the units of the stored
						// timestamps.
						Long now=System.currentTimeMillis()/1000;
						
						LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)iv.getLayoutParams();
						if (now>=next_timestamp) {
							params.weight=100;
						} else if (timestamp<now && now<next_timestamp) {
							long elapsed=now-timestamp;
							long elapsedmax=next_timestamp-timestamp;
							
							// For example, with timestamp 1000, next_timestamp 1600 and now 1150,
							// elapsed is 150 and the weight is 100*150/600 = 25.
							params.weight=100L*elapsed/elapsedmax;
						} else {
							params.weight=0;
						}
						iv.setLayoutParams(params);
					}
				}
			}
		} catch (JSONException e) {
			// A missing field stops filling partway, so the fields after it keep whatever a
			// recycled view last showed.
			e.printStackTrace();
		}

		return v;
	}

	@Override
	public int getCount() {
		// items must be non-null, because the count comes straight from it.
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject entry = null;
		try {
			entry = this.items.getJSONObject(position);
		} catch (JSONException e) {
		}
		// Returns null when the position cannot be read as an object.
		return entry;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
