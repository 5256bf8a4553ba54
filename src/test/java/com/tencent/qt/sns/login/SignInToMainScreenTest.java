package com.tencent.qt.sns.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.GetCommunityFriendListReq;
import com.tencent.qt.base.protocol.member.GetCommunityFriendListRsp;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.main.NavigationLeftFragment;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.zone.ChooseZoneActivity;
import com.tencent.qt.sns.zone.GameType;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.sns.im.IMCommunityFragment;
import com.tencent.sns.im.contact.IMContactsFragment;

import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.GetUserAccountnameListRes;
import com.tencent.qt.base.protocol.authsvr.AuthTokenRsp;
import com.tencent.qt.base.protocol.authsvr.ServiceProxyListRsp;
import com.tencent.qt.base.protocol.serviceproxy.QTLoginRsp;

import okio.ByteString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oicq.wlogin_sdk.request.QuickLoginActivity;

/**
 * Issue 4: the program started as the README says (launcher intent), signed in on its login screen
 * with QQ quick login (the sign-in stand-in accepts the account the run gives), reaches the zone
 * chooser and, after a zone is chosen by click, the main screen with its zone tabs and left drawer,
 * whose friends tab then lists the friends that the server names for the signed-in account.
 * The backend stand-in on 127.0.0.1 answers the login, proxy and auth requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInToMainScreenTest {

    /** Read live, so that replies can be added once the sign-in is done. */
    private final Map<String, byte[]> replies = replies();
    private final BackendStandIn backend = new BackendStandIn(new ReplySource() {
        @Override
        protected byte[] get(String relativePath) {
            return replies.get(relativePath);
        }
    });

    /** What the backend answers on this run: a proxy list, a granted token, an accepted proxy login. */
    private static Map<String, byte[]> replies() {
        Map<String, byte[]> replies = new HashMap<>();
        // The proxy address is ignored: qt.network.host/port (pointAppHere) send every channel here.
        replies.put("tcp/0_1.bin", new ServiceProxyListRsp.Builder().result(0)
                .iplist(Arrays.asList(0x0100007F)).portlist(Arrays.asList(8000)).build().toByteArray());
        replies.put("tcp/0_0.bin", new AuthTokenRsp.Builder().result(0).uuid("uuid-10001").openid("openid-10001")
                .qt_token(ByteString.encodeUtf8("token")).qt_access_token(ByteString.encodeUtf8("access"))
                .qt_auth(ByteString.encodeUtf8("auth")).expires(7200).is_new_user(0).build().toByteArray());
        replies.put("tcp/0_2.bin", new QTLoginRsp.Builder().result(0).build().toByteArray());
        // The account's role list (AccountGroupProtocol): the signed-in QQ account itself.
        AccountNameInfo self = new AccountNameInfo.Builder().account_type(1).account_name(ByteString.encodeUtf8("10001"))
                .nickname(ByteString.encodeUtf8("Player 10001")).uin_64(10001L).build();
        replies.put("tcp/0_3.bin", new GetUserAccountnameListRes.Builder().result(0)
                .accountnameinfo_list(Arrays.asList(self)).build().toByteArray());
        replies.put("tcp/554_1.bin", areaNames());
        return replies;
    }

    /** The game-area name list (FAreaNameManager's layout, big-endian): one area, id 1. */
    private static byte[] areaNames() {
        byte[] name = "Area 1".getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(24 + 1 + 8 + 2 + name.length);
        for (int value : new int[]{0x6c, 0x2a32, 0, 0, 0, 0xd4}) {
            out.putInt(value);
        }
        out.put((byte) 1).putInt(1).putInt(0).putShort((short) name.length).put(name);
        return out.array();
    }

    @After
    public void signOutAndStopBackend() {
        // Signs out as the zone chooser's 注销 does: the session lives on in the app's singletons.
        ConnectorService.getDefault().logout();
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    @Test
    public void signInLeadsThroughZoneChoiceToMainScreen() throws Exception {
        backend.start(0);
        backend.pointAppHere();
        Application app = RuntimeEnvironment.getApplication();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        Activity login = follow(app, LoginEntryActivity.class);

        // The user taps "QQ登录"; on the quick-login screen that opens, types the account and signs in.
        login.findViewById(R.id.btn_quick_login).performClick();
        idle(1);
        Intent quick = shadowOf(app).getNextStartedActivity();
        assertNotNull("quick login not opened", quick);
        assertEquals(QuickLoginActivity.class.getName(), quick.getComponent().getClassName());
        Activity quickLogin = Robolectric.buildActivity(QuickLoginActivity.class, quick).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) quickLogin.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("10001");
        form.getChildAt(1).performClick();
        assertTrue(quickLogin.isFinishing());
        shadowOf(login).receiveResult(quick, shadowOf(quickLogin).getResultCode(), shadowOf(quickLogin).getResultIntent());

        Activity chooser = follow(app, ChooseZoneActivity.class);
        chooser.findViewById(R.id.zone_mobile).performClick();
        chooser.findViewById(R.id.btn_enter).performClick();

        MainActivity main = (MainActivity) follow(app, MainActivity.class);
        assertTrue(main.navigationFragment instanceof NavigationLeftFragment);
        assertTrue(main.navigationFragment.isAdded());
        // The chosen zone (CF手游专区) is shown with its bottom tabs.
        assertEquals(GameType.GT_CF_MOBILE.getValue(), ZoneManager.getInstance().getCurrentZone());
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_bottom_tab_container);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(tabs.getChildCount() >= 2);

        // The friends tab, contacts page: the friend list is asked for with the open id that the
        // sign-in reply gave, and the friends it names show in the 掌火好友 group.
        replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue(),
                profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_FRIEND_LIST.getValue()),
                new GetCommunityFriendListRsp.Builder().result(0).operstate(1).finishflag(1)
                        .uuid_list(Arrays.asList("friend-1", "friend-2")).relmdvalue(ByteString.encodeUtf8("md5-1")).build().toByteArray());
        replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue(),
                profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE.getValue()),
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0)
                        .user_info_list(Arrays.asList(user("friend-1", "Alice"), user("friend-2", "Bob"))).build().toByteArray());
        tabs.getChildAt(1).performClick();
        idle(1);
        Fragment community = resumed(main.getSupportFragmentManager(), IMCommunityFragment.class);
        // Its title takes the default style, which shows the line under the bar.
        assertEquals(View.VISIBLE, community.getView().findViewById(R.id.header_divider_line).getVisibility());
        ((ViewPager) community.getView().findViewById(com.tencent.mvc.R.id.viewpager)).setCurrentItem(1);
        ExpandableListAdapter friends = null;
        for (int i = 0; i < 60 && (friends == null || !names(friends).containsAll(Arrays.asList("Alice", "Bob"))); i++) {
            idle(1);
            Thread.sleep(100);
            IMContactsFragment contacts = (IMContactsFragment) resumed(community.getChildFragmentManager(), IMContactsFragment.class);
            friends = contacts == null ? null : ((ExpandableListView) contacts.getView().findViewById(R.id.elv_contacts)).getExpandableListAdapter();
        }
        assertNotNull(friends);
        assertTrue("friends shown: " + names(friends), names(friends).containsAll(Arrays.asList("Alice", "Bob")));
        for (Message m : backend.tcpRequests()) {
            if (m.command == profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue()
                    && m.subcmd == profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_FRIEND_LIST.getValue()) {
                try {
                    GetCommunityFriendListReq request = new Wire().parseFrom(m.payload, GetCommunityFriendListReq.class);
                    if ("openid-10001".equals(request.openid)) {
                        return;
                    }
                } catch (java.io.IOException e) {
                    // another service's request under the same command number
                }
            }
        }
        throw new AssertionError("no friend-list request with the signed-in open id");
    }

    private static UserInfoTlv user(String uuid, String nick) {
        return new UserInfoTlv.Builder().uuid(uuid).user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(ByteString.encodeUtf8(nick)).build())).build();
    }

    /** The texts that the contact rows show. */
    private static List<String> names(ExpandableListAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                collectTexts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null,
                        new FrameLayout(RuntimeEnvironment.getApplication())), texts);
            }
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String key(int command, int subcmd) {
        return "tcp/" + command + "_" + subcmd + ".bin";
    }

    private static Fragment resumed(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                return f;
            }
        }
        return null;
    }

    /** Waits (bounded) for the program to start the expected screen, and opens it. */
    private static Activity follow(Application app, Class<? extends Activity> expected) throws Exception {
        for (int i = 0; i < 20; i++) {
            idle(1);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && expected.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(expected, next).setup().get();
            }
            if (next == null) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("not reached: " + expected.getName());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
