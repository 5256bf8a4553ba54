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

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.main.NavigationLeftFragment;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.zone.ChooseZoneActivity;
import com.tencent.qt.sns.zone.GameType;
import com.tencent.qt.sns.zone.ZoneManager;

import com.squareup.wire.ProtoEnum;
import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.GetUserAccountnameListRes;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.authsvr.AuthTokenRsp;
import com.tencent.qt.base.protocol.authsvr.ServiceProxyListRsp;
import com.tencent.qt.base.protocol.authsvr.authsvr_cmd_types;
import com.tencent.qt.base.protocol.authsvr.authsvr_subcmd_types;
import com.tencent.qt.base.protocol.serviceproxy.QTLoginRsp;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;

import okio.ByteString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oicq.wlogin_sdk.request.QuickLoginActivity;

/**
 * Issue 4: the program started as the README says (launcher intent), signed in on its login screen
 * with QQ quick login (the sign-in stand-in accepts the account the run gives), reaches the zone
 * chooser and, after a zone is chosen by click, the main screen with its zone tabs and left drawer.
 * The backend stand-in on 127.0.0.1 answers the login, proxy and auth requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInToMainScreenTest {

    private final BackendStandIn backend = new BackendStandIn(replies());

    /** What the backend answers on this run: a proxy list, a granted token, an accepted proxy login. */
    private static Map<String, byte[]> replies() {
        Map<String, byte[]> replies = new HashMap<>();
        // The proxy address is ignored: qt.network.host/port (pointAppHere) send every channel here.
        replies.put(key(authsvr_cmd_types.CMD_AUTHSVR, authsvr_subcmd_types.SUBCMD_SERVICEPROXY_LIST),
                new ServiceProxyListRsp.Builder().result(0)
                .iplist(Arrays.asList(0x0100007F)).portlist(Arrays.asList(8000)).build().toByteArray());
        replies.put(key(authsvr_cmd_types.CMD_AUTHSVR, authsvr_subcmd_types.SUBCMD_AUTH_TOKEN),
                new AuthTokenRsp.Builder().result(0).uuid("uuid-10001").openid("openid-10001")
                .qt_token(ByteString.encodeUtf8("token")).qt_access_token(ByteString.encodeUtf8("access"))
                .qt_auth(ByteString.encodeUtf8("auth")).expires(7200).is_new_user(0).build().toByteArray());
        replies.put(key(serviceproxy_cmd_types.CMD_SERVICEPROXY, serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN_EXT),
                new QTLoginRsp.Builder().result(0).build().toByteArray());
        // The account's role list (AccountGroupProtocol): the signed-in QQ account itself.
        AccountNameInfo self = new AccountNameInfo.Builder().account_type(1).account_name(ByteString.encodeUtf8("10001"))
                .nickname(ByteString.encodeUtf8("Player 10001")).uin_64(10001L).build();
        replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST),
                new GetUserAccountnameListRes.Builder().result(0)
                .accountnameinfo_list(Arrays.asList(self)).build().toByteArray());
        replies.put("tcp/554_1.bin", areaNames());
        return replies;
    }

    private static String key(ProtoEnum command, ProtoEnum subcmd) {
        return "tcp/" + command.getValue() + "_" + subcmd.getValue() + ".bin";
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
