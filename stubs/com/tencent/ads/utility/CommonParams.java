// Stand-in for the ad SDK piece com.tencent.ads.utility.CommonParams: the client facts that ad
// requests and reports carry (app, version, device, platform), read from the Android context that
// Utils3.init keeps (version and network check through the app's VersionUtils and NetWorkUtils).
package com.tencent.ads.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tencent.qtcf.common2.NetWorkUtils;
import com.tencent.wegame.common.utils.VersionUtils;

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
        return context == null ? "" : VersionUtils.getVersionName(context);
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
        return context != null && NetWorkUtils.isNetworkAvailable(context);
    }
}
