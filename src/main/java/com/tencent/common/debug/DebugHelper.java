package com.tencent.common.debug;

import android.app.Application;

import com.tencent.common.log.TLog;

/**
 * Debugging aids of the app: {@link #enableMonitors} watches every activity's view tree depth.
 */
public class DebugHelper {

    private static final String TAG = "DebugHelper";

    private static Application application;
    private static ViewTreeTracer viewTreeTracer;

    public static void init(Application app) {
        application = app;
        TLog.i(TAG, "init " + app.getPackageName());
    }

    /**
     * Starts reporting activities whose view tree is deeper than viewDepthLimit. Calling it again
     * replaces the limit.
     */
    public static synchronized void enableMonitors(Application app, int viewDepthLimit) {
        Application target = app != null ? app : application;
        if (viewTreeTracer != null) {
            target.unregisterActivityLifecycleCallbacks(viewTreeTracer);
        }
        viewTreeTracer = new ViewTreeTracer(viewDepthLimit);
        target.registerActivityLifecycleCallbacks(viewTreeTracer);
    }
}
