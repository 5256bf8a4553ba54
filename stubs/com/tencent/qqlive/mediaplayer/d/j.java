// Stand-in for the video player SDK's internal device-info class "j" (com.tencent.qqlive.mediaplayer.d),
// which cannot be had: the app's version name (f) and code (a), the network type (h, as
// DeviceUtils gives it), the Wi-Fi MAC address (d, "" when unknown) and the play capacity level
// (n), which this stand-in rates by the number of processors.
package com.tencent.qqlive.mediaplayer.d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;

public class j {

	public static String f(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int a(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static int h(Context context) {
		return DeviceUtils.getNetworkType(context);
	}

	public static String d(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static int n() {
		return Runtime.getRuntime().availableProcessors();
	}
}
