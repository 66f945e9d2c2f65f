/*
 * Lists a JSON array of programmes that is passed in, using ProgramListAdapter, and never reads or
 * writes stored bookmarks. A tapped row pushes a ProgramListDetailsView through the owning
 * ProgramSearchTab. That tab must therefore be set whenever rows can be clicked. The open and
 * close hooks do nothing, and getView hands back this view itself.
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

public class ProgramFavoriteListView extends LinearLayout implements ViewForVTab {

	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;

	Context mContext = null;
	LinearLayout layout = null;
	ListView listView = null;

	DynamicImageDownloader did = new DynamicImageDownloader(2);

	String baseUrl;

	ProgramSearchTab tab;

	public ProgramFavoriteListView(HandlerAndResourceOwner haro, String title, ProgramSearchTab tab, JSONArray results, String url) {
		super(haro.getApplication());

		this.haro = haro;
		this.baseUrl = url;
		this.tab=tab;

		mContext = AppManager.getApplicationContext();

		layout = (LinearLayout) AppManager.inflate(R.layout.programsearch_list, null, false);
		addView(layout);

		listView = (ListView) layout.findViewById(R.id.programlist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {

				// The adapter's getItem returns null for a position it cannot read, and getString
				// on that null would throw.
				JSONObject entry = (JSONObject) adapter.getItemAtPosition(position);

				Place channel = null;
				try {
					// A missing channel_id leaves the channel null, and the details page still
					// opens with it.
					channel = Place.placeForChannel(entry.getString("channel_id"));
				} catch (JSONException e) {
				}

				ProgramListDetailsView slv = new ProgramListDetailsView(ProgramFavoriteListView.this.haro, channel, entry, ProgramFavoriteListView.this.baseUrl);
				// Navigation goes through the tab passed to the constructor, not through the
				// parent field, which is never assigned here.
				ProgramFavoriteListView.this.tab.goToNextPage((ViewForVTab)slv);
			}
		});

		// With forGuide false, rows use the programlist_item2 layout and the channel's thumbnail,
		// and the start time is formatted from timestamp.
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
