/*
 * A singleton that gives the device location to two kinds of listener. One-shot requests get the
 * next result, whether cached, real or empty, and are then dropped. Watchers get every real fix
 * until they are removed. The public request and watch calls are posted to the main looper, where
 * they either answer from the cached fix or register the callback with the location manager. Each
 * callback result is passed to both lists, the one-shot list is cleared, and updates stop once no
 * watchers remain. CPU rejection, SDK exceptions and error callbacks all deliver the shared
 * emptyLocation.
 */
package com.tencent.qt.location;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationHelper {
    private static final String TAG = "LocationHelper";
    /**
     * Shared sentinel meaning "no location". notifyLocation compares against it by identity, so
     * only pending one-shot listeners receive it and watchers never do.
     */
    public static final LocationInfo emptyLocation = new LocationInfo();

    private static LocationHelper instance = new LocationHelper();

    private Context context;
    private List<OnLocationListener> pendingListeners = new ArrayList<OnLocationListener>();
    /**
     * Copy-on-write, so each loop iterates a snapshot and a watcher may remove itself from inside
     * its own callback.
     */
    private List<OnLocationListener> listeners = new CopyOnWriteArrayList<OnLocationListener>();
    /**
     * Set only by a successful callback and never reset here, so after the first fix every request
     * is answered from it without starting the SDK.
     */
    private LocationInfo lastLocation;
    /**
     * Prevents registering the callback twice. It is cleared when the callback is unregistered or
     * when registration throws.
     */
    private boolean locating;
    private Handler handler = new Handler(Looper.getMainLooper());
    private TencentLocationListener locationListener = new TencentLocationListener() {
        @Override
        public void a(TencentLocation location, int error, String reason) {
            // A failed update still settles the pending requests, with emptyLocation followed by
            // status 5.
            if (error != 0 || location == null) {
                Log.w(TAG, "onLocationUpdate: error=" + error + ", reason=" + reason);
                useDefaultLocation();
                return;
            }
            Log.d(TAG, "onLocationUpdate: location=(" + location.b() + "," + location.c() + ": " + location.d()
                    + "), city=" + location.e());
            lastLocation = new LocationInfo();
            lastLocation.latitude = location.b();
            lastLocation.longitude = location.c();
            lastLocation.accuracy = location.d();
            lastLocation.cityName = location.e();
            notifyLocation(lastLocation);
            // Cleared after notifying, so each pending listener gets exactly one result.
            clearPending();
        }

        @Override
        public void a(String provider, int state, String reason) {
            Log.d(TAG, "onStatusUpdate: new state=" + state);
            notifyStatus(state);
        }
    };

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void requestLocation(final OnLocationListener listener) {
        // Both public entry points move to the main looper, so the lastLocation check and the list
        // update run on one thread, after the caller has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliverOrQueue(listener);
            }
        });
    }

    public void watchLocation(final OnLocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                addWatcher(listener);
            }
        });
    }

    private void deliverOrQueue(OnLocationListener listener) {
        if (listener != null) {
            if (lastLocation != null) {
                listener.onLocationUpdate(lastLocation);
            } else {
                // With no fix yet, the listener is queued and updates are started. If
                // startLocationUpdates falls back at once, the listener is answered with
                // emptyLocation before this method returns.
                pendingListeners.add(listener);
                startLocationUpdates();
            }
        }
    }

    private void addWatcher(OnLocationListener listener) {
        if (listener != null) {
            listeners.add(listener);
            // Registers first and then replays the cached fix, so a late watcher gets the last
            // location at once and later fixes as they arrive.
            startLocationUpdates();
            if (lastLocation != null)
                listener.onLocationUpdate(lastLocation);
        }
    }

    public void removeListener(OnLocationListener listener) {
        listeners.remove(listener);
        // Unregisters only when the watcher list is now empty. Pending one-shot listeners don't
        // count toward that check.
        stopLocationUpdates();
    }

    private void startLocationUpdates() {
        if (!isCpuSupported()) {
            useDefaultLocation();
        } else {
            if (!locating) {
                locating = true;
                try {
                    // If creating or registering the request throws, the flag is reset so a later
                    // call can retry, and waiting listeners get the empty result.
                    TencentLocationRequest request = TencentLocationRequest.a();
                    TencentLocationManager.a(context).a(request, locationListener);
                } catch (Throwable e) {
                    Log.e(TAG, "Can't initial Tencent LBS SDK, cause by: " + e);
                    locating = false;
                    useDefaultLocation();
                }
            }
        }
    }

    private void useDefaultLocation() {
        notifyLocation(emptyLocation);
        clearPending();
        // Runs after clearPending, so status 5 reaches only watchers that implement
        // OnLocationStatedListener.
        notifyStatus(5);
    }

    private boolean isCpuSupported() {
        final String CPU_ABI = getCpuAbi();
        Log.i(TAG, "current CPU architecture is: " + CPU_ABI);
        // For example, "armeabi-v7a" starts with armeabi and "x86_64" contains x86, so both pass.
        // "arm64-v8a" matches neither, so that device gets the empty location and the SDK is never
        // started.
        return !TextUtils.isEmpty(CPU_ABI) && (CPU_ABI.startsWith("armeabi") || CPU_ABI.contains("x86"));
    }

    private static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public boolean isLocating() {
        return locating;
    }

    private void stopLocationUpdates() {
        if (!locating) {
            Log.i(TAG, "locate already stoped");
            return;
        }
        // Updates keep running while any watcher remains. notifyLocation also reaches this check
        // after every result, which is how a lone one-shot request stops updates after its first
        // answer.
        if (listeners.size() == 0) {
            TencentLocationManager.a(context).a(locationListener);
            locating = false;
        }
    }

    private void notifyLocation(LocationInfo location) {
        for (OnLocationListener listener : pendingListeners) {
            listener.onLocationUpdate(location);
        }
        // Identity check, so a real fix that happens to hold the same values as emptyLocation
        // still reaches watchers.
        if (location != emptyLocation) {
            for (OnLocationListener listener : listeners) {
                listener.onLocationUpdate(location);
            }
        }
        stopLocationUpdates();
    }

    private void notifyStatus(int status) {
        for (OnLocationListener listener : pendingListeners) {
            if (listener instanceof OnLocationStatedListener) {
                ((OnLocationStatedListener) listener).onLocationStatus(status);
            }

        }
        for (OnLocationListener listener : listeners) {
            if (listener instanceof OnLocationStatedListener) {
                ((OnLocationStatedListener) listener).onLocationStatus(status);
            }
        }
    }

    private void clearPending() {
        pendingListeners.clear();
    }

    public interface OnLocationListener {
        void onLocationUpdate(LocationInfo location);
    }

    public interface OnLocationStatedListener extends OnLocationListener {
        void onLocationStatus(int errCode);
    }

    public static class LocationInfo {
        public double latitude;
        public double longitude;
        public double accuracy;
        public String cityName;

        @Override
        public String toString() {
            return "LocationInfo[" + "latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy
                    + ", " +
                    "cityName=" + cityName + ']';
        }
    }
}
