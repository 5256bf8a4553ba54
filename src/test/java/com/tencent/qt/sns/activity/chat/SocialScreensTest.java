/*
 * Drives the social and chat screens through Robolectric against a BackendStandIn whose answers
 * each test writes into the replies map, keyed as tcp/<command>_<subcmd>.bin for socket requests
 * and http/<path> for web requests. Most tests first open MainActivity with openMain, start a
 * screen through its own start method, open the queued intent with ScreenRun.open, then wait with
 * ScreenRun.waitFor for the backend's answers before reading rows and texts. The match-room tests
 * start ChatRoomActivity from a bare host activity; one feeds server pushes through
 * pushRoomMessages, and sent checks which TCP requests reached the backend.
 */
package com.tencent.qt.sns.activity.chat;

import static com.tencent.qt.sns.ScreenRun.open;
import static com.tencent.qt.sns.ScreenRun.resumed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qt.qq.chatroommgrsvr.ChatRoomInfo;
import com.qt.qq.chatroommgrsvr.EnterChatRoomRsp;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_cmd_types;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatsvr_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.base.protocol.chat.BusinessType;
import com.tencent.qt.base.protocol.chat.ExpressMsg;
import com.tencent.qt.base.protocol.chat.MsgBody;
import com.tencent.qt.base.protocol.chat.MsgHead;
import com.tencent.qt.base.protocol.chat.MsgInfo;
import com.tencent.qt.base.protocol.chat.MsgText;
import com.tencent.qt.base.protocol.chat.QueryLatestChatMessageResp;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionMsg;
import com.tencent.qt.base.protocol.chatroommsgsvr.ChatRoomMsgBroadcast2Client;
import com.tencent.qt.base.protocol.chatroommsgsvr.ChatRoomMsgInfo;
import com.tencent.qt.base.protocol.gamecycle.SessionType;
import com.tencent.qt.base.protocol.serviceproxy.PushNotify;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.main.SearchBarActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.chatroom.ChatRoomActivity;
import com.tencent.qt.sns.chatroom.ChatRoomFragment;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.grabzone.QuickSignIn;
import com.tencent.qt.sns.login.loginservice.ticket.MCFTicket;
import com.tencent.sns.im.IMCommunityFragment;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.contact.IMPCContactsFragment;
import com.tencent.sns.im.conversation.IMConversationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okio.ByteString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The social screens, opened the way the program opens them, against the stand-in backend:
 * the friends tab of the main screen (conversations, contacts, the invite share), a chat in which a
 * message is typed and sent, and the screens the program starts through their own start methods.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

    /**
     * JUnit creates a new test object for each test method, so every test starts with an empty map
     * and its own backend.
     */
    private final Map<String, byte[]> replies = new HashMap<>();
    /**
     * The reply source reads the map on each lookup, so entries that a test puts after
     * construction, before opening the screen that asks for them, are served.
     */
    private final BackendStandIn backend = new BackendStandIn(new ReplySource() {
        @Override
        protected byte[] get(String relativePath) {
            return replies.get(relativePath);
        }
    });
    private Application app;

    @Before
    public void startBackend() throws Exception {
        // The backend is started and the app pointed at it before any screen is built, so the
        // first requests already go to it.
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        // Stopping after each test lets the next test's backend start fresh.
        backend.stop();
    }

    @Test
    public void friendsTabShowsConversationsContactsAndInviteShare() {
        MainActivity main = openMain();
        // The community fragment must be resumed inside the main screen; a null here would fail at
        // the next line.
        Fragment community = resumed(main.getSupportFragmentManager(), IMCommunityFragment.class);
        // The conversations page is the pager's first page, so it is resumed before any page
        // change.
        assertNotNull(resumed(community.getChildFragmentManager(), IMConversationFragment.class));
        ((ViewPager) community.getView().findViewById(com.tencent.mvc.R.id.viewpager)).setCurrentItem(1);
        // The page switch resumes the contacts fragment only once the main looper runs.
        idle();
        assertNotNull(resumed(community.getChildFragmentManager(), IMPCContactsFragment.class));

        // Title menu, fourth item "invite friends": the share dialog opens with its share targets.
        ((ViewGroup) community.getView().findViewById(R.id.nav_right_buttons)).getChildAt(0).performClick();
        idle();
        // The title menu is a popup window, so it is read from the application's shadow rather
        // than from the activity's views.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.title_list);
        // getChildAt(3) needs the list laid out with at least four rows; position and id are both
        // 3.
        items.performItemClick(items.getChildAt(3), 3, 3);
        idle();
        // The share dialog is the latest dialog shown, and its grid must hold at least one target.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(((GridView) share.findViewById(R.id.share_item_grid)).getCount() > 0);
    }

    @Test
    public void conversationTextWithAFaceTokenOfManyDigitsStillShows() {
        TextView content = new TextView(app);
        // The token's digits exceed int range (99999999999 > 2147483647); the test requires the
        // text to come through unchanged.
        IMUtils.displayFaces("hi/:99999999999:", content);
        assertEquals("hi/:99999999999:", content.getText().toString());
    }

    @Test
    public void chatSendsTypedMessageThroughNetworkEngineAndShowsIt() throws InterruptedException {
        MainActivity main = openMain();
        // The chat is started through the main screen, which queues the intent; open then builds
        // it as the manifest resolves it.
        IMSNSChatActivity.launchWithUuid(main, "friend-uuid");
        Activity chat = open(shadowOf(app).getNextStartedActivity());
        assertTrue(chat instanceof IMSNSChatActivity);
        // The chat screen must not finish itself on start with this uuid.
        assertFalse(chat.isFinishing());
        ((EditText) chat.findViewById(R.id.et_input_content)).setText("hello");
        // Sending goes through the network engine; the request is matched by command and
        // subcommand in the backend's recorded TCP requests.
        chat.findViewById(R.id.btn_send).performClick();
        ScreenRun.waitFor(() -> sent(chatsvr_cmd_types.CMD_CHATSVR.getValue(), chatsvr_subcmd_types.SUBMCD_SEND_USER_MESSAGE.getValue()),
                () -> "the chat message did not reach the stand-in");
        ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
        // The typed line shows only once the send has been handled, so this waits again, with the
        // current rows as the failure message.
        ScreenRun.waitFor(() -> ScreenRun.rows(lines).contains("|hello|"), () -> ScreenRun.rows(lines));
    }

    @Test
    public void nearbyChatRoomShowsItsMessages() throws Exception {
        // The room's latest messages, as the chat server answers them for a nearby (LBS) room.
        replies.put("tcp/" + chatsvr_cmd_types.CMD_CHATSVR.getValue() + "_" + chatsvr_subcmd_types.SUBMCD_QUERY_LATEST_CHAT_MESSAGE.getValue()
                + ".bin", new QueryLatestChatMessageResp.Builder().result(0).chat_session_id("room-1").user_id("uuid-10001")
                .session_type(SessionType.SessLbsMultiUser.getValue()).curr_msg_seq(2).session_msg_list(Arrays.asList(
                        roomMessage("friend-1", "Alice", 1, "hello room"), roomMessage("friend-2", "Bob", 2, "hi Alice")))
                .build().toByteArray());
        // enterNearbyRoom uses session id room-1, the same chat_session_id as the reply above, so
        // the queried messages belong to the opened room.
        Activity chat = enterNearbyRoom();
        ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
        // Waiting for the later message, seq 2, then checking both lines proves the whole list
        // came through, not only its last entry.
        ScreenRun.waitFor(() -> ScreenRun.rows(lines).contains("hi Alice"), () -> ScreenRun.rows(lines));
        assertTrue(ScreenRun.rows(lines), ScreenRun.rows(lines).contains("hello room") && ScreenRun.rows(lines).contains("hi Alice"));
        // The title comes from the conversation's session_name set in enterNearbyRoom.
        assertEquals("Nearby room", ((TextView) chat.findViewById(R.id.nav_title)).getText().toString());
        assertFalse("a room's chat hides the tip with its 邀请 button", chat.findViewById(R.id.btn_invite).isShown());
    }

    @Test
    public void officialAccountsNewsMessageShowsEachArticle() throws Exception {
        // An official account's message of two articles (JSON type 1): one as a banner (sub_type 1), one beside its thumbnail.
        String news = "{'type':1,'submsg':[{'title':'Season opens','sub_type':1,'link_type':0,'link_url':'http://news.example/1',"
                + "'logo':'http://img.example/1.png'},{'title':'New map','sub_type':0,'link_type':0,'link_url':'http://news.example/2',"
                + "'logo':'http://img.example/2.png'}]}";
        // Each logo URL is served as a one-colour PNG under its http key, so the shown picture's
        // colour tells which article it belongs to.
        replies.put("http/img.example/1.png", ScreenRun.picture(Color.RED));
        replies.put("http/img.example/2.png", ScreenRun.picture(Color.BLUE));
        // The message body is the news JSON itself, with ' turned into ", not a serialized MsgInfo
        // as in roomMessage.
        replies.put("tcp/" + chatsvr_cmd_types.CMD_CHATSVR.getValue() + "_" + chatsvr_subcmd_types.SUBMCD_QUERY_LATEST_CHAT_MESSAGE.getValue()
                + ".bin", new QueryLatestChatMessageResp.Builder().result(0).chat_session_id("pub-news").user_id("uuid-10001")
                .session_type(SessionType.SessService.getValue()).curr_msg_seq(1).session_msg_list(Arrays.asList(new ChatSessionMsg.Builder()
                        .sender_id(ByteString.encodeUtf8("pub-news")).chat_msg_seq(1).send_time(1700000001)
                        .msg_body(ByteString.encodeUtf8(news.replace('\'', '"'))).build())).build().toByteArray());
        // The public room is started from the main screen; the chat opens from its queued intent.
        ChatActivity.startFromPublicRoom(openMain(), "pub-news", "官方资讯");
        Activity chat = open(shadowOf(app).getNextStartedActivity());
        ListView lines = (ListView) chat.findViewById(R.id.lv_chat);
        ScreenRun.waitFor(() -> ScreenRun.rows(lines).contains("New map"), () -> ScreenRun.rows(lines));
        // Both titles must appear as adjacent text views in one row, banner first.
        assertTrue(ScreenRun.rows(lines), ScreenRun.rows(lines).contains("|Season opens||New map|"));
        // Each article's row shows its own picture: the banner, then (after the divider) the thumbnail.
        ScreenRun.waitFor(() -> picture(lines, 0) == Color.RED && picture(lines, 2) == Color.BLUE,
                () -> "the articles' pictures: " + picture(lines, 0) + ", " + picture(lines, 2));
    }

    /** The colour of the picture shown in the article at this place of the shown news row, or 0. */
    private static int picture(ListView lines, int index) {
        // Scans the rows that are laid out and keeps the last one with a news content layout,
        // since the loop does not stop at the first match.
        ViewGroup articles = null;
        for (int row = 0; row < lines.getChildCount(); row++) {
            if (lines.getChildAt(row).findViewById(R.id.ll_chat_news_content) != null) {
                articles = (ViewGroup) lines.getChildAt(row).findViewById(R.id.ll_chat_news_content);
            }
        }
        // No news row yet, or fewer articles than the index, gives 0, which is neither Color.RED
        // nor Color.BLUE, so waitFor keeps waiting.
        if (articles == null || articles.getChildCount() <= index) {
            return 0;
        }
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) articles.getChildAt(index).findViewById(R.id.iv_image)).getDrawable();
        // The served picture is one colour, so any pixel gives its colour; pixel (1, 1) lies
        // inside the 80 by 60 image. A drawable that is not yet a bitmap gives 0.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) : 0;
    }

    @Test
    public void shareTargetChooserListsTheChatRoomsAndHandsBackThePickedOne() {
        MainActivity main = openMain();
        // Both rooms are registered as LBS conversations before the chooser opens, so its list can
        // read them.
        for (String[] room : new String[][]{{"room-1", "Nearby room"}, {"room-2", "Station room"}}) {
            Conversation conversation = new Conversation();
            conversation.session_id = room[0];
            conversation.session_name = room[1];
            conversation.session_type = 5;
            ChatManager.getInstance().addLbsConversation(conversation);
        }
        // As a picture's share page asks where to send it.
        main.startActivityForResult(new Intent(main, ChatSelectActivity.class).putExtra("KEY_HIDE_PUBLIC_ACCOUNT", true), 2);
        // The chooser is started for a result, and its result intent is read from its shadow once
        // it finishes.
        Activity chooser = open(shadowOf(app).getNextStartedActivity());
        ListView rooms = (ListView) chooser.findViewById(R.id.lv_conversation);
        String rows = ScreenRun.rows(rooms);
        assertTrue(rows, rows.contains("|Nearby room|") && rows.contains("|Station room|"));
        // The test takes the rooms to sit at positions 1 and 2 in the order the adapter binds
        // them: if Station room's text comes first, it is at 1, else at 2.
        int station = rows.indexOf("Station room") < rows.indexOf("Nearby room") ? 1 : 2;
        // performItemClick with a null view still reaches the list's item click listener with the
        // position.
        rooms.performItemClick(null, station, station);
        assertTrue(chooser.isFinishing());
        // Picking a room finishes the chooser and hands back that room's session id.
        assertEquals("room-2", shadowOf(chooser).getResultIntent().getStringExtra("session_id"));
    }

    @Test
    public void contactSearchSaysWhenNoFriendMatchesAndItsBackButtonCloses() {
        MainActivity main = openMain();
        main.startActivity(new Intent(main, SearchBarActivity.class).putExtra("type", 2));
        Activity search = open(shadowOf(app).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.edt_search)).setText("nobody");
        assertTrue(search.findViewById(R.id.tv_no_result).isShown());
        search.findViewById(R.id.btn_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void matchChatRoomShowsItsTabsAndTheMatchesOfItsCompetition() throws Exception {
        // The tabs reply opens the chat room ('open':'1'), names competition 5 and adds one web
        // tab; ' is turned into " before it is served.
        replies.put("http/php_cgi/cf_news/php/chatroom/varcache_tabs.php", ("{'game_id':'m0','tabs':{'chatroom':{'vid':'','open':'1',"
                + "'chatroom_name':'Final room'},'competition':{'competition_id':'5'},'webs':[{'name':'赛事数据','url':"
                + "'http://web.example/data','login':'0'}]}}").replace('\'', '"').getBytes("UTF-8"));
        // Two matches of the competition, each naming one team in team_a, whose names the schedule
        // page must show.
        replies.put("http/php_cgi/competitions/php/quiz/varcache_game_list.php", ("{\"data\":[" + match("m1", "spring final", "Red Team")
                + "," + match("m2", "summer opener", "Gold Team") + "]}").getBytes("UTF-8"));
        // A bare activity is enough to start the room: ChatRoomActivity.start only needs something
        // to start from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatRoomActivity.start(host, "room-9", "赛程");
        Activity room = open(shadowOf(app).getNextStartedActivity());
        ViewPager pages = (ViewPager) room.findViewById(R.id.view_pager);
        // The pager fills in after the tabs reply arrives on other threads, so its page count is
        // waited for.
        ScreenRun.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() >= 3, backend);
        // Three pages: the chat room, the competition's schedule and the one web tab, whose labels
        // the next assertion checks in that order.
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(ScreenRun.texts(room.findViewById(R.id.tab_container_view)),
                ScreenRun.texts(room.findViewById(R.id.tab_container_view)).contains("|聊天室||相关赛程||赛事数据|"));
        pages.setCurrentItem(1);
        // The schedule page loads its list when shown, so the rows are waited for after the page
        // change.
        ScreenRun.waitFor(() -> ScreenRun.rows(pages).contains("Gold Team"), () -> ScreenRun.rows(pages));
        assertTrue(ScreenRun.rows(pages), ScreenRun.rows(pages).contains("Red Team") && ScreenRun.rows(pages).contains("Gold Team"));
        // The web tab's page fills the pager.
        pages.setCurrentItem(2, false);
        ScreenRun.waitFor(() -> room.findViewById(R.id.container) != null && room.findViewById(R.id.container).getHeight() > 0, backend);
        // The container exists and has a height only once the web page's fragment is laid out.
        int web = room.findViewById(R.id.container).getHeight();
        // Integer arithmetic: for a pager 800 px high the web container must be taller than 600
        // px.
        assertTrue(web + " of " + pages.getHeight(), web > pages.getHeight() * 3 / 4);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void matchChatRoomShowsTheMessagesThatTheServerPushes() throws Exception {
        // The room's requests need a signed-in user, so a proxy ticket with uuid and openid is set
        // before the room starts.
        MCFTicket ticket = new MCFTicket();
        ticket.uuid = "uuid-10001";
        ticket.tgpOpenid = "openid-10001";
        AuthorizeSession.getInstance().setProxyTicket(ticket);
        // Open room with no web tabs, so only the chat and schedule pages exist.
        replies.put("http/php_cgi/cf_news/php/chatroom/varcache_tabs.php", ("{'game_id':'m0','tabs':{'chatroom':{'vid':'','open':'1'},"
                + "'competition':{'competition_id':'5'},'webs':[]}}").replace('\'', '"').getBytes("UTF-8"));
        // The match reply names the two camps, red and gold, whose names the vote area shows and
        // whose ids the pushed messages carry.
        replies.put("http/php_cgi/cf_news/php/chatroom/varcache_match.php", ("{'code':0,'game_id':'g1','data':[{'id':'red','name':'Red Team',"
                + "'image_url':'','num':'30'},{'id':'gold','name':'Gold Team','image_url':'','num':'10'}]}").replace('\'', '"').getBytes("UTF-8"));
        // Entering the room names its id and the message domain that its pushes carry.
        replies.put("tcp/" + chatroommgrsvr_cmd_types.CMD_CHAT_ROOM_MGR_SVR.getValue() + "_" + chatroommgrsvr_subcmd_types.SUBCMD_ENTER_CHAT_ROOM_CF.getValue()
                + ".bin", new EnterChatRoomRsp.Builder().result(0).chat_room_info(new ChatRoomInfo.Builder().room_id(ByteString.encodeUtf8("room-9"))
                .name(ByteString.encodeUtf8("Final room")).msg_domain(ByteString.encodeUtf8("room-9")).build()).build().toByteArray());
        ChatRoomActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "room-9", "聊天室");
        Activity room = open(shadowOf(app).getNextStartedActivity());
        // The room's hello goes out once its entry is answered and handled: pushes to it count from then on.
        ScreenRun.waitFor(() -> sent(chatroommgrsvr_cmd_types.CMD_CHAT_ROOM_MGR_SVR.getValue(), chatroommgrsvr_subcmd_types.SUBCMD_CHAT_ROOM_HELLO_CF.getValue()), backend);
        // Pushes sent before the hello might be dropped, so the messages go out only after the
        // hello has been seen.
        ListView lines = pushRoomMessages(room, roomPush("friend-1", "Alice", 1, "go red team", "red"), roomPush("friend-2", "Bob", 2, "gold wins", "gold"));
        // Each line reads sender name, " : ", then text, and the two pushed lines are the list's
        // only rows.
        assertEquals("{|Alice : go red team|}{|Bob : gold wins|}", ScreenRun.rows(lines));
        // On a phone the lines have room under the live video, the tabs, the teams' vote and the input.
        assertTrue(lines.getHeight() + " px", lines.getHeight() > 0);
        // Each camp's senders keep their colour when the user joins the red camp, and the two camps differ.
        ScreenRun.waitFor(() -> ScreenRun.shows(room.getWindow().getDecorView(), "Gold Team"), backend); // the camps' own reply
        // Each line's sender name carries a ForegroundColorSpan; rows 0 and 1 are red's and
        // gold's.
        int red = senderColor(lines, 0);
        int gold = senderColor(lines, 1);
        assertTrue(red != gold);
        // Voting for the first team puts the user in the red camp.
        room.findViewById(R.id.btn_vote_a).performClick();
        pushRoomMessages(room, roomPush("friend-1", "Alice", 3, "red again", "red"), roomPush("friend-2", "Bob", 4, "gold again", "gold"));
        // Rows 2 and 3 are the new pushes, one per camp; their colours must match the ones before
        // the vote.
        assertEquals(red, senderColor(lines, 2));
        assertEquals(gold, senderColor(lines, 3));
        // A link in a line ends where its address ends.
        pushRoomMessages(room, roomPush("friend-1", "Alice", 5, "see http://news.example/1 now", "red"));
        // Row 4 is the fifth line, the message with the address; it is bound fresh through the
        // adapter.
        TextView link = (TextView) lines.getAdapter().getView(4, null, lines).findViewById(R.id.tv_msg);
        assertEquals("http://news.example/1", ((Spanned) link.getText()).getSpans(0, link.length(), android.text.style.URLSpan.class)[0].getURL());
        // Tapping a sender's name offers to report them.
        TextView bob = (TextView) lines.getAdapter().getView(1, null, lines).findViewById(R.id.tv_msg);
        ((Spanned) bob.getText()).getSpans(0, 3, ClickableSpan.class)[0].onClick(bob);
        // The report offer shows as a dialog, read as the latest one.
        assertTrue(ScreenRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|举报|"));
        // With a new-message tip up, the keyboard takes 250 px of the window: the room's content shrinks and hides the tip.
        View tip = room.findViewById(R.id.tv_new_msg_tips);
        // The tip is made visible by hand so the relayout below can show whether it gets hidden.
        tip.setVisibility(View.VISIBLE);
        View decor = room.getWindow().getDecorView();
        // Measuring and laying out the window 250 px shorter stands for the keyboard taking that
        // space; width stays the same.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight() - 250, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        assertEquals(View.INVISIBLE, tip.getVisibility());
    }

    @Test
    public void closedMatchChatRoomIsNotEntered() throws Exception {
        MCFTicket ticket = new MCFTicket();
        ticket.uuid = "uuid-10001";
        ticket.tgpOpenid = "openid-10001";
        AuthorizeSession.getInstance().setProxyTicket(ticket);
        // 'open':'0' marks the room closed; the enter reply is still served, so only the app's own
        // check can keep it from entering.
        replies.put("http/php_cgi/cf_news/php/chatroom/varcache_tabs.php", ("{'game_id':'m0','tabs':{'chatroom':{'vid':'','open':'0'},"
                + "'competition':{'competition_id':'5'},'webs':[]}}").replace('\'', '"').getBytes("UTF-8"));
        replies.put("tcp/" + chatroommgrsvr_cmd_types.CMD_CHAT_ROOM_MGR_SVR.getValue() + "_" + chatroommgrsvr_subcmd_types.SUBCMD_ENTER_CHAT_ROOM_CF.getValue()
                + ".bin", new EnterChatRoomRsp.Builder().result(0).chat_room_info(new ChatRoomInfo.Builder().room_id(ByteString.encodeUtf8("room-9"))
                .msg_domain(ByteString.encodeUtf8("room-9")).build()).build().toByteArray());
        ChatRoomActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "room-9", "聊天室");
        Activity room = open(shadowOf(app).getNextStartedActivity());
        // The room fragment being resumed means the tabs reply has been handled.
        ScreenRun.waitFor(() -> resumed(((ChatRoomActivity) room).getSupportFragmentManager(), ChatRoomFragment.class) != null, backend);
        // The sleep and a further looper run leave time for any enter request on other threads to
        // reach the backend before the check.
        Thread.sleep(500);
        idle();
        // No enter request may have been recorded.
        assertFalse(sent(chatroommgrsvr_cmd_types.CMD_CHAT_ROOM_MGR_SVR.getValue(), chatroommgrsvr_subcmd_types.SUBCMD_ENTER_CHAT_ROOM_CF.getValue()));
    }

    /** A match of the competition's list; its teams are JSON texts inside the match's JSON. */
    private static String match(String id, String title, String team) {
        // team_a is a JSON string inside the match JSON: for team Red Team the served text reads
        // "team_a":"{\"name\":\"Red Team\",...}", so the app must parse it a second time.
        return "{\"id\":\"" + id + "\",\"status\":1,\"title\":\"" + title + "\",\"date\":\"2026-12-20 19:00\",\"vid\":\"\","
                + "\"reports\":\"\",\"team_a\":\"{\\\"name\\\":\\\"" + team + "\\\",\\\"image_url\\\":\\\"\\\","
                + "\\\"fraction\\\":\\\"3\\\"}\",\"team_b\":\"\",\"total_num\":\"88\",\"quiz\":true}";
    }

    /** As the nearby-rooms list enters a room that the user is in: the room is kept as a conversation and its chat opens. */
    private Activity enterNearbyRoom() {
        // The room needs the main screen to start from, as the nearby-rooms list does.
        MainActivity main = openMain();
        Conversation room = new Conversation();
        room.session_id = "room-1";
        room.session_name = "Nearby room";
        room.session_type = 5;
        // The destination uuids are given as one comma-separated string.
        room.setDstUuid("friend-1,friend-2");
        ChatManager.getInstance().addLbsConversation(room);
        ChatActivity.startFromConversation(main, room);
        return open(shadowOf(app).getNextStartedActivity());
    }

    private static ChatSessionMsg roomMessage(String sender, String nick, int seq, String text) {
        // The text is wrapped in MsgInfo with an empty head and serialized into msg_body, the form
        // the chat server's message list carries.
        MsgInfo info = new MsgInfo.Builder().Head(new MsgHead.Builder().build()).NewMsgBody(new MsgBody.Builder()
                .Text(new MsgText.Builder().str(ByteString.encodeUtf8(text)).build()).build()).build();
        // send_time is 1700000000 plus seq, so seq 1 gives 1700000001 and the messages keep their
        // order by time as well as by sequence.
        return new ChatSessionMsg.Builder().sender_id(ByteString.encodeUtf8(sender)).sender_nick(ByteString.encodeUtf8(nick))
                .chat_msg_seq(seq).send_time(1700000000 + seq).msg_body(ByteString.of(info.toByteArray())).build();
    }

    private static ChatRoomMsgInfo roomPush(String sender, String nick, int second, String text, String camp) {
        // team_id carries the camp ("red" or "gold") that decides the sender's colour;
        // send_timestamp is 1700000000 plus the given second.
        return new ChatRoomMsgInfo.Builder().sender_id(sender).sender_name(ByteString.encodeUtf8(nick)).team_id(ByteString.encodeUtf8(camp))
                .msg_content(ByteString.encodeUtf8(text)).send_timestamp(1700000000 + second).build();
    }

    /** Pushes the messages as the server's chat-room broadcast; the room's lines once the last one shows. */
    private ListView pushRoomMessages(Activity room, ChatRoomMsgInfo... messages) throws Exception {
        // The messages go out as one chat-room broadcast for room-9, the room id and message
        // domain that the enter reply gave.
        byte[] broadcast = new ChatRoomMsgBroadcast2Client.Builder().chat_room_id(ByteString.encodeUtf8("room-9"))
                .msg_list(Arrays.asList(messages)).build().toByteArray();
        // The broadcast is wrapped in an ExpressMsg of the chat-room business type, which in turn
        // becomes the body of a service-proxy push.
        ExpressMsg express = new ExpressMsg.Builder().business_type(BusinessType.BUSINESS_TYPE_CF_APP_CHAT_ROOM_MSG_NOTIFY.getValue())
                .content(ByteString.of(broadcast)).build();
        // Running the looper first lets pending main-thread work finish before the push arrives.
        idle();
        // The test requires push to report true for the push to count as delivered.
        assertTrue(backend.push(serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(), serviceproxy_subcmd.SUBCMD_SERVICEPROXY_PUSH.getValue(),
                new PushNotify.Builder().body(Arrays.asList(ByteString.of(express.toByteArray()))).build().toByteArray()));
        ListView lines = (ListView) room.findViewById(R.id.lv_chat);
        // The last message's text marks that the whole batch has been shown.
        String last = messages[messages.length - 1].msg_content.utf8();
        ScreenRun.waitFor(() -> ScreenRun.rows(lines).contains(last), backend);
        return lines;
    }

    /** The colour that the line at this row shows its sender's name in. */
    private static int senderColor(ListView lines, int row) {
        // Binds the row fresh through the adapter, so rows outside the visible area can be read
        // too.
        CharSequence line = ((TextView) lines.getAdapter().getView(row, null, lines).findViewById(R.id.tv_msg)).getText();
        // Takes the colour span covering the first character, where the sender's name starts; a
        // line without one fails with an index error.
        return ((Spanned) line).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private boolean sent(int command, int subcmd) {
        // True if any recorded TCP request has both the command and the subcommand; requests with
        // only one of them do not count.
        for (Message m : backend.tcpRequests()) {
            if (m.command == command && m.subcmd == subcmd) {
                return true;
            }
        }
        return false;
    }

    /** The main screen in the PC zone on its friends tab (zone 1, tab 1); it starts the IM services. */
    private MainActivity openMain() {
        QuickSignIn.reports("uuid-10001"); // these runs skip the sign-in
        // The extras pick the zone and the tab that the main screen opens on.
        Intent intent = new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1).putExtra("prefer_tab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The main screen's start-up work posted to the looper runs before tests read its
        // fragments.
        idle();
        return main;
    }

    /**
     * Runs one second of main-looper time, executing what is due in it, including delayed tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
