package com.tencent.qt.base.net.status;

import com.tencent.qt.base.net.NetworkHelper;

/**
 * The device's network state, as the protocol engine's {@link NetworkHelper} sees it.
 */
public class NetworkStatus {

    public static boolean isAvailable() {
        return NetworkHelper.sharedHelper().getNetworkStatus() != NetworkHelper.NetworkStatus.NetworkNotReachable;
    }

    public static boolean isNetworkAvailable() {
        return isAvailable();
    }

    public static boolean isWifi() {
        return NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkReachableViaWiFi;
    }
}
