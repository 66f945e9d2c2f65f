/*
 * Weather page view: inflates the tablet or phone list layout and holds the state that WeathersTab
 * reads and writes. That state is the two feed URLs, the parsed observation and forecast lists,
 * the picker entries, the shown place, the current and last-fix locations and the location
 * listeners. Its own lifecycle, tab and communicator callbacks only log or hide the progress
 * indicator; loading, parsing and drawing are driven from WeathersTab.
 */
package com.belnovo.icity.modules.weathers.gui;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.modules.weathers.data.ForecastItem;
import com.belnovo.icity.modules.weathers.data.ObservationItem;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.util.Vector;

public class WeatherView extends LinearLayout implements
		CommunicatorDelegate, ViewForVTab {
	
	String url;
	String observationsurl, forecasturl;
	/**
	 * City picker entries, rebuilt on each observation response: index 0 is the nearest-place
	 * choice and index i+1 is the name of observation i.
	 */
	String[] placeIds = null;
	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	/**
	 * Point from which the nearest station is chosen; set by a location fix or the city picker, or
	 * given default coordinates by showObservation.
	 */
	Location currentLocation = null;
	/**
	 * Copy of the last fix, reused when the picker's first entry is chosen.
	 */
	Location currentGPSLocation = null;
	LocationListener locationlistenerNET = null;
	LocationListener locationlistenerGPS = null;
	LocationManager lm = null;
	Vector<ForecastItem> forecastsItems = new Vector<ForecastItem>();
	Vector<ObservationItem> observationsItems = new Vector<ObservationItem>();
	ObservationItem actualPlace = null;
	TextView noNetwork = null;
	String create_datetime = null;

	public WeatherView(HandlerAndResourceOwner haro, String caption, String url, String url2,
			VTabForPagedContent parent) {
		super(haro.getApplication());
		this.url = url;
		this.haro = haro;
		this.parent = parent;
		observationsurl = url;
		forecasturl = url2;
		Log.d("TST", "weather init done");
		LinearLayout layout = (LinearLayout) AppManager.inflate(
				AppManager.ISTAB ? R.layout.weather_weatherslist_tab : R.layout.weather_weatherslist,
				null, false);
		addView(layout);

		// Setting gui.
		noNetwork = (TextView) layout.findViewById(R.id.NoNetwork);
		
		
		RelativeLayout logoView = (RelativeLayout) layout.findViewById(R.id.LogoView);
		if(logoView!=null) {
			Display display = AppManager.getLastActivity().getWindowManager().getDefaultDisplay(); 
			// When the layout has a logo pane, the screen width is split 3:7 between it and the
			// scroll view; on an 800-pixel-wide display that gives 240 and 560 pixels, with
			// integer division dropping any remainder.
			int width=display.getWidth()*3/10;
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width,LayoutParams.FILL_PARENT);
			logoView.setLayoutParams(lp);
			width=display.getWidth()*7/10;
			lp=new LinearLayout.LayoutParams(width,LayoutParams.FILL_PARENT);
			ScrollView scrollView=(ScrollView)layout.findViewById(R.id.ScrollView); 
			scrollView.setLayoutParams(lp);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void willShow(Object extras) {
	}

	public void willHide() {
		Log.d("TST", "remove listener");
	}

	public void didShow() {
		Log.d("TST", "ViewDidshow");
	}

	public void didHide() {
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
	public void communicatorDataReceived(Communicator c) {
		// These callbacks only hide the progress indicator; WeathersTab passes itself as the
		// delegate of its requests and parses the responses there.
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	@Override
	public void communicatorInterrupted(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	@Override
	public void communicatorDataNotReceived(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}
}
