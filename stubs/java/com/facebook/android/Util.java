// Stand-in for the old Facebook Android SDK (Util), which can't be had: parses Graph API answers.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/**
	 * Throws FacebookError for an answer of "false" or one holding an "error" object.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if (response == null || response.equals("false"))
			throw new FacebookError("request failed");
		if (response.equals("true"))
			response = "{\"value\":true}";
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null)
			throw new FacebookError(error.optString("type") + ": " + error.optString("message"));
		return json;
	}
}
