package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static com.tencent.sns.im.SocialRun.app;
import static com.tencent.sns.im.SocialRun.user;
import static com.tencent.sns.im.SocialRun.utf8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.MsgBody;
import com.tencent.qt.base.protocol.chat.MsgHead;
import com.tencent.qt.base.protocol.chat.MsgImage;
import com.tencent.qt.base.protocol.chat.MsgInfo;
import com.tencent.qt.base.protocol.chat.MsgText;
import com.tencent.qt.base.protocol.chat.QueryChatMessageResp;
import com.tencent.qt.base.protocol.chat.UpdateGotMsgSeqReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.DeleteChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ModifyChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.QueryNewChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.chatsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionInfo;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionMsg;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatMemberRsp;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatSessionRsp;
import com.tencent.qt.base.protocol.chat.datasvr.SessionMembersList;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_cmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_subcmd_types;
import com.tencent.qt.base.protocol.gamecycle.MsgType;
import com.tencent.qt.base.protocol.member.GetCommunityFriendListRsp;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.chat.chatinfo.GroupDeleteMemberActivity;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.photopicker.IMImageGridActivity;
import com.tencent.qt.sns.activity.qr.CGroupQrActivity;
import com.tencent.qt.sns.utils.CQRUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.sns.im.contact.IMContactsFragment;
import com.tencent.sns.im.contact.IMGroupUserChooseActivity;
import com.tencent.sns.im.conversation.IMConversationFragment;
import com.tencent.qtcf.grabzone.QuickSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.ByteString;

