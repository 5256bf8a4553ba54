package com.tencent.qt.sns.activity.user;

import android.app.Activity;
import android.app.Application;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.tencent.qt.base.protocol.account.*;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qtcf.grabzone.QuickSignIn;

import okio.ByteString;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
        QuickSignIn.putReplies(replies);
        AccountNameInfo self = new AccountNameInfo.Builder().account_type(1).account_name(utf8("uuid-10001")).nickname(utf8("Player 10001"))
                .uin_64(10001L).build();
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST,
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(self)).build());
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE,
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                        .accountname_info(self).cf_game_profile_list(Arrays.asList(new UserGameProfile.Builder().area_id(1).platid(1)
                                .nick(utf8("火线兵")).build())).build())).build());
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
        return QuickSignIn.toMain(app, R.id.zone_pc);
    }

    /** The screen that the program starts next, once it has: sign-in steps wait for the backend. */
    protected Activity next() throws InterruptedException {
        return QuickSignIn.next(app);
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
}
