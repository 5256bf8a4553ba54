// Stand-in for the video player SDK's ViewUtils (com.tencent.qqlive.mediaplayer.utils), which cannot
// be had: the context a view lives in.
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.view.View;

public class ViewUtils {

	public static Context getViewContext(View view) {
		return view == null ? null : view.getContext();
	}
}
