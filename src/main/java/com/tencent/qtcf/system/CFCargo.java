/*
 * Registers an in-process receiver with LocalBroadcastManager. When the proxy-connected action
 * arrives, it asks FAreaNameManager for server names; the authorized action is accepted and
 * ignored. Each call adds a new receiver that is never unregistered here, so repeated calls repeat
 * the request on every broadcast.
 */
package com.tencent.qtcf.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.qt.sns.profile.FAreaNameManager;

public class CFCargo {

    public static void registerReceivers(Context context) {
        registerLocalReceiver(context);
    }

    public static void registerLocalReceiver(Context context) {
        BroadcastReceiver localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.tencent.qtcf.login.wt_authorized".equals(action)) {
                    // nothing to do on authorization
                } else if ("com.tencent.sns.login.proxy_connected".equals(action)) {
                    // Uses the receiver's own context argument, which shadows the one passed to
                    // registerLocalReceiver.
                    FAreaNameManager.getInstance().requestServerNames(context);
                }
            }
        };

        IntentFilter filter = new IntentFilter();


        filter.addAction("com.tencent.qtcf.login.wt_authorized");
        filter.addAction("com.tencent.sns.login.proxy_connected");
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, filter);
    }
}
