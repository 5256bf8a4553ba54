package com.tencent.qt.sns.activity.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.tencent.qt.base.protocol.account.*;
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
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.LoginEntryActivity;
import com.tencent.qt.sns.zone.ChooseZoneActivity;

import okio.ByteString;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A run of the screens that need a QQ sign-in (its ticket and its user database). The player signs in
 * with QQ quick login, as the user does, against the stand-in backend; only the first sign-in of a
 * JVM starts a session, so each such screen has its own test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QQSignedInRun {

    protected final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    protected final BackendStandIn backend = new BackendStandIn(new ReplySource() {
        @Override
        protected byte[] get(String relativePath) {
            return replies.get(relativePath);
        }
    });
    protected Application app;

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Signs in with QQ quick login as the user does, in the PC zone, up to the main screen. */
    protected MainActivity signIn() throws Exception {
        serve(authsvr_cmd_types.CMD_AUTHSVR, authsvr_subcmd_types.SUBCMD_SERVICEPROXY_LIST, new ServiceProxyListRsp.Builder()
                .result(0).iplist(Arrays.asList(0x0100007F)).portlist(Arrays.asList(8000)).build());
        serve(authsvr_cmd_types.CMD_AUTHSVR, authsvr_subcmd_types.SUBCMD_AUTH_TOKEN, new AuthTokenRsp.Builder().result(0)
                .uuid("uuid-10001").openid("openid-10001").qt_token(utf8("token")).qt_access_token(utf8("access"))
                .qt_auth(utf8("auth")).expires(7200).is_new_user(0).build());
        serve(serviceproxy_cmd_types.CMD_SERVICEPROXY, serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN_EXT,
                new QTLoginRsp.Builder().result(0).build());
        serve(serviceproxy_cmd_types.CMD_SERVICEPROXY, serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO, new HelloRsp.Builder().result(0).build());
        AccountNameInfo self = new AccountNameInfo.Builder().account_type(1).account_name(utf8("uuid-10001")).nickname(utf8("Player 10001"))
                .uin_64(10001L).build();
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST,
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(self)).build());
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE,
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                        .accountname_info(self).cf_game_profile_list(Arrays.asList(new UserGameProfile.Builder().area_id(1).platid(1)
                                .nick(utf8("火线兵")).build())).build())).build());
        // The area names that FAreaNameManager asks for under the first commit's own command number, 0x22a.
        byte[] name = "电信一区".getBytes(StandardCharsets.UTF_8);
        ByteBuffer areas = ByteBuffer.allocate(35 + name.length);
        for (int value : new int[]{0x6c, 0x2a32, 0, 0, 0, 0xd4}) {
            areas.putInt(value);
        }
        replies.put("tcp/" + 0x22a + "_1.bin", areas.put((byte) 1).putInt(1).putInt(0).putShort((short) name.length).put(name).array());
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LaunchActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Activity next = next();
        if (next instanceof LoginEntryActivity) {
            next.findViewById(R.id.btn_quick_login).performClick();
            Activity quick = next();
            ViewGroup form = (ViewGroup) ((ViewGroup) quick.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("10001");
            form.getChildAt(1).performClick();
            shadowOf(next).receiveResult(quick.getIntent(), shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
            next = next();
        }
        if (next instanceof ChooseZoneActivity) { // only the first sign-in of a run asks for the zone
            next.findViewById(R.id.zone_pc).performClick();
            next.findViewById(R.id.btn_enter).performClick();
            next = next();
        }
        assertTrue(next.toString(), next instanceof MainActivity);
        shadowOf(app).clearNextStartedActivities();
        return (MainActivity) next;
    }

    /** The screen that the program starts next, once it has: sign-in steps wait for the backend. */
    protected Activity next() throws InterruptedException {
        for (int i = 0; i < 40 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return ScreenRun.startNext();
    }

    protected void serve(ProtoEnum command, ProtoEnum subcmd, Message reply) {
        replies.put("tcp/" + command.getValue() + "_" + subcmd.getValue() + ".bin", reply.toByteArray());
    }

    protected void waitFor(java.util.function.BooleanSupplier condition) {
        ScreenRun.waitFor(condition, backend);
    }

    protected static ByteString utf8(String text) {
        return ByteString.encodeUtf8(text);
    }

    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        T found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }
}
