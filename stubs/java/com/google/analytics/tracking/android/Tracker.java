// Stand-in for the Google Analytics v2 SDK (Tracker), an analytics service that can't be had: hits
// are only logged at debug level.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	Tracker() {
	}

	public void trackView(String appScreen) {
		Log.d(EasyTracker.TAG, "trackView " + appScreen);
	}

	public void trackException(String description, boolean fatal) {
		Log.d(EasyTracker.TAG, "trackException " + description + " fatal=" + fatal);
	}
}
