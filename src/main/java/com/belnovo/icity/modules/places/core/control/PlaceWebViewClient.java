/*
 * Handles link taps and menu messages for a place's HTML detail page. shouldOverrideUrlLoading
 * turns custom link names into MessageCenter messages, routing, contact insertion or sound
 * playback, and reloads the page where the place's state changes. Other links open in a browser or
 * in the same view. messageReceived acts on "MENU:" messages while subscribed between startMenu
 * and stopMenu, and the location callbacks end in routeTo.
 */
package com.belnovo.icity.modules.places.core.control;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.control.StreamingPlayer;
import com.belnovo.icity.modules.places.core.data.Place;
import com.peldevo.library.ContactAccessor;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.VWebViewClient;

import java.net.URLDecoder;
import java.util.Locale;

public class PlaceWebViewClient extends VWebViewClient implements LocationListener,MessageCenterDelegate {
	VTabActivity tabActivity;
	Place place;
	LocationManager locationManager;

	public PlaceWebViewClient(VTabActivity tabActivity,boolean openUrlInNewWindow,Place place) {
		super(tabActivity,openUrlInNewWindow);
		this.tabActivity=tabActivity;
		this.place=place;
		locationManager=null;
		// startMenu and stopMenu switch menu messages on and off, and finalize unsubscribes.
	}

	/**
	 * Unsubscribing at collection stops MessageCenter from delivering to a client that is no
	 * longer reachable.
	 */
	@Override
	protected void finalize() {
		stopMenu();
	}
	
	public void stopMenu() {
		MessageCenter.getInstance().unSubscribe(this);
	}
	
	public void startMenu() {
		MessageCenter.getInstance().subscribe(this);
	}

	@Override
    public boolean shouldOverrideUrlLoading(WebView view,String url) {
		// Links in pages loaded with the asset base URL arrive with this 22-character prefix.
		// Stripping it lets "map" or "goto_5" match the commands below.
		if (url.startsWith("file:///android_asset/")) {
			url=url.substring(22);
		}
		if (url.equalsIgnoreCase("showevents")) {
			MessageCenter.getInstance().sendMessage("SHOW_EVENTS_OF_PLACE", place, false);
		}
		else if (url.equalsIgnoreCase("map")) {
			MessageCenter.getInstance().sendMessage("SHOW_PLACE_ON_MAP", place, false);
		}
		else if (url.toLowerCase().startsWith("route")) {
			routeTo(place.latitude,place.longitude);
		}
		else if (url.toLowerCase().startsWith("goto_")) {
			// A non-numeric id after "goto_" makes Long.parseLong throw out of this method; an
			// unknown id does nothing.
			Place destPlace = Place.findPlaceWithId(Long.parseLong(url.substring(5)));
			if (destPlace!=null) {
				MessageCenter.getInstance().sendMessage("SHOW_PLACE", destPlace, false);
			}
		}
		else if (url.toLowerCase().startsWith("removebookmark")) {
			MessageCenter.getInstance().sendMessage("REMOVE_BOOKMARK", place, false);
			// The page is rebuilt from the place so the bookmark link shows the new state.
			reloadWithData(view);
		}
		else if (url.toLowerCase().startsWith("bookmark")) {
			MessageCenter.getInstance().sendMessage("BOOKMARK", place, false);
			reloadWithData(view);
		}
		else if (url.toLowerCase().startsWith("addcontact?")) {
			// Example: "addcontact?name=Ann%20Lee&phone=123" yields name "Ann Lee" and phone
			// "123". The address is built as "pcode city, street", so with none given it is " , ".
			// The insert screen opens only when name, email or phone is non-empty.
			url=url.substring(11);
			String parts[]=url.split("&");
			String phone="",name="",email="",street="",pcode="",city="";
			for (int i=0;i<parts.length;i++) {
				parts[i]=URLDecoder.decode(parts[i]);
				if (parts[i].startsWith("name=")) {
					name=parts[i].substring(5);
				}
				else if (parts[i].startsWith("phone=")) {
					phone=parts[i].substring(6);
				}
				else if (parts[i].startsWith("email=")) {
					email=parts[i].substring(6);
				}
				else if (parts[i].startsWith("street=")) {
					street=parts[i].substring(7);
				}
				else if (parts[i].startsWith("city=")) {
					city=parts[i].substring(5);
				}
				else if (parts[i].startsWith("pcode=")) {
					pcode=parts[i].substring(6);
				}
			}
			if (!name.equals("") || !email.equals("") || !phone.equals("")) {
				tabActivity.startActivity(ContactAccessor.getInstance().getInsertContactIntent(
						name, phone, email, pcode + " " + city + ", " + street));
			}
			return true;
		}
		else if (url.toLowerCase().startsWith("sound:")) {
			String surl=url.substring(6);
			StreamingPlayer.switchPlaying(surl);
			reloadWithData(view);
		}
		else if (openInBrowser) {
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://") && !url.toLowerCase().startsWith("mailto:") && !url.toLowerCase().startsWith("tel:")) {
				url="http://"+url;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			tabActivity.startActivity(intent);
		}
		else {
			view.loadUrl(url);
		}

		return true;
	}
	
