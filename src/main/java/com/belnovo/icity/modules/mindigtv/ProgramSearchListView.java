/*
 * Shows a given array of programme search results in a list through ProgramListAdapter, passing
 * false as the last flag where the schedule view passes true. Tapping a row looks up that row's
 * channel by channel_id and opens ProgramListDetailsView on the owning search tab. The list never
 * refreshes, so open and close do nothing.
 */
package com.belnovo.icity.modules.mindigtv;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.DynamicImageDownloader;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSearchListView extends LinearLayout implements ViewForVTab {
	
	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	Context mContext = null;
	LinearLayout layout = null;
	ListView listView = null;
	/**
	 * A separate downloader, used only by this list's adapter.
	 */
	DynamicImageDownloader did = new DynamicImageDownloader(2);
	ProgramSearchTab tab;
	String baseUrl;
	public ProgramSearchListView(HandlerAndResourceOwner haro, String caption, ProgramSearchTab tab, JSONArray results, String baseUrl) {
		super(haro.getApplication());
		this.haro = haro;
		this.baseUrl = baseUrl;
		this.tab = tab;

		mContext = AppManager.getApplicationContext();
		
		layout = (LinearLayout)AppManager.inflate(R.layout.programsearch_list, null, false);
		addView(layout);
		listView = (ListView) layout.findViewById(R.id.programlist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
				JSONObject item = (JSONObject) adapter.getItemAtPosition(position);
				
				// If channel_id is missing, channel stays null and the details view is still
				// opened with null.
				Place channel = null;
				try {
					channel = Place.placeForChannel(item.getString("channel_id"));
				} catch (JSONException e) {}
				ProgramListDetailsView details = new ProgramListDetailsView(ProgramSearchListView.this.haro, channel, item, ProgramSearchListView.this.baseUrl);
				ProgramSearchListView.this.tab.goToNextPage((ViewForVTab)details);
			}
		});
		
		// Rows are the JSONObject items of results, which the click handler casts back.
		ProgramListAdapter adapter = new ProgramListAdapter(haro, did, results, false); 
		
		listView.setAdapter(adapter);
	}


	@Override
	public void open(VTab tab) {
	}

	@Override
	public void close(VTab tab) {
	}

	@Override
	public View getView(VTab tab) {
		return this;
	}


}
