package com.belnovo.icity.modules.places.map.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.map.control.FakeItem;
import com.belnovo.kekkh.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;

/**
 * The map tab: the places of the enabled categories as pins, on the image map (offline, FMAP_*)
 * or on the online map (GMAP_*), as the settings page chooses. A Place given to willShow is
 * centred and selected; an event's place is shown alone.
 */
public class MapTab extends VTabForPagedContent {
	FrameLayout layout;
	FakeMapView fakeMap;
	MapView gMap;
	MapTabSettings settings;
	View balloon;
	TextView errorText;
	Place shown;
	int type = Place.TYPE_ORIGINAL;
	boolean imageLoaded, imageLoading;

	public MapTab(HandlerAndResourceOwner haro, String caption) {
		super(haro, caption, ConfigManager.getInstance().headerColor);

		// The maps lie under the controls of the layout: the image map, the online map and the
		// online map's balloon.
		layout = (FrameLayout) AppManager.inflate(R.layout.mapcontrols, null, false);
		fakeMap = new FakeMapView((Context) haro);
		layout.addView(fakeMap, 0);
		gMap = new MapView((Context) haro, "");
		gMap.getOverlays().add(new PinOverlay());
		gMap.getController().setCenter(geoPoint((Double) MessageCenter.getInstance().requestInfo("GMAP_START_POS_LATITUDE", null),
				(Double) MessageCenter.getInstance().requestInfo("GMAP_START_POS_LONGITUDE", null)));
		gMap.getController().setZoom((Integer) MessageCenter.getInstance().requestInfo("GMAP_START_ZOOMLEVEL_ANDROID", null));
		layout.addView(gMap, 1);
		balloon = AppManager.inflate(R.layout.balloon_overlay, null, false);
		layout.addView(balloon, 2, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The balloon opens its place; a tap beside its text, on the close mark, closes it.
		balloon.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				open(fakeMap.selected.place);
			}
		});
		balloon.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				fakeMap.selected = null;
				showBalloon();
			}
		});
		errorText = new TextView((Context) haro);
		errorText.setText(ConfigManager.getInstance().mapNetworkError);
		errorText.setTextColor(Color.WHITE);
		errorText.setBackgroundColor(Color.BLACK);
		errorText.setGravity(Gravity.CENTER);
		errorText.setVisibility(View.GONE);
		layout.addView(errorText, 3);

		settings = new MapTabSettings(haro);
		Button settingsButton = (Button) layout.findViewById(R.id.Settings);
		settingsButton.setText((String) MessageCenter.getInstance().requestInfo("SETTINGS_CAPTION", null));
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				goToNextPage(settings);
			}
		});

		haro.getHandler().post(new Runnable() {
			public void run() {
				subContent.addView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
		});
	}

	public void updateFromAnotherThread() {
		haro.getHandler().post(new Runnable() { public void run() { refresh(); } });
	}

	/**
	 * A Place is centred and selected, with the pins of its type (an event's place, which is not
	 * in the database, alone); without one the tab shows the places.
	 */
	@Override
	public void willShow(Object extra) {
		super.willShow(extra);
		if (extra instanceof Place) {
			// From the settings page too, the map is shown.
			while (canGoBack())
				goBack(false);
			shown = (Place) extra;
			if (shown.type != Place.TYPE_ORIGINAL) Place.setNonOriginal(shown);
			type = shown.type;
		} else type = Place.TYPE_ORIGINAL;
		if (imageLoaded) refresh();
		else loadImage();
	}

	@Override
	public void goBack(boolean animated) {
		super.goBack(animated);
		// Back from the settings page: its choices take effect.
		refresh();
	}

	/**
	 * The image comes from FMAP_IMAGE_URL once and is kept in the file cache, so the image map
	 * works offline from then on. Without it the map network error is shown, until a later show
	 * of the tab gets it.
	 */
	private void loadImage() {
		if (imageLoading) return;
		imageLoading = true;
		final String url = (String) MessageCenter.getInstance().requestInfo("FMAP_IMAGE_URL", null);
		final String cacheName = "fmap_" + AppManager.lastStringPart(url, "/");
		new Thread() {
			public void run() {
				byte[] data = AppManager.readFromFileCache(cacheName);
				if (data == null) {
					data = Communicator.getData(url, null, null, true);
					if (data != null) AppManager.writeToFileCache(data, cacheName, false);
				}
				final Bitmap bmp = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
				haro.getHandler().post(new Runnable() {
					public void run() {
						imageLoading = false;
						if (bmp != null) {
							fakeMap.init(bmp, ((Double) MessageCenter.getInstance().requestInfo("FMAP_START_ZOOMLEVEL_ANDROID", null)).floatValue());
							imageLoaded = true;
						}
						errorText.setVisibility(imageLoaded ? View.GONE : View.VISIBLE);
						refresh();
					}
				});
			}
		}.start();
	}

	/**
	 * Shows the map the settings choose, with the pins of the enabled categories, and centres the
	 * shown place once. Before the first draw the image map starts at the shown place or at
	 * FMAP_START_POS.
	 */
	void refresh() {
		boolean online = settings.mode == MapTabSettings.MODE_G;
		fakeMap.setVisibility(online ? View.GONE : View.VISIBLE);
		gMap.setVisibility(online ? View.VISIBLE : View.GONE);
		gMap.setSatellite(settings.gmode == MapTabSettings.GMODE_SAT);
		if (imageLoaded) {
			if (shown != null) {
				fakeMap.refreshPins(true, shown.latitude, shown.longitude, type, settings);
				fakeMap.jumpTo(shown);
				gMap.getController().setCenter(geoPoint(shown.latitude, shown.longitude));
				shown = null;
			} else fakeMap.refreshPins(true, (Double) MessageCenter.getInstance().requestInfo("FMAP_START_POS_LATITUDE", null),
					(Double) MessageCenter.getInstance().requestInfo("FMAP_START_POS_LONGITUDE", null), type, settings);
		}
		showBalloon();
	}

	/** The online map's balloon stands for the selected pin, with its title and subtitle. */
	void showBalloon() {
		boolean on = gMap.getVisibility() == View.VISIBLE && fakeMap.selected != null;
		if (on) {
			((TextView) balloon.findViewById(R.id.balloon_item_title)).setText(fakeMap.selected.place.title);
			((TextView) balloon.findViewById(R.id.balloon_item_snippet)).setText(fakeMap.selected.place.subtitle);
			balloon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		}
		balloon.setVisibility(on ? View.VISIBLE : View.GONE);
		gMap.invalidate();
	}

	/** A place opens on its page, an event's place as the event. */
	void open(Place p) {
		if (p.type == Place.TYPE_ORIGINAL) MessageCenter.getInstance().sendMessage("SHOW_PLACE", p, false);
		else MessageCenter.getInstance().sendMessage("SHOW_EVENT", Long.valueOf(-1 * p.id), false);
	}

	static GeoPoint geoPoint(double lat, double lon) {
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}

	/** The image map's pins on the online map; a tap on one selects it, elsewhere deselects. */
	class PinOverlay extends Overlay {
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (shadow || fakeMap.items == null) return;
			for (int i = 0; i < fakeMap.items.size(); i++) {
				FakeItem item = fakeMap.items.elementAt(i);
				Rect r = pinRect(item);
				item.pin.setBounds(r);
				item.pin.draw(canvas);
				// The balloon stands above the pin, its middle over the pin's.
				if (item == fakeMap.selected) {
					balloon.setX(r.centerX() - balloon.getMeasuredWidth() / 2);
					balloon.setY(r.top - balloon.getMeasuredHeight());
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			if (event.getAction() != MotionEvent.ACTION_DOWN || fakeMap.items == null) return false;
			FakeItem hit = null;
			for (int i = 0; i < fakeMap.items.size(); i++)
				if (pinRect(fakeMap.items.elementAt(i)).contains((int) event.getX(), (int) event.getY())) hit = fakeMap.items.elementAt(i);
			fakeMap.selected = hit;
			showBalloon();
			return hit != null;
		}

		private Rect pinRect(FakeItem item) {
			Point p = gMap.getProjection().toPixels(geoPoint(item.place.latitude, item.place.longitude), null);
			int w = item.pin.getIntrinsicWidth(), h = item.pin.getIntrinsicHeight();
			return new Rect(p.x - w / 2, p.y - h / 2, p.x - w / 2 + w, p.y - h / 2 + h);
		}
	}
}
