/*
 * Gives an empty body for each of App.ActivityLifecycleCallback's seven methods, so a subclass
 * overrides only the lifecycle events it needs. It holds no state.
 */
package com.tencent.common.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * ActivityLifecycleCallback的空实现
 *
 */
public class BaseActivityLifecycleCallback implements App.ActivityLifecycleCallback{

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
