// Stand-in for the video player SDK's AdUtils (com.tencent.qqlive.mediaplayer.videoad), which cannot
// be had: what an advertisement request says of the client (system, version, device, network), and
// the SDK's own extra parameters of a request, of which the stand-in SDK has none.
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.os.Build;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;

public class AdUtils {

	public static void addExtraParams(TVK_PlayerVideoInfo videoInfo) {
	}

	public static String getClientInfo(Context context) {
		return "os=Android;osver=" + Build.VERSION.RELEASE + ";model=" + Build.MODEL + ";net="
				+ (context == null ? 0 : DeviceUtils.getNetworkType(context));
	}
}
