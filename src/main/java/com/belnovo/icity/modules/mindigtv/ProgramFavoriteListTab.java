/*
 * Shows bookmarked programmes as a tab. Each time the tab is shown it reads the stored "bookmark"
 * JSON array, drops entries that have already ended and orders the rest by start timestamp. It
 * then writes the pruned list back and hands it to a ProgramListAdapter. Tapping a row pushes a
 * ProgramListDetailsView for that entry and its channel, and going back from a page reruns the
 * same load.
 */
package com.belnovo.icity.modules.mindigtv;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.DynamicImageDownloader;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramFavoriteListTab extends VTabForPagedContent {

	Handler hander = new Handler();
	ListView listView;
	DynamicImageDownloader did = new DynamicImageDownloader(2);
	String savedTitle;
	String url;

	public ProgramFavoriteListTab(HandlerAndResourceOwner haro, String caption, String url) {
		super(haro, caption, ConfigManager.getInstance().headerColor);

		savedTitle = caption;
		this.url = url;

		LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.programsearch_list, null, false);
		subContent.addView(layout);

		listView = (ListView) layout.findViewById(R.id.programlist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {

				JSONObject entry=(JSONObject)adapter.getItemAtPosition(position);

				Place channel=null;
				try {
					// If channel_id is missing, the channel stays null and the details view is
					// opened with a null channel.
					channel=Place.placeForChannel(entry.getString("channel_id"));
				} catch (JSONException e) {
				}

				ProgramListDetailsView slv = new ProgramListDetailsView(ProgramFavoriteListTab.this.haro, channel, entry, ProgramFavoriteListTab.this.url);
				goToNextPage((ViewForVTab)slv);
			}});

	}

	@Override
	public void willShow(Object extras) {
		// The default "[]" covers the case where nothing has been saved yet. Text that fails to
		// parse is treated as an empty list below.
		String value=AppManager.loadString(AppManager.getApplicationContext(), "", "bookmark", "[]");

		JSONArray results;
		try {
			results = new JSONArray(value);
		} catch (JSONException e1) {
			results = new JSONArray();
		}

		try {
			
			Long now=System.currentTimeMillis();
			ArrayList<JSONObject> distinctItems = new ArrayList<JSONObject>();
			for (int i = 0; i < results.length(); i++) {
				JSONObject item = results.getJSONObject(i);

				// next_timestamp is in seconds, so it is scaled to milliseconds before comparing
				// with now. An entry that ends exactly now is kept.
				Long entryTime=Long.parseLong(item.getString("next_timestamp"))*1000l;
				if (entryTime>=now) {
					
					Long itemTimestamp=Long.parseLong(item.getString("timestamp"));
					
					// This is an insertion sort: the item goes before the first kept item that
					// starts later, so items with equal timestamps keep their stored order. For
					// example, timestamps 200a, 100, 200b end up as 100, 200a, 200b.
					int pos=0;
					for (; pos<distinctItems.size(); pos++) {
						JSONObject existingItem=distinctItems.get(pos);
						Long existingTimestamp=Long.parseLong(existingItem.getString("timestamp"));
						
						if (itemTimestamp < existingTimestamp) {
							break;
						}
					}
					
					distinctItems.add(pos, item);
				}
			}
			// Any entry with a missing or non-numeric field jumps to the catch block, leaving
			// results as the full unpruned array, which is then saved and shown.
			results = new JSONArray(distinctItems);
			
		} catch (Exception e1) {
			
		}

		// Saving here makes the pruning permanent, so expired bookmarks are gone on the next read.
		AppManager.saveString(AppManager.getApplicationContext(), "", "bookmark", results.toString());
		
		ProgramListAdapter adapter = new ProgramListAdapter(haro, did, results, false);
		listView.setAdapter(adapter);
	}

	@Override
	public void willHide() {
	}

	@Override
	public void goBack(boolean animated) {
		super.goBack(animated);
		// Reloading after the page is popped rebuilds the list from storage rather than reusing
		// the old adapter.
		willShow(null);
	}

}
