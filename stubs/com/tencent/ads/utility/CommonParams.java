// Stand-in for the ad SDK piece com.tencent.ads.utility.CommonParams: the client facts that ad
// requests and reports carry (app, version, device, platform), read from the Android context that
// Utils3.init keeps, and the network check.
package com.tencent.ads.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    /** Version of the ad code in this build. */
    private static final String SDK_VERSION = "1.0";
    private static final String PLATFORM = "aphone";

    public static String getAppName() {
        Context context = Utils3.appContext;
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppVersion() {
        Context context = Utils3.appContext;
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersion() {
        return SDK_VERSION;
    }

    public static String getPlatform() {
        return PLATFORM;
    }

    public static String getDevice() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getDeviceId() {
        Context context = Utils3.appContext;
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** An id of this install that hides the device id: the md5 of it. */
    public static String getOpenUdid() {
        String deviceId = getDeviceId();
        return deviceId.length() == 0 ? "" : Utils3.md5(deviceId);
    }

    /** A new, modifiable map on each call; callers add their own keys. */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pf", getPlatform());
        params.put("v", getVersion());
        params.put("appname", getAppName());
        params.put("appversion", getAppVersion());
        params.put("device", getDevice());
        params.put("openudid", getOpenUdid());
        params.put("chid", AdSetting.getChid());
        return params;
    }

    public static boolean isNetworkAvailable() {
        Context context = Utils3.appContext;
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
