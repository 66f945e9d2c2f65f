// Stand-in for the Google Maps v1 add-on (Overlay), which can't be had: something MapView draws
// on top of the map and offers touches to. The defaults draw nothing and consume nothing.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	/**
	 * Called twice per frame by MapView, first with shadow true, then with shadow false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Returning true stops MapView from offering the event to the overlays below.
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