	/**
	 * Uses the asset base URL so relative resources resolve and taps come back through the prefix
	 * stripping above.
	 */
	private void reloadWithData(WebView view) {
		String data = place.getWebContent();
		view.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
	}

	public void onLocationChanged(Location location) {
		double lat,lng;
		lat=location.getLatitude();
		lng=location.getLongitude();
		
		locationReceivedForRouting(lat, lng);
	}

	public void onStatusChanged(String provider,int status,Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	/**
	 * Acts only while locationManager is set. Clearing it inside the lock means only the first
	 * location fix stops updates, hides the progress and starts a route.
	 */
	public void locationReceivedForRouting(double lat, double lng) {
		synchronized(this) {	
			if (locationManager!=null) {
				tabActivity.hideProgress();
				locationManager.removeUpdates(this);
				locationManager = null;
				routeTo(lat,lng);
			}
		}
	}

	public void routeTo(double lat1,double lng1) {
		// Locale.US keeps a dot as the decimal separator in the coordinates; the place's own
		// coordinates fill the destination.
		String url=String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f&saddr=&view=map",place.latitude,place.longitude,lat1,lng1);
		Uri uri = Uri.parse(url);
		final Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
		tabActivity.startActivity(intent1);
	}

	/**
	 * Answers no info requests.
	 */
	public Object infoRequired(String request, Object sender) {
		return null;
	}
	
	public boolean messageReceived(String message, Object sender) {
		if (!message.startsWith("MENU:")) {
			return false;
		}
		// Unsubscribes before acting, so each startMenu yields one menu action. The sender carries
		// the action's string payload: a contact query, stream address, phone number or link.
		stopMenu();
		message=message.substring(5);
		String newPlaceID = (String)sender;
		if (message.equalsIgnoreCase("map")) {
			MessageCenter.getInstance().sendMessage("SHOW_PLACE_ON_MAP", place, false);
		}
		else if (message.equalsIgnoreCase("route")) {
			routeTo(place.latitude,place.longitude);
		}
		else if (message.equalsIgnoreCase("bookmark")) {
			if (place.bookmarked) {
				MessageCenter.getInstance().sendMessage("REMOVE_BOOKMARK", place, false);
			}
			else {
				MessageCenter.getInstance().sendMessage("BOOKMARK", place, false);
			}
			// The place is re-read by id so a later toggle sees the updated bookmarked flag; if
			// the lookup returns null, the old object is kept.
			Place newPlace = Place.findPlaceWithId(place.id);
			if (newPlace!=null) {
				place = newPlace;
			}
		}
		else if (message.equalsIgnoreCase("addcontact")) {
			String parts[]=newPlaceID.split("&");
			String phone="",name="",email="",street="",pcode="",city="";
			for (int i=0;i<parts.length;i++) {
				parts[i]=URLDecoder.decode(parts[i]);
				if (parts[i].startsWith("name=")) {
					name=parts[i].substring(5);
				}
				else if (parts[i].startsWith("phone=")) {
					phone=parts[i].substring(6);
				}
				else if (parts[i].startsWith("email=")) {
					email=parts[i].substring(6);
				}
				else if (parts[i].startsWith("street=")) {
					street=parts[i].substring(7);
				}
				else if (parts[i].startsWith("city=")) {
					city=parts[i].substring(5);
				}
				else if (parts[i].startsWith("pcode=")) {
					pcode=parts[i].substring(6);
				}
			}
			if (!name.equals("") || !email.equals("") || !phone.equals("")) {
				tabActivity.startActivity(ContactAccessor.getInstance().getInsertContactIntent(
						name, phone, email, pcode + " " + city + ", " + street));
			}
		}
		else if (message.equalsIgnoreCase("sound")) {
			StreamingPlayer.switchPlaying(newPlaceID);
		}
		else if (message.equalsIgnoreCase("tel")) {
			String url="tel:"+newPlaceID;				
			// ACTION_CALL places the call directly instead of only opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
			tabActivity.startActivity(intent);
		}
		else if (message.equalsIgnoreCase("facebook") || message.equalsIgnoreCase("web")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newPlaceID));
			tabActivity.startActivity(intent);
		}
		else if (message.equalsIgnoreCase("reservation")) {
			MessageCenter.getInstance().sendMessage("filtertoplace", place, false);
		}
		// Any "MENU:" message counts as handled, even one with an unknown action.
		return true;
	}
}
