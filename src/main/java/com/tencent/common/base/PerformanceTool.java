/*
 * Measures how long an activity takes to lay out its content view, while timing is enabled. A
 * caller marks the start time; trackLayout then attaches a one-shot layout listener. On the first
 * layout, the listener stores the elapsed time in a static map keyed by activity class name and
 * logs it.
 */
package com.tencent.common.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.tencent.common.log.TLog;

import java.util.HashMap;
import java.util.Map;

public class PerformanceTool {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        PerformanceTool.enabled = enabled;
    }


    /**
     * Stays 0 until markStart runs while enabled, and trackLayout treats 0 as never started.
     */
    private long startTime;

    public void markStart() {
        if (enabled) {
            startTime = System.currentTimeMillis();
        }
    }

    public void trackLayout(final Activity activity, final View view) {
        if (enabled && view != null) {
            if (startTime == 0) {
                // Only prints a stack trace: nothing is thrown and no listener is attached.
                new IllegalStateException("onActivityCreate NOT CALLED !").printStackTrace();
            } else {
                if (Build.VERSION.SDK_INT >= 11) {
                    attachLayoutListener(activity, view);
                }
            }
        }
    }

    @TargetApi(11)
    private void attachLayoutListener(final Activity activity, final View view) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    // Removed on the first layout, so only the first pass after markStart is
                    // timed.
                    view.removeOnLayoutChangeListener(this);
                    recordDuration(activity, System.currentTimeMillis() - startTime);
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }
            }
        });
    }

    private static class PerformanceEntry {
        String activityName;

        long durationMillis;

        public PerformanceEntry(String activityName, long durationMillis) {
            this.activityName = activityName;
            this.durationMillis = durationMillis;
        }
    }

    /**
     * Shared by all instances; a new measurement for the same activity class replaces the old one.
     */
    private static Map<String, PerformanceEntry> records = new HashMap<>();

    private void recordDuration(Activity activity, long duration) {
        records.put(activity.getClass().getSimpleName(), new PerformanceEntry(activity.getClass().getSimpleName(), duration));
        String msg = activity.getClass().getSimpleName() + " show content view during:" + duration;
        // For example, a start at 1000 ms and a first layout at 1750 ms give 750, which is above
        // 600, so it logs at debug level.
        if (duration > 600) {
            TLog.d("PerformanceTool", msg);
        } else {
            TLog.verbose("PerformanceTool", msg);
        }
    }
}
