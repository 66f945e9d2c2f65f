package com.belnovo.icity.modules.dolcegusto.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.ViewForVTab;

import java.util.Locale;
import java.util.Vector;

/**
 * Map page of the capsule and post-office finders: the given places as pins on a plain map fitted
 * around them, the selected one marked and named. The header's right button ("Útvonal") opens a
 * route to the selected place.
 */
public class DolceGustoMapView extends View implements ViewForVTab {
	String title;
	String savedTitle;
	Vector<Place> places;
	Place selected;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DolceGustoMapView(HandlerAndResourceOwner haro, String title, Vector<Place> places, Place selected) {
		super((Context)haro);
		this.title = title;
		this.places = places;
		this.selected = selected;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setBackgroundColor(Color.rgb(232, 238, 224));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The places' bounding box fills the view less a margin; a single place sits in the middle.
		double minLat = selected.latitude, maxLat = selected.latitude, minLon = selected.longitude, maxLon = selected.longitude;
		for (int i = 0; i < places.size(); i++) {
			Place p = places.elementAt(i);
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLon = Math.min(minLon, p.longitude);
			maxLon = Math.max(maxLon, p.longitude);
		}
		float density = getResources().getDisplayMetrics().density;
		float margin = 40 * density;
		double spanLat = Math.max(maxLat - minLat, 0.001), spanLon = Math.max(maxLon - minLon, 0.001);
		paint.setTextSize(14 * density);
		for (int i = 0; i <= places.size(); i++) {
			// The selected place is drawn last, over the others.
			Place p = i < places.size() ? places.elementAt(i) : selected;
			float x = (float)(margin + (p.longitude - minLon + (maxLon - minLon == 0 ? spanLon / 2 : 0)) / spanLon * (getWidth() - 2 * margin));
			float y = (float)(margin + (maxLat - p.latitude + (maxLat - minLat == 0 ? spanLat / 2 : 0)) / spanLat * (getHeight() - 2 * margin));
			paint.setColor(p == selected ? Color.rgb(208, 32, 32) : Color.rgb(30, 90, 168));
			canvas.drawCircle(x, y, (p == selected ? 10 : 7) * density, paint);
			if (p == selected) {
				paint.setColor(Color.rgb(30, 30, 30));
				canvas.drawText(p.title, Math.min(x + 14 * density, getWidth() - paint.measureText(p.title)), y + 5 * density, paint);
			}
		}
	}

	public void routeTo() {
		// As the reservation page does: maps with the selected place as destination, no origin.
		String uriStr = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f&saddr=&view=map", selected.latitude, selected.longitude);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
		AppManager.getLastActivity().startActivity(intent);
	}

	@Override
	public View getView(VTab tab) {
		return this;
	}

	@Override
	public void open(VTab tab) {
		savedTitle = tab.title.getText().toString();
		tab.title.setText(title);
		tab.rightButton.setText("Útvonal");
		tab.rightButton.setVisibility(View.VISIBLE);
		tab.rightButton.setBackgroundResource(R.drawable.menubtn);
		tab.rightButton.getLayoutParams().width = tab.rightButton.getLayoutParams().height * 2;
	}

	@Override
	public void close(VTab tab) {
		tab.title.setText(savedTitle);
		tab.rightButton.setText("");
	}
}
