/*
 * Broadcast receiver that hands GCM intents to GCM_IntentService, named by a class-name string.
 */
package com.belnovo.icity;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCM_Receiver extends GCMBroadcastReceiver {
	
	 @Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCM_Constans.SERVICE_PACKAGE;
	}

}
