/*
 * Reports connectivity from the active network. getNetworkName yields "None" when nothing is
 * connected, and isConnected treats that, or an empty name, as offline. getProxyAddress always
 * returns null, so no proxy is reported.
 */
package com.tencent.qt.sns.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.common.network.NetworkSensor;

import java.net.InetSocketAddress;

public class CSmartNetworkSensor implements NetworkSensor {

    ConnectivityManager connectivityManager;

    TelephonyManager telephonyManager;

    public CSmartNetworkSensor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * For Wi-Fi, or a null type name, the type name is returned as is. For other connected types,
     * a non-empty APN from the extra info replaces the type name; otherwise the type name (such as
     * "MOBILE") is kept.
     */
    public String getNetworkName() {
        String netName = "None";
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
            netName = ni.getTypeName();
            if (netName == null || netName.equalsIgnoreCase("WIFI")) {
                return netName;
            }
            String apn = ni.getExtraInfo();
            if (apn != null && !apn.equals("")) {
                netName = apn;
            }
        }
        return netName;
    }

    @Override
    public InetSocketAddress getProxyAddress() {
        return null;
    }

    @Override
    public boolean isConnected() {
        String networkName = getNetworkName();
        return !TextUtils.isEmpty(networkName) && !networkName.equals("None");
    }

}
