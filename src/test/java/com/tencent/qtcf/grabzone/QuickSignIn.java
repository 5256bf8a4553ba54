package com.tencent.qtcf.grabzone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.protocol.authsvr.AuthTokenRsp;
import com.tencent.qt.base.protocol.authsvr.ServiceProxyListRsp;
import com.tencent.qt.base.protocol.authsvr.authsvr_cmd_types;
import com.tencent.qt.base.protocol.authsvr.authsvr_subcmd_types;
import com.tencent.qt.base.protocol.serviceproxy.HelloRsp;
import com.tencent.qt.base.protocol.serviceproxy.QTLoginRsp;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.LoginEntryActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.loginservice.ticket.MCFTicket;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.zone.ChooseZoneActivity;

import oicq.wlogin_sdk.request.QuickLoginActivity;
import com.tencent.qt.sns.login.loginservice.ticket.Ticket;
import okio.ByteString;

import org.robolectric.Robolectric;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The sign-in that screens of a signed-in user begin behind, shared by the tests: its backend replies, the user's steps
 * (up to the proxy login, or on through the zone chooser to the main screen), and the session that it leaves.
 */
public final class QuickSignIn {

    private QuickSignIn() {
    }

    /** What the sign-in needs from the backend: a proxy list, a granted token, an accepted proxy login. */
    public static void putReplies(Map<String, byte[]> replies) {
        int auth = authsvr_cmd_types.CMD_AUTHSVR.getValue();
        replies.put("tcp/" + auth + "_" + authsvr_subcmd_types.SUBCMD_SERVICEPROXY_LIST.getValue() + ".bin",
                new ServiceProxyListRsp.Builder().result(0).iplist(Arrays.asList(0x0100007F))
                        .portlist(Arrays.asList(8000)).build().toByteArray());
        replies.put("tcp/" + auth + "_" + authsvr_subcmd_types.SUBCMD_AUTH_TOKEN.getValue() + ".bin",
                new AuthTokenRsp.Builder().result(0).uuid("uuid-10001").openid("openid-10001")
                        .qt_token(ByteString.encodeUtf8("token")).qt_access_token(ByteString.encodeUtf8("access"))
                        .qt_auth(ByteString.encodeUtf8("auth")).expires(7200).is_new_user(0).build().toByteArray());
        replies.put("tcp/" + serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue() + "_"
                        + serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN_EXT.getValue() + ".bin",
                new QTLoginRsp.Builder().result(0).build().toByteArray());
        replies.put("tcp/" + serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue() + "_"
                        + serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO.getValue() + ".bin",
                new HelloRsp.Builder().result(0).build().toByteArray());
        // The game-area names that FAreaNameManager asks for (its command 0x22a, subcommand 1; big-endian): area 1.
        byte[] name = "Area 1".getBytes(StandardCharsets.UTF_8);
        ByteBuffer areas = ByteBuffer.allocate(24 + 1 + 8 + 2 + name.length);
        for (int value : new int[]{0x6c, 0x2a32, 0, 0, 0, 0xd4}) {
            areas.putInt(value);
        }
        areas.put((byte) 1).putInt(1).putInt(0).putShort((short) name.length).put(name);
        replies.put("tcp/" + 0x22a + "_1.bin", areas.array());
    }

    private static long uin;
    private static Ticket ssoTicket;
    private static MCFTicket proxyTicket;

    /**
     * Signs in as the user does (QQ登录, account typed on the quick-login screen) until the proxy is logged in; once
     * for the class, as the session lives on in the app's singletons. A later test's app starts without the stored
     * sign-in and logs the session out: the session that the sign-in left is then put back, as a start with the
     * stored sign-in does.
     */
    public static void signIn(Application app) throws Exception {
        AuthorizeSession session = AuthorizeSession.getInstance();
        if (ConnectorService.getDefault().isProxySuccess()) {
            if (!signedIn()) {
                session.onQqSsoTicket(uin, ssoTicket);
                session.setProxyTicket(proxyTicket);
                session.setTicketValid(true);
            }
            return;
        }
        logIn(app);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // The screens that the sign-in opens on its own are not part of these jobs.
        }
    }

    /**
     * Signs in as the user does and enters the zone (R.id.zone_pc or R.id.zone_mobile) on the zone chooser that
     * follows: the main screen that opens. Only the first sign-in of a JVM asks for the zone.
     */
    public static MainActivity toMain(Application app, int zone) throws Exception {
        logIn(app);
        Activity next = next(app);
        if (next instanceof ChooseZoneActivity) {
            next.findViewById(zone).performClick();
            next.findViewById(R.id.btn_enter).performClick();
            next = next(app);
        }
        assertTrue(String.valueOf(next), next instanceof MainActivity);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // What the main screen starts by itself is not part of these jobs.
        }
        return (MainActivity) next;
    }

    /**
     * The session that a sign-in leaves, for screens that a test opens without signing in: the proxy ticket of the
     * uuid; with an access token, that of a QQ account.
     */
    public static void session(String uuid, String accessToken) {
        MCFTicket ticket = new MCFTicket();
        ticket.uuid = uuid;
        if (accessToken != null) {
            ticket.tgpAccessToken = accessToken;
            ticket.setAccountType(AccountType.AccountType_QQ.getValue());
        }
        AuthorizeSession.getInstance().setProxyTicket(ticket);
        // What the proxy login's broadcast has the profile manager do: the reports' identity.
        CFMTAHelper.setLoginType(ticket.getAccountType());
        reports(uuid);
    }

    /** The reports' identity that a sign-in sets, for screens that a test opens without signing in. */
    public static void reports(String uuid) {
        CFMTAHelper.initMta(AuthorizeSession.getInstance().getUin() + "", uuid);
    }

    /** The screen that the program starts next, once it has: sign-in steps wait for the backend. */
    public static Activity next(Application app) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return ScreenRun.startNext();
    }

    /** QQ登录 on the sign-in screen, the account typed on the quick-login screen, until the proxy is logged in. */
    private static void logIn(Application app) throws Exception {
        AuthorizeSession session = AuthorizeSession.getInstance();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        Activity login = Robolectric.buildActivity(LoginEntryActivity.class, next).setup().get();
        login.findViewById(R.id.btn_quick_login).performClick();
        idle();
        Intent quick = shadowOf(app).getNextStartedActivity();
        Activity quickLogin = Robolectric.buildActivity(QuickLoginActivity.class, quick).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) quickLogin.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("10001");
        form.getChildAt(1).performClick();
        shadowOf(login).receiveResult(quick, shadowOf(quickLogin).getResultCode(), shadowOf(quickLogin).getResultIntent());
        for (int i = 0; i < 100 && !signedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue("not signed in", signedIn());
        uin = session.getUin();
        ssoTicket = session.getTicket();
        proxyTicket = session.getMcfTicket();
    }

    private static boolean signedIn() {
        return ConnectorService.getDefault().isProxySuccess() && AuthorizeSession.getInstance().isLoginValid();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
