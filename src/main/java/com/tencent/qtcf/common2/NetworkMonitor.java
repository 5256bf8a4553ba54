/*
 * Reports connectivity changes to one listener by registering a broadcast receiver for the
 * connectivity action on the given Context. setListener both stores the listener and starts the
 * registration through a ReentrySafeState, so later calls only replace the listener. stop
 * unregisters the receiver until the next setListener.
 */
package com.tencent.qtcf.common2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {

    private Context context;

    private OnNetworkMonitorListener listener;

    private ReceiverState receiverState = new ReceiverState();

    public interface OnNetworkMonitorListener {
        public void onNetworkChanged(boolean netWorkConnected, boolean isWifi);
    }

    public void setListener(OnNetworkMonitorListener listener) {
        this.listener = listener;
        this.receiverState.start();
    }

    public void stop() {
        this.receiverState.stop();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reads the currently active network rather than the intent extras; wifi is reported
            // only when that network is connected, and no active network counts as disconnected.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                listener.onNetworkChanged(true, networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
            } else {
                listener.onNetworkChanged(false, false);
            }
        }

    };

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    /**
     * Makes registration and unregistration happen at most once per start/stop cycle, so the
     * receiver is never registered twice or unregistered while not registered.
     */
    private class ReceiverState extends ReentrySafeState {
        @Override
        protected void onStart() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            NetworkMonitor.this.context.registerReceiver(NetworkMonitor.this.receiver, filter);
        }

        @Override
        protected void onStop() {
            NetworkMonitor.this.context.unregisterReceiver(NetworkMonitor.this.receiver);
        }
    }

}
