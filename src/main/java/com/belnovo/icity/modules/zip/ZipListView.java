/*
 * Shows the result strings of a zip search as a list page inside a VTab. The constructor inflates
 * the zip_list layout, finds its ListView and binds a ZipAdapter over the given list. The adapter
 * writes each string into the title view of a zip_item row. The tab's open and close callbacks do
 * nothing, and getView hands this layout itself to the tab.
 */
package com.belnovo.icity.modules.zip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.util.ArrayList;

public class ZipListView extends LinearLayout implements ViewForVTab {

	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	VTab tab;
	Context mContext = null;
	LinearLayout layout = null;
	ListView listView = null;
	ArrayList<String> results = null;

	public ZipListView(HandlerAndResourceOwner haro, String caption, ZipTab zipTab, ArrayList<String> results) {
		super(haro.getApplication());

		this.haro = haro;
		// The adapter is given this same list reference, so both work on one list.
		this.results = results;
		mContext = AppManager.getApplicationContext();
		
		layout = (LinearLayout) AppManager.inflate(R.layout.zip_list, null, false);
		addView(layout);
		
		listView = (ListView) layout.findViewById(R.id.zipList);
		ZipAdapter arrayAdapter = new ZipAdapter(AppManager.getLastActivity(), R.id.title, results);
		listView.setAdapter(arrayAdapter);
	}

	public class ZipAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;

		public ZipAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * Reuses convertView when the list offers one and inflates zip_item only when it does not;
		 * a null entry leaves a reused row's earlier text in place.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = (LinearLayout) AppManager.inflate(R.layout.zip_item, null, false);
			}
			String o = items.get(position);
			if (o != null) {
			     	TextView tt = (TextView) v.findViewById(R.id.title);
	                tt.setText(o);
			}
			
			return v;
		}
	}

	public void open(VTab tab) {
	}

	public void close(VTab tab) {
	}

	public View getView(VTab tab) {
		return this;
	}

}
