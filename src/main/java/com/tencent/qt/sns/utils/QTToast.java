/*
 * Shows one custom-layout toast at a time. Calls are moved onto the main thread, and the previous
 * toast is cancelled before a new one appears. Text color follows Level: white for Normal, yellow
 * for Warning, red for Error. All state is static and shared: lastToast tracks the last shown
 * toast, enabled can suppress every toast, and the gravity fields apply only while
 * useCustomGravity is true.
 */
package com.tencent.qt.sns.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qt.sns.R;
import com.tencent.qtcf.step.CFContext;

import java.lang.ref.WeakReference;

public class QTToast {
    /**
     * Held weakly so a finished toast can be collected. A cleared reference just skips the cancel.
     */
    private static WeakReference<Toast> lastToast;
    private static boolean enabled = true;

    private static boolean useCustomGravity;
    private static int gravity;
    private static int xOffset;
    private static int yOffset;

    public enum Level {
        Normal,
        Warning,
        Error
    }

    public static Toast show(final Context context, final String message) {
        return show(context, message, Level.Normal);
    }

    public static Toast show(final Context context, final String message, Level level){
        return showToast(context, message, false, level);
    }

    public static Toast showToast(final Context context, final String msg, final boolean longDuration, final Level level) {
        Toast toast = null;
        if (!enabled) {
            Log.d("QTToast", "Toast disabled !");
            return null;
        }

        // From any other thread the same call is reposted to the main looper and null is returned,
        // because the toast is only created later.
        if (Looper.myLooper() != Looper.getMainLooper()) {  // not in UI-thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg, longDuration, level);
                }
            });
        } else {
            // Cancelling first stops toasts from queueing up behind one another.
            if (lastToast != null) {
                Toast prevToast = lastToast.get();

                if (prevToast != null) {
                    prevToast.cancel();
                    Log.d("QTToast", "Cancel last");
                }
            }
            toast = createToast(context, msg, longDuration, level);
            if (useCustomGravity) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();
            lastToast = new WeakReference<Toast>(toast);
        }
        return toast;
    }
  
    private static Toast createToast(final Context context, String msg, boolean longDuration, Level level) {
    	// The toast and its inflated view use CFContext's context, not the context argument.
    	Context ctx = CFContext.getContext();
        Toast toast = new Toast(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.qt_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.message);
        int color = 0xFFFFFFFF;
        // Normal keeps the white default. Error is the last case, so the missing break changes
        // nothing.
        switch (level) {
            case Warning:
                color = 0xFFFFFF00;
                break;
            case Error:
                color = 0xFFFF0000;
        }
        tv.setTextColor(color);
        tv.setText(msg);
        toast.setView(view);
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        
        return toast;
    }
}
