// Stand-in for the GCM client library (GCMBaseIntentService), which can't be had: an IntentService
// that turns push intents into callbacks on its worker thread. A REGISTRATION intent stores or
// clears the id that GCMRegistrar hands out; a RECEIVE intent is a message.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds != null && senderIds.length > 0 ? senderIds[0] : ""));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/**
	 * Called instead of onMessage when the service dropped messages it could not deliver.
	 */
	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Called for SERVICE_NOT_AVAILABLE. The stand-in never retries, whatever this returns.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			if (GCMRegistrar.VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
				onDeletedMessages(context, totalDeleted(intent));
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (regId != null) {
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
			String oldId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, oldId);
		} else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
			onRecoverableError(context, error);
		} else if (error != null) {
			onError(context, error);
		}
	}

	/**
	 * The service sends the count as a string; a number is taken too. Anything else counts as 0.
	 */
	private static int totalDeleted(Intent intent) {
		Object total = intent.getExtras() != null ? intent.getExtras().get(GCMRegistrar.EXTRA_TOTAL_DELETED) : null;
		if (total instanceof Number)
			return ((Number) total).intValue();
		try {
			return total != null ? Integer.parseInt(total.toString()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
