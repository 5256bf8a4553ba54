package com.tencent.qt.sns.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatsvr_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.map.MapListActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.cfvoucher.VoucherExpandableActivity;
import com.tencent.qt.sns.chatroom.ChatRoomActivity;
import com.tencent.qt.sns.lottery.LotteryActivity;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.conversation.IMConversationFragment;
import com.tencent.sns.im.contact.IMPCContactsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The social screens, opened the way the program opens them, against the stand-in backend:
 * the friends tab of the main screen (conversations, contacts, the invite share), a chat in which a
 * message is typed and sent, and the screens the program launches by their own start methods.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn((java.io.File) null);
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void friendsTabShowsConversationsContactsAndInviteShare() {
        MainActivity main = openMain();
        assertTrue(hasFragment(main, IMConversationFragment.class));
        ((android.support.v4.view.ViewPager) main.findViewById(com.tencent.mvc.R.id.viewpager)).setCurrentItem(1);
        idle();
        assertTrue(hasFragment(main, IMPCContactsFragment.class));

        // Title menu, fourth item: invite friends, which opens the share dialog.
        PopupWindow menu = openTitleMenu(main);
        ListView items = (ListView) menu.getContentView().findViewById(R.id.title_list);
        items.performItemClick(items.getChildAt(3), 3, 3);
        idle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(((GridView) share.findViewById(R.id.share_item_grid)).getCount() > 0);
    }

    @Test
    public void chatSendsTypedMessageThroughNetworkEngine() throws InterruptedException {
        MainActivity main = openMain();
        IMSNSChatActivity.launchWithUuid(main, "friend-uuid");
        Activity chat = open(shadowOf(app).getNextStartedActivity());
        assertTrue(chat instanceof IMSNSChatActivity);
        assertFalse(chat.isFinishing());
        EditText input = (EditText) chat.findViewById(R.id.et_input_content);
        input.setText("hello");
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        boolean sent = false;
        for (int i = 0; i < 50 && !sent; i++) {
            for (Message m : backend.tcpRequests()) {
                sent |= m.command == chatsvr_cmd_types.CMD_CHATSVR.getValue()
                        && m.subcmd == chatsvr_subcmd_types.SUBMCD_SEND_USER_MESSAGE.getValue();
            }
            idle();
            Thread.sleep(20);
        }
        assertTrue("chat command reached the stand-in", sent);
    }

    @Test
    public void launchedScreensResumeAndShowTheirViews() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatRoomActivity.start(host, "room-1", "赛程");
        LotteryActivity.start(host);
        VoucherExpandableActivity.launch(host);
        MapListActivity.start(host);
        Intent next;
        int opened = 0;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Activity screen = open(next);
            ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
            assertTrue(screen.getClass().getName(), content.isShown() && content.getChildCount() > 0);
            assertFalse(screen.getClass().getName(), screen.isFinishing());
            opened++;
        }
        assertEquals(4, opened);
    }

    /** The main screen in the PC zone on its friends tab (zone 1, tab 1); it starts the IM services. */
    private MainActivity openMain() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1).putExtra("prefer_tab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private PopupWindow openTitleMenu(MainActivity main) {
        android.support.v4.app.Fragment community = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.tencent.sns.im.IMCommunityFragment) {
                community = f;
            }
        }
        assertNotNull(community);
        View menuButton = ((ViewGroup) community.getView().findViewById(R.id.nav_right_buttons)).getChildAt(0);
        menuButton.performClick();
        idle();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertNotNull(menu);
        return menu;
    }

    private static boolean hasFragment(MainActivity main, Class<?> type) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && (type.isInstance(f) || (f.getChildFragmentManager() != null && hasChild(f, type)))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasChild(android.support.v4.app.Fragment parent, Class<?> type) {
        for (android.support.v4.app.Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (f != null && (type.isInstance(f) && f.isResumed() || hasChild(f, type))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        assertNotNull(intent);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("declared in the manifest: " + intent, info);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
