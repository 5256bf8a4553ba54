package com.tencent.qt.sns.share;

import android.app.Activity;

/**
 * The share window of a screen: ShareBaseTool, with the result listener under the name the
 * player screens use.
 */
public class ShareHelper extends ShareBaseTool {

	public ShareHelper(Activity activity) {
		super(activity);
	}

	public void setShareResultListener(OnShareResultListener listener) {
		setResultListener(listener);
	}
}
