/*
 * Holds one shared GCM helper, built with the first context passed; register either asks GCM for a
 * registration id or passes an existing id to the app server.
 */
package com.belnovo.icity;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class GCM_Handler{

	private static GCM_Handler instance = null;
	private Context context;
	
	public static GCM_Handler getInstance(Context context){
		if (instance == null) {
			instance = new GCM_Handler(context);
			
		}
		return instance;
	}
	
	public GCM_Handler(Context context) {
		this.context = context;
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
	}
	
	public void register(){
		final String regId = GCMRegistrar.getRegistrationId(context);
		boolean registered = false;
		// An empty id means no GCM registration yet; the new id arrives later in
		// GCM_IntentService.onRegistered.
		if (regId.equals("")) {
			GCMRegistrar.register(context, GCM_Constans.SENDER_ID);
		} else {
			if (!GCMRegistrar.isRegisteredOnServer(context)) {
				registered = GCM_ServerUtilities.register(context, regId);
				if (!registered) {
					// A failed server call also drops the GCM registration.
					GCMRegistrar.unregister(context);
				}
			}
		}
	}
	
	public void unregister() {
		GCMRegistrar.unregister(context);
	}
	
	public void destroy() {
		try {
			GCMRegistrar.onDestroy(context);
		} catch (Exception ignore) {}
	}
	
}
