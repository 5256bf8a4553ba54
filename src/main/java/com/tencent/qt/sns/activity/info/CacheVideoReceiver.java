/*
 * Reacts to a connectivity broadcast. It reads the no-connectivity extra and logs the type names
 * of the active, mobile and wifi networks. If the device is connected but not on wifi while
 * downloads are running, it shows a long toast saying video downloading is paused and pointing to
 * the download centre.
 */
package com.tencent.qt.sns.activity.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.tencent.qt.base.net.util.NetworkUtil;

public class CacheVideoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean noConnectivity = false;

        // A failure reading the extra is logged, and noConnectivity stays false, so the checks
        // below still run.
        try {
            noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        } catch (Throwable e) {
            com.tencent.common.log.LogUtil.printException(e);
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        NetworkInfo mobileNI = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String logTag = "SyncPlayRecordsReceiver";
        if (noConnectivity)
            Log.d(logTag, "EXTRA_NO_CONNECTIVITY Network Type : " + noConnectivity);
        if (ni != null)
            Log.d(logTag, "Active Network Type : " + ni.getTypeName());
        if (mobileNI != null)
            Log.d(logTag, "Mobile Network Type : " + mobileNI.getTypeName());
        if (wifiNI != null)
            Log.d(logTag, "wifi Network Type : " + wifiNI.getTypeName());

        // The toast needs all three conditions: the broadcast does not report lost connectivity, a
        // network is available, and it is not wifi while downloads are running. The receiver
        // itself only shows the message.
        if (!noConnectivity && NetworkUtil.isNetworkAvailable()) {
            if (!NetworkUtil.isWifi() && CacheDirManager.hasRunningDownloads()) {
                String wifi_str = "正在使用2G/3G网络，视频下载已暂停，您可以去视频->视频下载中心中去查看";
                Toast.makeText(context, wifi_str, Toast.LENGTH_LONG).show();
            }
        }
    }
}
