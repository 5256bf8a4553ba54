// Stand-in for the push SDK's XGPushBaseReceiver (com.tencent.android.tpush), which cannot be had:
// a receiver that turns this stand-in's broadcasts (ACTION_* below, extras title/content/
// custom_content) into the callbacks the app implements.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_SHOWED = "com.tencent.android.tpush.action.SHOWED";
	public static final String ACTION_CLICKED = "com.tencent.android.tpush.action.CLICKED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String custom = intent.getStringExtra("custom_content");
		if (ACTION_TEXT_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(title, content, custom));
		} else if (ACTION_SHOWED.equals(action)) {
			onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
		} else if (ACTION_CLICKED.equals(action)) {
			onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom));
		}
	}

	/**
	 * onReceive never calls these four result methods, and they have empty bodies here; the SDK
	 * declares them abstract, so a receiver may omit them only against this stub.
	 */
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
	}

	public void onUnregisterResult(Context context, int errorCode) {
	}

	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
