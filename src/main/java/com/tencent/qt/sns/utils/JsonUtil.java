/*
 * Wraps the JSONObject getters so that any exception returns the caller's default instead of
 * throwing. That covers a missing key, a value that can't be converted, and a null object.
 */
package com.tencent.qt.sns.utils;

import org.json.JSONObject;

public class JsonUtil {

	public static int optInt(JSONObject o, String key, int defValue) {
		try {
			return o.getInt(key);
		} catch (Exception e) {
		}

		return defValue;
	}


	public static String optString(JSONObject o, String key, String defValue) {
		try {
			return o.getString(key);
		} catch (Exception e) {
		}

		return defValue;
	}

	public static long optLong(JSONObject o, String key, long defValue) {

		try {
			return o.getLong(key);
		} catch (Exception e) {

		}
		return defValue;
	}


}
