package com.tencent.qt.sns.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.editinfo.EditMyInfoActivity;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.user.glory.GloryPictureActivity;
import com.tencent.qt.sns.activity.user.growth.MyGrowthActivity;
import com.tencent.qt.sns.activity.user.hero.UserHeroVideoActivity;
import com.tencent.qt.sns.activity.user.invite.InviteQQGroupListActivity;
import com.tencent.qt.sns.activity.user.misson.MissionActivity;
import com.tencent.qt.sns.activity.user.vip.CFNotVipActivity;
import com.tencent.qt.sns.activity.user.weapon.MyWareHouseActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.mobile.v3.PCBattleFlowActivity;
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
 * The profile and the user-data screens, opened from the main screen the way the program opens them
 * (tab click, side-menu click, the screens' own start methods and the page URI they build), with the
 * stand-in backend answering on this machine.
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

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        main.findViewById(R.id.head_icon).performClick();
        assertOpens(EditMyInfoActivity.class);
        main.findViewById(R.id.layout_container_growth).performClick();
        assertOpens(MyGrowthActivity.class);
        // The menu list: each entry's view carries its tab id ("我的任务" is 5).
        main.findViewById(R.id.ll_menu_container).findViewById(5).performClick();
        assertOpens(MissionActivity.class);
    }

    @Test
    public void userDataScreensOpenFromTheirLaunchMethods() {
        String uuid = "uuid-1";
        Runnable[] launches = {
                () -> PCBattleFlowActivity.launch(main, uuid, 1),                       // records, page URI
                () -> PCBattleDetailActivity.start(main, uuid, 1, "area", "", true),     // records detail
                () -> MyWareHouseActivity.start(main),                                  // weapons
                () -> UserHeroVideoActivity.launch(main, 10001L, true),                 // heroes
                () -> main.startActivity(new Intent(main, GloryPictureActivity.class)), // honours
                () -> CFNotVipActivity.start(main),                                     // vip
                () -> main.startActivity(new Intent(main, InviteQQGroupListActivity.class)
                        .putExtra("missionid", 1)),                                     // invites
        };
        Class<?>[] screens = {PCBattleFlowActivity.class, PCBattleDetailActivity.class,
                MyWareHouseActivity.class, UserHeroVideoActivity.class, GloryPictureActivity.class,
                CFNotVipActivity.class, InviteQQGroupListActivity.class};
        for (int i = 0; i < launches.length; i++) {
            launches[i].run();
            assertOpens(screens[i]);
        }
    }

    /** Takes the intent the program just started, resolves it through the manifest and opens it. */
    @SuppressWarnings("unchecked")
    private void assertOpens(Class<?> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + expected.getSimpleName(), next);
        ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
        assertNotNull("not in the manifest: " + next, info);
        assertEquals(expected.getName(), info.activityInfo.name);
        Activity screen;
        try {
            screen = Robolectric.buildActivity((Class<? extends Activity>) expected, next).setup().get();
            idle();
        } catch (RuntimeException e) {
            throw new AssertionError(expected.getSimpleName() + " crashed", e);
        }
        assertTrue(expected.getSimpleName() + " did not resume", screen.isResumed() && !screen.isFinishing());
        View content = screen.findViewById(android.R.id.content);
        assertTrue(expected.getSimpleName() + " shows nothing", ((ViewGroup) content).getChildCount() > 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    }
}
