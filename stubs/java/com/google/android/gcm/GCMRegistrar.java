// Stand-in for the GCM client library (GCMRegistrar) and the push service behind it, which can't
// be had. register hands out a locally made registration id the way the service would: as a
// REGISTRATION broadcast to the app's own receiver (a GCMBroadcastReceiver subclass declared in
// the manifest), which starts the app's GCMBaseIntentService. The id is kept in shared preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

	static final String TAG = "GCMRegistrar";

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_MESSAGE_TYPE = "message_type";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";
	static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Every device the stand-in runs on counts as having the push service.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Only warns when no receiver of the app takes REGISTRATION broadcasts, since then no id can
	 * arrive.
	 */
	public static void checkManifest(Context context) {
		Intent probe = new Intent(INTENT_REGISTRATION).setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(probe, 0);
		if (receivers == null || receivers.isEmpty())
			Log.w(TAG, "No receiver for " + INTENT_REGISTRATION + " in " + context.getPackageName());
	}

	/**
	 * Asynchronous: the id arrives later through the service's onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No sender id given");
		String regId = "APA91-" + UUID.randomUUID().toString().replace("-", "");
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		deliver(context, intent);
	}

	/**
	 * Asynchronous: the service clears the stored id and calls onUnregistered.
	 */
	public static void unregister(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		deliver(context, intent);
	}

	/**
	 * The push service's side, for the host: delivers a message with these extras (the sender's
	 * data, or message_type deleted_messages with total_deleted) as a RECEIVE broadcast.
	 */
	public static void deliverMessage(Context context, Bundle extras) {
		Intent intent = new Intent(INTENT_RECEIVE);
		intent.putExtras(extras);
		deliver(context, intent);
	}

	/**
	 * The stand-in holds no receivers or retries of its own, so there is nothing to release.
	 */
	public static void onDestroy(Context context) {
	}

	/**
	 * "" until an id was delivered to the service.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * Sends the intent only to the app itself, as the push service does: one explicit intent per
	 * receiver the manifest declares for the action. The real service holds the permission such a
	 * receiver asks for; naming the receiver stands in for that.
	 */
	private static void deliver(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		if (receivers == null || receivers.isEmpty()) {
			Log.w(TAG, "No receiver for " + intent.getAction() + " in " + context.getPackageName());
			return;
		}
		for (ResolveInfo r : receivers) {
			Intent explicit = new Intent(intent);
			explicit.setClassName(r.activityInfo.packageName, r.activityInfo.name);
			context.sendBroadcast(explicit);
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
