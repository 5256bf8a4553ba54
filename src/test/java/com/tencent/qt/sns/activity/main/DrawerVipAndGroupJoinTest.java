/*
 * Runs MainActivity under Robolectric against a BackendStandIn that answers each TCP command and
 * subcommand pair with fixed protobuf bytes, looked up by the path that key() builds. Each test
 * fills a reply map, passes it to start, opens the main screen through openMain and then drives
 * views. It learns where the app went from the intents queued on the application's shadow. The two
 * VIP tests share tapVipIconAfterDrawerOpens and differ only in the VIP reply. The group test also
 * reads the backend's recorded TCP requests to confirm that the join was sent.
 */
package com.tencent.qt.sns.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.tencent.latte.im.LatteContactManager;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserVipRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.AppendChatMemberResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionInfo;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatMemberRsp;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatSessionRsp;
import com.tencent.qt.base.protocol.chat.datasvr.SessionMembersList;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_cmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_subcmd_types;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.info.DescribeImgGallaryActivity;
import com.tencent.qt.sns.activity.user.vip.CFNotVipActivity;
import com.tencent.qt.sns.activity.user.vip.CFVipActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.contact.IMGroupAddingActivity;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.qtcf.grabzone.QuickSignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

/**
 * The main screen's drawer and the group QR link, against replies that the stand-in backend serves:
 * the VIP icon opens the VIP page of a VIP and the join page of the others, and a user who is not
 * yet in a group joins it from the page that the group's QR link opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerVipAndGroupJoinTest {

    /**
     * Assigned only by start, and stopBackend dereferences it, so each test has to call start
     * before it ends.
     */
    private BackendStandIn backend;
    /**
     * Its shadow queues every activity the app starts; the tests read navigation from that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void vipIconOpensTheVipPageForAVip() throws Exception {
        // The reply marks the user as a VIP with isvip "yes", so the icon is expected to open
        // CFVipActivity.
        assertEquals(CFVipActivity.class.getName(), tapVipIconAfterDrawerOpens(
                new QueryCFUserVipRes.Builder().result(0).isvip("yes").level(3).days(30).expire("2027-06-30").build()));
    }

    @Test
    public void vipIconOpensTheJoinPageForOthers() throws Exception {
        // Only result and isvip "no" are set; any value other than a VIP is expected to lead to
        // CFNotVipActivity.
        assertEquals(CFNotVipActivity.class.getName(), tapVipIconAfterDrawerOpens(
                new QueryCFUserVipRes.Builder().result(0).isvip("no").build()));
    }

    /**
     * Serves only the VIP query, opens the drawer without animation, then polls. Each poll first
     * checks whether an activity is already queued. Because || short-circuits, the icon is clicked
     * only while nothing is queued, so a slow reply costs extra clicks but never a second start.
     * Returns the class name of the queued component.
     */
    private String tapVipIconAfterDrawerOpens(QueryCFUserVipRes vip) throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // key gives the path under which the backend looks up this reply.
        replies.put(key(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_VIP.getValue()),
                vip.toByteArray());
        start(replies);
        MainActivity main = openMain();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.navigation_drawer), false);
        // The icon takes taps once the VIP reply has come in.
        ScreenRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                || main.findViewById(R.id.ic_user_vip).performClick() && shadowOf(app).peekNextStartedActivity() != null,
                () -> "the VIP icon opened nothing");
        // get, unlike the peek in the wait, removes the intent from the queue.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void userJoinsAGroupFromItsQrLink() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // The session name and the count of 2 are what the adding page is expected to show. The
        // member list below also holds two entries, so both sources agree.
        ChatSessionInfo info = new ChatSessionInfo.Builder().chat_session_id(ByteString.encodeUtf8("group-7"))
                .session_name(ByteString.encodeUtf8("CF战队")).session_type(2).total_members_num(2).build();
        // The SUBMCD spelling is that of the protocol constants.
        replies.put(key(chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue(), chatmgrsvr_subcmd_types.SUBMCD_GET_CHAT_SESSION_INFO.getValue()),
                new GetChatSessionRsp.Builder().result(0).chat_session_list(Arrays.asList(
                        new GetChatSessionRsp.ChatSession.Builder().chat_session_info(info).build())).build().toByteArray());
        replies.put(key(datasvr_chat_cmd_types.CMD_DATASVR_CHAT.getValue(), datasvr_chat_subcmd_types.SUBCMD_GET_CHAT_MEMBERS.getValue()),
                new GetChatMemberRsp.Builder().result(0).query_completed(1).session_members(new SessionMembersList.Builder()
                        .members_list(Arrays.asList(member("member-1"), member("member-2"))).build()).build().toByteArray());
        // The append reply names the same session id, "group-7", as the session info.
        replies.put(key(chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue(), chatmgrsvr_subcmd_types.SUBMCD_APPEND_CHAT_MEMBER.getValue()),
                new AppendChatMemberResp.Builder().result(0).chat_session_id("group-7").build().toByteArray());
        // The signed-in user's own profile, which the drawer fetches and keeps.
        UserInfoTlv self = new UserInfoTlv.Builder().uuid("uuid-self").user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(ByteString.encodeUtf8("Player")).build())).build();
        // Without this profile reply the contact-manager wait below would time out.
        replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue(),
                profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE.getValue()),
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(self)).build().toByteArray());
        start(replies);
        QuickSignIn.session("uuid-self", null); // the session that a sign-in leaves
        MainActivity main = openMain();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.navigation_drawer), false);
        // The join names the user by the profile that the drawer fetches and stores.
        ScreenRun.waitFor(() -> LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID("uuid-self")) != null,
                () -> "the user's own profile was not stored");

        // The link's param is the JSON {"sessionId":"group-7"}, Base64-encoded with NO_WRAP so it
        // has no line breaks, then URI-encoded so that '+', '/' and '=' survive in the query. The
        // host "chatGroup" picks the group page.
        CfUtil.parseDirectUrl(main, "cfpage://chatGroup?param=" + android.net.Uri.encode(android.util.Base64.encodeToString(
                "{\"sessionId\":\"group-7\"}".getBytes("UTF-8"), android.util.Base64.NO_WRAP)));
        // Consuming the adding intent here leaves the queue empty, so the later peek sees only the
        // chat screen.
        Intent adding = shadowOf(app).getNextStartedActivity();
        assertNotNull(adding);
        assertEquals(IMGroupAddingActivity.class.getName(), adding.getComponent().getClassName());
        // The page is built from the intent that the link produced, so it receives that intent's
        // extras.
        Activity page = Robolectric.buildActivity(IMGroupAddingActivity.class, adding).setup().get();
        // The confirm button becomes enabled only after the page has loaded, and the name and
        // count are read after that.
        ScreenRun.waitFor(() -> page.findViewById(com.tencent.chip.R.id.btn_confirm).isEnabled(), backend);
        assertEquals("CF战队", ((TextView) page.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("群成员(2)", ((TextView) page.findViewById(R.id.tv_member_num)).getText().toString());

        // Confirming sends the append request; the wait then needs the chat screen to be queued.
        page.findViewById(com.tencent.chip.R.id.btn_confirm).performClick();
        ScreenRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, () -> "the group chat opened");
        Intent chat = shadowOf(app).getNextStartedActivity();
        // |= keeps the flag true once any recorded request matches the append command and
        // subcommand.
        boolean joinSent = false;
        for (Message m : backend.tcpRequests()) {
            joinSent |= m.command == chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue()
                    && m.subcmd == chatmgrsvr_subcmd_types.SUBMCD_APPEND_CHAT_MEMBER.getValue();
        }
        assertTrue("the join request went out", joinSent);
        assertNotNull("the group chat opened", chat);
        // The chat intent is checked by the activity the manifest resolves it to, not by its
        // component field.
        assertTrue(app.getPackageManager().resolveActivity(chat, 0).activityInfo.name.equals(IMSNSChatActivity.class.getName()));
        // The adding page finishes itself once the chat opens.
        assertTrue(page.isFinishing());
    }

    @Test
    public void scannedPictureCodeWithoutATypeOpensTheGallery() throws Exception {
        // With no replies the test still passes, because the picture link is handled locally.
        start(new HashMap<>());
        MainActivity main = openMain();
        // The payload carries a picListID and no type field, and the gallery is still expected to
        // open.
        CfUtil.parseDirectUrl(main, "cfpage://picture?param=" + android.net.Uri.encode(android.util.Base64.encodeToString(
                "{\"picListID\":\"pics-3\"}".getBytes("UTF-8"), android.util.Base64.NO_WRAP)));
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertNotNull("the gallery opened", gallery);
        assertEquals(DescribeImgGallaryActivity.class.getName(), gallery.getComponent().getClassName());
    }

    /**
     * Members carry only a user id, which is enough for the member count.
     */
    private static ChatMemberInfo member(String uuid) {
        return new ChatMemberInfo.Builder().user_id(ByteString.encodeUtf8(uuid)).build();
    }

    /**
     * For example, command 5 and subcommand 3 give "tcp/5_3.bin".
     */
    private static String key(int command, int subcmd) {
        return "tcp/" + command + "_" + subcmd + ".bin";
    }

    /**
     * Replaces the backend for this test; pointAppHere then directs the app's connections to it.
     */
    private void start(Map<String, byte[]> replies) throws Exception {
        backend = new BackendStandIn(replies);
        backend.start(0);
        backend.pointAppHere();
    }

    private MainActivity openMain() {
        // KEY_ENTER_ZONE 1 enters the same zone in every test of this file.
        Intent intent = new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling first lets the screen's start-up tasks run and queue any activities they start.
        idle();
        // The empty loop drains every queued intent, so the assertions that follow see only what
        // the test itself triggers.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens that the main screen starts by itself are not followed here
        }
        return main;
    }

    /**
     * Advances the main looper's clock by one second and runs the tasks that come due in that
     * time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
