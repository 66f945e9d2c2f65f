/*
 * Reads an optional string field, returning _default for a missing or JSON-null value, and null
 * after logging any error.
 */
package com.peldevo.library.utils;

import org.json.JSONObject;

public class JSONHelpers {
	/* Constants
	****************************************/
	public static final String LOG_TAG = "JSONHelpers";
	
	/* Public methods
	****************************************/
	/*
	 * JSON helpers
	 * ============
	 */
	public static String jsonGetOptString(JSONObject json, String name) {
		return jsonGetOptString(json, name, null);
	}
	
	public static String jsonGetOptString(JSONObject json, String name, String _default) {
		String ret = null;
		try {
			// A non-string value is converted to text by getString rather than rejected.
			if(json.isNull(name))
				ret = _default;
			else
				ret = json.getString(name);
		} catch (Exception e) {
			YWLog.e(LOG_TAG, e);
		}
		return ret;
	}
}
