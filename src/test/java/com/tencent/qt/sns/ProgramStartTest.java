package com.tencent.qt.sns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qtcf.system.CFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Starts the program as a device would: Robolectric creates CFApplication from the manifest, the
 * launcher intent opens LaunchActivity, and each screen it leads on to is opened in turn. Each
 * screen reached is printed (activity, title, texts shown): `mvn -q test -Dtest=ProgramStartTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    @Test
    public void programStartsOnItsLaunchScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CFApplication);
        // CFApplication's start-up steps ran: they install the session that the screens read.
        assertNotNull(CFApplication.getCurrentAuthorizeSession(app));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Activity screen = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        print(screen);
        // Follow the screens that the program opens by itself, a few at most.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            screen = startScreen(next);
            print(screen);
        }
        assertNotNull(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Activity startScreen(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("screen not in the build: " + intent.getComponent(), e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("== screen: ").append(activity.getClass().getName()).append('\n');
        out.append("   title: ").append(activity.getTitle()).append('\n');
        collectTexts(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("   text: ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
