/*
 * NetworkHelper is a single shared instance. It holds the application context and the last status
 * it saw, and getNetworkStatus reads the active network from ConnectivityManager each time it is
 * called. Each connectivity broadcast recomputes the status; only a status that differs from
 * lastStatus is stored and then posted to the main looper, where every registered inductor gets it
 * in turn. Inductors can be added or removed from any thread, and callers before init always see
 * NetworkNotReachable.
 */
package com.tencent.qt.base.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.log.TLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the state of the device's network and tells its inductors, on the main thread, when it
 * changes. It learns of changes from the connectivity broadcast once {@link #init} has run
 * (NetworkEngine.init does that).
 */
public class NetworkHelper {

    private static final String TAG = "NetworkHelper";

    public enum NetworkStatus {
        NetworkNotReachable,
        NetworkReachableViaWWAN,
        NetworkReachableViaWiFi
    }

    public interface NetworkInductor {
        void onNetworkChanged(NetworkStatus status);
    }

    private static final NetworkHelper helper = new NetworkHelper();

    /**
     * A copy-on-write list, so the dispatch loop walks a snapshot and inductors may add or remove
     * themselves while being notified.
     */
    private final List<NetworkInductor> inductors = new CopyOnWriteArrayList<NetworkInductor>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Guarded by this object's lock; null until init stores the first reading.
     */
    private NetworkStatus lastStatus;

    public static NetworkHelper sharedHelper() {
        return helper;
    }

    /**
     * Starts listening for connectivity changes. Later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (this.context != null) {
            return;
        }
        // Prefers the application context, which lives as long as the process, and falls back to
        // the given one when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The status is read before registering, so the sticky connectivity broadcast delivered at
        // registration finds no change when the network is the same.
        lastStatus = getNetworkStatus();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public NetworkStatus getNetworkStatus() {
        Context ctx = context;
        // Before init there is no context to ask, so the network counts as unreachable.
        if (ctx == null) {
            return NetworkStatus.NetworkNotReachable;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NetworkNotReachable;
        }
        // Ethernet counts as WiFi; any other connected type counts as WWAN.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkStatus.NetworkReachableViaWiFi;
        }
        return NetworkStatus.NetworkReachableViaWWAN;
    }

    public void addNetworkInductor(NetworkInductor inductor) {
        // Null and an inductor already in the list are ignored, so each one is told once per
        // change.
        if (inductor != null && !inductors.contains(inductor)) {
            inductors.add(inductor);
        }
    }

    public void removeNetworkInductor(NetworkInductor inductor) {
        inductors.remove(inductor);
    }

    void onConnectivityChanged() {
        final NetworkStatus status = getNetworkStatus();
        // The compare-and-store runs under the lock, so two broadcasts reporting the same new
        // status post it only once. For example, WiFi then WWAN then WiFi posts two changes, but
        // WiFi twice posts none.
        synchronized (this) {
            if (status == lastStatus) {
                return;
            }
            lastStatus = status;
        }
        TLog.i(TAG, "network status changed: " + status);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each inductor gets the status captured when the change was posted, even if a
                // later change is already queued.
                for (NetworkInductor inductor : inductors) {
                    inductor.onNetworkChanged(status);
                }
            }
        });
    }
}
