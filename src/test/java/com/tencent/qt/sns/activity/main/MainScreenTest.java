/*
 * Runs MainActivity under Robolectric against one BackendStandIn for the whole class, whose
 * ReplySource answers each request path from a static map. Before each test signedInUser points
 * the app at the backend, clears the map and fills in the replies every test needs: the user's
 * profile, two areas with their game info, and the visitor count. Tests put any extra replies
 * before calling openMain, because the screen asks for them while it starts. openMain opens the
 * drawer, idles and drains the screens the main screen starts on its own. closeMainScreen runs the
 * controller through its teardown. Navigation is read from the application shadow's queue of
 * started activities, mostly through assertOpens and ScreenRun.
 */
package com.tencent.qt.sns.activity.main;

import static com.tencent.qt.sns.ScreenRun.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserAreaListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserBatchInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserAreaInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.chat.BusinessType;
import com.tencent.qt.base.protocol.chat.ExpressMsg;
import com.tencent.protocol.cf_data_proxy_extra_protos.QuerySubscribeRedhotRsp;
import com.tencent.protocol.cf_data_proxy_extra_protos.RedhotInfo;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.GetMsgBoxMsgRsp;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.SNSMsgBoxNotify;
import com.tencent.qt.base.protocol.member.SNSOpAction;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.base.protocol.messageboard.ErrCode;
import com.tencent.qt.base.protocol.messageboard.GetMobileCFPraiseRsp;
import com.tencent.qt.base.protocol.messageboard.SvrCmd;
import com.tencent.qt.base.protocol.messageboard.SvrSubCmd_MOBILE_CF_Praise;
import com.tencent.qt.base.protocol.scoresvr.GetScoreAndLevelModelRsp;
import com.tencent.qt.base.protocol.scoresvr.ModelInfo;
import com.tencent.qt.base.protocol.scoresvr.score_svr_subcmd;
import com.tencent.qt.base.protocol.scoresvr.scoresvr_cmd;
import com.tencent.qt.base.protocol.serviceproxy.KickUser;
import com.tencent.qt.base.protocol.serviceproxy.PushNotify;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;
import com.tencent.qt.base.protocol.signinsvr.CheckSigninStateRsp;
import com.tencent.qt.base.protocol.signinsvr.SigninRsp;
import com.tencent.qt.base.protocol.signinsvr.signinsvr_cmd_types;
import com.tencent.qt.base.protocol.signinsvr.signinsvr_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.base.ExitComfirmActivity;
import com.tencent.qt.sns.activity.feedback.FeedBackActivity;
import com.tencent.qt.sns.activity.info.comment.views.MyCommentActivity;
import com.tencent.qt.sns.activity.info.ex.NewsCollectionDetailActivity;
import com.tencent.qt.sns.activity.setting.SettingActivity;
import com.tencent.qt.sns.activity.user.visitors.VisitorsActivity;
import com.tencent.qt.sns.activity.user.growth.ScoreCenterActivity;
import com.tencent.qt.sns.activity.user.misson.MissionActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.views.QTKickOffActivity;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.cfvoucher.VoucherExpandableActivity;
import com.tencent.qt.sns.login.loginservice.ticket.QQTicket;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.common2.ui.TipsActivity;
import com.tencent.sns.im.IMCommunityFragment;
import com.tencent.qtcf.grabzone.QuickSignIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import oicq.wlogin_sdk.request.WUserSigInfo;
import okio.ByteString;

