/*
 * Drives a nearby chat room's info screen through SocialRun. The chat manager server describes
 * room-1 as a nearby multi-user session, the data server lists its two members, and served
 * profiles give their names. The test registers the room as a conversation, opens its chat and
 * taps the last right-hand navigation button to reach the info screen. It checks the member grid
 * and the setting rows, then turns the new-message switch off and reopens the info screen to see
 * the choice kept.
 */
package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static com.tencent.sns.im.SocialRun.user;
import static com.tencent.sns.im.SocialRun.utf8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionInfo;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatMemberRsp;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatSessionRsp;
import com.tencent.qt.base.protocol.chat.datasvr.SessionMembersList;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_cmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_subcmd_types;
import com.tencent.qt.base.protocol.gamecycle.SessionType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.views.SlideSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The info screen of a nearby (LBS) chat room that a signed-in user is in: the room's name, its members
 * and the settings that a nearby room offers, as the chat servers describe the room.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyRoomInfoTest {

    private final SocialRun run = new SocialRun();

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void nearbyChatRoomInfoShowsTheRoomAndItsMembers() throws Exception {
        // The session info names room-1 "Nearby room" and gives it the nearby multi-user type,
        // which selects the nearby room's set of settings checked below.
        run.replies.put(key(chatmgrsvr_cmd_types.CMD_CHATMGRSVR, chatmgrsvr_subcmd_types.SUBMCD_GET_CHAT_SESSION_INFO),
                new GetChatSessionRsp.Builder().result(0).chat_session_list(Arrays.asList(new GetChatSessionRsp.ChatSession.Builder()
                        .chat_session_info(new ChatSessionInfo.Builder().chat_session_id(utf8("room-1")).session_name(utf8("Nearby room"))
                                .session_type(SessionType.SessLbsMultiUser.getValue()).build()).build())).build().toByteArray());
        // Both member ids arrive in one reply with query_completed set to 1, keyed to the same
        // room id.
        run.replies.put(key(datasvr_chat_cmd_types.CMD_DATASVR_CHAT, datasvr_chat_subcmd_types.SUBCMD_GET_CHAT_MEMBERS),
                new GetChatMemberRsp.Builder().result(0).chat_session_id(utf8("room-1")).query_completed(1)
                        .session_members(new SessionMembersList.Builder().members_list(Arrays.asList(
                                new ChatMemberInfo.Builder().user_id(utf8("friend-1")).build(),
                                new ChatMemberInfo.Builder().user_id(utf8("friend-2")).build())).build()).build().toByteArray());
        // Profiles turn the member ids into the names Alice and Bob that the grid must show.
        run.serveProfiles(user("friend-1", "Alice"), user("friend-2", "Bob"));
        // The main screen is the Activity from which the chat is started below.
        MainActivity main = run.main(false);
        // As the nearby-rooms list enters a room that the user is in: the room is kept as a conversation and its chat opens.
        Conversation room = new Conversation();
        room.session_id = "room-1";
        room.session_name = "Nearby room";
        room.session_type = 5;
        // The destination holds both member ids, joined by a comma.
        room.setDstUuid("friend-1,friend-2");
        ChatManager.getInstance().addLbsConversation(room);
        ChatActivity.startFromConversation(main, room);
        // run.next() yields the chat screen that startFromConversation launched.
        Activity chat = run.next();
        // A fixed pause, not a polled condition, before the navigation buttons are read.
        Thread.sleep(900);
        ViewGroup buttons = (ViewGroup) chat.findViewById(R.id.nav_right_buttons);
        // Here the info screen is behind the last right-hand button, while the team chat uses the
        // first.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        Activity info = run.next();
        GridView members = (GridView) info.findViewById(R.id.chat_users);
        // Polls until both profile names show in the member grid.
        waitFor(() -> texts(members).contains("|Alice|") && texts(members).contains("|Bob|"), () -> texts(members));
        // A nearby room offers its name, the new-message switch and clearing the history.
        assertEquals("{|群名称||Nearby room|}{|新消息提醒|}{|清空聊天记录|}", rows(info.findViewById(R.id.setting_items)));
        // The user turns the new-message switch off; the room's page, opened again, shows it off.
        SlideSwitch tips = (SlideSwitch) ((ViewGroup) info.findViewById(R.id.setting_items)).getChildAt(1).findViewById(R.id.setting_select_cb);
        // The new-message switch starts on.
        assertTrue(tips.isOpen());
        // An ACTION_UP event is fed straight to the switch's touch handler to flip it.
        tips.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Finishing this info screen first means the tap below opens a new one, so the final check
        // reads a kept setting, not this screen's state.
        info.finish();
        Thread.sleep(900);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        Activity again = run.next();
        // The reopened info screen must show the switch off.
        assertFalse(((SlideSwitch) ((ViewGroup) again.findViewById(R.id.setting_items)).getChildAt(1).findViewById(R.id.setting_select_cb)).isOpen());
    }
}
