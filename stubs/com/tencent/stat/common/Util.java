// Stand-in for the statistics SDK's Util (com.tencent.stat.common), which cannot be had: puts a
// string into a JSON object, leaving out empty values.
package com.tencent.stat.common;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static void putString(JSONObject json, String key, String value) throws JSONException {
		if (StatCommonHelper.isValidString(value)) {
			json.put(key, value);
		}
	}
}
