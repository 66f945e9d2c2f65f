// Stand-in for the GCM client library (GCMBroadcastReceiver), which can't be had: passes each push
// intent (REGISTRATION or RECEIVE) on to the app's GCMBaseIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(service);
	}

	/**
	 * Fully qualified class name of the service to start; by default GCMIntentService in the
	 * app's package.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
