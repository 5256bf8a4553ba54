package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static com.tencent.sns.im.SocialRun.app;
import static com.tencent.sns.im.SocialRun.tapRow;
import static com.tencent.sns.im.SocialRun.user;
import static com.tencent.sns.im.SocialRun.utf8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.CreateChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The friends tab's 发起群聊 menu item: the user picks friends, the group is made and its chat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGroupChatTest {

    private final SocialRun run = new SocialRun();

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void newGroupMenuCreatesAGroupOfTheChosenFriends() throws Exception {
        run.serveFriends();
        run.replies.put(key(chatmgrsvr_cmd_types.CMD_CHATMGRSVR, chatmgrsvr_subcmd_types.SUBMCD_CREATE_CHAT_SESSION),
                new CreateChatSessionResp.Builder().result(0).owner_id("uuid-10001").chat_session_id("group-9")
                        .chat_session_name(utf8("Alice、Bob")).build().toByteArray());
        MainActivity home = run.main(false);
        run.menu(run.friendsTab(home, 0), 0);
        Activity choose = run.next();
        ListView friends = (ListView) choose.findViewById(R.id.listview);
        waitFor(() -> rows(friends).contains("{|Alice|||}") && rows(friends).contains("{|Bob|||}"), () -> rows(friends));
        tapRow(friends, "Alice");
        tapRow(friends, "Bob");
        TextView confirm = (TextView) choose.findViewById(R.id.btn_bottom_complete);
        assertEquals("确定 (3)", confirm.getText().toString()); // the user and the two friends
        confirm.performClick();
        waitFor(() -> choose.isFinishing(), () -> "still choosing: " + texts(choose.getWindow().getDecorView()));
        boolean created = false;
        for (Message m : run.backend.tcpRequests()) {
            created |= m.command == chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue()
                    && m.subcmd == chatmgrsvr_subcmd_types.SUBMCD_CREATE_CHAT_SESSION.getValue();
        }
        assertTrue("the group was asked for", created);
        // The main screen is brought back (the screens above it closed) and the new group's chat opens on it.
        Intent chat = shadowOf(app()).getNextStartedActivity();
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Alice、Bob", ((TextView) ScreenRun.open(chat).findViewById(R.id.nav_title)).getText().toString());
        // Back from the chat, the main screen shows the friends tab that the user left.
        MainActivity shown = bringBack(home, main);
        assertTrue(((ViewGroup) shown.findViewById(R.id.ll_bottom_tab_container)).getChildAt(1).isSelected());
    }

    /**
     * The main screen that the intent leaves in front, as Android delivers it: a running main screen declared single-top
     * (or asked so by the intent) receives it as a new intent; a standard one is finished and made anew from it.
     */
    private static MainActivity bringBack(MainActivity running, Intent intent) {
        ActivityInfo declared = app().getPackageManager().resolveActivity(intent, 0).activityInfo;
        if (declared.launchMode == ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            return (MainActivity) ScreenRun.open(intent);
        }
        running.onNewIntent(intent);
        SocialRun.idle();
        return running;
    }

}
