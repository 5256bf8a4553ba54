package com.tencent.qt.sns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.wire.ProtoEnum;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.utils.UrlUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Steps that the screen runs share: serving and waiting for the backend's answers, opening the next screen, reading it. */
public final class ScreenRun {

    private ScreenRun() {
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    public static void waitFor(BooleanSupplier condition, BackendStandIn backend) {
        waitFor(condition, () -> "not shown in time; served " + backend.httpRequests());
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads); else fails with what. */
    public static void waitFor(BooleanSupplier condition, Supplier<String> what) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what.get(), condition.getAsBoolean());
    }

    /** Opens the screen that the last startActivity asked for, as the manifest resolves it. */
    public static Activity startNext() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Runs the main looper until the program starts a screen of the type (skipping others), and opens it. */
    public static <T extends Activity> T started(Class<T> type, BackendStandIn backend) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                intent = next;
            }
        }
        assertNotNull("no " + type.getSimpleName() + "; served " + backend.httpRequests(), intent);
        return Robolectric.buildActivity(type, intent).setup().get();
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

    /** Clicks the view, or the nearest view around it that handles clicks (a tab or entry around its label). */
    public static void clickAround(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger's tap on the middle of the view: it reaches whichever view takes the touch there. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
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

    /** The first view of the type, the view itself or one under it, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        T found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    /** The shown text view, the view itself or one under it, that reads exactly the text, or null. */
    public static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown() ? (TextView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a shown text view, the view itself or one under it, holds the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The resumed fragment of the type that the manager holds, or null. */
    public static Fragment resumed(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                return f;
            }
        }
        return null;
    }

    /** The view's top on the screen, in pixels. */
    public static int screenY(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    /** The stand-in backend's path of the reply to a TCP request of the command and subcommand. */
    public static String key(ProtoEnum command, ProtoEnum subcmd) {
        return "tcp/" + command.getValue() + "_" + subcmd.getValue() + ".bin";
    }

    /** The key of the reply to the app's request of the path and query, with the query that UrlUtil.resolveUrl gives it. */
    public static String key(String pathAndQuery) {
        android.net.Uri url = android.net.Uri.parse(UrlUtil.resolveUrl(pathAndQuery));
        return "http" + url.getPath() + "?" + url.getEncodedQuery();
    }

    /** No activities for the new-activity check and the event banner, which ask the PC news path by their query. */
    public static void noActivities(Map<String, byte[]> replies) {
        for (String list : new String[]{"?id=15&page=1", "?id=119"}) {
            replies.put(key("/php_cgi/cf_news/php/varcache_getnews.php" + list), "{\"news\":[]}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The colours of the rectangles that the view and the children it draws paint, drawn once. */
    public static List<Integer> rectColours(View view) {
        List<Integer> painted = new ArrayList<>();
        view.draw(new android.graphics.Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, android.graphics.Paint paint) {
                painted.add(paint.getColor());
            }
        });
        return painted;
    }

    /** Serves the body, written with ' for ", at the path. */
    public static void put(Map<String, byte[]> replies, String path, String body) {
        replies.put(path, body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG picture of one colour, as a served image. */
    public static byte[] picture(int color) {
        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
