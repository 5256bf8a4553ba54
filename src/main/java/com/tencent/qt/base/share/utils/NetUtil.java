/*
 * Reports network state from the system ConnectivityManager, which is looked up once when the
 * class loads. Both checks read the active network and return false when there is no manager or no
 * active network.
 */
package com.tencent.qt.base.share.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.qt.base.share.ContextMgr;

public final class NetUtil {

    /**
     * Static initializers run on first use of NetUtil, so ContextMgr must already hold a context
     * by then or class initialization fails.
     */
    private static ConnectivityManager connectivityManager = (ConnectivityManager) ContextMgr.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    private static TelephonyManager telephonyManager = (TelephonyManager) ContextMgr.getContext().getSystemService(
            Context.TELEPHONY_SERVICE);
    public static boolean debugMode = false;
    public static int defaultNetType = ConnectivityManager.TYPE_WIFI;

    public static int maxRetry = 10;

    /**
     * 检查网络是否连接
     */
    public static boolean isConnected() {
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // A network can be active but still connecting, in which case this returns false.
            if (info != null)
                return info.isConnected();
        }

        return false;
    }

    public static boolean isWifi() {
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                // Checks the type only, not the connected state; mobile or other types give false.
                return info.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return false;
    }
}
