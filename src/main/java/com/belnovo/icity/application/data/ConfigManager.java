/*
 * Loads the app's settings from the raw "configuration" plist into public fields and tracks the
 * device location. The private constructor runs on the first getInstance call. It reads strings
 * with resource fallbacks, derives the sync URLs, packs colors from RGB triples and picks a
 * starting location from the last known fixes. startLocationing and stopLocationing register and
 * remove this object as listener for GPS and network updates. onLocationChanged keeps lastLocation
 * and posts EVENT_POSITION_CHANGED, and startGeoRequest sends a Communicator request whose JSON
 * reply fills geoLocation.
 */
package com.belnovo.icity.application.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.PListParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager implements LocationListener, CommunicatorDelegate {
	/**
	 * Sole instance, created lazily by getInstance and never replaced afterwards.
	 */
	private static ConfigManager instance;

	private PListParser pListParser;
	public String appCode;
	public String url;
	public String pubId;
	public String lan;
	/**
	 * Language code with any region suffix after the first underscore cut off; set in the
	 * constructor from lan.
	 */
	public String lanWoReg;
	public String updatePath;
	/**
	 * Built from url, so unlike updatePath it gets no scheme prefix, publication id or language.
	 */
	public String recordUpdatePath;
	public String idUpdatePath;
	public String networkError;
	public String networkErrorTitle;
	public String startNetworkError;
	public String captionAll;
	public String syncMenu;
	public String syncMessage;
	public String fullSyncInProgress;
	public String webNetworkError;
	public String mapNetworkError;
	public String otherSyncUrl;
	public String pushRegistrationUrl;

	/**
	 * Opaque colors from the Colors section; if that section is missing they all stay 0.
	 */
	public int bgColor;
	public int headerColor;
	public int textColor;
	public int cellsColor;
	public int cellsSubtitleColor;
	public int tabsColor;

	public String flurrySession;

	/**
	 * These stay null unless the plist has a TimeReservation section.
	 */
	public String trRequestUrl;
	public String trCaption;
	public String trReservationUrl;
	public String trHintUsername;
	public String trHintCaptcha;
	
	private LocationManager locationManager;
	/**
	 * Best fix seen so far; null when neither provider had a last known location and no update has
	 * arrived yet.
	 */
	private Location lastLocation;
	public int startIndex;
	public long xrCategory = 0;
	/**
	 * Message name posted through MessageCenter each time lastLocation is replaced.
	 */
	public static final String EVENT_POSITION_CHANGED = "EPC";
	
	/**
	 * Country code from the geo request reply; null until a reply with a country_code key has been
	 * parsed.
	 */
	public String geoLocation = null;
	
	/**
	 * Needs AppManager's application context; the plist is found by resource name "configuration"
	 * in AppManager.MAIN_PACKAGE.
	 */
	private ConfigManager() {
		int plistId = AppManager.getApplicationContext().getResources().getIdentifier(
				"configuration",
				"raw",
				AppManager.MAIN_PACKAGE);
		pListParser = new PListParser(AppManager.getApplicationContext(), plistId);
		
		appCode = getString("dict|key@value=APP_CODE");
		url = getString("dict|key@value=URL");
		pubId = getString("dict|key@value=PUBLICATION_ID");
		lan = getString("dict|key@value=LANGUAGE");
		// Example: lan "en_US" gives lanWoReg "en"; a value without an underscore is kept as is.
		lanWoReg = lan;
		if (lanWoReg.indexOf('_') > -1) {
			lanWoReg = lanWoReg.substring(0, lanWoReg.indexOf('_'));
		}
		updatePath = url;
		if (!updatePath.toLowerCase().startsWith("http")) {
			updatePath = "http://" + updatePath;
		}
		recordUpdatePath = url.replace("update", "record_detail");
		updatePath += "/" + pubId + "/" + lanWoReg;
		idUpdatePath = updatePath.replace("update", "update_ids");
		
		// The three error texts fall back to string resources when the plist value is null or
		// empty; the sync, web and map texts below fall back only on an empty string.
		networkError = getString("dict|key@value=NETWORK_ERROR");
		if (networkError == null || networkError.equals("")) {
			networkError = AppManager.getApplicationContext().getResources().getString(R.string.network_error);
		}
		networkErrorTitle = getString("dict|key@value=NETWORK_ERROR_TITLE");
		if (networkErrorTitle == null || networkErrorTitle.equals("")) {
			networkErrorTitle = AppManager.getApplicationContext().getResources().getString(R.string.error_title);
		}
		startNetworkError = getString("dict|key@value=START_NETWORK_ERROR");
		if (startNetworkError == null || startNetworkError.equals("")) {
			startNetworkError = AppManager.getApplicationContext().getResources().getString(R.string.start_network_error);
		}
		
		captionAll = getString("dict|key@value=CAPTION_ALL");
		
		syncMenu = getString("dict|key@value=REFRESH_CELL_RELEASE");
		if (syncMenu.equals("")) syncMenu = AppManager.getApplicationContext().getResources().getString(R.string.start_sync);
		
		syncMessage = getString("dict|key@value=SYNC_PROCESS_MESSAGE");
		if (syncMessage.equals("")) syncMessage = AppManager.getApplicationContext().getResources().getString(R.string.progress);
		
		fullSyncInProgress = getString("dict|key@value=FULL_SYNC_PROCESS_MESSAGE");
		if (fullSyncInProgress.equals("")) fullSyncInProgress = AppManager.getApplicationContext().getResources().getString(R.string.progress);
		
		webNetworkError = getString("dict|key@value=WEB_NETWORK_ERROR");
		if (webNetworkError.equals("")) webNetworkError = AppManager.getApplicationContext().getResources().getString(R.string.web_network_error);
		mapNetworkError = getString("dict|key@value=MAP_NETWORK_ERROR");
		if (mapNetworkError.equals("")) mapNetworkError = AppManager.getApplicationContext().getResources().getString(R.string.map_network_error);
		
		otherSyncUrl = getString("dict|key@value=OTHER_SYNC_URL");
		pushRegistrationUrl = getString("dict|key@value=PUSH_NOTIFICATION_URL");
		
		
		// Each color is a dict of R, G and B integers packed as 0xAARRGGBB with alpha forced to
		// 0xff; R=255, G=128, B=0 gives 0xffff8000. Each color has its own try, so one bad entry
		// leaves only that field unchanged.
		XMLElement colors = pListParser.getValueElement("dict|key@value=Colors");
		if (colors != null) {
			try {
				XMLElement c = PListParser.getValueElement(colors, "key@value=Background");
				int r = Integer.parseInt(PListParser.getValue(c, "key@value=R"));
				int g = Integer.parseInt(PListParser.getValue(c, "key@value=G"));
				int b = Integer.parseInt(PListParser.getValue(c, "key@value=B"));
				bgColor = 0xff000000 | (r << 16) | (g << 8) | b;
			} catch (Exception e) {
				AppManager.log(e);
			}
			try {
				XMLElement c = PListParser.getValueElement(colors, "key@value=Header");
				int r = Integer.parseInt(PListParser.getValue(c, "key@value=R"));
				int g = Integer.parseInt(PListParser.getValue(c, "key@value=G"));
				int b = Integer.parseInt(PListParser.getValue(c, "key@value=B"));
				headerColor = 0xff000000 | (r << 16) | (g << 8) | b;
			} catch (Exception e) {
				AppManager.log(e);
			}
			try {
				XMLElement c = PListParser.getValueElement(colors, "key@value=Text");
				int r = Integer.parseInt(PListParser.getValue(c, "key@value=R"));
				int g = Integer.parseInt(PListParser.getValue(c, "key@value=G"));
				int b = Integer.parseInt(PListParser.getValue(c, "key@value=B"));
				textColor = 0xff000000 | (r << 16) | (g << 8) | b;
			} catch (Exception e) {
				AppManager.log(e);
			}
			try {
				XMLElement c = PListParser.getValueElement(colors, "key@value=Cells");
				int r = Integer.parseInt(PListParser.getValue(c, "key@value=R"));
				int g = Integer.parseInt(PListParser.getValue(c, "key@value=G"));
				int b = Integer.parseInt(PListParser.getValue(c, "key@value=B"));
				cellsColor = 0xff000000 | (r << 16) | (g << 8) | b;
			} catch (Exception e) {
				AppManager.log(e);
			}
			// Subtitle starts as the cells color, so it keeps that value when its own R, G or B is
			// not a number.
			cellsSubtitleColor = cellsColor;
			try {
				XMLElement c = PListParser.getValueElement(colors, "key@value=Subtitle");
				int r = Integer.parseInt(PListParser.getValue(c, "key@value=R"));
				int g = Integer.parseInt(PListParser.getValue(c, "key@value=G"));
				int b = Integer.parseInt(PListParser.getValue(c, "key@value=B"));
				cellsSubtitleColor = 0xff000000 | (r << 16) | (g << 8) | b;
			} catch (NumberFormatException e) {
				AppManager.log(e);
			}
			try {
				XMLElement c = PListParser.getValueElement(colors, "key@value=Tabs");
				int r = Integer.parseInt(PListParser.getValue(c, "key@value=R"));
				int g = Integer.parseInt(PListParser.getValue(c, "key@value=G"));
				int b = Integer.parseInt(PListParser.getValue(c, "key@value=B"));
				tabsColor = 0xff000000 | (r << 16) | (g << 8) | b;
			} catch (NumberFormatException e) {
				AppManager.log(e);
			}
		}
		
		XMLElement flurry = pListParser.getValueElement("dict|key@value=FlurrySession");
		flurrySession = PListParser.getValue(flurry, "key@value=ANDROID");
		
		XMLElement tre = pListParser.getValueElement("dict|key@value=TimeReservation");
		if (tre != null) {
			trRequestUrl = PListParser.getValue(tre, "key@value=TIME_REQUEST_URL");
			trCaption = PListParser.getValue(tre, "key@value=TIMES_LABEL_CAPTION");
			trReservationUrl = PListParser.getValue(tre, "key@value=RESERVATION_REQUEST_URL");
			trHintUsername = PListParser.getValue(tre, "key@value=USERNAME_HINT");
			trHintCaptcha = PListParser.getValue(tre, "key@value=CATCHPA_HINT");
		}
		
		// Each getLastKnownLocation call has its own try, so a provider that throws leaves only
		// its own fix null.
		locationManager = (LocationManager) AppManager.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Location lgl = null;
		Location lnl = null;
		try {
			lgl = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		try {
			lnl = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}
		// The network fix wins when there is no GPS fix, or when it is newer and its accuracy
		// radius is under twice the GPS one. Otherwise the GPS fix is kept, and that may be null.
		// Example: GPS 10 m and a newer network fix of 15 m picks the network fix; a network fix
		// of 25 m keeps GPS.
		if ((lnl != null && lgl == null) || (lnl != null && lgl != null && (lnl.getTime() > lgl.getTime() && lnl.getAccuracy() < 2 * lgl.getAccuracy()))) {
			lastLocation = lnl;
		} else {
			lastLocation = lgl;
		}
		
		// A missing or non-numeric value leaves startIndex, and likewise xrCategory, at 0.
		startIndex = 0;
		try {
			String s = pListParser.getValue("dict|key@value=TABBAR_START_INDEX");
			startIndex = Integer.parseInt(s);
		} catch (Exception e) {
		}
		
		xrCategory = 0;
		try {
			String s = pListParser.getValue("dict|key@value=XR_CATEGORY");
			xrCategory = Long.parseLong(s);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * The path is passed unchanged to PListParser, which resolves it in the configuration plist.
	 */
	public String getString(String path) {
		return pListParser.getValue(path);
	}
	
	/**
	 * Returns the raw Modules element; the caller reads its entries.
	 */
	public XMLElement getModules() {
		return pListParser.getValueElement("dict|key@value=Modules");
	}

	/**
	 * The first call does all the plist reading and location lookups of the constructor.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}
	
	/**
	 * Registers for both providers with zero minimum time and distance, so every fix is delivered.
	 * Each request has its own try, so one failing provider does not stop the other. Pair with
	 * stopLocationing.
	 */
	public void startLocationing() {
		if (locationManager != null) {
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			} catch (Exception e) {
			}
			try {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * One removeUpdates call drops both provider registrations, since both use this listener.
	 */
	public void stopLocationing() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}
	
	public Location getCurrentLocation() {
		return lastLocation;
	}
	
	/**
	 * True when either provider is switched on, even before any fix has arrived.
	 */
	public boolean isLocationEnabled() {
		return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	public void onLocationChanged(Location location) {
		// A fix is taken when there is none yet, when it comes from GPS, or when the current one
		// is from the network and the new one is more than 15 s (15000 ms) newer. So a network fix
		// never replaces a GPS fix, and network fixes within 15 s of the last one are dropped.
		if (lastLocation == null || (location.getProvider().equals(LocationManager.GPS_PROVIDER) || (lastLocation != null && lastLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER) && location.getTime() - lastLocation.getTime() > 1000 * 15))) {
			lastLocation = location;
			MessageCenter.getInstance().sendMessage(EVENT_POSITION_CHANGED, null, true);
		}
	}

	/**
	 * Provider on/off changes are ignored here; isLocationEnabled checks the state when asked.
	 */
	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * Example: pushRegistrationUrl "host/push", appCode "CODE" and lan "en_US" give
	 * "host/push/hello/null/CODE/en_US/" followed by the IMEI. If the URL ends in "/hello" or
	 * "/hello/", the config url with "android" replaced by "hello_android" is used instead.
	 * "hello" is then appended only if it is still missing. The full lan, not lanWoReg, goes into
	 * the path.
	 */
	public void startGeoRequest() {
		String url = ConfigManager.getInstance().pushRegistrationUrl;
		if (url.endsWith("/hello") || url.endsWith("/hello/")) {
			url = ConfigManager.getInstance().url.replace("android", "hello_android");
		}
		if (!url.contains("hello")) {
			if (!url.endsWith("/")) {
				url += "/";
			}
			url += "hello";
		}
		if (!url.endsWith("/")) {
			url += "/";
		}
		url += "null/" + ConfigManager.getInstance().appCode + "/" + ConfigManager.getInstance().lan + "/" + AppManager.getIMEI();
		// This object is the delegate, so the reply arrives in communicatorDataReceived.
		Communicator com = new Communicator(url, null, this, true);
		com.start(false);
	}

	public void communicatorDataReceived(Communicator sender) {
		try {
			// Malformed JSON or a missing country_code key leaves geoLocation unchanged.
			JSONObject jo = new JSONObject(sender.resultString);
			geoLocation = jo.getString("country_code");
		} catch (JSONException e) {
		}
	}

	/**
	 * Interruptions and failed requests are ignored, so geoLocation keeps its previous value.
	 */
	public void communicatorInterrupted(Communicator sender) {
	}

	public void communicatorDataNotReceived(Communicator sender) {
	}
	
}
