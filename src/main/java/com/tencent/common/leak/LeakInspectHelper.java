package com.tencent.common.leak;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.base.BaseApp;
import com.tencent.common.debug.BaseActivityLifecycleCallbacks;
import com.tencent.common.log.TLog;

import java.lang.ref.WeakReference;

/**
 * Looks for leaked activities: some seconds after an activity is destroyed it asks for a
 * garbage collection, and logs the activity as leaked when it is still reachable.
 */
public class LeakInspectHelper {

    private static final String TAG = "LeakInspect";
    private static final long CHECK_DELAY = 10 * 1000L;
    private static boolean installed;

    public static synchronized void install() {
        BaseApp app = BaseApp.getInstance();
        if (installed || app == null) {
            return;
        }
        installed = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        app.registerActivityLifecycleCallbacks(new BaseActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                final WeakReference<Activity> ref = new WeakReference<>(activity);
                final String name = activity.getClass().getName();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Runtime.getRuntime().gc();
                        if (ref.get() != null) {
                            TLog.w(TAG, "activity may be leaked: " + name);
                        }
                    }
                }, CHECK_DELAY);
            }
        });
    }
}
