package com.tencent.qt.sns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qt.sns.backendstub.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps that the screen runs share: waiting for the backend's answers, opening the next screen, reading it. */
public final class ScreenRun {

    private ScreenRun() {
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    public static void waitFor(BooleanSupplier condition, BackendStandIn backend) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("not shown in time; served " + backend.httpRequests(), condition.getAsBoolean());
    }

    /** Opens the screen that the last startActivity asked for, as the manifest resolves it. */
    public static Activity startNext() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the screen that the intent names, as the manifest resolves it. */
    public static Activity open(Intent intent) {
        assertNotNull("nothing was opened", intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("declared in the manifest: " + intent, info);
        try {
            Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown views, each as |text|. */
    public static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String out = view instanceof TextView ? "|" + ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    /** The texts of every row of the shown lists, as their adapters bind them. */
    public static String rows(View view) {
        String out = "";
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out += "{" + texts(list.getAdapter().getView(i, null, list)) + "}";
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += rows(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }
}
