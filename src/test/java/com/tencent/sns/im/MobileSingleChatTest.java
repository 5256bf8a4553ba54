/*
 * Drives the mobile zone's one-to-one chat end to end in Robolectric. Canned replies, keyed by
 * command and subcommand, are put into the SocialRun's reply map before contacts(run) starts the
 * screens. The test then reaches the contacts page through MobileContactsTest's helpers and opens
 * a friend's row. The chat must list the served messages, and a typed message must reach the
 * backend, which records the TCP requests that sent() scans. The backend is stopped after each
 * test.
 */
package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static com.tencent.sns.im.MobileContactsTest.contacts;
import static com.tencent.sns.im.MobileContactsTest.group;
import static com.tencent.sns.im.MobileContactsTest.openChild;
import static com.tencent.sns.im.MobileContactsTest.relation;
import static com.tencent.sns.im.MobileContactsTest.serveRelations;
import static com.tencent.sns.im.SocialRun.utf8;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.MsgBody;
import com.tencent.qt.base.protocol.chat.MsgHead;
import com.tencent.qt.base.protocol.chat.MsgInfo;
import com.tencent.qt.base.protocol.chat.MsgText;
import com.tencent.qt.base.protocol.im.ChatMsgInfo;
import com.tencent.qt.base.protocol.im.GetNewMsgSessionListRsp;
import com.tencent.qt.base.protocol.im.GetSessionNewMsgRsp;
import com.tencent.qt.base.protocol.im.SessionID;
import com.tencent.qt.base.protocol.im.SessionMsg;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.member.SessionType;
import com.tencent.qt.sns.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okio.ByteString;

/**
 * A game friend's one-to-one chat in the mobile zone, for a signed-in user: the messages that the mobile chat
 * server holds for it show, and a typed message goes out to that server and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileSingleChatTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own SocialRun with
     * its own replies and recorded requests.
     */
    private final SocialRun run = new SocialRun();

    @After
    public void stopBackend() {
        // @After runs even when the test fails, so the backend is stopped on every path.
        run.backend.stop();
    }

    @Test
    public void mobileFriendChatShowsServedMessagesAndSendsATypedOne() throws Exception {
        // Two friends are served and child 1 of group 0 is opened later; the session and messages
        // below are keyed to m-2.
        serveRelations(run, relation(2, "m-1", "Mobile One", 0), relation(2, "m-2", "Mobile Two", 0));
        // The session joins the signed-in role's id (SocialRun's role has none) and the friend's.
        String session = IMIdUtils.joinIdsUnderscore("", "m-2");
        // The same session type goes into both the session list and the message list, so the two
        // replies describe one session.
        int type = SessionType.SessCfm1v1.getValue();
        // The reply to the request for sessions with new messages names one session: the pair key
        // built above, with the friend's nick.
        run.replies.put(key(chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE, chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GET_NEW_MSG_SESSION),
                new GetNewMsgSessionListRsp.Builder().result(0).area_id(1).session_id_list(Arrays.asList(new SessionID.Builder()
                        .session_type(type).session_id(session).nick(utf8("Mobile Two")).build())).build().toByteArray());
        // That session's messages; got_msg_seq 2 matches the higher msg_id of the two messages
        // built below (ids 1 and 2).
        run.replies.put(key(chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE, chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GET_SESSION_NEW_MSG),
                new GetSessionNewMsgRsp.Builder().result(0).session_msg_list(Arrays.asList(new SessionMsg.Builder().session_type(type)
                        .session_id(session).got_msg_seq(2).msg_list(Arrays.asList(message(1, "ready?"), message(2, "join my room")))
                        .build())).build().toByteArray());
        ExpandableListView list = contacts(run);
        // Polls until the served friend shows in the first contacts group; the supplier's text is
        // reported if the wait gives up.
        waitFor(() -> group(list, 0).contains("Mobile Two"), () -> group(list, 0));
        Activity chat = openChild(run, list, 0, 1);
        ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
        // Waits for the later message, then checks the earlier one, which came in the same reply.
        waitFor(() -> rows(lines).contains("{|join my room|}"), () -> rows(lines));
        assertTrue(rows(lines), rows(lines).contains("|ready?|"));

        ((EditText) chat.findViewById(R.id.et_input_content)).setText("on my way");
        // Tapping send with text in the input must produce a SEND_GAME_1V1_MSG request.
        chat.findViewById(R.id.btn_send).performClick();
        // Passes once any recorded request carries the mobile chat command and this subcommand.
        waitFor(() -> sent(chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_SEND_GAME_1V1_MSG.getValue()), () -> "no message sent");
        // The typed message shows after the served ones (overlapping polls may show a served one twice).
        waitFor(() -> rows(lines).indexOf("{|on my way|}") > rows(lines).indexOf("{|join my room|}"), () -> rows(lines));
    }

    /**
     * Returns true at the first recorded request whose command and subcommand both match, and
     * false if none does, including when nothing was recorded.
     */
    private boolean sent(int subcmd) {
        for (Message m : run.backend.tcpRequests()) {
            if (m.command == chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue() && m.subcmd == subcmd) {
                return true;
            }
        }
        return false;
    }

    /** A text of the friend's, as the mobile chat server packs it. */
    private static ChatMsgInfo message(int id, String text) {
        // The body is a serialized MsgInfo with an empty head and a text body, carried as raw
        // bytes inside ChatMsgInfo.
        MsgInfo info = new MsgInfo.Builder().Head(new MsgHead.Builder().build()).NewMsgBody(new MsgBody.Builder()
                .Text(new MsgText.Builder().str(utf8(text)).build()).build()).build();
        // Every message is from m-2, the session's friend; send_time grows with id, so id 1 gets
        // 1700000001 and id 2 gets 1700000002.
        return new ChatMsgInfo.Builder().send_id("m-2").send_name(utf8("Mobile Two")).msg_id(id).send_time(1700000000 + id)
                .msg_body(ByteString.of(info.toByteArray())).build();
    }
}
