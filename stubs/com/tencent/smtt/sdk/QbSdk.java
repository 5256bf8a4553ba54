// Stand-in for the X5 web view SDK's QbSdk (com.tencent.smtt.sdk), which cannot be had: there is no
// X5 core to load, so initialization ends at once and reports that the system web view is used.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished(boolean isX5Core);
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		if (callback != null) {
			callback.onCoreInitFinished();
			callback.onViewInitFinished(false);
		}
	}
}
