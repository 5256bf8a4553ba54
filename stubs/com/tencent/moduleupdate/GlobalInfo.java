// Stand-in for the module update SDK's GlobalInfo (com.tencent.moduleupdate), which cannot be had: the
// GUID of this device, made once and kept in the app's preferences.
package com.tencent.moduleupdate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GlobalInfo {

	private static final String PREFS = "moduleupdate_guid";
	private static final String KEY_GUID = "guid";

	public static synchronized String getGuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String guid = prefs.getString(KEY_GUID, null);
		if (guid == null) {
			guid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_GUID, guid).commit();
		}
		return guid;
	}
}
