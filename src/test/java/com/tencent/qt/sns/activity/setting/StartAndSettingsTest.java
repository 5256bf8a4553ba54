/*
 * Drives the settings screens and the start-up helpers in Robolectric, checking what they show and
 * what they send to a local backend. The backend answers from the `served` map, which each test
 * fills with Wire-encoded replies before it opens a screen. @Before starts a fresh backend for
 * each test, points the app at it and sets the signed-in session "uuid-self"; @After stops it.
 * Tests read back the HTTP request lines and the socket messages that the app sent and decode the
 * payloads with Wire. Small helpers find and tap views by their text, flip switches with one touch
 * event, build protocol records and open started screens.
 */
package com.tencent.qt.sns.activity.setting;

import static com.tencent.qt.sns.ScreenRun.find;
import static com.tencent.qt.sns.ScreenRun.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ListView;
import android.widget.TextView;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.squareup.wire.ProtoEnum;
import com.squareup.wire.Wire;
import com.tencent.latte.im.LMLogger;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.BatGetGameProfileRes;
import com.tencent.qt.base.protocol.account.BindAccountnameReq;
import com.tencent.qt.base.protocol.account.BindAccountnameRes;
import com.tencent.qt.base.protocol.account.GetUserAccountnameListRes;
import com.tencent.qt.base.protocol.account.UnbindAccountnameReq;
import com.tencent.qt.base.protocol.account.UnbindAccountnameRes;
import com.tencent.qt.base.protocol.account.UserAllGameProfile;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserAreaListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserBatchInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.SetUserPrivacyReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.SetUserPrivacyRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserAreaInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.editinfo.EditMyInfoActivity;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.db.card.GameAreaExDao;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.LoginEntryActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.views.SlideSwitch;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qtcf.grabzone.QuickSignIn;

import oicq.wlogin_sdk.request.QuickLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

