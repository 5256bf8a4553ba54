// Stand-in for the push SDK's XGPushManager (com.tencent.android.tpush), which cannot be had:
// registering gives this device a local token at once (no push service is reached, so no message
// ever arrives from outside); a notification click is read back from the starting activity's intent.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

	/** Intent extras a notification of this stand-in carries into the activity it opens. */
	public static final String EXTRA_CLICKED_TITLE = "xg_clicked_title";
	public static final String EXTRA_CLICKED_CONTENT = "xg_clicked_content";
	public static final String EXTRA_CLICKED_CUSTOM_CONTENT = "xg_clicked_custom_content";

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		String token = XGPushConfig.getToken(context);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).apply();
		}
		XGPushConfig.prefs(context).edit().putString("account", account).apply();
		if (XGPushConfig.isDebug()) {
			Log.d("XGPushManager", "registered " + account + " token " + token);
		}
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	public static void unregisterPush(Context context) {
		XGPushConfig.prefs(context).edit().remove("account").apply();
	}

	/**
	 * The notification click that started this activity, or null when it was not started by one.
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(EXTRA_CLICKED_CUSTOM_CONTENT)) {
			return null;
		}
		XGPushClickedResult result = new XGPushClickedResult(intent.getStringExtra(EXTRA_CLICKED_TITLE),
				intent.getStringExtra(EXTRA_CLICKED_CONTENT), intent.getStringExtra(EXTRA_CLICKED_CUSTOM_CONTENT));
		// read once: a later start of the same activity does not see the click again
		intent.removeExtra(EXTRA_CLICKED_CUSTOM_CONTENT);
		return result;
	}
}
