/*
 * A process-wide singleton that passes activity lifecycle events on to a list of
 * ActivityLifecycleCallback listeners. Each dispatch method walks the list in order and calls the
 * matching method, passing the activity and bundle through unchanged. The instance is created
 * eagerly when the class loads, and the private constructor keeps it the only one.
 */
package com.tencent.common.base;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用级使用到的一些接口
 *
 */
public class App {
    /**
     * Every dispatch method iterates this list on the calling thread, without copying or locking
     * it.
     */
    private List<ActivityLifecycleCallback> callbacks = new ArrayList<>();

    /**
     * Mirrors the platform's activity lifecycle events. BaseActivityLifecycleCallback supplies
     * empty bodies for all seven methods.
     */
    public interface ActivityLifecycleCallback {
        void onActivityStarted(Activity activity);

        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityResumed(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    private static final App instance = new App();

    public static App getInstance() {
        return instance;
    }

    private App() {
    }

    public void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
        // With an empty list, each dispatch does nothing.
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void dispatchActivityStarted(Activity activity) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onActivityStarted(activity);
        }
    }

    public void dispatchActivityResumed(Activity activity) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onActivityResumed(activity);
        }
    }

    public void dispatchActivityPaused(Activity activity) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onActivityPaused(activity);
        }
    }

    public void dispatchActivityStopped(Activity activity) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onActivityStopped(activity);
        }
    }

    public void dispatchActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    public void dispatchActivityDestroyed(Activity activity) {
        for (ActivityLifecycleCallback callback : callbacks) {
            callback.onActivityDestroyed(activity);
        }
    }

}
