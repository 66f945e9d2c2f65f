/*
 * A tab that fetches JSON from its url the first time it is about to be shown and wraps the
 * request in SHOW_PROGRESS and HIDE_PROGRESS messages. The items field is the only load marker: it
 * is null until a response arrives, and once set, later showings do not fetch again. Each of the
 * three communicator callbacks hides the progress indicator, so the spinner clears whether the
 * request succeeds, is interrupted or fails.
 */
package com.belnovo.icity.modules.races.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.races.data.FeedItem;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.ViewForVTab;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class RaceView extends VTab implements AdapterView.OnItemClickListener, CommunicatorDelegate, ViewForVTab {

	/**
	 * Null means no response has been handled yet. reloadIfNeeded decides whether to fetch based
	 * on this.
	 */
	Vector<FeedItem> items = null;
	String url;
	
	public RaceView(HandlerAndResourceOwner haro, String title, String url) {
		super(haro, title, ConfigManager.getInstance().headerColor);  
		this.url = url;
	}	
	
	private void reloadIfNeeded() {
		if (items == null) {
			reload();
		}
	}
	private void reload() {
		MessageCenter.getInstance().sendMessage("SHOW_PROGRESS", null, true);
		// This object is passed as delegate, so the result comes back through the communicator
		// callbacks below.
		Communicator c = new Communicator(url, null, this, false);
		c.start(true);
	}
	
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public void goBack(boolean animate) {
		
	}

	@Override
	public View getView(VTab tab) {
		return null;
	}

	@Override
	public void open(VTab tab) {

	}

	@Override
	public void close(VTab tab) {

	}

	@Override
	public void willShow(Object tag) {
		reloadIfNeeded();
	}

	@Override
	public void willHide() {
		
	}

	@Override
	public void didShow() {
		
	}

	@Override
	public void didHide() {
		
	}

	@Override
	public void communicatorDataReceived(Communicator c) {
		// The indicator is hidden before parsing, so it clears even when the body is not valid
		// JSON.
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
		
		try {
			// items is assigned before anything can throw. After any response, even one that fails
			// to parse, willShow no longer refetches.
			items = new Vector<FeedItem>();		
			
			System.gc();
			
			JSONObject jo = new JSONObject(c.resultString);
			// getJSONArray throws when "races" is absent, so execution then goes straight to the
			// catch.
			JSONArray rss = jo.getJSONArray("races");
			if (rss != null) {
				for (int i = 0; i < rss.length(); i++) {
				}
			}
			
			LinearLayout contentView = (LinearLayout)AppManager.inflate(R.layout.list, null, false);
			contentView.setBackgroundColor(ConfigManager.getInstance().bgColor);
			ListView list = (ListView)contentView.findViewById(R.id.List);
			list.setBackgroundColor(ConfigManager.getInstance().bgColor);
			list.setCacheColorHint(ConfigManager.getInstance().bgColor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}	

	}

	@Override
	public void communicatorInterrupted(Communicator c) {
		// An interrupted request leaves items null, so the next willShow tries again.
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	@Override
	public void communicatorDataNotReceived(Communicator c) {
		// A failed request also leaves items null, so the next showing retries.
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}	
}