/**
 * The main screen of a signed-in user in the PC zone, on replies that the stand-in backend serves:
 * the drawer's profile, its menu entries and sign-in button, the server's kick-off notice and the
 * menu key's quit question.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** One backend for the class (the app keeps its first connections); each test sets the replies it serves. */
    private static final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    /**
     * Looks up each relative path in the shared map, so a reply put during a test is served from
     * then on. A path that was never put yields null.
     */
    private static final BackendStandIn backend = new BackendStandIn(new ReplySource() {
        @Override
        protected byte[] get(String relativePath) {
            return replies.get(relativePath);
        }
    });
    /**
     * Makes the first test start the backend and later tests reuse it; stopBackend stops it after
     * the class.
     */
    private static boolean started;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that closeMainScreen can drive the lifecycle; it stays null until openMain has run.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    /**
     * Runs before every test and leaves the same signed-in user and base replies each time.
     */
    @Before
    public void signedInUser() throws Exception {
        if (!started) {
            backend.start(0);
            started = true;
        }
        // Re-pointed before every test, not only on the first start.
        backend.pointAppHere();
        // Clearing drops the previous test's own replies, such as the sign-in or VIP ones, so they
        // don't leak into this test.
        replies.clear();
        proxySession();
        // The profile's nick is "Player", with integral 90 between a minimum of 0 and a maximum of
        // 100. The drawer test reads back the name, progress 90 and the tip text.
        UserInfoTlv self = new UserInfoTlv.Builder().uuid("uuid-self").user_profile(Arrays.asList(
                attr(UserInfoTids.UserInfo_Base_Nick, 0).str_value(ByteString.encodeUtf8("Player")).build(),
                attr(UserInfoTids.UserInfo_Base_integral, 90).build(), attr(UserInfoTids.UserInfo_Base_min_integral, 0).build(),
                attr(UserInfoTids.UserInfo_Base_max_integral, 100).build())).build();
        replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE),
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(self)).build().toByteArray());
        // Areas 11 and 12 both get a game-info entry in the next reply.
        replies.put(key(cf_data_proxy_cmd.CMD_CF_DATA_PROXY, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST),
                new QueryUserAreaListRes.Builder().result(0).area_list(Arrays.asList(
                        new UserAreaInfo.Builder().area_id(11).area_name("电信一区").build(),
                        new UserAreaInfo.Builder().area_id(12).area_name("网通二区").build())).build().toByteArray());
        replies.put(key(cf_data_proxy_cmd.CMD_CF_DATA_PROXY, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_BATCH_GAMEINFO),
                new QueryUserBatchInfoRes.Builder().result(0).user_game_info_list(Arrays.asList(
                        new UserGameInfo.Builder().area_id(11).build(), new UserGameInfo.Builder().area_id(12).build())).build().toByteArray());
        // The drawer's visitor count for the chosen area.
        replies.put(key(SvrCmd.CMD_MESSAGEBOARD, SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_GET_PRAISE), new GetMobileCFPraiseRsp.Builder()
                .result(ErrCode.ERR_CODE_OK).contempt_total_num(0).is_contempt(0).is_praise(0).pk_total_num(0).praise_total_num(0)
                .visitor_num(3).build().toByteArray());
    }

    /** Closes the main screen: its listeners of the app-wide push and event centres go with it. */
    @After
    public void closeMainScreen() {
        if (screen != null) {
            // The lifecycle runs in Android's order, pause, then stop, then destroy.
            screen.pause().stop().destroy();
        }
    }

    /** The session that the sign-in's proxy login leaves. */
    private static void proxySession() {
        // Unlike the drawer test file, this file passes an access value as the second argument.
        QuickSignIn.session("uuid-self", "access");
        AuthorizeSession.getInstance().setTicketValid(true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Each menu tap in this test consumes its intent inside assertOpens before the next tap.
     */
    @Test
    public void drawerShowsTheServedProfileAndEachEntryOpensItsScreen() throws Exception {
        openMainWithDrawer();
        // The nick arrives only after the profile reply, so the test polls for it.
        ScreenRun.waitFor(() -> "Player".equals(text(R.id.user_info_name)), backend);
        assertEquals("差11分升级", text(R.id.tv_level_info_tip));
        // The progress bar shows the served integral of 90.
        assertEquals(90, ((ProgressBar) main.findViewById(R.id.progress_level)).getProgress());

        // The menu's entries carry their tab ids as view ids: 积分中心 0, 我的收藏 1, 评论通知 3,
        // 访客记录 4, 我的任务 5, 意见反馈 6; then 设置 below the menu.
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.ll_menu_container);
        // Six entries appear, and none of them uses id 2.
        assertEquals(6, menu.getChildCount());
        // Each row pairs a view id with the activity that tapping that entry has to reach.
        Object[][] entries = {{0, ScoreCenterActivity.class}, {1, NewsCollectionDetailActivity.class},
                {3, MyCommentActivity.class}, {4, VisitorsActivity.class}, {5, MissionActivity.class}, {6, FeedBackActivity.class}};
        for (Object[] entry : entries) {
            menu.findViewById((Integer) entry[0]).performClick();
            assertOpens((Class<?>) entry[1]);
        }
        main.findViewById(R.id.tv_setting).performClick();
        assertOpens(SettingActivity.class);
    }

    @Test
    public void signButtonSignsInAndShowsTheScoreItGot() throws Exception {
        // A sign-in state of 0 makes the button offer 签到; the sign-in reply then grants 5 points
        // and a tip.
        replies.put(key(signinsvr_cmd_types.CMD_SIGNIN_SVR, signinsvr_subcmd_types.SUBCMD_CHECK_SIGNIN_STATE),
                new CheckSigninStateRsp.Builder().result(0).signin_state(0).build().toByteArray());
        replies.put(key(signinsvr_cmd_types.CMD_SIGNIN_SVR, signinsvr_subcmd_types.SUBCMD_SIGNIN),
                new SigninRsp.Builder().result(0).score_got(5).tips(ByteString.encodeUtf8("连续签到3天")).build().toByteArray());
        openMainWithDrawer();
        ScreenRun.waitFor(() -> "签到".equals(text(R.id.btn_user_sign)), backend);
        main.findViewById(R.id.btn_user_sign).performClick();
        // The popup appears only after the sign-in reply has been handled.
        ScreenRun.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null, backend);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup shows score_got 5 as "+5分".
        assertEquals("+5分", ((TextView) popup.getContentView().findViewById(R.id.tv_sign_get_score)).getText().toString());
        assertEquals("连续签到3天", ((TextView) popup.getContentView().findViewById(R.id.tv_sign_tip)).getText().toString());
        // The button switches to 已签到 after the sign-in succeeds.
        assertEquals("已签到", text(R.id.btn_user_sign));
    }

    @Test
    public void serverKickOffShowsItsNoticeWhichLeadsBackToSignIn() throws Exception {
        openMainWithDrawer();
        // The kick-off is an ExpressMsg whose content holds a serialized KickUser. It is wrapped
        // as one entry of a PushNotify body and pushed to the app. The notice shows the app's own
        // wording rather than the message_info text.
        ExpressMsg kick = new ExpressMsg.Builder().business_type(BusinessType.BUSINESS_TYPE_KICK_OFF_USER_NOTIFY.getValue())
                .content(ByteString.of(new KickUser.Builder().message_info(ByteString.encodeUtf8("异地登录")).build().toByteArray())).build();
        // Asserts that push returned true before the test waits on the app.
        assertTrue(backend.push(serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(), serviceproxy_subcmd.SUBCMD_SERVICEPROXY_PUSH.getValue(),
                new PushNotify.Builder().body(Arrays.asList(ByteString.of(kick.toByteArray()))).build().toByteArray()));
        ScreenRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, backend);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(QTKickOffActivity.class.getName(), next.getComponent().getClassName());
        // ScreenRun.open builds the notice from the queued intent.
        Activity notice = ScreenRun.open(next);
        assertEquals("你的账号在其他设备登录了掌上穿越火线,请重新登录。", ((TextView) notice.findViewById(R.id.tv_dialog_title)).getText().toString());
        notice.findViewById(R.id.btn_dialog_cancel).performClick();
        // Cancelling the notice has to start LaunchActivity, the sign-in entry.
        assertTrue(ScreenRun.startNext() instanceof LaunchActivity);
    }

    @Test
    public void menuKeyAsksBeforeQuitting() {
        openMainWithDrawer();
        // The menu key is sent straight to onKeyDown, with no dispatch through the window.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent ask = shadowOf(app).getNextStartedActivity();
        Activity menu = ScreenRun.open(ask);
        assertTrue(menu instanceof ExitComfirmActivity);
        // The second row, 退出, is the one tapped below.
        assertEquals("{|检查更新|}{|退出|}", ScreenRun.rows(menu.findViewById(R.id.list_settings)));
        ((ViewGroup) menu.findViewById(R.id.list_settings)).getChildAt(1).findViewById(R.id.btn_item).performClick();
        // Tapping 退出 raises a confirmation dialog instead of quitting at once.
        assertEquals("你确定退出掌上CF?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfirm).performClick();
        // Confirming finishes the menu screen with RESULT_OK.
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());

        // The result is handed to the main screen by hand. The main screen then restarts
        // LaunchActivity with key_exit set and finishes itself.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("key_exit", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void baseTabIsMarkedWhenTheServedToolsHaveANewOne() {
        // The format takes an id, a title, an image number, a cfpage target and a "new" flag. Of
        // the two items below, only 武器百科 has "new" set to true.
        String item = "{\"id\":%d,\"title\":\"%s\",\"image_url\":\"http://img.example/%d.png\",\"url\":\"cfpage://%s\",\"backup1\":{\"new\":%s}}";
        replies.put("http/php_cgi/cf_news/php/varcache_getnews.php", ("{\"news\":[],\"list\":[" + String.format(item, 1, "荣誉截图", 1, "Glory", "false")
                + "," + String.format(item, 2, "武器百科", 2, "Wikis", "true") + "]}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ScreenRun.noActivities(replies); // the new-activity check and the event banner ask the same path by their query
        openMainWithDrawer();
        TextView mark = (TextView) main.findViewById(R.id.tv_unread_discover);
        // The mark shows only after the tools reply has been read.
        ScreenRun.waitFor(() -> mark.getVisibility() == View.VISIBLE, backend);
        assertEquals("N", mark.getText().toString());
    }

    @Test
    public void friendsTabCountsTheServedUnreadNotice() {
        // The mobile zone with the user's chosen role asks for the notice account's new message.
        AuthorizeSession.getInstance().setSelectedGameRole(2, new AccountRole.PlatProfile(1, "uuid-self", "Player", "", "openid", "", 10001L),
                new AccountRole.GameProfile(new UserGameProfile.Builder().nick(ByteString.encodeUtf8("Runner")).area_id(3).build(), 2, "openid", ""));
        // One redhot record of subscribe type 1 should make the badge read 1.
        replies.put(key(cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR, cfm_game_proxy_subcmd_types.SUBCMD_QUERY_SUBSCRIBE_REDHOT),
                new QuerySubscribeRedhotRsp.Builder().result(0).redhotinfo_list(Arrays.asList(new RedhotInfo.Builder().subscribe_type(1)
                        .last_gotted_timestamp(500).content(ByteString.encodeUtf8("新活动上线")).game_type(2).build())).build().toByteArray());
        // Zone 2 matches the role selected above.
        openMain(2);
        TextView badge = (TextView) main.findViewById(R.id.tv_unread_message);
        ScreenRun.waitFor(() -> badge.getVisibility() == View.VISIBLE, backend);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void friendsTabCountsTheServedFriendRequests() {
        // Two verify-add requests from different senders should make the badge read 2.
        replies.put(key(SNSSvrCmd.CMD_SNSSvr, SNSSvrSubCmd.SubCmdGetMsgBoxMsg), new GetMsgBoxMsgRsp.Builder().result(0).msg_list(Arrays.asList(
                friendRequest("friend-1", 100), friendRequest("friend-2", 101))).build().toByteArray());
        openMain(1);
        // The friends tab's contacts page loads the requests and counts the unread ones on a worker.
        ((ViewGroup) main.findViewById(R.id.ll_bottom_tab_container)).getChildAt(1).performClick();
        // Idling lets the tab's fragments attach before they are searched.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The contacts page is the view pager's item 1, and switching to it starts the request
        // load.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof IMCommunityFragment) {
                ((ViewPager) tab.getView().findViewById(com.tencent.mvc.R.id.viewpager)).setCurrentItem(1);
            }
        }
        TextView badge = (TextView) main.findViewById(R.id.tv_unread_message);
        ScreenRun.waitFor(() -> badge.getVisibility() == View.VISIBLE, backend);
        assertEquals("2", badge.getText().toString());
    }

    /**
     * Each request gets its own msg_id from its sender, and time becomes its op_timestamp.
     */
    private static SNSMsgBoxNotify friendRequest(String from, int time) {
        return new SNSMsgBoxNotify.Builder().action(SNSOpAction.ActVerifyAdd.getValue()).from_user_id(from).to_user_id("uuid-self")
                .msg_id("request-" + from).ext_msg(ByteString.encodeUtf8("hi")).op_timestamp(time).build();
    }

    @Test
    public void offlineBarLeadsToTheNetworkTips() {
        // Both mobile and Wi-Fi are marked disconnected and the active network is cleared, so
        // every check the app makes finds no connection.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openMain(1);
        View bar = main.findViewById(R.id.network_tips_bar);
        // The bar is already visible once openMain returns.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        Activity tips = ScreenRun.startNext();
        assertEquals(TipsActivity.NetworkTipsActivity.class, tips.getClass());
        // The page shows its title and the app's network hint.
        String shown = ScreenRun.texts(tips.getWindow().getDecorView());
        // ScreenRun.texts joins the visible texts with pipes, so the title and the hint have to
        // appear side by side.
        assertTrue(shown, shown.contains("|提示||" + tips.getString(R.string.network_invalid_msg) + "|"));
    }

    @Test
    public void growthZonePickerSwitchesTheGiftZone() throws Exception {
        List<ModelInfo> levels = new ArrayList<>();
        for (int level = 0; level < 14; level++) { // the score server's level model: two levels a range
            // Level 5, for example, gives ModelInfo(500, 3, 599, 5); the second argument rises by
            // one every two levels.
            levels.add(new ModelInfo(level * 100, level / 2 + 1, level * 100 + 99, level));
        }
        replies.put(key(scoresvr_cmd.CMD_SCORE_SVR, score_svr_subcmd.SUBCMD_GET_SCORE_AND_LEVEL_MODEL),
                new GetScoreAndLevelModelRsp.Builder().result(0).model_version(3).model_info_list(levels).build().toByteArray());
        // Each zone's level-1 gift.
        String gift = "{\"gift\":{\"1\":{\"image\":\"\",\"area\":0,\"name\":[\"%s\"],\"list\":[]}},\"pendant\":[]}";
        // The PC zone's gift list is read from the cf_news path.
        replies.put("http/php_cgi/cf_news/php/varcache_integral.php", String.format(gift, "M4A1-雷神").getBytes("UTF-8"));
        // The mobile zone's gift list is read from the cfmobile_news path.
        replies.put("http/php_cgi/cfmobile_news/php/varcache_integral.php", String.format(gift, "M4A1-手游").getBytes("UTF-8"));
        openMainWithDrawer();
        main.findViewById(R.id.layout_container_growth).performClick();
        Activity growth = ScreenRun.startNext();
        TextView zone = (TextView) growth.findViewById(R.id.choose_gift_zone_view);
        // The growth screen opens on the PC zone and then loads that zone's gift.
        ScreenRun.waitFor(() -> "端游专区".equals(zone.getText().toString()), backend);
        ScreenRun.waitFor(() -> ScreenRun.texts(growth.getWindow().getDecorView()).contains("|L1.M4A1-雷神|"), backend);
        zone.performClick();
        // Idling lets the tap's dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(ScreenRun.texts(picker.getWindow().getDecorView()).contains("|专区选择|"));
        assertEquals("{|端游专区|}{|手游专区|}", ScreenRun.rows(picker.findViewById(R.id.dialog_content_list_view)));
        ((ListView) picker.findViewById(R.id.dialog_content_list_view)).getChildAt(1).performClick();
        Thread.sleep(900); // taps within 800 ms of the last are dropped
        picker.findViewById(R.id.ok_view).performClick();
        // OK closes the picker and leaves the mobile zone chosen.
        assertFalse(picker.isShowing());
        assertEquals("手游专区", zone.getText().toString());
        // The level pages now list the mobile zone's gifts.
        ScreenRun.waitFor(() -> ScreenRun.texts(growth.getWindow().getDecorView()).contains("|L1.M4A1-手游|"), backend);
    }

    @Test
    public void voucherNoticeOffersTheServedCurrencyAndLeadsToTheVoucherScreen() {
        // A QQ account signed in on this device whose PC role the zone chooser picked.
        AuthorizeSession.getInstance().onQqSsoTicket(10001L, new QQTicket(new WUserSigInfo()));
        // The proxy session is set again after the ticket so that the sign-in state is complete.
        proxySession();
        // Selects a role in game zone 1 with area 11, one of the two served areas.
        AuthorizeSession.getInstance().setSelectedGameRole(1, new AccountRole.PlatProfile(1, "uuid-self", "Player", "", "openid", "", 10001L),
                new AccountRole.GameProfile(new UserGameProfile.Builder().nick(ByteString.encodeUtf8("Sniper")).area_id(11).build(), 1, "openid", ""));
        CFUserUtil.markHasPcRole();
        // The currency count of 30 is what the notice has to show.
        replies.put("http/php_cgi/cf_news/php/currency/varcache_pop.php",
                "{\"code\":0,\"currency\":30,\"time\":\"2024-05-01\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        openMain(1);
        // The wait holds until the latest dialog is the one with a confirm button.
        ScreenRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null, backend);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("领奖提示", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("30", ((TextView) notice.findViewById(R.id.tv_count)).getText().toString());
        notice.findViewById(R.id.tv_confirm).performClick();
        assertOpens(VoucherExpandableActivity.class);
        // Logs out so the account and role set here don't carry into later tests.
        AuthorizeSession.getInstance().logout();
    }

    private void openMainWithDrawer() {
        openMain(1);
    }

    /**
     * zone is sent as KEY_ENTER_ZONE; the drawer is opened without animation before idling.
     */
    private void openMain(int zone) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", zone);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = screen.get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.navigation_drawer), false);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The empty loop discards the screens the main screen starts by itself, so later checks
        // see only what the test triggers.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens that the main screen starts by itself are not followed here
        }
    }

    /** Takes the screen that the program starts next (some entries wait for a reply first), as the manifest resolves it, and checks its type. */
    private void assertOpens(Class<?> expected) {
        // Waits with peek, then consumes the intent with get, so the next assertOpens starts from
        // an empty queue.
        ScreenRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, () -> "nothing opened for " + expected.getSimpleName());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Sets the attribute's tid and integer value; callers add a string value where one is needed,
     * as for the nick.
     */
    private static Profile_attrInfo.Builder attr(UserInfoTids tid, int value) {
        return new Profile_attrInfo.Builder().tid((long) tid.getValue()).value(value);
    }
}
