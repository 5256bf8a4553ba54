/*
 * Runs ChooseZoneActivity against a BackendStandIn serving the account name list, the batched game
 * profiles and the profile service's nick. Each test builds its replies, starts the backend and
 * opens a session for uuid-self before the chooser opens, and each then waits for the served roles
 * to show. The first test also checks the per-zone role totals and that confirming sign-out starts
 * LaunchActivity. The other two check that an account served without a uin still gets its role and
 * that the session's account is kept as the login account.
 */
package com.tencent.qt.sns.zone;

import static com.tencent.qt.sns.ScreenRun.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.BatGetGameProfileRes;
import com.tencent.qt.base.protocol.account.GetUserAccountnameListRes;
import com.tencent.qt.base.protocol.account.UserAllGameProfile;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.grabzone.QuickSignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okio.ByteString;

/**
 * The zone chooser that a sign-in opens: each zone shows the first role of the session's account and
 * the number of roles of all its bound accounts, as the servers list them, and 注销 signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseZoneActivityTest {

    /**
     * Created anew in each test and stopped after it, so no served replies carry over between
     * tests.
     */
    private BackendStandIn backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void zonesShowTheServedRolesAndSignOutLeadsBack() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Two bound accounts: the session's own uuid-self and a second one, both with uin 0.
        replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST),
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(
                        account(1, "uuid-self"), account(2, "wx-2"))).build().toByteArray());
        // uuid-self has two PC roles; wx-2 has one PC role and one mobile role, so three PC roles
        // and one mobile role in all.
        replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE),
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(
                        new UserAllGameProfile.Builder().accountname_info(account(1, "uuid-self"))
                                .cf_game_profile_list(Arrays.asList(role("Sniper", "电信一区"), role("Medic", "网通二区"))).build(),
                        new UserAllGameProfile.Builder().accountname_info(account(2, "wx-2"))
                                .cf_game_profile_list(Arrays.asList(role("Scout", "电信三区")))
                                .mobile_cf_game_profile_list(Arrays.asList(role("Runner", "安卓QQ区"))).build())).build().toByteArray());
        // The nick is a profile attribute keyed by the base nick tid and holding UTF-8 bytes.
        UserInfoTlv self = new UserInfoTlv.Builder().uuid("uuid-self").user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(ByteString.encodeUtf8("Player")).build())).build();
        replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE),
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(self)).build().toByteArray());
        backend = new BackendStandIn(replies);
        backend.start(0);
        backend.pointAppHere();
        QuickSignIn.session("uuid-self", null); // the session that a QQ sign-in leaves

        Activity chooser = Robolectric.buildActivity(ChooseZoneActivity.class).setup().get();
        TextView pcTotal = (TextView) chooser.findViewById(R.id.zone_pc).findViewById(R.id.tv_total);
        // The PC total counts roles of every bound account: two from uuid-self plus one from wx-2
        // gives 3.
        ScreenRun.waitFor(() -> "等3个角色".equals(pcTotal.getText().toString()), backend);
        // A role reads as nick, a bar and area name; Sniper is the first PC role of the session's
        // account.
        assertEquals("Sniper | 电信一区", text(chooser, R.id.zone_pc, R.id.tv_role));
        // The mobile zone shows Runner, the only mobile role served, even though it belongs to
        // wx-2.
        assertEquals("Runner | 安卓QQ区", text(chooser, R.id.zone_mobile, R.id.tv_role));
        assertEquals("等1个角色", text(chooser, R.id.zone_mobile, R.id.tv_total));
        // The nick comes from a separate profile reply and may arrive after the roles, so it is
        // awaited on its own.
        ScreenRun.waitFor(() -> "Player".equals(((TextView) chooser.findViewById(R.id.tv_nick)).getText().toString()), backend);

        chooser.onBackPressed(); // asks to sign out, as 注销 does
        // Confirming the sign-out prompt leaves the chooser for the launch screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfirm).performClick();
        assertEquals(LaunchActivity.class, ScreenRun.startNext().getClass());
        // The launch screen reports the app's version; the run ends once the stand-in has it, not before.
        ScreenRun.waitFor(() -> backend.httpRequests().toString().contains("report_dowload_tgpapp"), backend);
    }

    @Test
    public void anAccountServedWithoutUinKeepsItsRoles() throws Exception {
        // This account is built without setting uin, unlike account(), yet the chooser must still
        // show its Sniper role.
        chooserServingSniperOf(new AccountNameInfo.Builder().account_type(1).account_name(ByteString.encodeUtf8("uuid-self")).build());
    }

    @Test
    public void loadedRolesKeepTheSessionsAccountAsItsLoginAccount() throws Exception {
        // The web-role switch is off (no config served), so the roles are loaded for PC and mobile only.
        chooserServingSniperOf(account(1, "uuid-self"));
        // After the roles load, the session's login platform profile must name the account the
        // session was opened for.
        AccountRole.PlatProfile login = AuthorizeSession.getInstance().getLoginPlatProfile();
        assertNotNull("the login account was not kept", login);
        assertEquals("uuid-self", login.account);
    }

    /** Signed in as uuid-self, whose one account is served with the PC role Sniper: the zone chooser shows that role. */
    private void chooserServingSniperOf(AccountNameInfo self) throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST),
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(self)).build().toByteArray());
        replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE),
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                        .accountname_info(self).cf_game_profile_list(Arrays.asList(role("Sniper", "电信一区"))).build())).build().toByteArray());
        backend = new BackendStandIn(replies);
        backend.start(0);
        backend.pointAppHere();
        QuickSignIn.session("uuid-self", null);

        Activity chooser = Robolectric.buildActivity(ChooseZoneActivity.class).setup().get();
        // Returns only once the served role shows, so callers can check session state after
        // loading.
        ScreenRun.waitFor(() -> "Sniper | 电信一区".equals(text(chooser, R.id.zone_pc, R.id.tv_role)), backend);
    }

    private static String text(Activity screen, int zone, int id) {
        return ((TextView) screen.findViewById(zone).findViewById(id)).getText().toString();
    }

    private static AccountNameInfo account(int type, String name) {
        // uin is set to 0 explicitly; the uin-less case is built separately.
        return new AccountNameInfo.Builder().account_type(type).account_name(ByteString.encodeUtf8(name)).uin(0).build();
    }

    private static UserGameProfile role(String nick, String area) {
        // The area id is taken from the area name's hash, masked to 0..255 so it fits one byte.
        return new UserGameProfile.Builder().nick(ByteString.encodeUtf8(nick)).level(10).area_id(area.hashCode() & 0xff)
                .area_name(ByteString.encodeUtf8(area)).build();
    }
}
