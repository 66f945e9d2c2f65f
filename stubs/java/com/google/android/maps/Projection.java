// Stand-in for the Google Maps v1 add-on (Projection), which can't be had: turns positions into
// screen pixels of a MapView.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/**
	 * Fills out (or a new Point when out is null) and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);
}
