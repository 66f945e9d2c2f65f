/*
 * Tab controller for the weather page: it builds a WeatherView, wires a refresh button and a city
 * picker, and fetches the observation and forecast feeds as two Communicator requests delegated
 * back to itself. Each response is parsed into the view's lists and followed by showObservation.
 * That method picks the station nearest the current location and posts a redraw of its name,
 * forecast rows and update time. didShow starts GPS and network location updates; the first fix
 * from either replaces the location, stops both and redraws, and didHide stops them.
 */
package com.belnovo.icity.modules.weathers.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.weathers.data.ForecastItem;
import com.belnovo.icity.modules.weathers.data.ObservationItem;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeathersTab extends VTabForPagedContent implements AdapterView.OnItemClickListener, CommunicatorDelegate {
	final int REFRESH_TIME = 2 * 60 * 1000;
	int pageNr = 0;
	Handler handler = new Handler();
	String version = null;
	WeatherView weather = null;
	String savedTitle;

	public WeathersTab(HandlerAndResourceOwner haro, String caption, String url, String url2) {
		super(haro, caption, ConfigManager.getInstance().headerColor);
		Log.d("TST", "WeathersTab");
		savedTitle = caption;
		// The view carries this tab's state: the picker, the listeners and the parsing below all
		// read and write its fields directly.
		this.weather = new WeatherView(haro, caption, url, url2, this);

		this.rightButton.setText("Város");
		this.rightButton.setVisibility(View.VISIBLE);
		this.rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("TST", "weatherstab right onClick");
				// Preselects the entry matching the shown place; with no match, the first,
				// nearest-place entry stays selected. Needs placeIds and actualPlace, which are
				// set only after an observation response has been parsed and shown.
				int offset = 0;
				for (int i = 0; i < weather.placeIds.length; i++) {
					if (weather.actualPlace.name.equals(weather.placeIds[i])) {
						offset = i;
					}
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		        builder.setTitle("Város választás");
		        builder.setSingleChoiceItems(weather.placeIds, offset,
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int item) {
		                        dialog.dismiss();
		                        // A named city moves currentLocation onto that station's
		                        // coordinates, so the nearest-station search in showObservation
		                        // lands on it at distance zero.
		                        if (item != 0) {
		                        	for (int i=0;i<weather.observationsItems.size();i++) {
		            					if (weather.observationsItems.get(i).name.equals(weather.placeIds[item])) {
		            						weather.currentLocation.setLatitude(weather.observationsItems.get(i).place_lat);
		            						weather.currentLocation.setLongitude(weather.observationsItems.get(i).place_lon);
		            					}
		            				}
		                        } else {
		                        	Log.d("TST","setGPScoords");
		                        	// Without a fix yet, the saved GPS position is set to fixed
		                        	// coordinates; currentLocation then gets a copy, so later
		                        	// picker choices do not alter the saved position.
		                        	if (weather.currentGPSLocation == null) {
		                        		Log.d("TST","Set default location to GPS location");
		                        		weather.currentGPSLocation = new Location("");
		                        		weather.currentGPSLocation.setLatitude(47.87);
		                        		weather.currentGPSLocation.setLongitude(20.01);
		                        	}	
                        			Log.d("TST","Set GPS location");    
		                        	weather.currentLocation = new Location(weather.currentGPSLocation);
		                        }
		                        showObservation();
		                    }
		                });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
		});

		this.leftButton.setBackgroundResource(R.drawable.header_button);
		this.leftButton.setText("Frissítés");
		this.leftButton.setVisibility(View.VISIBLE);
		// Refresh always refetches both feeds, unlike willShow, which fetches only while a list is
		// empty.
		this.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("TST", "weatherstab onClick");
				reload();
			}
		});
		this.subContent.addView(this.weather);
	}
	
	/**
	 * Does nothing while the observation list is empty. The forecast rows use whatever forecast
	 * list is loaded at call time, so after the first of the two responses the forecast rows may
	 * come from the previous or an empty list.
	 */
	public void showObservation() {

		// Indexed by Date.getDay(), which returns 0 for Sunday through 6 for Saturday, so the
		// order must start with Sunday.
		final String[] daysOfWeek = new String[] { "VASÁRNAP", "HÉTFŐ", "KEDD",
				"SZERDA", "CSÜTÖRTÖK", "PÉNTEK", "SZOMBAT" };

		Log.d("TST", "showObservation");
		if (weather.observationsItems.size() > 0) {

			// With no fix or picker choice yet, fixed default coordinates are used.
			if (weather.currentLocation == null) {
				weather.currentLocation = new Location("");
				weather.currentLocation.setLatitude(47.43);
				weather.currentLocation.setLongitude(19.18);
			}

			float[] results = new float[1];
			Location place = new Location("");
			Double mindist = 0.0;

			// getting closest point where data is exists:
			ObservationItem closest = null;

			for (int i = 0; i < weather.observationsItems.size(); i++) {

				ObservationItem item = weather.observationsItems.elementAt(i);
				place.setLatitude(item.place_lat);
				place.setLongitude(item.place_lon);

				// The distance in metres from currentLocation to this station is what decides the
				// nearest station.
				double dist = weather.currentLocation.distanceTo(place);
				Location.distanceBetween(
						weather.currentLocation.getLongitude(), item.place_lat,
						weather.currentLocation.getLatitude(), item.place_lon,
						results);

				// The null check lets the first station win although mindist starts at 0; after
				// that only a strictly smaller distance replaces it, so on a tie the earlier
				// station stays. Distances 5000, 1200, 1200 pick the second station.
				if (closest == null || mindist > dist) {
					closest = item;
					mindist = dist;
				}
			}
			weather.actualPlace = closest;
			final ObservationItem shown = closest;
			// The shown station and a snapshot array of forecasts are captured now, because the
			// redraw runs later through haro's handler and a later response may refill the lists
			// in the meantime.
			final ForecastItem[] forecasts = weather.forecastsItems.toArray(new ForecastItem[0]);

			haro.getHandler().post(new Runnable() {

				@Override
				public void run() {

					// Show place name
					TextView place_name = (TextView) weather
							.findViewById(R.id.head_item_location);
					place_name.setText(shown.name);

					// Show forecasts
					LinearLayout list = (LinearLayout) weather.findViewById(R.id.whead_list_items);
					// Old rows are removed so each redraw rebuilds the list from scratch.
					list.removeAllViewsInLayout();
					
					for (int i = 0; i < forecasts.length; i++) {
						ForecastItem fitem = forecasts[i];
						// Forecast cities are matched to the station by exact name, so a spelling
						// difference between the two feeds leaves the list empty.
						if (fitem.place_name.equals(shown.name)) {

							try {

								// Entries are read in pairs from index 2, skipping the first two:
								// entry j gives the day, maximum temperature, description and
								// icon, and entry j+1 the minimum temperature. With 8 entries j
								// runs 2, 4, 6; an odd trailing entry is ignored.
								for (int j = 2; j < fitem.forecasts.length() - 1; j += 2) {

									// Each row is added before it is filled, so a parse failure
									// leaves a partly filled row and skips the remaining pairs of
									// this city.
									LinearLayout litem = (LinearLayout) AppManager
											.inflate(
													AppManager.ISTAB ? R.layout.weather_forecastitem_tab
															: R.layout.weather_forecastitem,
													null, false);
									list.addView(litem);

									JSONObject jo = fitem.forecasts
											.getJSONObject(j);
									JSONObject jo2 = fitem.forecasts
											.getJSONObject(j + 1);

									// getting textual day value
									Date startDate;
									// Pattern kk reads the hour as 1 to 24; an unparsable datetime
									// throws ParseException, which is caught below.
									SimpleDateFormat df = new SimpleDateFormat(
											"yyyyMMddkkmmss");
									startDate = df
											.parse(jo.getString("datetime"));

									TextView tv = (TextView) litem
											.findViewById(R.id.list_item_day);
									tv.setText(daysOfWeek[startDate.getDay()]);

									// Set temperature
									tv = (TextView) litem
											.findViewById(R.id.list_item_temp_max);
									String temp = jo.getString("temperature")
											+ (char) 0x00B0;
									tv.setText(temp);

									tv = (TextView) litem
											.findViewById(R.id.list_item_temp_min);
									temp = jo2.getString("temperature")
											+ (char) 0x00B0;
									tv.setText(temp);

									tv = (TextView) litem
											.findViewById(R.id.list_item_description);
									// The description is set only when the inflated row has that
									// view.
									if (tv != null) {
										tv.setText(jo.getJSONObject("symbol")
												.getString("name"));
									}

									// Set weather picture:
									ImageView iv = (ImageView) litem
											.findViewById(R.id.list_item_pic);
									int code = jo.getJSONObject("symbol").getInt(
											"code");
									// Icon codes map to drawables named __weather_ plus the code,
									// so code 3 looks up __weather_3; a code of 0 or below leaves
									// the image as inflated.
									if (code > 0) {
										final int res = haro.getResources().getIdentifier("__weather_" + code, "drawable", weather.getContext().getPackageName());
										iv.setImageResource(res);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					// Set FootLine
					TextView gen = (TextView) weather.findViewById(R.id.whead_list_foot);
					// The footer shows the observation feed's create_datetime, which is null until
					// the first observation response is parsed.
					gen.setText("Frissítve:" + weather.create_datetime);
				}
			});
		}
	}

	/**
	 * Fetches only while either list is empty, so showing the tab again does not refetch loaded
	 * data.
	 */
	private void reloadIfNeeded() {
		Log.d("TST", "Weatherstab reload if needed.");
		if (weather.observationsItems.size() == 0 || weather.forecastsItems.size() == 0) {
			reload();
		}
	}

	/**
	 * Starts both requests without waiting for either; every response, success or not, hides the
	 * progress indicator, so it disappears when the first of the two returns.
	 */
	private void reload() {
		Log.d("TST", "Reload weather:" + weather.toString());

		// The no-network notice is updated only when a reload starts.
		weather.noNetwork.setVisibility(AppManager.isNetworkAvailable() ? View.GONE: View.VISIBLE);

		Log.d("TST", "load'batman',8,1 " + weather.observationsurl);

		MessageCenter.getInstance().sendMessage("SHOW_PROGRESS", null, true);

		Communicator c = new Communicator(weather.observationsurl, null,
				this, false);
		c.start(true);
		Communicator c2 = new Communicator(weather.forecasturl, null,
				this, false);
		c2.start(true);
	}
	
	@Override
	public void willShow(Object extras) {
		Log.d("TST", "Willshow");
		reloadIfNeeded();
	}

	@Override
	public void willHide() {
	}

	@Override
	public void updateTopLeftBackButton() {
		// The left button is this tab's refresh button, not a back button: it stays shown.
	}

	// for location:
	private class mylocationlistenerGPS implements LocationListener {
		/**
		 * The first non-null fix stores the location and a copy of it, stops both listeners and
		 * redraws; the network listener does the same, so whichever provider answers first ends
		 * both.
		 */
		@Override
		public void onLocationChanged(Location location) {
			Log.d("TST", "onLocationChanged");
			if (location != null) {
				weather.currentLocation = location;
				weather.currentGPSLocation = new Location(location);
				Log.d("TST", location.getLatitude() + " lat");
				Log.d("TST", location.getLongitude() + " lon ");
				// stop
				if (weather.locationlistenerNET != null) {
					weather.lm.removeUpdates(weather.locationlistenerNET);
				}
				if (weather.locationlistenerGPS != null) {
					weather.lm.removeUpdates(weather.locationlistenerGPS);
				}
				showObservation();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("TST", " provider disabled:" + provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("TST", " provider enabled:" + provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("TST", " statusChanged:" + provider + ":" + status);
		}
		
	}

	// for location:
	private class mylocationlistenerNET implements LocationListener {
		/**
		 * Same handling as the GPS listener; only the provider it is registered with differs.
		 */
		@Override
		public void onLocationChanged(Location location) {
			Log.d("TST", "onLocationChanged");
			if (location != null) {
				weather.currentLocation = location;
				weather.currentGPSLocation = new Location(location);
				Log.d("TST", location.getLatitude() + " lat");
				Log.d("TST", location.getLongitude() + " lon ");
				// stop
				if (weather.locationlistenerNET != null) {
					weather.lm.removeUpdates(weather.locationlistenerNET);	
				}
				if (weather.locationlistenerGPS != null) {
					weather.lm.removeUpdates(weather.locationlistenerGPS);					
				}
				showObservation();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("TST", " provider disabled:" + provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("TST", " provider enabled:" + provider);

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("TST", " statusChanged:" + provider + ":" + status);
		}
	}
	
	@Override
	public void didShow() {
		Log.d("TST", "Didshow");

		// Refresh GPS location.

		Log.d("TST", "add listener 1");
		// A new pair of listeners is registered on every show, each with a 500 ms minimum interval
		// and a 10 m minimum distance between updates.
		Context mContext = AppManager.getApplicationContext();
		weather.lm = (LocationManager) mContext.getSystemService("location");

		LocationListener ll_net = new mylocationlistenerNET();
		LocationListener ll_gps = new mylocationlistenerGPS();
		// A provider that cannot be registered is skipped silently, and its listener field keeps
		// its earlier value instead of the new listener.
		try {
			weather.lm.requestLocationUpdates("gps", 500L, 10.0f, ll_gps);
			weather.locationlistenerGPS = ll_gps;
		} catch (Exception e) {
		}
		try {
			weather.lm.requestLocationUpdates("network", 500L, 10.0f, ll_net);
			weather.locationlistenerNET = ll_net;
		} catch (Exception e) {
		}
		Log.d("TST", "add listener 2");
	}
	
	@Override
	public void didHide() {
		// Stops whichever listeners were registered; lm is null if didShow never ran.
		if (weather.lm != null) {
			if (weather.locationlistenerNET != null) {
				weather.lm.removeUpdates(weather.locationlistenerNET);
			}
			if (weather.locationlistenerGPS != null) {
				weather.lm.removeUpdates(weather.locationlistenerGPS);			
			}
		}
		Log.d("TST", "Didhide");
	}
	
	@Override
	public void communicatorDataReceived(Communicator c) {
		// Responses are told apart by comparing the request URL with the two feed URLs. After
		// either one is parsed, showObservation redraws from the current lists, even if that parse
		// failed.
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);

		// Observations
		if (c.url.equals(weather.observationsurl)) {
			Log.d("TST", "Observations JSON");
			try {
				System.gc();
				JSONObject jo = new JSONObject(c.resultString);

				weather.create_datetime = jo.getJSONObject("observations")
						.getString("create_datetime");

				// observation list
				JSONArray observationlist = jo.getJSONObject("observations")
						.getJSONArray("observation");
				if (observationlist != null) {
					// The old list is cleared before parsing, so an exception partway through
					// leaves only the stations read so far, and placeIds keeps null slots for the
					// rest.
					weather.observationsItems.removeAllElements();

					// first entry is the "nearest place" choice
					weather.placeIds = new String[observationlist.length() + 1];
					weather.placeIds[0] = "Legközelebbi";
					
					for (int i = 0; i < observationlist.length(); i++) {

						ObservationItem oitem = new ObservationItem(
								observationlist.getJSONObject(i));
						weather.observationsItems.add(oitem);
						weather.placeIds[i+1] = oitem.name;
						
					}
					
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Forecast items
		if (c.url.equals(weather.forecasturl)) {
			Log.d("TST", "Forecast JSON " + weather.forecasturl);
			try {
				System.gc();
				JSONObject jo = new JSONObject(c.resultString);

				// forecast list
				JSONArray forecastlist = jo.getJSONObject("cities")
						.getJSONArray("city");
				if (forecastlist != null) {
					// As with observations, the list is cleared first and keeps only the cities
					// parsed before any failure.
					weather.forecastsItems.removeAllElements();
					for (int i = 0; i < forecastlist.length(); i++) {

						ForecastItem item = new ForecastItem(
								forecastlist.getJSONObject(i));
						weather.forecastsItems.add(item);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Show values
		showObservation();
	}

	/**
	 * Failed or interrupted requests only hide the progress indicator; the lists keep their
	 * previous content.
	 */
	@Override
	public void communicatorInterrupted(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	@Override
	public void communicatorDataNotReceived(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
