/*
 * Receives GCM callbacks and shows incoming message text to the user. A new registration id is
 * passed to the app server. An unregistration is reported to the server only if the server was
 * told of the registration. Text goes to the foreground activity as an alert dialog, posted
 * through that activity's handler; when no such activity is in front, it becomes a status-bar
 * notification that opens Main.
 */
package com.belnovo.icity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belnovo.icity.application.control.Main;
import com.belnovo.kekkh.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;

public class GCM_IntentService extends GCMBaseIntentService {

	public GCM_IntentService() {
		// The sender id passed to the base class is the same one GCM_Handler registers with.
		super(GCM_Constans.SENDER_ID);
	}
	
	@Override
	protected void onRegistered(Context context, final String registrationId) {
		GCM_ServerUtilities.register(context, registrationId);
	}
	
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			 GCM_ServerUtilities.unregister(context, registrationId);
       }
	}
	
	

	@Override
	protected void onMessage(Context context, Intent intent) {
		// A missing extra or a failed read leaves msg null, and generateNotification then shows
		// nothing.
		String msg = null;
		try {
			msg = intent.getStringExtra(GCM_Constans.MSG_INTENT_NAME);
		} catch (Exception ignore) {}
		generateNotification(context, msg);
		
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
		generateNotification(context, GCM_Constans.DELETE_MESSAGE);
	}
	
	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * Empty and null messages are dropped. The alert path needs the last activity to implement
	 * HandlerAndResourceOwner and report itself in front. The dialog is built inside the posted
	 * Runnable, so it runs on that activity's handler thread.
	 */
	private static void generateNotification(Context context, final String message) {
		if (message != null && message.length() > 0) {
			final Activity a = AppManager.getLastActivity();

			if (a != null && a instanceof HandlerAndResourceOwner && ((HandlerAndResourceOwner) a).isAppInFront()) {
				HandlerAndResourceOwner haro = (HandlerAndResourceOwner) a;
				haro.getHandler().post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder alert = new AlertDialog.Builder(a);
						alert.setMessage(message);
						alert.setTitle(R.string.app_name);
						alert.setNegativeButton("OK", null);
						alert.setCancelable(true);
						AlertDialog ad = alert.create();
						ad.show();
					}
				});
			} else {
				NotificationManager notifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification statusBarNotification = new Notification();
				statusBarNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				statusBarNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

				// Single top with clear top brings an existing Main forward instead of stacking a
				// new one.
				Intent _intent = new Intent(context, Main.class);
				_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent statusBarPendingIntent = PendingIntent.getActivity(context, 0, _intent, 0);

				statusBarNotification.icon = R.drawable.notificon;
				statusBarNotification.when = System.currentTimeMillis();

				String title = context.getString(R.string.app_name);
				statusBarNotification.setLatestEventInfo(context, title, message, statusBarPendingIntent);

				// Notification id 0 is fixed, so each new notification replaces the one still
				// showing.
				notifMan.notify(0, statusBarNotification);
			}
		}
	}
	
}
