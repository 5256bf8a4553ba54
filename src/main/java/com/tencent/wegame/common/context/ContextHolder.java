package com.tencent.wegame.common.context;

import android.content.Context;

/**
 * Holds the application context for the common module, set once at start-up.
 */
public class ContextHolder {

    private static Context applicationContext;

    public static void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
