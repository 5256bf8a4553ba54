/*
 * Maps the device's active network, as ConnectivityManager reports it, to one of the four NetInfo
 * values.
 */
package com.tencent.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network information.
 */
public class NetUtil {

    /** The kind of network the device is on. */
    public enum NetInfo {
        NONE, WIFI, MOBILE, OTHER
    }

    public static NetInfo getNetInfo(Context context) {
        // A null context or a missing service ends as NONE.
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetInfo.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetInfo.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetInfo.MOBILE;
            // Any type other than Wi-Fi or mobile, such as Ethernet, gives OTHER.
            default:
                return NetInfo.OTHER;
        }
    }
}