/**
 * What the start-up steps set up and the settings screens read: the IM library's log, the app's
 * version on the About screen and in the update query, and the clear-cache rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {

    /** The replies that the backend serves to the test that runs. */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * get reads `served` on each request, so replies that a test puts in after the backend has
     * started are still found; an unknown path gives null.
     */
    private final BackendStandIn backend = new BackendStandIn(new ReplySource() {
        @Override
        protected byte[] get(String relativePath) {
            return served.get(relativePath);
        }
    });
    private Application app;

    @Before
    public void startBackend() throws Exception {
        // Started, then pointed at, before the test body runs, so the app's first request already
        // reaches this backend.
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
        // Each test starts signed in as "uuid-self", the account name that the bind and unbind
        // requests below must carry as their source.
        QuickSignIn.session("uuid-self", null); // the session that a sign-in leaves
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void imLibraryLogsGoToTheAppLogFile() throws Exception {
        // Writes through the IM library's logger and then reads every file in the app's log
        // folder, because which file holds the line is not fixed.
        LMLogger.logInfo("IMStore", "conversation list loaded");
        StringBuilder logs = new StringBuilder();
        // listFiles returns null if the folder does not exist, which would mean that nothing was
        // logged.
        File[] files = new File(CDirectoryUtil.logDir).listFiles();
        assertNotNull(files);
        for (File file : files) {
            logs.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(logs.toString().contains("IMStore: conversation list loaded"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aboutShowsTheVersionThatTheUpdateQuerySends() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_item_aboutus).performClick();
        Activity about = open(shadowOf(app).getNextStartedActivity());
        assertEquals("V1.0(9716)", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        // On a phone's screen the update entry stands on the page, where a finger reaches it.
        View update = about.findViewById(R.id.version_update);
        // getGlobalVisibleRect returns true only if some part of the view is on screen.
        assertTrue(update.getGlobalVisibleRect(new Rect()));
        clickText(about.getWindow().getDecorView(), "用户协议");
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("/gamecircle_license.html"));
        ScreenRun.touch(update);
        // The update request must carry the same version code, 9716, that the About screen shows;
        // the failure message lists every HTTP request seen.
        ScreenRun.waitFor(() -> backend.httpRequests().stream().anyMatch(request -> request.contains("update_tgpapp?version=9716&")),
                () -> "update query with the app's version: " + backend.httpRequests());
        // The query's outcome comes back from a worker through the main looper: it shows in this test, not a later one.
        ScreenRun.waitFor(() -> ShadowToast.getLatestToast() != null
                && ScreenRun.texts(ShadowToast.getLatestToast().getView()).contains("|已是最新版本！|"), backend);
    }

    @Test
    public void eachCacheRowShowsAndClearsItsOwnFolder() throws Exception {
        // External storage is reported as mounted before the settings screen reads the cache
        // folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Zero-filled files of 3000 and 50000 bytes. The expected sizes are measured with the
        // app's own calculateDirSize, so they also count anything else already in these folders.
        File appFile = fill(CDirectoryUtil.cacheDir, "news.dat", 3000);
        File imageFile = fill(CDirectoryUtil.imageDir, "head.png", 50000);
        long appSize = ClearCahceUtils.calculateDirSize(new File(CDirectoryUtil.cacheDir));
        long imageSize = ClearCahceUtils.calculateDirSize(new File(CDirectoryUtil.imageDir));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView total = (TextView) settings.findViewById(R.id.tv_cache);
        // Polls at most 100 times, 100 ms apart, about ten seconds, and stops as soon as tv_cache
        // shows the formatted sum of both folders.
        for (int i = 0; i < 100 && !total.getText().toString().equals(ClearCahceUtils.formatSize(appSize + imageSize)); i++) {
            Thread.sleep(100); // the sizes are measured on a worker thread
            idle();
        }
        settings.findViewById(R.id.clear_container).performClick();
        Activity clear = open(shadowOf(app).getNextStartedActivity());

        ListView rows = (ListView) clear.findViewById(R.id.lv_cache);
        // Exactly one row per folder.
        assertEquals(2, rows.getCount());
        // The rows are "图片缓存" (image folder) then "应用缓存" (cache folder); the user unticks the second.
        assertEquals(imageSize, sizeOf(rows.getItemAtPosition(0)));
        assertEquals(appSize, sizeOf(rows.getItemAtPosition(1)));
        // Clicking row 1 unticks it, so only the image folder is cleared by btn_ok.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        clear.findViewById(R.id.btn_ok).performClick();
        ScreenRun.waitFor(() -> !imageFile.exists(), () -> "the image folder is cleared"); // on a worker thread
        assertTrue("the unticked cache folder stays", appFile.exists());
    }

    @Test
    public void privacyShowsTheServedFlagsAndAreasAndSendsAChangedArea() throws Exception {
        // The user's own profile: nick Player, UserInfo_Base_Flag 2 and search flag 1. The
        // switches checked below must follow these served values.
        UserInfoTlv self = new UserInfoTlv.Builder().uuid("uuid-self").user_profile(Arrays.asList(
                attr(UserInfoTids.UserInfo_Base_Nick, 0).str_value(ByteString.encodeUtf8("Player")).build(),
                attr(UserInfoTids.UserInfo_Base_Flag, 2).build(), attr(UserInfoTids.UserInfo_Base_search_flag, 1).build())).build();
        served.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE),
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(self)).build().toByteArray());
        // Area 11 is served with privacy 1 and area 12 with privacy 0; the row switches below must
        // match.
        served.put(key(cf_data_proxy_cmd.CMD_CF_DATA_PROXY, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST),
                new QueryUserAreaListRes.Builder().result(0).area_list(Arrays.asList(
                        new UserAreaInfo.Builder().area_id(11).area_name("电信一区").privacy(1).build(),
                        new UserAreaInfo.Builder().area_id(12).area_name("网通二区").privacy(0).build())).build().toByteArray());
        // Game info for both areas, which the list asks for as well as the area list.
        served.put(key(cf_data_proxy_cmd.CMD_CF_DATA_PROXY, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_BATCH_GAMEINFO),
                new QueryUserBatchInfoRes.Builder().result(0).user_game_info_list(Arrays.asList(
                        new UserGameInfo.Builder().area_id(11).build(), new UserGameInfo.Builder().area_id(12).build())).build().toByteArray());
        // The backend accepts the change and answers with privacy 0.
        served.put(key(cf_data_proxy_cmd.CMD_CF_DATA_PROXY, cf_data_proxy_subcmd.SUBCMD_SET_USER_PRIVACY),
                new SetUserPrivacyRes.Builder().result(0).privacy(0).build().toByteArray());
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_item_private).performClick();
        Activity privacy = ScreenRun.startNext();
        ListView areas = (ListView) privacy.findViewById(R.id.game_rights_list);
        // Waits for both the area list and the verification switch, because they come from
        // different replies.
        ScreenRun.waitFor(() -> areas.getCount() == 2 && ((SlideSwitch) privacy.findViewById(R.id.checkBox_verification)).isOpen(), backend);
        assertFalse(((SlideSwitch) privacy.findViewById(R.id.checkBox_canbesearch)).isOpen());
        // The content rows show only the area names, in the served order.
        assertEquals("{|电信一区|}{|网通二区|}", ScreenRun.rows(privacy.findViewById(android.R.id.content)));
        // getView with a null convertView builds a new row from the adapter's data, so the switch
        // state read here does not depend on the list's own row views.
        View first = areas.getAdapter().getView(0, null, areas);
        SlideSwitch firstSwitch = (SlideSwitch) first.findViewById(R.id.right_cb);
        assertTrue(firstSwitch.isOpen());
        assertFalse(((SlideSwitch) areas.getAdapter().getView(1, null, areas).findViewById(R.id.right_cb)).isOpen());

        slide(firstSwitch); // the user closes the first area
        // sent yields the last request of this type, so the check below reads the change made by
        // the slide.
        ScreenRun.waitFor(() -> sent(cf_data_proxy_cmd.CMD_CF_DATA_PROXY, cf_data_proxy_subcmd.SUBCMD_SET_USER_PRIVACY) != null, backend);
        SetUserPrivacyReq change = new Wire().parseFrom(sent(cf_data_proxy_cmd.CMD_CF_DATA_PROXY, cf_data_proxy_subcmd.SUBCMD_SET_USER_PRIVACY), SetUserPrivacyReq.class);
        // Wire fields are boxed, so they are compared with Integer values.
        assertEquals(Integer.valueOf(11), change.area_id);
        assertEquals(Integer.valueOf(0), change.privacy);
        // The accepted change is stored for the first area only; the second area's row keeps its own values.
        GameAreaExDao stored = new GameAreaExDao(app, AuthorizeSession.getInstance().getUin());
        ScreenRun.waitFor(() -> stored.findByUuid("uuid-self").stream().anyMatch(a -> a.areaId == 11 && a.privacy == 0), backend);
        // The other area's row must still be in the store, with the name that was served for it.
        assertTrue(stored.findByUuid("uuid-self").stream().anyMatch(a -> a.areaId == 12 && "网通二区".equals(a.areaName)));
    }

    @Test
    public void pushSwitchesKeepTheUsersChoice() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_item_push).performClick();
        Activity push = ScreenRun.startNext();
        // The alarm switch starts open.
        assertTrue(((SlideSwitch) push.findViewById(R.id.checkBox_alarm)).isOpen());
        // Alarm and vibration are switched off; the tone switch is left alone, so it must stay
        // enabled.
        slide(push.findViewById(R.id.checkBox_alarm));
        slide(push.findViewById(R.id.checkBox_vibration));
        assertFalse(ConfigManager.getInstance().isPushMessageEnabled());
        assertFalse(ConfigManager.getInstance().isVibrationEnabled());
        assertTrue(ConfigManager.getInstance().isToneEnabled());

        // The screen is opened again from the same settings screen, to show that the choices were
        // stored and not only shown.
        settings.findViewById(R.id.setting_item_push).performClick();
        Activity again = ScreenRun.startNext();
        assertFalse(((SlideSwitch) again.findViewById(R.id.checkBox_alarm)).isOpen());
        assertTrue(((SlideSwitch) again.findViewById(R.id.switch_tone)).isOpen());
    }

    @Test
    public void accountsListTheirServedRolesAndAnotherAccountIsUnbound() throws Exception {
        // Two accounts: the session's own, of type 1, and another, "wx-2", of type 2.
        served.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST),
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(
                        account(1, "uuid-self", "Player"), account(2, "wx-2", "Friend"))).build().toByteArray());
        // The first account has a role in cf_game_profile_list and the second a role only in
        // mobile_cf_game_profile_list; both kinds must be listed.
        served.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE),
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(
                        new UserAllGameProfile.Builder().accountname_info(account(1, "uuid-self", "Player"))
                                .cf_game_profile_list(Arrays.asList(role("Sniper", "电信一区"))).build(),
                        new UserAllGameProfile.Builder().accountname_info(account(2, "wx-2", "Friend"))
                                .mobile_cf_game_profile_list(Arrays.asList(role("Runner", "安卓QQ区"))).build())).build().toByteArray());
        served.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_UNBIND_ACCOUNTNAME),
                new UnbindAccountnameRes.Builder().result(0).build().toByteArray());
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The account row has a height only once it has been laid out on the default screen, and a
        // tap on it needs that.
        assertTrue("the lower rows are laid out on the default screen", settings.findViewById(R.id.setting_item_account).getHeight() > 0);
        settings.findViewById(R.id.setting_item_account).performClick();
        Activity accounts = ScreenRun.startNext();
        ExpandableListView list = (ExpandableListView) accounts.findViewById(R.id.lv_roles);
        // Waits for both account groups, filled from two replies.
        ScreenRun.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2, backend);
        ExpandableListAdapter roles = list.getExpandableListAdapter();
        String shown = "";
        // Reads each group's header and its first child row, and joins their texts for one
        // containment check.
        for (int g = 0; g < 2; g++) {
            shown += ScreenRun.texts(roles.getGroupView(g, true, null, list));
            shown += ScreenRun.texts(roles.getChildView(g, 0, true, null, list));
        }
        assertTrue(shown, shown.contains("|Player (0)|") && shown.contains("|Sniper|") && shown.contains("|Friend|") && shown.contains("安卓QQ区"));

        // Edit mode shows the delete icons that the next step taps.
        clickText(accounts.getWindow().getDecorView(), "编辑");
        // Group 1 is "wx-2"; its delete opens a confirmation dialog, and only bt_comfirm sends the
        // request.
        roles.getGroupView(1, false, null, list).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfirm).performClick();
        ScreenRun.waitFor(() -> sent(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_UNBIND_ACCOUNTNAME) != null, backend);
        UnbindAccountnameReq unbind = new Wire().parseFrom(sent(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_UNBIND_ACCOUNTNAME), UnbindAccountnameReq.class);
        // The unbound account is the destination, and the session's own account is the source.
        assertEquals("wx-2", unbind.dst_account_name.account_name.utf8());
        assertEquals("uuid-self", unbind.src_account_name.account_name.utf8());
    }

    @Test
    public void aRoleServedWithoutALevelIsListed() throws Exception {
        // A single account whose one role is served with its level cleared.
        served.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST),
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(account(1, "uuid-self", "Player"))).build().toByteArray());
        served.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE),
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                        .accountname_info(account(1, "uuid-self", "Player")).cf_game_profile_list(Arrays.asList(
                                new UserGameProfile.Builder(role("Sniper", "电信一区")).level(null).build())).build())).build().toByteArray());
        Activity accounts = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) accounts.findViewById(R.id.lv_roles);
        ScreenRun.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1, backend);
        String shown = ScreenRun.texts(list.getExpandableListAdapter().getChildView(0, 0, true, null, list));
        // The role row must still appear; with no level served it shows Lv1 next to the rank and
        // the area.
        assertTrue(shown, shown.contains("少校 | Lv1 | 电信一区"));
    }

    @Test
    public void anAccountSignedInFromAddAccountIsBoundToTheSession() throws Exception {
        served.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BIND_ACCOUNTNAME),
                new BindAccountnameRes.Builder().result(0).build().toByteArray());
        Activity accounts = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        // rl_bottom opens the add-account screen.
        accounts.findViewById(R.id.rl_bottom).performClick();
        Activity add = ScreenRun.startNext();
        add.findViewById(R.id.btn_quick_login).performClick();
        Intent quick = shadowOf(app).getNextStartedActivity();
        Activity quickLogin = Robolectric.buildActivity(QuickLoginActivity.class, quick).setup().get();
        // The quick-login form is the content's first child: an EditText at index 0 and the button
        // that submits it at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) quickLogin.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("20002");
        form.getChildAt(1).performClick();
        // Robolectric does not hand a finished activity's result back on its own, so the quick
        // login's result code and Intent are delivered to the add screen by hand.
        shadowOf(add).receiveResult(quick, shadowOf(quickLogin).getResultCode(), shadowOf(quickLogin).getResultIntent());

        // Waits for both the bind request and the add screen finishing, so the screen is known to
        // have acted on the result.
        ScreenRun.waitFor(() -> sent(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BIND_ACCOUNTNAME) != null && add.isFinishing(), backend);
        BindAccountnameReq bind = new Wire().parseFrom(sent(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BIND_ACCOUNTNAME), BindAccountnameReq.class);
        // The typed account 20002 is bound to the session's account.
        assertEquals("20002", bind.dst_account_name.account_name.utf8());
        assertEquals("uuid-self", bind.src_account_name.account_name.utf8());
    }

    @Test
    public void feedbackIsKeptForTheUser() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_item_feedback).performClick();
        Activity feedback = ScreenRun.startNext();
        // The first EditText on the feedback screen, found by type because it is not looked up by
        // id.
        EditText input = (EditText) find(feedback.getWindow().getDecorView(), EditText.class);
        input.setText("视频卡顿");
        clickText(feedback.getWindow().getDecorView(), "提交");
        assertTrue(feedback.isFinishing());
        // The feedback store is a content provider keyed by the app's db_authority and the
        // session's uin; the last row must be the text just sent.
        Cursor rows = app.getContentResolver().query(android.net.Uri.parse("content://" + app.getString(R.string.db_authority)
                + "/UserFeedback/" + AuthorizeSession.getInstance().getUin()), new String[]{"content"}, null, null, null);
        assertTrue(rows.moveToLast());
        assertEquals("视频卡顿", rows.getString(0));
    }

    @Test
    public void aStyledNicknameTypedWithSpacesLosesOnlyItsSpaces() {
        Activity edit = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
        EditText nick = (EditText) edit.findViewById(R.id.et_nickname);
        // The bold span covers the whole of "a b", so removing the spaces must keep the text
        // styled and still give "ab".
        SpannableString typed = new SpannableString("a b");
        typed.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nick.setText(typed);
        assertEquals("ab", nick.getText().toString());
    }

    @Test
    public void logoutLeadsBackToTheSignInScreen() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout needs the dialog's confirm button before anything happens.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfirm).performClick();
        Activity launch = ScreenRun.startNext();
        assertTrue(launch instanceof LaunchActivity);
        // Three seconds of the main looper let the launch screen move on to the sign-in entry
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(ScreenRun.startNext() instanceof LoginEntryActivity);
        // The app's next start makes its session from what is stored: nobody is left to sign in again with.
        assertNull(new AuthorizeSession().getUuid());
    }

    /**
     * Every account is built with uin 0 and UTF-8 ByteString names, as the protocol fields need.
     */
    private static AccountNameInfo account(int type, String name, String nick) {
        return new AccountNameInfo.Builder().account_type(type).account_name(ByteString.encodeUtf8(name))
                .nickname(ByteString.encodeUtf8(nick)).uin(0).build();
    }

    private static UserGameProfile role(String nick, String area) {
        // Every role has level 10, rank 少校 and area id 11; only the nick and the area name change.
        return new UserGameProfile.Builder().nick(ByteString.encodeUtf8(nick)).level(10).rank(ByteString.encodeUtf8("少校"))
                .area_id(11).area_name(ByteString.encodeUtf8(area)).build();
    }

    /** Taps the shown view whose text is the given one (the button that holds it). */
    private static void clickText(View root, String text) {
        View found = findText(root, text);
        assertNotNull("no " + text, found);
        // Climbs from the matched text to the nearest clickable ancestor. If none is clickable, it
        // stops at the topmost View and clicks that.
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static View findText(View view, String text) {
        // A depth-first search in child order that returns the first match; isShown requires the
        // view and all its ancestors to be visible.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on a switch: it flips when the finger comes up. */
    private static void slide(View toggle) {
        // Sends only an ACTION_UP at (0,0) with no DOWN before it, which is enough for the switch
        // to flip, as the comment on slide says.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static Profile_attrInfo.Builder attr(UserInfoTids tid, int value) {
        // tid is a long field, so the enum's int value is widened.
        return new Profile_attrInfo.Builder().tid((long) tid.getValue()).value(value);
    }

    /** The payload of the last request of this type that the app sent, or null. */
    private byte[] sent(ProtoEnum command, ProtoEnum subcmd) {
        byte[] payload = null;
        // Keeps overwriting payload, so the last matching message wins; it is null if the app sent
        // none.
        for (Message m : backend.tcpRequests()) {
            if (m.command == command.getValue() && m.subcmd == subcmd.getValue()) {
                payload = m.payload;
            }
        }
        return payload;
    }

    private static File fill(String dir, String name, int bytes) throws Exception {
        File file = new File(dir, name);
        // Creates any missing parent folders first, so the file can be written into a new cache
        // folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static long sizeOf(Object row) {
        // The clear-cache list's items are CacheItem objects; their size is compared with the
        // measured folder size.
        return ((ClearCacheActivity.CacheItem) row).size;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        // The screen's class is loaded from the Intent's component name, so any started screen can
        // be built.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Runs one second of the main looper after setup, so posted loading work is done before
        // the test reads the screen.
        idle();
        return screen;
    }

    private static void idle() {
        // Moves the main looper's clock forward one second and runs the tasks that fall due in it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
