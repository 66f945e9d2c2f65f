// Stand-in for the Google Maps v1 add-on (MapActivity), which can't be had: a plain Activity that
// hosts a MapView. Only what the app calls is here.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/**
	 * The real add-on asks every map activity this for its terms of service; here it is only kept
	 * as the contract subclasses implement.
	 */
	protected abstract boolean isRouteDisplayed();
}
