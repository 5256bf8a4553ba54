/*
 * Drives the app's social, team and profile screens under Robolectric against a local backend that
 * answers from the replies map. Each test first serves protobuf or JSON replies, keyed by command
 * and subcommand or by HTTP host and path. It then opens the signed-in main screen through
 * signedInMain, taps its way through the screens and waits for the expected texts. A reply must be
 * in the map before the request that needs it goes out, and a later serve for the same key
 * replaces the earlier one; several tests use this to swap the account's roles after start-up. The
 * held field freezes one reply so a test can look at the waiting screen, and stopBackend releases
 * it before the backend stops. Started activities are taken one by one through
 * ScreenRun.startNext, and results are handed back by hand with receiveResult.
 */
package com.tencent.qt.sns.activity.user;

import static com.tencent.qt.sns.ScreenRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.tencent.common.base.title.QTImageButton;
import com.tencent.qt.base.protocol.account.*;
import com.tencent.qt.base.protocol.cf.cfdataproxy.*;
import com.tencent.qt.base.protocol.cf.personplay.*;
import com.tencent.qt.base.protocol.member.*;
import com.tencent.qt.base.protocol.messageboard.*;
import com.tencent.qt.base.protocol.scoresvr.*;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.BatchGetGiftRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetMyGiftListRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_cmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_subcmd;
import com.tencent.qt.base.protocol.uuidaccountsvr.*;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.cfteam.CFTeamInfoActivity;
import com.tencent.qt.sns.activity.cfteam.TeamDetailFragment;
import com.tencent.qt.sns.activity.cfteam.TeamInfoManager;
import com.tencent.qt.sns.activity.cfteam.TeamMemberFragment;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.qt.sns.activity.user.pk.PkDetailActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMCommunityFragment;
import com.tencent.sns.im.ScanCodeTest;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.uicomponent.RoundedImage.RoundedDrawable;
import com.tencent.qtcf.grabzone.QuickSignIn;

