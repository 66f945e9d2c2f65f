// Stand-in for the old Facebook Android SDK (Facebook) and the sign-in service behind it, which
// can't be had. authorize signs in one local user at once; the Graph requests the app makes
// ("me", "me/friends", "me/feed") are answered from data held here, and dialogs complete at once.
// Listener callbacks are posted to the main looper, as the SDK's dialogs call back on the UI thread.
// The requests an "apprequests" dialog sends are logged (tag Facebook).
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	// The one local user, and the friends "me/friends" lists: id, name pairs.
	private static final String[] USER = { "100000000000001", "Local User", "Local", "User", "local.user@example.com" };
	private static final String[][] FRIENDS = {
		{ "100000000000002", "Anna Kovacs" },
		{ "100000000000003", "Bela Nagy" },
		{ "100000000000004", "Csilla Toth" },
	};

	private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String accessToken = null;
	private long accessExpires = 0;
	private int postCount = 0;

	public Facebook(String appId) {
		if (appId == null)
			throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
		this.appId = appId;
	}

	/**
	 * Signs the local user in with a new token valid for 60 days, whatever the permissions.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		accessToken = appId + "|" + UUID.randomUUID().toString().replace("-", "");
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", Long.toString(SESSION_LENGTH / 1000));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * authorize never starts an activity, so there is no result to take.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Blocking like the SDK's, but answers at once. Without a valid session, and for any other
	 * path, the answer is a Graph error object.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws MalformedURLException, IOException {
		if (!isSessionValid())
			return error("OAuthException", "An active access token must be used to query information about the current user.");
		try {
			if (graphPath.equals("me")) {
				JSONObject me = new JSONObject();
				me.put("id", USER[0]);
				me.put("name", USER[1]);
				me.put("first_name", USER[2]);
				me.put("last_name", USER[3]);
				me.put("email", USER[4]);
				return me.toString();
			}
			if (graphPath.equals("me/friends")) {
				JSONArray data = new JSONArray();
				for (String[] f : FRIENDS)
					data.put(new JSONObject().put("id", f[0]).put("name", f[1]));
				return new JSONObject().put("data", data).toString();
			}
			if (graphPath.equals("me/feed") && "POST".equals(httpMethod))
				return new JSONObject().put("id", nextPostId()).toString();
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
		return error("GraphMethodException", "Unsupported " + httpMethod + " request to " + graphPath);
	}

	/**
	 * Completes at once: "apprequests" with a "request" id and the "to" ids as to[0], to[1]...;
	 * any other action (feed) with a "post_id".
	 */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		final Bundle values = new Bundle();
		if ("apprequests".equals(action)) {
			values.putString("request", Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L)));
			String to = parameters != null ? parameters.getString("to") : null;
			if (to != null && to.length() > 0) {
				String[] ids = to.split(",");
				for (int i = 0; i < ids.length; ++i)
					values.putString("to[" + i + "]", ids[i].trim());
			}
			Log.i("Facebook", "apprequests to " + to);
		} else {
			values.putString("post_id", nextPostId());
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	private synchronized String nextPostId() {
		return USER[0] + "_" + (++postCount);
	}

	private static String error(String type, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
		} catch (JSONException e) {
			return "false";
		}
	}
}