/**
 * The user's group chats, reached from the contacts page's 我的群聊 entry, against replies that the stand-in
 * backend serves: the groups, a group's messages, and its settings with the screens that they open.
 * The session is the one that a sign-in leaves (uuid-10001), whom the first group has as its master.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatScreensTest {

    /**
     * Holds the reply table that the setup fills, the backend that serves it and records requests,
     * and the activity stepping that every test uses.
     */
    private final SocialRun run = new SocialRun();

    @Before
    public void serveGroups() throws Exception {
        // The session left for uuid-10001, whom every group names as owner and whose id the member
        // list puts first.
        QuickSignIn.session("uuid-10001", null);
        // The user's group list names two groups; their infos, members and messages follow.
        run.replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_FRIEND_LIST),
                new GetCommunityFriendListRsp.Builder().result(0).operstate(1).finishflag(1)
                        .uuid_list(Arrays.asList("group-A", "group-B")).relmdvalue(utf8("md5-g")).build().toByteArray());
        // Both groups get session type 1, three members and a name made from the id after its
        // first six characters: "group-A".substring(6) is "A", so the name is Squad A.
        List<GetChatSessionRsp.ChatSession> groups = new ArrayList<>();
        for (String id : new String[]{"group-A", "group-B"}) {
            groups.add(new GetChatSessionRsp.ChatSession.Builder().chat_session_info(new ChatSessionInfo.Builder()
                    .chat_session_id(utf8(id)).session_type(1).session_name(utf8("Squad " + id.substring(6)))
                    .owner_id(utf8("uuid-10001")).total_members_num(3).build()).build());
        }
        // One reply carries both groups' infos and answers every session-info request alike.
        run.replies.put(key(chatmgrsvr_cmd_types.CMD_CHATMGRSVR, chatmgrsvr_subcmd_types.SUBMCD_GET_CHAT_SESSION_INFO),
                new GetChatSessionRsp.Builder().result(0).chat_session_list(groups).build().toByteArray());
        // Every member request gets the same three members, the signed-in user first, so both
        // groups hold Me, Alice and Bob.
        run.replies.put(key(datasvr_chat_cmd_types.CMD_DATASVR_CHAT, datasvr_chat_subcmd_types.SUBCMD_GET_CHAT_MEMBERS),
                new GetChatMemberRsp.Builder().result(0).query_completed(1).session_members(new SessionMembersList.Builder()
                        .members_list(Arrays.asList(member("uuid-10001"), member("friend-1"), member("friend-2"))).build())
                        .build().toByteArray());
        // Profiles give the nicks that the grids and rows show for each member id.
        run.serveProfiles(user("uuid-10001", "Me"), user("friend-1", "Alice"), user("friend-2", "Bob"));
        // The current sequence, 3, equals the last message's: a picture from Alice at 1, her text
        // at 2, Bob's text at 3.
        byte[] messages = new QueryChatMessageResp.Builder().result(0).chat_session_id("group-A").user_id("uuid-10001")
                .session_type(1).curr_msg_seq(3).session_msg_list(Arrays.asList(picture("friend-1", "Alice", 1, "http://img.example/map.png"),
                        text("friend-1", "Alice", 2, "hello squad"), text("friend-2", "Bob", 3, "ready to play")))
                .build().toByteArray();
        // The first group has new messages, which the friends tab fetches as it opens.
        run.replies.put(key(chatmgrsvr_cmd_types.CMD_CHATMGRSVR, chatmgrsvr_subcmd_types.SUBMCD_QUERY_NEW_CHAT_SESSION),
                new QueryNewChatSessionResp.Builder().result(0).chat_session_list(Arrays.asList(
                        new com.tencent.qt.base.protocol.chat.chatmgrsvr.ChatSessionInfo.Builder().chat_session_id("group-A")
                                .session_type(1).session_name(utf8("Squad A")).readed_msg_seq(0).build())).build().toByteArray());
        // The latest-message query and the message query get the same page, so the conversation
        // row and the open chat read the same three messages.
        run.replies.put(key(chatsvr_cmd_types.CMD_CHATSVR, chatsvr_subcmd_types.SUBMCD_QUERY_LATEST_CHAT_MESSAGE), messages);
        run.replies.put(key(chatsvr_cmd_types.CMD_CHATSVR, chatsvr_subcmd_types.SUBMCD_QUERY_CHAT_MESSAGE), messages);
        // The picture URL is answered with a red image; the picture-grid test checks for that red.
        run.replies.put("http/img.example/map.png", ScreenRun.picture(Color.RED));
        // Every reply is in place before the backend starts; tests that add or replace replies do
        // so before they open the screens that send those requests.
        run.backend.start(0);
        run.backend.pointAppHere();
    }

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void myGroupsListOpensAGroupChatWithItsMessages() throws Exception {
        Activity chat = openGroupChat(0);
        // The title is the session name that the group-info reply gave group-A.
        assertEquals("Squad A", ((TextView) chat.findViewById(R.id.nav_title)).getText().toString());
        ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
        // Polls until both texts are in the chat's rows; the picture at sequence 1 is not checked
        // here.
        waitFor(() -> rows(lines).contains("{|hello squad|") && rows(lines).contains("{|ready to play|}"), () -> rows(lines));
    }

    @Test
    public void receivedGroupMessagesNameTheirSenderInTheConversationRowAndAreFoundByTheChatSearch() throws Exception {
        // The page ends with a location message, which the chat does not show.
        run.replies.put(key(chatsvr_cmd_types.CMD_CHATSVR, chatsvr_subcmd_types.SUBMCD_QUERY_LATEST_CHAT_MESSAGE), new QueryChatMessageResp.Builder()
                .result(0).chat_session_id("group-A").user_id("uuid-10001").session_type(1).curr_msg_seq(4).session_msg_list(Arrays.asList(
                        picture("friend-1", "Alice", 1, "http://img.example/map.png"), text("friend-1", "Alice", 2, "hello squad"),
                        text("friend-2", "Bob", 3, "ready to play"), new ChatSessionMsg.Builder(text("friend-2", "Bob", 4, "here")).msg_type(MsgType.MSG_TYPE_LBS_INFO.getValue()).build()))
                .build().toByteArray());
        // Built after the reply above is replaced, so the conversation page fetches the
        // four-message page instead of the default one.
        Intent tab = new Intent(app(), MainActivity.class).putExtra("KEY_ENTER_ZONE", 1).putExtra("prefer_tab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        // Page 0 of the friends tab holds the conversation list; openGroupChat uses page 1 for the
        // contacts.
        ListView conversations = (ListView) ScreenRun.resumed(run.friendsTab(main, 0).getChildFragmentManager(),
                IMConversationFragment.class).getView().findViewById(R.id.lv_message);
        // The group's row shows its last message after its sender's name.
        waitFor(() -> rows(conversations).contains("|Squad A||Bob:ready to play|"), () -> rows(conversations));
        // The sequence of the last message fetched, 4, is reported to the server as got.
        waitFor(() -> gotSeqs().contains("group-A:4"), this::gotSeqs);
        // The search box is part of the first adapter row, so that row is built through the
        // adapter and its search view clicked.
        conversations.getAdapter().getView(0, null, conversations).findViewById(R.id.search_view).performClick();
        Activity search = run.next();
        ((EditText) ((ViewGroup) search.findViewById(R.id.nav_content_container)).getChildAt(0)).setText("squad");
        // The results are read right after the text is set, with no wait, so they must already
        // hold the group's row with its matching message.
        ListView results = (ListView) search.findViewById(R.id.lv_content);
        assertTrue(rows(results), rows(results).contains("|Squad A||hello squad|"));
    }

    @Test
    public void deletingOwnLastMessageShowsThePreviousOneWithItsSenderInTheConversationRow() throws Exception {
        Activity chat = openGroupChat(0);
        ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
        waitFor(() -> rows(lines).contains("{|ready to play|}"), () -> rows(lines));
        ((EditText) chat.findViewById(R.id.et_input_content)).setText("ok go");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> rows(lines).contains("{|ok go|}"), () -> rows(lines));
        // 删除 from the message's long-press menu.
        int last = lines.getAdapter().getCount() - lines.getFooterViewsCount() - 1;
        // The listener is called directly with the last row above the footers: with five rows of
        // which one is a footer, position 3.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, last, last);
        // The dialog's item 1 is clicked, and the wait below checks that the message went away.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> !rows(lines).contains("ok go"), () -> rows(lines));
        // A fresh main screen shows the row as it now stands: with "ok go" gone, it must fall back
        // to Bob's "ready to play" with his name in front.
        Intent tab = new Intent(app(), MainActivity.class).putExtra("KEY_ENTER_ZONE", 1).putExtra("prefer_tab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        ListView conversations = (ListView) ScreenRun.resumed(run.friendsTab(main, 0).getChildFragmentManager(),
                IMConversationFragment.class).getView().findViewById(R.id.lv_message);
        waitFor(() -> rows(conversations).contains("|Squad A||Bob:ready to play|"), () -> rows(conversations));
    }

    @Test
    public void groupSettingsShowMembersAndOpenTheGroupsCodeAndPictures() throws Exception {
        Activity settings = openSettings(openGroupChat(0));
        ListView items = (ListView) settings.findViewById(R.id.setting_items);
        // The name row, then the code row, start the list; tap(items, 1) below relies on that
        // order.
        assertTrue(rows(items), rows(items).startsWith("{|群名称||Squad A|}{|群二维码|}"));

        // 群二维码: the group's code, which a scan turns back into the group's link.
        Activity qr = tap(items, 1);
        assertTrue(qr instanceof CGroupQrActivity);
        assertEquals("Squad A", ((TextView) qr.findViewById(R.id.tv_group_name)).getText().toString());
        // The code is read as the bitmap behind the ImageView's drawable, for decode() to scan.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        // The scanned text must equal the resolved link built from the proxy path, "S" and the
        // group's id.
        assertEquals(UrlUtil.resolveUrl(CQRUtil.getProxyPath() + "S" + "group-A"), ChatStoreAndQrTest.decode(code));

        // 群成员: all members, to look at; the bar that picks members stays hidden.
        assertFalse("three members fit the grid: no 查看全部成员 row", settings.findViewById(R.id.tv_member_num).isShown());
        // The all-members entry opens the member screen; three members fit the grid, as the check
        // above says.
        settings.findViewById(R.id.group_all_member).performClick();
        Activity members = run.next();
        assertTrue(members instanceof IMGroupUserChooseActivity);
        assertFalse(members.findViewById(R.id.btn_bottom_complete).isShown());

        // 聊天图片: the pictures sent in the chat.
        Activity pictures = tap(items, 6);
        assertTrue(pictures instanceof IMImageGridActivity);
        GridView grid = (GridView) pictures.findViewById(R.id.gv_image);
        // group-A's page holds one picture, the sequence-1 image, so the grid's adapter has one
        // cell.
        assertEquals(1, grid.getAdapter().getCount());
        // The cell fills in asynchronously; pixel (1, 1) reading red shows that the image served
        // for the URL is what the cell draws.
        waitFor(() -> grid.getChildCount() == 1 && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_image)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_image)).getDrawable()).getBitmap().getPixel(1, 1) == Color.RED,
                () -> "the served picture is not shown in the grid");
    }

    @Test
    public void groupMasterRemovesAMemberFromTheSettingsGrid() throws Exception {
        // Result 0 accepts the removal; the test waits on that acceptance to close the screen.
        run.replies.put(key(chatmgrsvr_cmd_types.CMD_CHATMGRSVR, chatmgrsvr_subcmd_types.SUBMCD_DELETE_CHAT_MEMBER),
                new DeleteChatSessionResp.Builder().result(0).build().toByteArray());
        Activity settings = openSettings(openGroupChat(0));
        GridView grid = (GridView) settings.findViewById(R.id.chat_users);
        // The members, then the add and remove cells that the master gets.
        int remove = grid.getAdapter().getCount() - 1;
        Thread.sleep(900);
        // Position and id both point at the last cell, the remove cell, which follows the add
        // cell.
        grid.performItemClick(null, remove, remove);
        Activity delete = run.next();
        assertTrue(delete instanceof GroupDeleteMemberActivity);
        ListView members = (ListView) delete.findViewById(R.id.listview);
        // Once Bob is listed, the list must hold the other members and never the signed-in user,
        // Me.
        waitFor(() -> rows(members).contains("Bob"), () -> rows(members));
        assertTrue(rows(members), rows(members).contains("Alice") && !rows(members).contains("Me"));
        SocialRun.tapRow(members, "Bob");
        TextView confirm = (TextView) delete.findViewById(R.id.btn_bottom_complete);
        // The button counts the picked members: one pick gives 删除 (1).
        assertEquals("删除 (1)", confirm.getText().toString());
        confirm.performClick();
        // The backend's acceptance of the removal closes the screen.
        waitFor(() -> delete.isFinishing(), () -> "no removal asked");
    }

    @Test
    public void memberRemovalOpenedWithTheGroupsSessionListsTheOtherMembers() throws Exception {
        Activity settings = openSettings(openGroupChat(0));
        // The older group info page opens the removal screen with the session's id and the owner's uuid.
        GroupDeleteMemberActivity.startWithSession(settings, "uuid-10001,friend-1,friend-2",
                settings.getIntent().getStringExtra("conversationId"), "uuid-10001");
        // run.next() hands back the removal screen that startWithSession opened, with the three
        // ids as one comma-separated string and the owner uuid-10001.
        Activity delete = run.next();
        assertTrue(delete instanceof GroupDeleteMemberActivity);
        ListView members = (ListView) delete.findViewById(R.id.listview);
        waitFor(() -> rows(members).contains("Bob"), () -> rows(members));
        assertTrue(rows(members), rows(members).contains("Alice") && !rows(members).contains("Me"));
        // Nothing is picked here, so the screen must stay open.
        assertFalse(delete.isFinishing());
    }

    @Test
    public void groupRenameFromTheSettingsShowsTheNewName() throws Exception {
        // Result 0 accepts the rename.
        run.replies.put(key(chatmgrsvr_cmd_types.CMD_CHATMGRSVR, chatmgrsvr_subcmd_types.SUBMCD_MODIFY_CHAT_SESSION),
                new ModifyChatSessionResp.Builder().result(0).build().toByteArray());
        // The second group is renamed, which leaves group-A's name for the other tests;
        // openGroupChat's wait allows for the new name.
        Activity settings = openSettings(openGroupChat(1));
        ListView items = (ListView) settings.findViewById(R.id.setting_items);
        Thread.sleep(900);
        // The first row, the group-name row, opens the rename dialog, which is then the latest
        // dialog.
        items.performItemClick(null, 0, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(com.tencent.chip.R.id.tv_tip_content)).setText("Squad Owls");
        rename.findViewById(R.id.bt_comfirm).performClick();
        // Polls the recorded requests until a modify-session request is among them.
        waitFor(() -> sent(chatmgrsvr_subcmd_types.SUBMCD_MODIFY_CHAT_SESSION.getValue()), () -> "no rename asked");
        waitFor(() -> rows(items).startsWith("{|群名称||SquadOwls|}"), () -> rows(items)); // the server's acceptance renames it
        // The conversation list reads the group's name back as the renamed conversation is saved; the new name stays.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of a one-second looper idle plus 100 ms let the conversation list's save
            // and read-back run before the name is checked once more.
            SocialRun.idle();
            Thread.sleep(100);
        }
        // The name row must still read SquadOwls, the name typed with a space and shown without
        // it.
        assertTrue(rows(items), rows(items).startsWith("{|群名称||SquadOwls|}"));
    }

    /** Contacts page, 我的群聊, a group (0 the first): its chat. */
    private Activity openGroupChat(int group) throws Exception {
        // Each call builds its own main screen with the friends tab preferred.
        Intent tab = new Intent(app(), MainActivity.class).putExtra("KEY_ENTER_ZONE", 1).putExtra("prefer_tab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        // Page 1 of the friends tab is the contacts page.
        ExpandableListView contacts = (ExpandableListView) ScreenRun.resumed(run.friendsTab(main, 1).getChildFragmentManager(),
                IMContactsFragment.class).getView().findViewById(R.id.elv_contacts);
        // The group entry is among the list's header views, so each header is built through the
        // adapter, and every one whose text holds 我的群聊 is clicked.
        for (int i = 0; i < contacts.getHeaderViewsCount(); i++) {
            View header = contacts.getAdapter().getView(i, null, contacts);
            if (texts(header).contains("|我的群聊|")) {
                header.performClick();
            }
        }
        Activity groups = run.next();
        ListView list = (ListView) groups.findViewById(R.id.xListView);
        // The second group may carry the name that the rename test gave it (the stored groups outlive a test).
        waitFor(() -> rows(list).contains("{|Squad A|}{|Squad"), () -> rows(list));
        // Positions count the headers first, so group 0 sits at the header count; the id passed is
        // the group index.
        list.performItemClick(null, list.getHeaderViewsCount() + group, group);
        return run.next();
    }

    /**
     * The settings sit behind the chat's first right-hand nav button; this waits until the member
     * grid names Alice and Bob, so callers get a filled grid.
     */
    private Activity openSettings(Activity chat) throws Exception {
        Thread.sleep(900);
        ((ViewGroup) chat.findViewById(R.id.nav_right_buttons)).getChildAt(0).performClick();
        Activity settings = run.next();
        GridView grid = (GridView) settings.findViewById(R.id.chat_users);
        waitFor(() -> texts(grid).contains("|Alice|") && texts(grid).contains("|Bob|"), () -> texts(grid));
        return settings;
    }

    /**
     * Taps a settings row by position after the same 900 ms pause and returns the activity it
     * opened.
     */
    private Activity tap(ListView list, int position) throws Exception {
        Thread.sleep(900);
        list.performItemClick(null, position, position);
        return run.next();
    }

    /**
     * True once any recorded request has the chat manager command and the given subcommand.
     */
    private boolean sent(int subcmd) {
        for (Message m : run.backend.tcpRequests()) {
            if (m.command == chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue() && m.subcmd == subcmd) {
                return true;
            }
        }
        return false;
    }

    private String gotSeqs() {
        // Decodes each recorded got-sequence update and joins them as "session:seq " pairs, e.g.
        // "group-A:4 " for the fourth message. A payload that fails to parse fails the test.
        StringBuilder seqs = new StringBuilder();
        for (Message m : run.backend.tcpRequests()) {
            if (m.command == chatsvr_cmd_types.CMD_CHATSVR.getValue() && m.subcmd == chatsvr_subcmd_types.SUBMCD_UPDATE_GOT_MSG_SEQ.getValue()) {
                try {
                    UpdateGotMsgSeqReq req = WireHelper.wire().parseFrom(m.payload, UpdateGotMsgSeqReq.class);
                    seqs.append(req.chat_session_id).append(':').append(req.got_msg_seq).append(' ');
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return seqs.toString();
    }

    private static ChatMemberInfo member(String uuid) {
        // A member entry with only its user id set, as UTF-8 bytes.
        return new ChatMemberInfo.Builder().user_id(utf8(uuid)).build();
    }

    private static ChatSessionMsg text(String sender, String nick, int seq, String text) {
        // A text message whose body holds the string as UTF-8 bytes.
        return message(sender, nick, seq, new MsgBody.Builder().Text(new MsgText.Builder().str(utf8(text)).build()).build());
    }

    private static ChatSessionMsg picture(String sender, String nick, int seq, String url) {
        // A picture message whose body holds one image with the given URL.
        return message(sender, nick, seq, new MsgBody.Builder().Image(Arrays.asList(new MsgImage.Builder().url(url).build())).build());
    }

    private static ChatSessionMsg message(String sender, String nick, int seq, MsgBody body) {
        // Wraps the body in a message info with an empty head and serializes it into msg_body. It
        // also stamps sender, nick, sequence, type 0 and a send time that rises with the sequence:
        // seq 2 gets one more than seq 1.
        MsgInfo info = new MsgInfo.Builder().Head(new MsgHead.Builder().build()).NewMsgBody(body).build();
        return new ChatSessionMsg.Builder().sender_id(utf8(sender)).sender_nick(utf8(nick)).chat_msg_seq(seq)
                .send_time(1700000000 + seq).msg_type(0).msg_body(ByteString.of(info.toByteArray())).build();
    }
}
