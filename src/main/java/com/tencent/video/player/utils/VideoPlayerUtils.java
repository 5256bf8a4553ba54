/*
 * Static helpers that check the device CPU and network, and turn a player video type into the
 * numeric code the controller compares against.
 */
package com.tencent.video.player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.video.player.PlayerManager;

public class VideoPlayerUtils {

    /**
     * 判断是否是非x86的CPU
     */
    public static boolean isNonX86Cpu() {
	String cpuAbi = Build.CPU_ABI;
	// A null or empty ABI string counts as x86 and returns false.
	return !TextUtils.isEmpty(cpuAbi) && !cpuAbi.equalsIgnoreCase("x86");
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
	ConnectivityManager cm = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	if (cm != null) {
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    // Counts as connected only when an active network exists and reports both isConnected and
	    // the CONNECTED state.
	    return info != null && info.isConnected()
		    && info.getState() == NetworkInfo.State.CONNECTED;
	}
	return false;
    }

    public static int getVideoTypeCode(PlayerManager.VideoType type) {
	int videoType;
	// Null and any type not listed below both map to 2; only the null case logs an error.
	if (type == null) {
	    videoType = 2;
	    TLog.e("VideoPlayUtils", "getVideoType videoType is null");
	    return videoType;
	}
	switch (type) {
	case VIDEO_TYPE_LIVE:
	    videoType = 1;
	    break;
	case VIDEO_TYPE_URL:
	    videoType = 5;
	    break;
	case VIDEO_TYPE_LOCAL:
	    videoType = 4;
	    break;
	case VIDEO_TYPE_OFFLINE:
	    videoType = 3;
	    break;
	default:
	    videoType = 2;
	    break;
	}
	return videoType;
    }
}