import okio.ByteString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The screens about other players and the own team, reached from the main screen of a signed-in
 * PC player (its contacts, the friend search, the side menu and the player pages), on replies that
 * the test serves through the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialProfileScreensTest {

    /**
     * Keys are "tcp/<command>_<subcmd>.bin" as built by serve, or "http/<host><path>" with an
     * optional ".headers" twin for HTTP. The test thread writes the map while the backend's thread
     * reads it, hence the concurrent map.
     */
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    /** A reply that the backend holds back, while the test looks at the screen that waits for it. */
    private volatile String held;
    /**
     * get runs once per request with that request's relative path. For a path no test has served,
     * the map lookup yields null.
     */
    private final BackendStandIn backend = new BackendStandIn(new ReplySource() {
        @Override
        protected byte[] get(String relativePath) {
            // Parks for 1 ms at a time while the asked path equals held, so the request hangs
            // until the test sets held to null or to another key. Because held is volatile, this
            // thread sees that change.
            while (relativePath.equals(held)) {
                java.util.concurrent.locks.LockSupport.parkNanos(1000000);
            }
            return replies.get(relativePath);
        }
    });
    /**
     * Set by signedInMain and null before it, so every test calls signedInMain before it uses app.
     */
    private Application app;

    @After
    public void stopBackend() {
        // Clearing held first lets any request still parked in the loop above return. Without it,
        // a test that never released its held reply would leave a backend thread spinning while
        // stop runs.
        held = null;
        backend.stop();
    }

    @Test
    public void contactsTeamListsItsMembersAndOpensTheTeamDetail() throws Exception {
        // The three team replies share the data-proxy command and differ only by subcommand, so
        // each gets its own key in the map.
        int proxy = cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        // The detail page is expected to show win_percent 0.4567 as "45.7%", joinmingrade 少校 as
        // "少校及以上", and membercount 12 against maxmembercount 30 as "12/30".
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMINFO.getValue(), new QueryCFTeamInfoRes.Builder().result(0)
                .clankey(77).clanname(utf8("猛虎战队")).mastername(utf8("虎头")).membercount(12).maxmembercount(30)
                .createdate(utf8("20150102")).joinmingrade("少校").activepoint(880).clanlevel("5级").wincount(40)
                .losecount(10).drawcount(2).win_percent(0.4567).intro(utf8("周末一起打")).masterusn(501L).clanunitid(9).build());
        // The unit tree runs from top unit 3 (seqnum 1) to middle unit 6 (seqnum 2, commander usn
        // 502) and on to bottom units 9 (seqnum 3) and 10. The team info's clanunitid 9 is the
        // first bottom unit, and the header is expected to read 连队1, 大队2 and 中队3 with those
        // seqnums.
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMMEMBERLISTSUMMARY.getValue(),
                new QueryCFTeamMemberListSummaryRes.Builder().result(0).cf_team_info(new CFTeamInfo.Builder().item_list(Arrays.asList(
                        new CFTopTeamInfo.Builder().seqnum(1).topunit(3).commanderusn(503).item_list(Arrays.asList(
                                new CFMiddleTeamInfo.Builder().seqnum(2).middleunit(6).commanderusn(502).item_list(Arrays.asList(
                                        new CFBottomTeamInfo.Builder().seqnum(3).bottomunit(9).commanderusn(504).build(),
                                        new CFBottomTeamInfo.Builder().seqnum(4).bottomunit(10).commanderusn(505).build()))
                                        .build())).build())).build()).build());
        // 虎尾 has usn 502, the middle unit's commander in the summary above; its row is expected
        // with its 120 points and 大队队长.
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMMEMBERLIST.getValue(), new QueryCFTeamMemberListRes.Builder()
                .result(0).item_pos_flag(2).item_list(Arrays.asList(
                        new MemberInfoItem.Builder().usn(501L).nick(utf8("虎头")).contributionpoint(300).build(),
                        new MemberInfoItem.Builder().usn(502L).nick(utf8("虎尾")).contributionpoint(120).build())).build());
        // Tab 1 opens the community page. The loop keeps the last IMCommunityFragment among the
        // activity's fragments and leaves community null if there is none, which would end the
        // test with a NullPointerException on getView.
        MainActivity main = signedInMain(1);
        Fragment community = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            community = f instanceof IMCommunityFragment ? f : community;
        }
        ((ViewPager) community.getView().findViewById(com.tencent.mvc.R.id.viewpager)).setCurrentItem(1); // 通讯录
        View contacts = community.getView();
        // The contact groups fill only after the team reply arrives. Waiting for the 我的战队(1) row
        // keeps expandGroup and the click from acting on an empty list.
        waitFor(() -> ScreenRun.rows(contacts).contains("|我的战队(1)|"));
        ExpandableListView list = find(contacts, ExpandableListView.class);
        list.expandGroup(1);
        // Child 0 of group 1 is packed and then turned into the flat position that
        // performItemClick takes; that position counts the group rows and expanded children before
        // it.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Activity team = ScreenRun.startNext();
        waitFor(() -> ScreenRun.rows(team.getWindow().getDecorView()).contains("|虎尾||120||大队队长|"));
        // Only the header view's texts are read here, so the team's member rows above cannot match
        // these parts.
        String header = ScreenRun.texts(team.findViewById(R.id.header));
        assertTrue(header, header.contains("|队长：虎头||ID:77|") && header.contains("|连队1||大队2||中队3|"));
        assertEquals("猛虎战队", team.getTitle().toString());
        team.findViewById(R.id.tv_detail).performClick();
        Activity details = ScreenRun.startNext();
        String detail = ScreenRun.texts(details.getWindow().getDecorView());
        assertTrue(detail, detail.contains("|45.7%|") && detail.contains("|少校及以上|") && detail.contains("|12/30|"));
        // A height above zero shows that the last detail row was laid out and not squeezed out of
        // the page.
        assertTrue("the last row gets its line", details.findViewById(R.id.tv_member_num).getHeight() > 0);
    }

    @Test
    public void teamDetailPageShowsTheLoadedTeam() throws Exception {
        // Only the team info is served. The date, domain and joining grade must reach the fragment
        // through TeamInfoManager.
        serve(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMINFO.getValue(),
                new QueryCFTeamInfoRes.Builder().result(0).clankey(77).clanname(utf8("猛虎战队")).createdate(utf8("20150102"))
                        .domain(utf8("电信一区")).joinmingrade("少校").build());
        MainActivity main = signedInMain(0);
        // TeamInfoManager is a singleton that outlives a single test, so reset drops any team that
        // an earlier query stored before this test queries area 1.
        TeamInfoManager.getInstance().reset();
        TeamInfoManager.getInstance().queryTeamInfo("uuid-self", 1);
        // The page reads the manager's loaded detail, so the activity starts only once
        // getTeamDetail is non-null.
        waitFor(() -> TeamInfoManager.getInstance().getTeamDetail() != null);
        CFTeamInfoActivity.start(main, "猛虎战队", 1, 77);
        // A fresh fragment is added over the content view with commitNow. That runs the
        // transaction at once, so getView is ready on the next line.
        TeamDetailFragment details = new TeamDetailFragment();
        ((FragmentActivity) ScreenRun.startNext()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, details).commitNow();
        String shown = ScreenRun.texts(details.getView());
        assertTrue(shown, shown.contains("|20150102||电信一区||少校及以上|"));
    }

    @Test
    public void teamMembersTabCountsTheOpenedTeamsRanks() throws Exception {
        int proxy = cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        int summary = cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMMEMBERLISTSUMMARY.getValue();
        int list = cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMMEMBERLIST.getValue();
        // membercount 12 and clanunitid 9 are served together with the summary's leader counts 1,
        // 2 and 3, which the tab is expected to show beside its member count.
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMINFO.getValue(),
                new QueryCFTeamInfoRes.Builder().result(0).clankey(77).membercount(12).clanunitid(9).build());
        serve(proxy, summary, new QueryCFTeamMemberListSummaryRes.Builder().result(0).union_team_leader_num(1).big_team_leader_num(2)
                .middle_team_leader_num(3).cf_team_info(new CFTeamInfo.Builder().item_list(Arrays.asList(new CFTopTeamInfo.Builder()
                        .seqnum(1).topunit(3).commanderusn(503).item_list(Arrays.asList(new CFMiddleTeamInfo.Builder().seqnum(2)
                                .middleunit(6).commanderusn(502).item_list(Arrays.asList(new CFBottomTeamInfo.Builder().seqnum(3)
                                        .bottomunit(9).commanderusn(504).build())).build())).build())).build()).build());
        serve(proxy, list, new QueryCFTeamMemberListRes.Builder().result(0).item_pos_flag(2).item_list(Arrays.asList(
                new MemberInfoItem.Builder().usn(502L).nick(utf8("虎尾")).contributionpoint(120).build())).build());
        MainActivity main = signedInMain(0);
        TeamInfoManager.getInstance().reset();
        // Area 7 goes to the query and to start alike. The check at the end reads it back from the
        // requests that were sent.
        TeamInfoManager.getInstance().queryTeamInfo("uuid-self", 7);
        waitFor(() -> TeamInfoManager.getInstance().getTeamDetail() != null);
        CFTeamInfoActivity.start(main, "猛虎战队", 7, 77);
        FragmentActivity team = (FragmentActivity) ScreenRun.startNext();
        // Waiting on the activity's own member list first lets its queries finish, so the last
        // summary and list requests in tcpRequests come from the added tab.
        waitFor(() -> ScreenRun.rows(team.findViewById(R.id.list_member)).contains("|虎尾|"));
        TeamMemberFragment members = new TeamMemberFragment();
        team.getSupportFragmentManager().beginTransaction().add(android.R.id.content, members).commitNow();
        waitFor(() -> ScreenRun.rows(members.getView()).contains("|虎尾|"));
        String shown = ScreenRun.texts(members.getView());
        assertTrue(shown, shown.contains("|1||2||3||5|")); // 12 members less the leaders
        // Each matching request overwrites its string, so both strings end up describing the last
        // query of their kind. For example, a tab asking for clan 77 in area 7 leaves "77/7".
        String summaryAsked = "", listAsked = "";
        for (com.tencent.qt.base.net.Message m : backend.tcpRequests()) { // the tab's queries come last
            if (m.command == proxy && m.subcmd == summary) {
                QueryCFTeamMemberListSummaryReq req = QTWire.getWire().parseFrom(m.payload, QueryCFTeamMemberListSummaryReq.class);
                summaryAsked = req.clankey + "/" + req.area_id;
            } else if (m.command == proxy && m.subcmd == list) {
                QueryCFTeamMemberListReq req = QTWire.getWire().parseFrom(m.payload, QueryCFTeamMemberListReq.class);
                listAsked = req.clankey + "/" + req.area_id;
            }
        }
        assertEquals("the opened team in its area", "77/7 77/7", summaryAsked + " " + listAsked);
    }

    @Test
    public void newFriendsEntryListsTheRequestsWithTheirSenders() throws Exception {
        // Two box messages are served: an add request from uuid-a at op_timestamp 100 and an
        // agreement from uuid-b at 200. The expected rows put 阿珍 (200) above 阿强 (100).
        serve(30006, 4, new GetMsgBoxMsgRsp.Builder().result(0).msg_list(Arrays.asList(
                new SNSMsgBoxNotify.Builder().action(SNSOpAction.ActVerifyAdd.getValue()).from_user_id("uuid-a")
                        .to_user_id("uuid-self").msg_id("m1").ext_msg(utf8("加我吧")).op_timestamp(100).build(),
                new SNSMsgBoxNotify.Builder().action(SNSOpAction.ActAgree.getValue()).from_user_id("uuid-b")
                        .to_user_id("uuid-self").msg_id("m2").ext_msg(utf8("老朋友")).op_timestamp(200).build())).build());
        // A single profile reply carries both nicks, which the list needs to name the senders.
        users("uuid-a", "阿强", "uuid-b", "阿珍");
        MainActivity main = signedInMain(1);
        MineCheckUserActivity.start(main, AuthorizeSession.getInstance().getSessionKey()); // the contacts' 新的好友 entry
        Activity requests = ScreenRun.startNext();
        waitFor(() -> ScreenRun.rows(requests.getWindow().getDecorView()).contains("|阿强|"));
        // Each row of the list is wrapped in braces. The agreed message shows 已同意, while the
        // pending one keeps its 同意 button, which the click below taps.
        assertEquals("the newest first, the agreed one marked", "{}{|已同意||老朋友||阿珍|}{|同意||加我吧||阿强|}{}",
                ScreenRun.rows(requests.getWindow().getDecorView()));
        // The user agrees to 阿强 and leaves before the answer comes; the stored request still turns agreed.
        serve(SNSSvrCmd.CMD_SNSSvr, SNSSvrSubCmd.SubCmdSubmitVerifyResult,
                new SubmitVerifyResultRsp.Builder().result(0).verify_uuid("uuid-a").msg_id("m1").build());
        click(requests.getWindow().getDecorView(), "同意");
        requests.finish();
        // The local contacts are looked up under the owner id that SNSContact.transID derives from
        // the session key. The wait passes once the stored uuid-a entry has bit 4 of mapflag set,
        // after the activity was already told to finish.
        String owner = SNSContact.transID(AuthorizeSession.getInstance().getSessionKey());
        waitFor(() -> LatteContactManager.getInstance().getLocalContactList(SNSContact.class, ContactMapType.appSnsVerify.ordinal(),
                owner, 0).stream().anyMatch(c -> "uuid-a".equals(c.userId) && (c.mapflag & 4) != 0)); // what the list shows as agreed
    }

    @Test
    public void friendSearchListsTheFoundPlayersAndOpensOnesPage() throws Exception {
        // Both found players are built by found below, with can_be_searched at 0.
        serve(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_SEARCH_USER_PROFILE,
                new SearchUserInfoRsp.Builder().result(0).user_info_list(Arrays.asList(found("uuid-a"), found("uuid-b"))).build());
        users("uuid-a", "阿强", "uuid-b", "阿珍");
        SearchFriendActivity.start(signedInMain(0)); // the contacts' search bar
        Activity search = ScreenRun.startNext();
        EditText input = find(search.getWindow().getDecorView(), EditText.class);
        input.setText("20002");
        // Sending the search action from the field starts the query, as the keyboard's search key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> ScreenRun.rows(search.getWindow().getDecorView()).contains("|阿珍|"));
        ListView list = find(search.getWindow().getDecorView(), ListView.class);
        // ListView positions count the header views, so the header count plus 1 is the second
        // found player, uuid-b.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        // The intent is resolved through the package manager, so the check holds whether the
        // intent names its class or a data URI.
        assertEquals(UserInfoActivity.class.getName(), app.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        assertEquals("uuid-b", page.getData().getQueryParameter("uuid"));
    }

    @Test
    public void teamMembersPageShowsTheirRoleAndTakesAPraise() throws Exception {
        // The page is opened by uin, and this reply maps uin 502 to uuid-b.
        serve(uuidaccountsvr_cmd_types.CMD_UUID_ACCOUNTSVR, uuidaccountsvr_subcmd_types.SUBCMD_QQ_BATCH_UUID, new QqBatchUuidRsp.Builder()
                .result(0).qq_uuid_list(Arrays.asList(new QqUuidPair.Builder().uin(502L).uuid("uuid-b").build())).build());
        // 17 praises, 3 PKs and 9 visitors, with no praise or contempt from the player yet.
        serve(SvrCmd.CMD_MESSAGEBOARD, SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_GET_PRAISE, new GetMobileCFPraiseRsp.Builder()
                .result(ErrCode.ERR_CODE_OK).praise_total_num(17).is_praise(0).contempt_total_num(0).is_contempt(0)
                .pk_total_num(3).visitor_num(9).build());
        serve(SvrCmd.CMD_MESSAGEBOARD, SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_SET_PRAISE,
                new SetMobileCFPraiseRsp.Builder().result(ErrCode.ERR_CODE_OK).build());
        users("uuid-b", "阿珍");
        // signedInMain serves the player's own account and role. The two serves after it replace
        // those replies with the member's account and its two PC roles, so only requests sent from
        // here on get the member's.
        MainActivity main = signedInMain(0);
        // The team member's roles: their account, with two PC roles.
        AccountNameInfo member = new AccountNameInfo.Builder().account_type(1).account_name(utf8("uuid-b")).uin_64(502L).build();
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST,
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(member)).build());
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE,
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                        .accountname_info(member).cf_game_profile_list(Arrays.asList(
                                new UserGameProfile.Builder().area_id(7).platid(1).nick(utf8("狙神")).area_name(utf8("电信七区")).build(),
                                new UserGameProfile.Builder().area_id(8).platid(1).nick(utf8("刀锋")).area_name(utf8("电信八区")).build()))
                        .build())).build());
        // Holding the game-profile reply keeps the page waiting for the roles; the hidden-button
        // check below relies on that.
        held = ScreenRun.key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE);
        UserInfoActivity.startUserInfoByUinAndSource(main, 502L, "战队页面"); // a team member's row
        Activity page = ScreenRun.startNext();
        View screen = page.getWindow().getDecorView(), praise = page.findViewById(R.id.praise_btn_view);
        assertTrue("the buttons hide while the roles load", !praise.isShown());
        // Setting held to null lets the parked request answer. The praise count and the first role
        // (狙神 in 电信七区) then appear.
        held = null;
        waitFor(() -> ScreenRun.texts(screen).contains("|赞一下(17)|"));
        assertTrue(ScreenRun.texts(screen), ScreenRun.texts(screen).contains("|狙神|") && ScreenRun.texts(screen).contains("|电信七区|"));
        waitFor(() -> ScreenRun.texts(screen).contains("|加为掌火好友|"));
        // Equal tops mean the friend and praise buttons share a row.
        assertEquals("the buttons stand in one line", page.findViewById(R.id.friend_btn_view).getTop(), praise.getTop());
        assertTrue("and show whole on the screen", praise.getHeight() > 0 && ScreenRun.screenY(praise) + praise.getHeight() <= screen.getHeight());
        Thread.sleep(900); // the buttons drop a tap that comes soon after the last one
        praise.performClick();
        // The count goes from 17 to 18 as soon as the click runs, before any reply to the
        // set-praise request is read.
        assertTrue(ScreenRun.texts(screen).contains("|赞一下(18)|"));
        waitFor(() -> praise.isEnabled());
        // The create reply is served before the tap so the request finds it. add_user_list names
        // uuid-b, and the button is then expected to read 聊一聊.
        serve(SNSSvrCmd.CMD_SNSSvr, SNSSvrSubCmd.SubCmdCreateSNS, new AddQtSNSRsp.Builder().result(0).add_user_list(Arrays.asList("uuid-b")).build());
        Thread.sleep(900);
        page.findViewById(R.id.friend_btn_view).performClick(); // the server adds her at once
        waitFor(() -> ScreenRun.texts(screen).contains("|聊一聊|")); // the button now opens a chat with the new friend
    }

    @Test
    public void menuScoreCenterListsTheTasksAndTheirRecords() throws Exception {
        // task sets each description to the title plus 说明, so task(1, "每日签到", "+5") becomes the
        // row 每日签到, 每日签到说明, +5.
        serve(scoresvr_cmd.CMD_SCORE_SVR, score_svr_subcmd.SUBCMD_GET_ALL_TASKS_INFO, new GetAllTasksInfoRsp.Builder().result(0)
                .task_conf_version(3).task_list(Arrays.asList(task(1, "每日签到", "+5"), task(2, "分享资讯", "+10"))).build());
        serve(scoresvr_cmd.CMD_SCORE_SVR, score_svr_subcmd.SUBCMD_GET_CURRENT_TASKS_AND_STATE, new GetCurrentTasksInfoAndStateRsp.Builder()
                .result(0).task_list(Arrays.asList(new TaskState.Builder().task_id(1).flag(0).build(),
                        new TaskState.Builder().task_id(2).flag(0).build())).build());
        // Two records: task 2 for 10 points and task 1 for 5. Each history row is expected to pair
        // the task's title with "+" and its score, in the served order.
        serve(scoresvr_cmd.CMD_SCORE_SVR, score_svr_subcmd.SUBCMD_GET_USER_SCORE_RECORD, new GetUserScoreRecordsRsp.Builder().result(0)
                .next_start_timestamp(0).record_list(Arrays.asList(record(2, 1500033600, 10), record(1, 1499947200, 5))).build());
        // The integral 320 in the player's own profile is the number the task list waits for.
        serve(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE,
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(new UserInfoTlv.Builder()
                        .uuid("uuid-self").user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                                .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(utf8("火线兵")).build(),
                                new Profile_attrInfo.Builder().tid((long) UserInfoTids.UserInfo_Base_integral.getValue()).value(320)
                                        .build())).build())).build());
        MainActivity main = signedInMain(0);
        // Menu entries are looked up by id inside the menu container: 0 here, 4 and 5 in the tests
        // below.
        main.findViewById(R.id.ll_menu_container).findViewById(0).performClick(); // 积分中心
        Activity center = ScreenRun.startNext();
        View list = center.findViewById(R.id.lv_tasks);
        waitFor(() -> ScreenRun.rows(list).contains("|分享资讯|") && ScreenRun.rows(list).contains("|320|"));
        assertTrue(ScreenRun.rows(list), ScreenRun.rows(list).contains("{|每日签到||每日签到说明||+5|}{|分享资讯||分享资讯说明||+10|}"));
        center.findViewById(R.id.tv_go_to_history).performClick();
        Activity records = ScreenRun.startNext();
        waitFor(() -> ScreenRun.rows(records.getWindow().getDecorView()).contains("|每日签到|"));
        assertTrue(ScreenRun.rows(records.getWindow().getDecorView()),
                ScreenRun.rows(records.getWindow().getDecorView()).contains("{|以往积分||分享资讯||+10||2017-07-14|}{|每日签到||+5||2017-07-13|}"));
    }

    @Test
    public void menuVisitorsShowsTheVisitPraiseAndPkCounts() throws Exception {
        serve(SvrCmd.CMD_MESSAGEBOARD, SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_GET_PRAISE, new GetMobileCFPraiseRsp.Builder()
                .result(ErrCode.ERR_CODE_OK).praise_total_num(17).is_praise(0).contempt_total_num(0).is_contempt(0)
                .pk_total_num(3).visitor_num(9).build());
        int proxy = cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        // The player's single area 7 is what the visitors entry waits for before it opens its
        // page.
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST.getValue(), new QueryUserAreaListRes.Builder().result(0)
                .area_list(Arrays.asList(new UserAreaInfo.Builder().area_id(7).area_name("电信七区").privacy(1).logon_time(1500).build()))
                .build());
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_BATCH_GAMEINFO.getValue(), new QueryUserBatchInfoRes.Builder().result(0)
                .user_game_info_list(Arrays.asList(new UserGameInfo.Builder().area_id(7).nick("火线兵").level(9).build())).build());
        MainActivity main = signedInMain(0);
        main.findViewById(R.id.ll_menu_container).findViewById(4).performClick(); // 访客记录
        // The page starts only after the area reply, so the test waits for the started intent
        // before startNext.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null); // once the player's area is known
        Activity visitors = ScreenRun.startNext();
        waitFor(() -> ScreenRun.texts(visitors.getWindow().getDecorView()).contains("|收到赞 17 次|"));
        // All three numbers come from the praise reply: visitor_num 9, praise_total_num 17 and
        // pk_total_num 3.
        assertTrue(ScreenRun.texts(visitors.getWindow().getDecorView()).contains("|共有 9 位访客（新访客 9 位）||收到赞 17 次||PK 3 场|"));
    }

    @Test
    public void gunRanksThatTimeOutTellTheNetworkIsWeak() throws Exception {
        MainActivity main = signedInMain(0);
        // The reply is held before anything asks for the rank info, so the refresh's query never
        // gets an answer.
        held = ScreenRun.key(cf_data_proxy_cmd.CMD_CF_DATA_PROXY, cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_RANKINFO);
        com.tencent.qt.sns.db.card.GunRank rank = new com.tencent.qt.sns.db.card.GunRank();
        rank.uuid = "uuid-self";
        rank.areaId = 1;
        com.tencent.qt.sns.activity.user.gun.GunKingActivity.start(main, rank, false); // the role card's ladder
        Activity ranks = ScreenRun.startNext();
        ((com.tencent.qt.sns.ui.common.listview.QTListView) ranks.findViewById(R.id.listView)).startRefresh(); // the user pulls the list
        int rankQuery = cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_RANKINFO.getValue();
        waitFor(() -> backend.tcpRequests().stream().anyMatch(m -> m.subcmd == rankQuery));
        // The first rank query's sequenceNumber identifies the pending request inside the network
        // engine.
        int seq = backend.tcpRequests().stream().filter(m -> m.subcmd == rankQuery).findFirst().get().sequenceNumber;
        // The engine's timer would fire after 20 s; the test runs its timeout step now.
        ReflectionHelpers.callInstanceMethod(com.tencent.qt.base.net.NetworkEngine.shareEngine(), "onRequestTimeout",
                ReflectionHelpers.ClassParameter.from(int.class, seq));
        // The latest toast must exist and carry the weak-network text.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && ScreenRun.texts(
                org.robolectric.shadows.ShadowToast.getLatestToast().getView()).contains("|您的网络不太给力，换个地方试试吧|"));
    }

    @Test
    public void pkWithAPlayerComparesBothRecordsAndLeadsToTheRanks() throws Exception {
        // From pkResult below, the player scores 6+6+5+4+3+2 = 26 points and uuid-b 2+4+2+2+2+2 =
        // 14: the "|26||14|" the screen counts up to.
        UserRecordPKRsp pk = new UserRecordPKRsp.Builder().pk_result(1)
                .op_user_info(pkResult("uuid-self", 12, 300, 0.6, 5000, 1.5, 0.3))
                .dst_user_info(pkResult("uuid-b", 40, 100, 0.4, 2000, 0.9, 0.2)).build();
        // Both the PK and the rank replies come wrapped in CollectClipProto under the same
        // command.
        serve(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY, _record_pk_rank_subcmd_type.SUBCMD_USER_RECORD_PK,
                new CollectClipProto.Builder().result(0).user_record_pk_rsp(pk).build());
        serve(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY, _record_pk_rank_subcmd_type.SUBCMD_GET_RECORD_RANK,
                new CollectClipProto.Builder().result(0).get_record_rank_rsp(new GetRecordRankRsp.Builder().rank_infos(Arrays.asList(
                        new GetRecordRankRsp.RankInfo.Builder().uuid("uuid-a").level(20).military_rank("上校").nick("阿强").rank(1).build(),
                        new GetRecordRankRsp.RankInfo.Builder().uuid("uuid-self").level(10).military_rank("少校").nick("火线兵").rank(2)
                                .build())).build()).build());
        int proxy = cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        // A single game-info reply answers for both sides, so both panels are expected to read 狙神
        // and 少校.
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_GAMEINFO.getValue(), new QueryUserGameInfoRes.Builder().result(0)
                .user_game_info(new UserGameInfo.Builder().area_id(1).nick("狙神").level(9).rank("少校").build()).build());
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue(), new QueryUserHistoryGameInfoRes.Builder()
                .result(0).history_game_info(new HistoryGameInfo.Builder().play_cnt(500).win_cnt(300).enemy_kill_cnt(5000)
                        .death_cnt(3300).military_curr_rank_name("少校").military_next_rank_name("中校").military_curr_rank_logo("")
                        .military_next_rank_logo("").curr_level_need_exp(100).next_level_need_exp(200).build()).build());
        // The rank list asks for each ranked player's profile (阿强 too) and redraws on every answer.
        users("uuid-self", "火线兵", "uuid-b", "阿珍", "uuid-a", "阿强");
        PkDetailActivity.startPkAction(signedInMain(0), "uuid-b", 1); // a player page's PK button
        Activity detail = ScreenRun.startNext();
        String fight = "";
        // The loop runs at most 66 rounds of 100 ms wall time plus 300 ms of looper time, and
        // stops once the rank button exists. fight keeps the last texts read while the top panel
        // had a height, and stays empty if it never had one.
        for (int i = 0; i < 66 && detail.findViewById(R.id.btnOpenRank) == null; i++) {
            Thread.sleep(100); // the fight is shown for at least 2.5 s of wall time
            idle(300);
            View top = detail.findViewById(R.id.layout_pk_role_top);
            fight = top != null && top.getHeight() > 0 ? ScreenRun.texts(top) + "/" + ScreenRun.texts(detail.findViewById(R.id.layout_pk_role_bottom)) : fight;
        }
        assertEquals("each side's panel slides in with its name and rank", "|狙神||少校|/|狙神||少校|", fight);
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> ScreenRun.texts(screen).contains("|26||14|")); // the points count up as the rows slide in
        String shown = ScreenRun.texts(screen);
        assertTrue(shown, shown.contains("|火线兵||少校||阿珍|") && shown.contains("|26||14|")); // the names and each side's points
        // 300 wins earn +6 (300 / 50) and 100 wins +2. Headshot rates 0.3 and 0.2 show as 30.00%
        // and 20.00%, with +3 and +2.
        assertTrue("each side's record", shown.contains("|300||+6||+2||100|") && shown.contains("|30.00%||+3||+2||20.00%|"));
        View rank = detail.findViewById(R.id.btnOpenRank);
        // The rank button's bottom must fall within the window's height.
        assertTrue("the buttons stand on the screen", ScreenRun.screenY(rank) + rank.getHeight() <= screen.getHeight());
        detail.findViewById(R.id.btnOpenRank).performClick();
        Activity ranks = ScreenRun.startNext();
        waitFor(() -> ScreenRun.rows(ranks.getWindow().getDecorView()).contains("|阿强|"));
        String rows = ScreenRun.rows(ranks.getWindow().getDecorView());
        // Only 阿强's row is expected to carry a PK button; the player's own row has none.
        assertTrue("others can be challenged, the player not", rows.contains("{|第1名||阿强||上校||PK|}{|第2名||火线兵||少校|}"));
        assertTrue("the player's own place", ScreenRun.texts(ranks.findViewById(R.id.bottom_rank_layout)).contains("|第2名||火线兵||少校|"));
    }

    @Test
    public void pkDetailTurnedAfterAnotherPkDetailStillShowsItsOwnPk() throws Exception {
        int proxy = cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_GAMEINFO.getValue(), new QueryUserGameInfoRes.Builder().result(0)
                .user_game_info(new UserGameInfo.Builder().area_id(1).nick("狙神").level(9).rank("少校").build()).build());
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue(), new QueryUserHistoryGameInfoRes.Builder()
                .result(0).history_game_info(new HistoryGameInfo.Builder().play_cnt(500).win_cnt(300).enemy_kill_cnt(5000)
                        .death_cnt(3300).military_curr_rank_name("少校").military_next_rank_name("中校").military_curr_rank_logo("")
                        .military_next_rank_logo("").curr_level_need_exp(100).next_level_need_exp(200).build()).build());
        users("uuid-self", "火线兵", "uuid-b", "阿珍", "uuid-a", "阿强");
        MainActivity main = signedInMain(0);
        com.tencent.qt.sns.activity.user.visitors.VisitorInfo withB = new com.tencent.qt.sns.activity.user.visitors.VisitorInfo();
        // withB carries the same PK as the test above, against uuid-b. withA carries a different
        // PK against uuid-a, with pk_result 0.
        withB.pkInfo = ByteString.of(new UserRecordPKRsp.Builder().pk_result(1).op_user_info(pkResult("uuid-self", 12, 300, 0.6, 5000, 1.5, 0.3))
                .dst_user_info(pkResult("uuid-b", 40, 100, 0.4, 2000, 0.9, 0.2)).build().toByteArray());
        com.tencent.qt.sns.activity.user.visitors.VisitorInfo withA = new com.tencent.qt.sns.activity.user.visitors.VisitorInfo();
        withA.pkInfo = ByteString.of(new UserRecordPKRsp.Builder().pk_result(0).op_user_info(pkResult("uuid-self", 12, 150, 0.5, 3000, 1.2, 0.1))
                .dst_user_info(pkResult("uuid-a", 3, 450, 0.7, 9000, 2.1, 0.4)).build().toByteArray());
        PkDetailActivity.startDetail(main, 1, withB); // two visits' PK details, opened in turn
        // Each start intent is built into a set-up activity, so both pages are live when the first
        // one is recreated.
        org.robolectric.android.controller.ActivityController<PkDetailActivity> first =
                Robolectric.buildActivity(PkDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        PkDetailActivity.startDetail(main, 1, withA);
        Robolectric.buildActivity(PkDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        first.recreate(); // the phone is turned on the first
        // After recreation, the first page must still show 阿珍 and uuid-b's record, not the PK
        // against uuid-a that was opened last.
        waitFor(() -> ScreenRun.texts(first.get().getWindow().getDecorView()).contains("|阿珍|"));
        waitFor(() -> ScreenRun.texts(first.get().getWindow().getDecorView()).contains("|300||+6||+2||100|"));
    }

    @Test
    public void profileEditorShowsTheOwnProfileAndSavesTheChosenAreaAndGender() throws Exception {
        serve(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE,
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(new UserInfoTlv.Builder()
                        .uuid("uuid-self").user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                                .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(utf8("火线兵")).build(),
                                new Profile_attrInfo.Builder().tid((long) UserInfoTids.UserInfo_Base_Gender.getValue()).value(1).build()))
                        .build())).build());
        MainActivity main = signedInMain(0);
        View head = main.findViewById(R.id.head_icon); // the side menu's head, in the drawer's first screen
        // The head's bottom must lie inside the window, so it is reachable without scrolling.
        assertTrue(ScreenRun.screenY(head) + head.getHeight() <= main.getWindow().getDecorView().getHeight());
        head.performClick();
        Activity editor = ScreenRun.startNext();
        // The served gender value 1 is expected to show as 男.
        waitFor(() -> "火线兵".equals(((EditText) editor.findViewById(R.id.et_nickname)).getText().toString())
                && "男".equals(((android.widget.TextView) editor.findViewById(R.id.tv_gender)).getText().toString()));
        editor.findViewById(R.id.tv_area).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        Activity areas = ScreenRun.open(pick);
        ListView list = find(areas.getWindow().getDecorView(), ListView.class);
        // Each name is looked up from row 0 by its exact text in the list the previous click left.
        // The loop has no bound of its own and relies on the name being there.
        for (String name : new String[]{"中国", "河北", "保定"}) { // a country, its province, the province's city
            int row = 0;
            while (!ScreenRun.texts(list.getAdapter().getView(row, null, list)).equals("|" + name + "|")) {
                row++;
            }
            list.performItemClick(null, row, 0);
        }
        // Picking the city finishes the area screen.
        assertTrue(areas.isFinishing());
        // The area screen's result is handed to the editor by hand, under the intent that started
        // it.
        shadowOf(editor).receiveResult(pick, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        // The area field shows the province and the city, without the country.
        assertEquals("河北 保定", ((android.widget.TextView) editor.findViewById(R.id.tv_area)).getText().toString());
        editor.findViewById(R.id.tv_gender).performClick();
        android.app.Dialog gender = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.ll_female).performClick();
        gender.findViewById(R.id.btn_confirm).performClick();
        // Choosing female and confirming sets 女. The save below is expected to send gender 2.
        assertEquals("女", ((android.widget.TextView) editor.findViewById(R.id.tv_gender)).getText().toString());
        ScreenRun.touch(editor.findViewById(R.id.tv_age)); // no birthday served: the empty age still takes a finger
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        editor.findViewById(R.id.qrcode_icon).performClick(); // the player's card to share
        Activity card = ScreenRun.startNext();
        View drawn = card.findViewById(R.id.layout_all);
        assertTrue(ScreenRun.texts(drawn).contains("|火线兵|"));
        assertTrue("the gender mark and the age show beside the name", card.findViewById(R.id.iv_gender).getWidth() > 0
                && card.findViewById(R.id.user_info_year).getWidth() > 0);
        ImageView code = (ImageView) card.findViewById(R.id.iv_qr_code);
        assertTrue("the code shows whole in the card, on the screen", code.getDrawable() != null && code.getWidth() > 0 && code.getHeight() > 0
                && ScreenRun.screenY(code) + code.getHeight() <= Math.min(ScreenRun.screenY(drawn) + drawn.getHeight(), card.getWindow().getDecorView().getHeight()));
        find(card.findViewById(R.id.nav_right_buttons), QTImageButton.class).performClick(); // 分享: the card as a picture
        Bitmap shared = ((BitmapDrawable) ((ImageView) ScreenRun.startNext().findViewById(R.id.content_img)).getDrawable()).getBitmap();
        // The shared bitmap has the drawn card layout's width and height.
        assertEquals(drawn.getWidth() + "x" + drawn.getHeight(), shared.getWidth() + "x" + shared.getHeight());
        // The code in the shared picture must decode to the resolved URL of the proxy path, "U"
        // and the session id.
        assertEquals("the shared card's code is the player's link", com.tencent.qt.sns.utils.UrlUtil.resolveUrl(
                com.tencent.qt.sns.utils.CQRUtil.getProxyPath() + "U" + AuthorizeSession.getInstance().getSessionId()),
                com.tencent.sns.im.ChatStoreAndQrTest.decode(shared));
        // Counts the profile-save requests sent so far. The count taken before the tap lets the
        // wait see a new one even if earlier saves exist.
        java.util.function.LongSupplier saves = () -> backend.tcpRequests().stream()
                .filter(m -> m.subcmd == profilesvr_game_cycle_subcmd_types.SUBCMD_SET_USER_PROFILE.getValue()).count();
        long earlier = saves.getAsLong();
        click(editor.getWindow().getDecorView(), "完成");
        waitFor(() -> saves.getAsLong() > earlier); // the save goes out on the network thread
        SetUserProfileReq saved = null;
        // Each matching request overwrites saved, so it holds the last save that was sent.
        for (com.tencent.qt.base.net.Message sent : backend.tcpRequests()) {
            if (sent.subcmd == profilesvr_game_cycle_subcmd_types.SUBCMD_SET_USER_PROFILE.getValue()) {
                saved = new com.squareup.wire.Wire().parseFrom(sent.payload, SetUserProfileReq.class);
            }
        }
        assertEquals(2, saved.user_profile.gender.intValue());
        assertEquals("火线兵", saved.user_profile.nick.utf8());
        assertEquals("河北", saved.user_profile_ex.province.utf8());
        assertEquals("保定", saved.user_profile_ex.city.utf8());
    }

    @Test
    public void profileEditorUploadsThePictureChosenInTheAlbumAndTheMenuShowsTheServedHead() throws Exception {
        // The old head loads the editor. The new head served below is a red picture while both
        // phone photos are green, which lets the last check tell the served head from the cut one.
        ownProfile("http://img.example/head-old.png");
        replies.put("http/img.example/head-new.png", ScreenRun.picture(Color.RED));
        // The upload server's answer in its Comm header: marker 09, success 00, the uin, the picture's id, its md5.
        replies.put("http/avatar-upload.example/cgi-bin/picupload", new byte[1]);
        // The ".headers" twin of a path gives the HTTP reply's headers; its body is the single
        // byte above.
        replies.put("http/avatar-upload.example/cgi-bin/picupload.headers",
                "Version: 1\nCmd: 1\nComm: 0900000027110000004d1000112233445566778899aabbccddeeff".getBytes("UTF-8"));
        // The phone's two pictures, as its media store lists them; on Wi-Fi, with the type name a device gives.
        File[] photos = {new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png"),
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.png")};
        // Both photos hold the same green picture, written into the app's cache directory.
        for (File photo : photos) {
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(ScreenRun.picture(Color.GREEN));
            }
        }
        // A provider listing the two files is registered under the MediaStore authority, so the
        // album's queries see them.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ScanCodeTest.Pictures(photos));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // The type name field is set directly to the name a device gives for Wi-Fi.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        MainActivity main = signedInMain(0);
        main.findViewById(R.id.head_icon).performClick(); // the side menu's head
        Activity editor = ScreenRun.startNext();
        shadowOf(app).checkActivities(true); // no gallery app answers: the app's own album opens
        ScreenRun.touch(editor.findViewById(R.id.iv_camera)); // the camera mark on the head's row
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        Activity album = ScreenRun.startNext();
        GridView albums = (GridView) album.findViewById(R.id.gv_album);
        assertEquals("|Camera||2|", ScreenRun.texts(albums.getAdapter().getView(0, null, albums)));
        albums.performItemClick(null, 0, 0);
        Activity grid = ScreenRun.startNext();
        GridView cells = (GridView) grid.findViewById(R.id.gv_image);
        // Tapping cell 1's image picks the second photo before sending.
        cells.getAdapter().getView(1, null, cells).findViewById(R.id.iv_image).performClick();
        grid.findViewById(R.id.btn_send).performClick();
        // Results travel back by hand in order: grid to album, then album to editor. The editor
        // then starts the crop screen, whose uri extra must be the second photo.
        shadowOf(album).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        shadowOf(editor).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        Activity crop = ScreenRun.startNext();
        assertEquals("the second picture", Uri.fromFile(photos[1]), crop.getIntent().getParcelableExtra("uri"));
        // The 保存 text may not take clicks itself, so the loop climbs its parents to the first view
        // with a click listener.
        View save = textView(crop.getWindow().getDecorView(), "保存");
        while (!save.hasOnClickListeners()) {
            save = (View) save.getParent();
        }
        waitFor(save::isEnabled); // once the picture is read
        View frame = crop.findViewById(R.id.cropImg);
        frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888))); // shown on screen
        save.performClick();
        shadowOf(editor).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Bitmap cut = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_head)).getDrawable()).getBitmap();
        // The cut is set on the editor's head as a 640 by 640 bitmap.
        assertEquals("the cut shows", "640x640", cut.getWidth() + "x" + cut.getHeight());

        // Served before 完成 so the profile reload after the upload returns the new head URL.
        ownProfile("http://img.example/head-new.png"); // the profile as the server holds it after the upload
        click(editor.getWindow().getDecorView(), "完成");
        waitFor(editor::isFinishing); // once the picture is uploaded
        // The upload must have gone out as a POST to picupload on the upload host.
        assertTrue(backend.httpRequests().contains("POST avatar-upload.example /cgi-bin/picupload"));
        shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ImageView head = (ImageView) main.findViewById(R.id.head_icon);
        // A red pixel at (3, 3) in the rounded head shows the main screen drew the served picture,
        // not the green cut.
        waitFor(() -> head.getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) head.getDrawable()).getSourceBitmap().getPixel(3, 3) == Color.RED);
    }

    @Test
    public void menuMissionsListTheServedActivitiesAndHowManyThePlayerBeat() throws Exception {
        // The template's two %s take the name and the description. Every task has empty URLs and
        // minVersion 0.
        String task = "{\"name\":\"%s\",\"description\":\"%s\",\"icon_url\":\"\",\"control\":\"opened\",\"left_action_url\":\"\","
                + "\"left_action_text\":\"去看看\",\"right_action_url\":\"\",\"right_action_text\":\"\",\"minVersion\":0}";
        replies.put("http/php_cgi/competitions/php/varcache_tasks.php", ("{\"tasks\":[" + String.format(task, "周末双倍经验", "周末登录领双倍")
                + "," + String.format(task, "新枪试玩", "试玩新枪赢大奖") + "]}").getBytes("UTF-8"));
        // Day 1 with after_num 340 is expected as 累计登录 1 天 and 已击败 340 人.
        serve(com.tencent.qt.base.protocol.cf.first_here.first_here_cmd_types.CMD_FIRST_HERE,
                com.tencent.qt.base.protocol.cf.first_here.first_here_subcmd_types.SUBCMD_GET_UUID_RANKING,
                new com.tencent.qt.base.protocol.cf.first_here.GetUUIDRankingRsp.Builder().result(0).days_infos(
                        new com.tencent.qt.base.protocol.cf.first_here.DaysInfo.Builder().days(1).after_num(340).before_num(20)
                                .equal_num(5).build()).build());
        MainActivity main = signedInMain(0);
        main.findViewById(R.id.ll_menu_container).findViewById(5).performClick(); // 我的任务
        Activity missions = ScreenRun.startNext();
        View list = missions.getWindow().getDecorView();
        waitFor(() -> ScreenRun.rows(list).contains("|新枪试玩|") && ScreenRun.rows(list).contains("已击败 340 人"));
        // The first row is the 活跃达人 entry fed by the ranking reply; the two served tasks follow,
        // each with empty slots where its icon and other texts would be.
        assertTrue(ScreenRun.rows(list), ScreenRun.rows(list).contains("{|1||活跃达人||每天登录掌上CF，做最强达人||累计登录 1 天，已击败 340 人||查看排名|}"
                + "{|||周末双倍经验||||周末登录领双倍|}{|||新枪试玩||||试玩新枪赢大奖|}"));
    }

    @Test
    public void menuGrowthShowsTheServedLevelRangesAndThePointsToTheNextLevel() throws Exception {
        List<ModelInfo> levels = new ArrayList<>();
        // min adds up the earlier widths, (level + 1) * 20 each. So level 0 covers 0–19, level 1
        // 20–59, level 2 60–119, level 5 300–419, and level 6 starts at 420.
        for (int level = 0, min = 0; level < 14; min += (level + 1) * 20, level++) {
            levels.add(new ModelInfo.Builder().level(level).min_score(min).max_score(min + (level + 1) * 20 - 1).range((level + 1) * 20)
                    .build());
        }
        serve(scoresvr_cmd.CMD_SCORE_SVR, score_svr_subcmd.SUBCMD_GET_SCORE_AND_LEVEL_MODEL, new GetScoreAndLevelModelRsp.Builder()
                .result(0).model_version(2).model_info_list(levels).build());
        // Grade 5 with integral 320 and max_integral 419: the next level starts at 420, and 420 −
        // 320 gives the "差100分升级" waited for below.
        serve(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE,
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(new UserInfoTlv.Builder()
                        .uuid("uuid-self").user_profile(Arrays.asList(attribute(UserInfoTids.UserInfo_Base_Nick, 0).str_value(utf8("火线兵")).build(),
                                attribute(UserInfoTids.UserInfo_Base_integral, 320).build(), attribute(UserInfoTids.UserInfo_Base_grade, 5).build(),
                                attribute(UserInfoTids.UserInfo_Base_max_integral, 419).build())).build())).build());
        MainActivity main = signedInMain(0);
        main.findViewById(R.id.layout_container_growth).performClick(); // the side menu's growth entry
        Activity growth = ScreenRun.startNext();
        View screen = growth.getWindow().getDecorView();
        waitFor(() -> ScreenRun.texts(screen).contains("|L13~L13|") && ScreenRun.texts(screen).contains("差100分升级"));
        assertTrue("a badge per served range", ScreenRun.texts(screen).contains("|0~0级||1~2级||3~4级||5~6级||7~8级||9~10级||11~12级||13~13级|"));
        assertTrue("the badges get room under the chart", growth.findViewById(R.id.lv_badge).getHeight() > 0);
        // Offline the page asks nothing: its body gives way to the network hint.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Thread.sleep(900);
        main.findViewById(R.id.layout_container_growth).performClick();
        Activity offline = ScreenRun.startNext();
        assertTrue(ScreenRun.texts(offline.getWindow().getDecorView()).contains("网络异常，请检查连接"));
        assertFalse("the chart is hidden with the body", offline.findViewById(R.id.chartview).isShown());
    }

    @Test
    public void menuGrowthDrawsTheChartOfFewerThanSixServedRanges() throws Exception {
        List<ModelInfo> levels = new ArrayList<>();
        // range is level / 2 + 1, so levels 0–3 get 1, 1, 2, 2: two served ranges.
        for (int level = 0; level < 4; level++) { // two levels a range, two ranges
            levels.add(new ModelInfo.Builder().level(level).min_score(level * 100).max_score(level * 100 + 99).range(level / 2 + 1).build());
        }
        serve(scoresvr_cmd.CMD_SCORE_SVR, score_svr_subcmd.SUBCMD_GET_SCORE_AND_LEVEL_MODEL, new GetScoreAndLevelModelRsp.Builder()
                .result(0).model_version(4).model_info_list(levels).build());
        MainActivity main = signedInMain(0);
        main.findViewById(R.id.layout_container_growth).performClick(); // the side menu's growth entry
        Activity growth = ScreenRun.startNext();
        waitFor(() -> ScreenRun.texts(growth.getWindow().getDecorView()).contains("|L2~L3|"));
        View chart = growth.findViewById(R.id.chartview);
        List<String> labels = new ArrayList<>();
        // The canvas records the text of each drawText call instead of painting, so labels lists
        // every label the chart draws.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                labels.add(text);
            }
        });
        assertTrue("the chart is drawn up to the last range's end: " + labels, labels.contains("L3"));
    }

    @Test
    public void growthGiftThatNeedsARoleLetsThePlayerPickAnotherServedRole() throws Exception {
        List<ModelInfo> levels = new ArrayList<>();
        // Fourteen levels give seven ranges of two levels each.
        for (int level = 0; level < 14; level++) { // two levels a range
            levels.add(new ModelInfo.Builder().level(level).min_score(level * 100).max_score(level * 100 + 99).range(level / 2 + 1).build());
        }
        serve(scoresvr_cmd.CMD_SCORE_SVR, score_svr_subcmd.SUBCMD_GET_SCORE_AND_LEVEL_MODEL, new GetScoreAndLevelModelRsp.Builder()
                .result(0).model_version(3).model_info_list(levels).build());
        serve(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE,
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(new UserInfoTlv.Builder()
                        .uuid("uuid-self").user_profile(Arrays.asList(attribute(UserInfoTids.UserInfo_Base_grade, 12).build())).build())).build());
        // The level-12 gift asks for a role; the player has not claimed it yet.
        replies.put("http/php_cgi/cf_news/php/varcache_integral.php", ("{\"gift\":{\"12\":{\"image\":\"\",\"area\":1,"
                + "\"name\":[\"M4A1-雷神\"],\"list\":[]}},\"pendant\":[]}").getBytes("UTF-8"));
        // Level 12 is listed as not yet claimed, so the gift shows a claim button.
        serve(giftsvr_cmd.CMD_GIFT_SVR, giftsvr_subcmd.SUBCMD_GET_MY_GIFT_LIST, new GetMyGiftListRsp.Builder().result(0)
                .ungoted_id_list(Arrays.asList(12)).build());
        serve(giftsvr_cmd.CMD_GIFT_SVR, giftsvr_subcmd.SUBCMD_BATCH_GET_GIFT, new BatchGetGiftRsp.Builder().result(0).build());
        MainActivity main = signedInMain(0);
        AccountNameInfo self = new AccountNameInfo.Builder().account_type(1).account_name(utf8("uuid-self")).uin_64(10001L).build();
        // Served after signedInMain, replacing its reply: the role list that the gift dialog asks
        // for gets two PC roles, in areas 1 and 2.
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST,
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(self)).build());
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE,
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                        .accountname_info(self).cf_game_profile_list(Arrays.asList(
                                new UserGameProfile.Builder().area_id(1).platid(1).nick(utf8("火线兵")).area_name(utf8("电信一区")).build(),
                                new UserGameProfile.Builder().area_id(2).platid(1).nick(utf8("狙神")).area_name(utf8("网通二区")).build()))
                        .build())).build());
        main.findViewById(R.id.layout_container_growth).performClick(); // the side menu's growth entry
        View screen = ScreenRun.startNext().getWindow().getDecorView();
        waitFor(() -> ScreenRun.texts(screen).contains("|L12.M4A1-雷神|"));
        click(screen, "L12.M4A1-雷神");
        android.app.Dialog gift = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView role = (android.widget.TextView) gift.findViewById(R.id.tv_role_name);
        // The dialog first picks the role in area 1.
        waitFor(() -> "火线兵(电信一区)".equals(role.getText().toString()));
        assertTrue("the role row and the gift list have room", role.getHeight() > 0 && gift.findViewById(R.id.lv_badge).getHeight() > 0);
        click(gift.getWindow().getDecorView(), "切换"); // the role row's chooser
        idle(300);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView roles = (ListView) picker.findViewById(R.id.dialog_content_list_view);
        // The chooser lists both served roles in the served order; child 1 is 狙神 in 网通二区.
        assertEquals("{|火线兵(电信一区)|}{|狙神(网通二区)|}", ScreenRun.rows(roles));
        roles.getChildAt(1).performClick();
        Thread.sleep(900); // taps within 800 ms of the last are dropped
        picker.findViewById(R.id.ok_view).performClick();
        assertEquals("狙神(网通二区)", role.getText().toString());
        View chart = screen.findViewById(R.id.chartview);
        // The single mark's x is taken before the claim and compared after it.
        List<Float> marks = scoreMarks(chart);
        assertEquals("the player's score is marked on the chart", 1, marks.size());
        Thread.sleep(900);
        click(gift.getWindow().getDecorView(), "领取礼包");
        // 20 rounds of 200 ms of looper time, each with 50 ms of wall time, give the claim and the
        // reload room to finish.
        for (int i = 0; i < 20; i++) {
            idle(200); // the claim, then the growth page reloads the player
        }
        assertEquals("the score's mark stays on the player's range after the claim", marks, scoreMarks(chart));
    }

    // ---- helpers

    /** The x of the growth chart's mark of the player's score, as the chart draws it. */
    private static List<Float> scoreMarks(View chart) {
        // Draws the chart into an offscreen canvas that records the x of every circle with a
        // radius of exactly 4 and ignores all other circles. The list is empty if the chart draws
        // none.
        List<Float> marks = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, android.graphics.Paint paint) {
                if (radius == 4f) {
                    marks.add(x);
                }
            }
        });
        return marks;
    }

    /**
     * Sets the attribute id and an integer value. Callers that need text add str_value on top and
     * pass 0.
     */
    private static Profile_attrInfo.Builder attribute(UserInfoTids tid, int value) {
        return new Profile_attrInfo.Builder().tid((long) tid.getValue()).value(value);
    }

    /**
     * Each point field is derived from its stat: wins / 50, (int) (winRate * 10), kills / 1000,
     * (int) (kd * 3) and (int) (headshotRate * 10), plus lucky 2. Integer division and the casts
     * truncate, so kd 1.5 gives 4 and kd 0.9 gives 2.
     */
    private static UserRecordPKRsp.PKResultInfo pkResult(String uuid, int rank, int wins, double winRate, int kills, double kd,
                                                          double headshotRate) {
        return new UserRecordPKRsp.PKResultInfo.Builder().uuid(uuid).rank(rank).win_cnt(wins).win_lv(winRate).kill_cnt(kills).kd(kd)
                .headshot_lv(headshotRate).win_cnt_point(wins / 50).win_lv_point((int) (winRate * 10)).kill_cnt_point(kills / 1000)
                .kd_point((int) (kd * 3)).headshot_lv_point((int) (headshotRate * 10)).lucky_point(2).build();
    }

    private static TaskInfo task(int id, String title, String score) {
        // The description is the title plus 说明, and score_value is the given text, e.g. "+5".
        return new TaskInfo.Builder().task_id(id).title(utf8(title)).description(utf8(title + "说明")).score_value(utf8(score)).build();
    }

    private static UserScoreRecord record(int taskId, int time, int score) {
        // The timestamp is in seconds, as served.
        return new UserScoreRecord.Builder().task_id(taskId).timestamp(time).score_value(score).build();
    }

    /** The main screen of a PC player whose sign-in left its session, on the given tab. */
    private MainActivity signedInMain(int tab) throws Exception {
        // One PC account with one role in area 1 is served before the backend starts, so the first
        // start-up requests already find the replies.
        AccountNameInfo owner = new AccountNameInfo.Builder().account_type(1).account_name(utf8("10001"))
                .openid(utf8("openid-10001")).uin_64(10001L).build();
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST,
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(owner)).build());
        UserGameProfile role = new UserGameProfile.Builder().area_id(1).platid(1).nick(utf8("火线兵")).build();
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE,
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                        .accountname_info(owner).cf_game_profile_list(Arrays.asList(role)).build())).build());
        // The backend starts, and the app is pointed at it before any activity is built.
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
        QuickSignIn.session("uuid-self", "access"); // the session that a sign-in leaves
        // The prefer_tab extra picks the page, and KEY_ENTER_ZONE is set to 1.
        Intent intent = new Intent(app, MainActivity.class).putExtra("prefer_tab", tab).putExtra("KEY_ENTER_ZONE", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 2 s of looper time let start-up settle. Clearing the started intents afterwards means a
        // test's first startNext returns the screen the test opened, not one from start-up.
        idle(2000);
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Serves the player's own profile with the given head; the rest is as the editor leaves it unchanged. */
    private void ownProfile(String head) {
        // The gender value 1 goes first. Every text attribute follows with value 0 and its string,
        // the head URL last.
        List<Profile_attrInfo> profile = new ArrayList<>();
        profile.add(attribute(UserInfoTids.UserInfo_Base_Gender, 1).build());
        for (Object[] text : new Object[][]{{UserInfoTids.UserInfo_Base_Nick, "火线兵"}, {UserInfoTids.UserInfo_Ex_Signature, "晚上开黑"},
                {UserInfoTids.UserInfo_Ex_Country, "中国"}, {UserInfoTids.UserInfo_Ex_Province, "河北"}, {UserInfoTids.UserInfo_Ex_City, "保定"},
                {UserInfoTids.UserInfo_Base_logURL, head}}) {
            profile.add(attribute((UserInfoTids) text[0], 0).str_value(utf8((String) text[1])).build());
        }
        serve(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE,
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(new UserInfoTlv.Builder()
                        .uuid("uuid-self").user_profile(profile).build())).build());
    }

    /** Serves the base profiles (the nick) of the given players, as uuid, nick pairs. */
    private void users(String... uuidAndNick) {
        // The arguments are read in pairs; an odd count fails with ArrayIndexOutOfBoundsException
        // at the last nick. All players share one reply, so a later call replaces the whole
        // earlier set.
        List<UserInfoTlv> users = new ArrayList<>();
        for (int i = 0; i < uuidAndNick.length; i += 2) {
            users.add(new UserInfoTlv.Builder().uuid(uuidAndNick[i]).user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                    .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(utf8(uuidAndNick[i + 1])).build())).build());
        }
        serve(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE,
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(users).build());
    }

    private static SearchUserInfo found(String uuid) {
        return new SearchUserInfo.Builder().base_user_profile(new UserProfileInfoBase.Builder().uuid(utf8(uuid)).can_be_searched(0).build())
                .build();
    }

    private void serve(ProtoEnum command, ProtoEnum subcmd, Message reply) {
        // Takes the wire enum constants' numbers and stores the reply under the same key as the
        // int form.
        serve(command.getValue(), subcmd.getValue(), reply);
    }

    private void serve(int command, int subcmd, Message reply) {
        // For example, command 30006 with subcommand 4 is stored under "tcp/30006_4.bin". A second
        // serve with the same pair replaces the first.
        replies.put("tcp/" + command + "_" + subcmd + ".bin", reply.toByteArray());
    }

    private static void idle(long millis) throws InterruptedException {
        // Advances the main looper by the given time, then sleeps 50 ms of wall time so work on
        // other threads can move on too.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        Thread.sleep(50);
    }

    private void waitFor(java.util.function.BooleanSupplier condition) {
        // Waits with the backend passed along, so ScreenRun can take it into account while it
        // polls.
        ScreenRun.waitFor(condition, backend);
    }

    private static ByteString utf8(String text) {
        // Wire's text fields are ByteString, so strings are encoded as UTF-8 bytes.
        return ByteString.encodeUtf8(text);
    }

    /** Taps the shown word as the user does: the nearest view around it that takes clicks gets the tap. */
    private static void click(View view, String text) {
        // The target is the first shown TextView whose text matches exactly, found by textView.
        ScreenRun.clickAround(textView(view, text));
    }

    private static View textView(View view, String text) {
        // Searches depth first, children in order, and returns the first shown TextView whose
        // whole text equals the given one. Hidden matches are skipped, and the result is null when
        // nothing matches.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = textView(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
