package com.tencent.qt.sns.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.zone.TitleBgUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The profile tab of the main screen, opened as the program's notifications ask for it, with the stand-in backend
 * answering on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private BackendStandIn backend;
    private Application app;
    private MainActivity main;

    @Before
    public void startProgram() throws Exception {
        backend = new BackendStandIn((java.io.File) null);
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
        // The intent MainActivity.launch builds for the PC zone, asking for its profile tab
        // (the "prefer_tab" extra that MainActivity reads, as the program's notifications set it).
        Intent intent = new Intent(app, MainActivity.class).putExtra("prefer_tab", 3).putExtra("KEY_ENTER_ZONE", 1)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void profileTabShowsTheRoleScreen() {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_bottom_tab_container);
        assertTrue(tabs.getChildAt(3).isSelected());
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag("MyInfoFragment");
        assertTrue(profile instanceof MyInfoFragment);
        assertTrue(profile.isResumed());
        assertTrue(((ViewGroup) profile.getView()).getChildCount() > 0);
        // The default title style shows the bar's divider line, then tints the status bar.
        View bar = profile.getView().findViewById(R.id.nav_bar);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.header_divider_line).getVisibility());
        assertEquals(TitleBgUtil.titleBgColor, ((ColorDrawable) bar.findViewById(R.id.nav_status_bar).getBackground()).getColor());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    }
}
