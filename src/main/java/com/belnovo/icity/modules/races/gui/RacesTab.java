/*
 * Shows a list of races and, after one is picked, a second paged list of that race's feed entries.
 * currentRace switches the mode: null means the race list, and non-null means a race feed.
 * communicatorDataReceived branches on it because both modes share this delegate. Feed pages come
 * from URLs built from the race link, requested one by one as RaceAdapter's end row appears. While
 * a race is open and the tab is visible, timedTask checks page 1 every two minutes, and a changed
 * "version" clears the feed and restarts paging. Responses are parsed in the callback, but the
 * shared vectors are changed only in runnables posted to haro's handler, each followed by
 * notifyDataSetChanged.
 */
package com.belnovo.icity.modules.races.gui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.races.control.RaceAdapter;
import com.belnovo.icity.modules.races.control.RacesAdapter;
import com.belnovo.icity.modules.races.data.FeedItem;
import com.belnovo.icity.modules.races.data.RaceItem;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RacesTab extends VTabForPagedContent implements AdapterView.OnItemClickListener, CommunicatorDelegate {

	RaceItem currentRace = null;
	/**
	 * Backing data for racesAdapter. It is filled only from the posted runnable, and racesAdapter
	 * reads it directly.
	 */
	Vector<RaceItem> racesItems = new Vector<RaceItem>();
	RacesAdapter racesAdapter = null;
	TextView noNetwork = null;
	
	/**
	 * One vector reused for every opened race. goToRace empties it, and RaceAdapter reads it
	 * directly.
	 */
	Vector<FeedItem> raceItems = new Vector<FeedItem>();	
	RaceAdapter raceAdapter = null;
	String url;
	/**
	 * The page most recently requested. downloadNextPage increments it before building the URL, so
	 * 0 means page 1 comes next.
	 */
	int pageNr = 0;
	
	Handler handler = new Handler();
	
	String savedTitle;
	/**
	 * 2 × 60 × 1000 = 120000 ms, two minutes.
	 */
	final int REFRESH_TIME = 2 * 60 * 1000;
	/**
	 * The feed version seen first for the open race. It is null until the first response after
	 * goToRace.
	 */
	String version = null;
    private Runnable timedTask = new Runnable() {

        @Override
        public void run() {
        	// The task reposts itself before checking, so the cycle keeps going. Only
        	// removeCallbacks in willHide or goBack stops it.
        	handler.postDelayed(timedTask, REFRESH_TIME);
        	checkNewVersion();
        }
    };
	
	public RacesTab(HandlerAndResourceOwner haro, String title, String url) {
		super(haro, title, ConfigManager.getInstance().headerColor);
		this.url = url;
		savedTitle = title;
		
		LinearLayout contentView = (LinearLayout)AppManager.inflate(R.layout.raceslist, null, false);
		contentView.setBackgroundColor(ConfigManager.getInstance().bgColor);
		
		noNetwork = (TextView)contentView.findViewById(R.id.NoNetwork);
		
		ListView list = (ListView)contentView.findViewById(R.id.List);
		list.setBackgroundColor(ConfigManager.getInstance().bgColor);
		list.setCacheColorHint(ConfigManager.getInstance().bgColor);
	
		racesAdapter = new RacesAdapter((Context) haro, racesItems);
		list.setAdapter(racesAdapter);
		list.setOnItemClickListener(this);
		
		subContent.addView(contentView);
		
		rightButton.setText("Frissítés");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Without an open race, the button reloads the race list. With one open, it checks
				// page 1 for a new version.
				if (currentRace == null)
					reload();
				else
					checkNewVersion();
			}
		});
	}	
	
	private void reloadIfNeeded() {
		// An empty list also triggers a reload, so a response with no races is fetched again on
		// the next showing.
		if (racesItems.size() == 0) {			
			reload();
		}
	}
	private void reload() {				
		// The no-network notice is only shown or hidden here. The request is sent either way.
		noNetwork.setVisibility(AppManager.isNetworkAvailable() ? View.GONE : View.VISIBLE);
		MessageCenter.getInstance().sendMessage("SHOW_PROGRESS", null, true);
		Communicator c = new Communicator(url, null, this, false);
		c.start(true);
	}
	
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		if (racesItems != null) {
			RaceItem item = racesItems.elementAt(position);
			goToRace(item, true, false);
		}
	}
	
	public void goToRace(RaceItem item, boolean animate, boolean ignored) {
		currentRace = item;
		
		if (currentRace != null) {
			// Each opened race gets a freshly inflated layout, which goToNextPage pushes over the
			// race list.
			LinearLayout contentView = (LinearLayout)AppManager.inflate(R.layout.raceslist, null, false);
			ListView list = (ListView)contentView.findViewById(R.id.List);
			list.setBackgroundColor(ConfigManager.getInstance().bgColor);		
			list.setCacheColorHint(ConfigManager.getInstance().bgColor);
			list.setDivider(haro.getResources().getDrawable(R.drawable.empty));
			list.setDividerHeight(0);
			
			// The same vector is emptied rather than replaced, and a new RaceAdapter is created
			// over it.
			raceItems.removeAllElements();
			raceAdapter = new RaceAdapter((Context) haro, raceItems, this);
			list.setAdapter(raceAdapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		        	String link = raceItems.elementAt(position).link;
		        	if (link != null && link.length() > 0) {
			        	try {
			        		// The entry link is read as a numeric place id. A non-numeric link
			        		// throws NumberFormatException, which is only logged.
			        		Place place = Place.findPlaceWithId(Integer.parseInt(link));
			        		if (place != null)
			        			MessageCenter.getInstance().sendMessage("SHOW_PLACE", place, false);
			        	} catch (Exception ex) {
			        		AppManager.log(ex);
			        	}
		        	}
		        }		        
	        });
			
			goToNextPage(contentView, animate);
				
			title.setText(item.title);
			// With pageNr back at 0, the next download asks for page 1. Clearing version makes the
			// first response set the baseline again.
			pageNr = 0;
			this.version = null;
			
			// Offline, the notice in the new layout is shown and the method returns before any
			// download or timer is scheduled.
			if (!AppManager.isNetworkAvailable()) {
				TextView noNetwork = (TextView)contentView.findViewById(R.id.NoNetwork);
	        	noNetwork.setVisibility(View.VISIBLE);		
	        	return;
			}
			downloadNextPage();
			handler.postDelayed(timedTask, REFRESH_TIME);
		}
	}

	// page URLs are built by replacing the trailing "1.json" of the race link with the page number
	public void downloadNextPage() {
		// Without a race link, no page URL can be built, so nothing is requested.
		if (currentRace.link == null) return;
		haro.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {	            	
            	// The 500 ms delay gives goBack time to clear currentRace, so the check is
            	// repeated when the runnable runs.
            	if (currentRace == null) return;
            	pageNr++;	            	
            	// The last six characters, "1.json", are cut off. Example: a link "races/1.json"
            	// with pageNr 3 becomes "races/3.json". A link shorter than six characters throws
            	// here.
            	String url = currentRace.link.substring(0, currentRace.link.length()-6) + pageNr + ".json";
        		Communicator communicator = new Communicator(url, null, RacesTab.this, false);
        		communicator.start(true);		            	
            } 
        }, 500);	            
	}
	
	private void checkNewVersion() {
		if (currentRace.link == null) return;
		// Always page 1, built the same way as in downloadNextPage. pageNr is left unchanged.
		String url = currentRace.link.substring(0, currentRace.link.length()-6) + 1 + ".json";
		Communicator c = new Communicator(url, null, this, false);
		c.start(true);
	}
	
	@Override
	public void willShow(Object tag) {
		reloadIfNeeded();
		// With a race already open, showing the tab runs a version check at once and restarts the
		// two-minute cycle.
		if (currentRace != null) handler.post(timedTask);
	}

	@Override
	public void willHide() {
		// Hiding stops the periodic checks. A download already posted still runs.
		handler.removeCallbacks(timedTask);
	}

	@Override
	public void didShow() {
		
	}

	@Override
	public void didHide() {
		
	}

	@Override
	public void communicatorDataReceived(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
		
		try {					
			if (currentRace == null) {
				// the adapter's vector changes on the UI thread only, where it is notified
				final Vector<RaceItem> items = new Vector<RaceItem>();
				
				System.gc();
				
				JSONObject jo = new JSONObject(c.resultString);
				// getJSONArray throws if "races" is missing, leaving the current list unchanged.
				JSONArray feedItems = jo.getJSONArray("races");
				if (feedItems != null) {
					for (int i = 0; i < feedItems.length(); i++) {
						JSONObject j = feedItems.getJSONObject(i);
						RaceItem item = new RaceItem(j);
						items.add(item);
					}
				}
				// The whole list is replaced in one step on the handler's thread.
				haro.getHandler().post(new Runnable() {
					@Override
					public void run() {
						racesItems.removeAllElements();
						racesItems.addAll(items);
						racesAdapter.notifyDataSetChanged();
					}	
				});
			} else {
				System.gc();
				
				final JSONObject jo = new JSONObject(c.resultString);
				// getString throws if "version" is missing. The catch below then drops the
				// response.
				final String newVersion = jo.getString("version");
				// The first response after opening a race becomes the baseline version.
				if (version == null)
					version = newVersion;
				// a periodic check of page 1 with an unchanged version adds nothing
				if (!c.url.equalsIgnoreCase(currentRace.link.substring(0, currentRace.link.length()-6) + 1 + ".json") || raceItems.size() <= 0 || !newVersion.equalsIgnoreCase(version)) {
					// A new version resets paging to 0 and requests page 1 again after the delay.
					// It then stores the new version and empties the feed on the handler's thread,
					// without adding this response's entries.
					if (!version.equalsIgnoreCase(newVersion)) {
						pageNr = 0;
						downloadNextPage();	
						this.version = newVersion;
						haro.getHandler().post(new Runnable() {
							@Override
							public void run() {
								raceItems.removeAllElements();
								raceAdapter.notifyDataSetChanged();
							}	
						});
					} else {
						// This local array shadows the field, so the runnable refers to the field
						// as RacesTab.this.raceItems.
						final JSONArray raceItems = jo.getJSONArray("raceItems");
						final boolean firstPage = c.url.equalsIgnoreCase(currentRace.link.substring(0, currentRace.link.length()-6) + 1 + ".json");
						if (raceItems != null) { 
							haro.getHandler().post(new Runnable() {
								@Override
								public void run() {
									// Checked again when the runnable runs. Page 1 entries are
									// added only if the feed is still empty at that moment.
									if (firstPage && RacesTab.this.raceItems.size() > 0)
										return;
									for (int i = 0; i < raceItems.length(); i++) {
										try {
											JSONObject j = raceItems.getJSONObject(i);
											FeedItem item = new FeedItem(j);
											RacesTab.this.raceItems.add(item);
										} catch (JSONException e) {
											// A malformed entry is skipped, and the rest of the
											// page is still added.
											e.printStackTrace();
										}
									}
									raceAdapter.notifyDataSetChanged();
								}	
							});
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
	}	

	@Override
	public void communicatorInterrupted(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	@Override
	public void communicatorDataNotReceived(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	@Override
	public void goBack(boolean animate) {
		super.goBack(animate);		
		// Once back at the race list, the timer stops, currentRace is cleared so later responses
		// go to the race-list branch, and the tab title is restored.
		if (!canGoBack()) {
			handler.removeCallbacks(timedTask);
			currentRace = null;
			title.setText(savedTitle);
		}
	}
}
