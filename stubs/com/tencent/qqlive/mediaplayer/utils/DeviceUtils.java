// Stand-in for the video player SDK's DeviceUtils (com.tencent.qqlive.mediaplayer.utils), which
// cannot be had: the network type (0 none, 1 wifi, 2 mobile, 3 other) and the CPU kind
// (1 x86, 2 mips, 3 old arm, 6 armv7 with neon, 7 arm64, 0 unknown) of this device, and its kind
// (1 phone, 2 tablet: smallest screen side of 600 dp or more).
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtils {

	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 2;
		}
		return 3;
	}

	public static int getCpuArch() {
		String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
		if (abi == null) {
			return 0;
		}
		if (abi.startsWith("x86")) {
			return 1;
		}
		if (abi.startsWith("mips")) {
			return 2;
		}
		if (abi.equals("arm64-v8a")) {
			return 7;
		}
		if (abi.equals("armeabi-v7a")) {
			return 6;
		}
		if (abi.startsWith("armeabi")) {
			return 3;
		}
		return 0;
	}

	public static boolean isMobileNetwork(Context context) {
		return getNetworkType(context) == 2;
	}

	public static int getDeviceType() {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
	}
}
