package com.tencent.qt.sns.login;

import static com.tencent.qt.sns.ScreenRun.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.squareup.wire.Wire;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.protocol.authsvr.AuthTokenReq;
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
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.wxapi.WXEntryActivity;
import com.tencent.qt.sns.zone.ChooseZoneActivity;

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

import okio.ByteString;

/**
 * Sign-in with WeChat: the WeChat stand-in hands its code back through the app's WXEntryActivity,
 * the code goes to the authorization service as a WeChat-code account, and the accepted session
 * leads on to the zone chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {

    /**
     * Built for each test instance from replies(); it is started inside the test and stopped in
     * signOutAndStopBackend.
     */
    private final BackendStandIn backend = new BackendStandIn(replies());

    /**
     * Each value is a serialized Wire message with result 0, stored under the key that
     * ScreenRun.key forms from a command and subcommand pair.
     */
    private static Map<String, byte[]> replies() {
        Map<String, byte[]> replies = new HashMap<>();
        replies.put(key(authsvr_cmd_types.CMD_AUTHSVR, authsvr_subcmd_types.SUBCMD_SERVICEPROXY_LIST),
                new ServiceProxyListRsp.Builder().result(0).iplist(Arrays.asList(0x0100007F)).portlist(Arrays.asList(8000)).build().toByteArray());
        // The uuid and wx_openid set here come back at the end of the test as the session id
        // "uuid-wx" and the plat open id "wx-openid-7".
        replies.put(key(authsvr_cmd_types.CMD_AUTHSVR, authsvr_subcmd_types.SUBCMD_AUTH_TOKEN),
                new AuthTokenRsp.Builder().result(0).uuid("uuid-wx").openid("openid-wx")
                        .qt_token(ByteString.encodeUtf8("token")).qt_access_token(ByteString.encodeUtf8("access"))
                        .qt_auth(ByteString.encodeUtf8("auth")).expires(7200).is_new_user(0)
                        .wx_openid(ByteString.encodeUtf8("wx-openid-7")).build().toByteArray());
        replies.put(key(serviceproxy_cmd_types.CMD_SERVICEPROXY, serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN_EXT),
                new QTLoginRsp.Builder().result(0).build().toByteArray());
        replies.put(key(serviceproxy_cmd_types.CMD_SERVICEPROXY, serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO),
                new HelloRsp.Builder().result(0).build().toByteArray());
        // FAreaNameManager's game-area names (command 0x22a, big-endian): one area, id 1.
        byte[] name = "Area 1".getBytes(StandardCharsets.UTF_8);
        // The capacity matches exactly what is written: six ints (24 bytes), one byte, two ints
        // (8), one short (2) and the 6 bytes of "Area 1", giving 41. array() therefore returns
        // only written bytes.
        ByteBuffer areas = ByteBuffer.allocate(24 + 1 + 8 + 2 + name.length);
        for (int value : new int[]{0x6c, 0x2a32, 0, 0, 0, 0xd4}) {
            areas.putInt(value);
        }
        areas.put((byte) 1).putInt(1).putInt(0).putShort((short) name.length).put(name);
        // The key is built by hand in the tcp/<command>_<subcommand>.bin form. 0x22a is 554, so
        // the key is "tcp/554_1.bin".
        replies.put("tcp/" + 0x22a + "_1.bin", areas.array());
        return replies;
    }

    @After
    public void signOutAndStopBackend() {
        // ConnectorService.getDefault() is shared across tests, so the login made here must be
        // undone before the next test runs.
        ConnectorService.getDefault().logout();
        System.clearProperty(WXAPIFactory.ACCOUNT_PROPERTY);
        backend.stop();
    }

    @Test
    public void weChatCodeSignsInAndLeadsToTheZoneChooser() throws Exception {
        backend.start(0);
        backend.pointAppHere();
        // The property must be set before the login click, because the value read from it is what
        // the auth request is expected to carry.
        System.setProperty(WXAPIFactory.ACCOUNT_PROPERTY, "wx-code-7");
        Application app = RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();

        login.findViewById(R.id.btn_wx_login).performClick();
        // getNextStartedActivity removes the intent from the queue. The later peek then only sees
        // activities started after WXEntryActivity handles this one.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertNotNull("WeChat did not answer", answer);
        Activity entry = ScreenRun.open(answer);
        assertTrue(entry instanceof WXEntryActivity);
        // WXEntryActivity finishes as soon as it has passed the code on, so the sign-in goes on
        // without it.
        assertTrue(entry.isFinishing());

        ScreenRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, backend);
        assertEquals(ChooseZoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AuthTokenReq auth = null;
        // Every captured TCP request is scanned, and the last auth-token request wins if there are
        // several.
        for (Message m : backend.tcpRequests()) {
            if (m.command == authsvr_cmd_types.CMD_AUTHSVR.getValue() && m.subcmd == authsvr_subcmd_types.SUBCMD_AUTH_TOKEN.getValue()) {
                auth = new Wire().parseFrom(m.payload, AuthTokenReq.class);
            }
        }
        assertNotNull(auth);
        assertEquals("wx-code-7", auth.account_name.utf8());
        // account_type is a boxed Integer, so the expected value is boxed too and compared with
        // equals.
        assertEquals(Integer.valueOf(AccountType.AccountType_WeChatCode.getValue()), auth.account_type);
        assertEquals("uuid-wx", AuthorizeSession.getInstance().getSessionId());
        assertTrue(AuthorizeSession.getInstance().isWeChatAccount());
        assertEquals("wx-openid-7", AuthorizeSession.getInstance().getPlatOpenId());
    }
}
