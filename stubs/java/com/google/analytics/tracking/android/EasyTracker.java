// Stand-in for the Google Analytics v2 SDK (EasyTracker), an analytics service that can't be had:
// it sends nothing, it only logs at debug level.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	static final String TAG = "EasyTracker";

	private static EasyTracker instance;
	private static final Tracker tracker = new Tracker();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	/**
	 * Never null, so callers may use it before setContext.
	 */
	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context ctx) {
		// Nothing is sent anywhere, so the context is not needed.
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "activityStop " + activity.getClass().getName());
	}
}
