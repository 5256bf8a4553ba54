/*
 * Answers quick connectivity questions: whether any network known to ConnectivityManager is
 * available, whether any is connected, and which non-loopback address the device's interfaces list
 * first. When the needed system service or interface list is missing, each method returns false or
 * null instead of throwing.
 */
package com.tencent.qtcf.common2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetWorkUtils {

    private static String tag = "NetWorkHelper";

    /**
     * Returns true as soon as one entry reports isAvailable and logs the outcome; a missing
     * manager or list falls through to false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.w(tag, "couldn't get connectivity manager");
        } else {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; ++i) {
                    if (infos[i].isAvailable()) {
                        Log.d(tag, "network is available");
                        return true;
                    }
                }
            }
        }
        Log.d(tag, "network is not available");
        return false;
    }

    /**
     * Runs the same scan as isNetworkAvailable but tests isConnected and logs nothing.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; ++i) {
                    if (infos[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the host address of the first non-loopback address in enumeration order, which may
     * be IPv4 or IPv6; returns null when there are no interfaces, none has such an address, or
     * listing them throws SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            for (Enumeration<NetworkInterface> enNetI = interfaces; enNetI
                    .hasMoreElements();) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

}
