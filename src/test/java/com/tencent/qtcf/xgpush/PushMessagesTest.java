package com.tencent.qtcf.xgpush;

import static com.tencent.qt.sns.ScreenRun.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.GameLogoutBattlePush;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.BusinessType;
import com.tencent.qt.base.protocol.chat.ExpressMsg;
import com.tencent.qt.base.protocol.serviceproxy.PushNotify;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;
import com.tencent.qt.base.protocol.xingeproxy.SetAccountTokenReq;
import com.tencent.qt.base.protocol.xingeproxy.SetAccountTokenRsp;
import com.tencent.qt.base.protocol.xingeproxy.cmd_types;
import com.tencent.qt.base.protocol.xingeproxy.subcmd_types;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.chat.ChatMessageReceiver;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.mobile.BattleMessageReceiver;
import com.tencent.qtcf.grabzone.QuickSignIn;
import com.tencent.qtcf.notification.NotificaionId;

import okio.ByteString;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Push: the signed-in account registers with the push service and reports its token; a push message
 * (through the push SDK's receivers) and a server push on the proxy connection (through
 * BroadcastCenter and the main screen) show the today's-battle notification with the pushed figures.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * The backend is static, so it is shared by the class's tests: signIn starts it and
     * stopBackend stops it once, after all of them.
     */
    private static final BackendStandIn BACKEND = new BackendStandIn(replies());

    private static Map<String, byte[]> replies() {
        Map<String, byte[]> replies = new HashMap<>();
        QuickSignIn.putReplies(replies);
        // Result 0 acknowledges the token report that the signed-in app sends.
        replies.put(key(cmd_types.CMD_XINGEPROXY, subcmd_types.SUBCMD_SET_ACCOUNT_TOKEN),
                new SetAccountTokenRsp.Builder().result(0).build().toByteArray());
        return replies;
    }

    @AfterClass
    public static void stopBackend() {
        BACKEND.stop();
    }

    @Test
    public void signedInAccountReportsItsTokenAndPushedBattlesShowTheirFigures() throws Exception {
        // A chat push before the app is connected shows the new-message notice (receiver registered with its filter).
        Application app = RuntimeEnvironment.getApplication();
        // The chat receiver is registered with data type 6, matching the message_type of the push
        // below.
        IntentFilter chat = new IntentFilter("com.tencent.qtcf.xgpush_message");
        chat.addDataType("cfxgmsg/6");
        app.registerReceiver(new ChatMessageReceiver(), chat);
        // The chat push has message_type 6 and an empty extend; it is sent before sign-in and must
        // still leave the new-message notice.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_TEXT_MESSAGE).setPackage(app.getPackageName())
                .putExtra("custom_content", "{\"message_type\":\"6\",\"message_extend\":\"\"}"));
        signIn();
        Message report = null;
        // Each round scans every TCP request recorded so far and keeps the last one with the
        // push-proxy command; the loop stops once one is found or after 200 rounds.
        for (int i = 0; i < 200 && report == null; i++) { // about 10 s: a worker thread reads the token before it is sent
            idle();
            for (Message request : BACKEND.tcpRequests()) {
                report = request.command == cmd_types.CMD_XINGEPROXY.getValue() ? request : report;
            }
        }
        assertNotNull("the token is reported", report);
        // The report's payload is decoded as the token request in order to compare its fields.
        SetAccountTokenReq sent = WireHelper.wire().parseFrom(report.payload, SetAccountTokenReq.class);
        assertEquals("the token the push service gave", XGPushConfig.getToken(app), sent.token.utf8());
        assertEquals("10001", sent.account.utf8());
        // The uuid matches the account signed in by QuickSignIn.
        assertEquals("uuid-10001", sent.uuid.utf8());

        // The push SDK hands a message to its receivers; the app passes its type-24 content to the
        // battle receiver (registered with its manifest filter: Robolectric drops the mime type).
        IntentFilter filter = new IntentFilter("com.tencent.qtcf.xgpush_message");
        // The wildcard type lets this receiver match type-24 messages.
        filter.addDataType("cfxgmsg/*");
        app.registerReceiver(new BattleMessageReceiver(), filter);
        // The battle figures are wrapped in an ExpressMsg with business type 1, Base64-encoded
        // without line breaks and URL-encoded, so that the result can sit inside the JSON string
        // of message_extend.
        String content = URLEncoder.encode(android.util.Base64.encodeToString(new ExpressMsg.Builder().business_type(1)
                .content(ByteString.of(battle(1234, 12.9f, 0.523f, 1.456f))).build().toByteArray(), android.util.Base64.NO_WRAP), "UTF-8");
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_TEXT_MESSAGE).setPackage(app.getPackageName())
                .putExtra("custom_content", "{\"message_type\":\"24\",\"message_extend\":\"" + content + "\"}"));
        idle();
        // The figures read kd 1.456 as 1.46, score 1234, kills 12.9 cut to 12, and rate 0.523 as
        // 52.3%.
        assertEquals("|1.46||1234||12||52.3%|", battleFigures(app));
        Notification chatNotice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificaionId.CHAT_MESSEAGE.getId());
        // The chat notice is still shown alongside the battle notification.
        assertEquals("the chat notice stays beside the battle's", "您收到1条新消息",
                String.valueOf(chatNotice.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // A server push on the proxy connection reaches the main screen through BroadcastCenter.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 2)).setup();
        idle();
        // The battle is wrapped with the game-logout battle business type and carried in the body
        // list of a PushNotify.
        byte[] express = new ExpressMsg.Builder().business_type(BusinessType.BUSINESS_TYPE_CF_APP_GAME_LOGOUT_BATTLE_NOTIFY.getValue())
                .content(ByteString.of(battle(2048, 20f, 0.6f, 2.5f))).build().toByteArray();
        // The backend must report that the push was sent over the app's proxy connection.
        assertTrue(BACKEND.push(serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(), serviceproxy_subcmd.SUBCMD_SERVICEPROXY_PUSH.getValue(),
                new PushNotify.Builder().body(Arrays.asList(ByteString.of(express))).build().toByteArray()));
        // The notification must be replaced by the new figures: kd 2.5 shown as 2.50, score 2048,
        // kills 20 and rate 0.6 shown as 60.0%.
        ScreenRun.waitFor(() -> "|2.50||2048||20||60.0%|".equals(battleFigures(app)), BACKEND);
    }

    /**
     * The uuid is the signed-in account's, so both battle pushes are for this user.
     */
    private static byte[] battle(int score, float kills, float rate, float kd) {
        return new GameLogoutBattlePush.Builder().uuid("uuid-10001").composite_score(score).today_kill(kills)
                .today_rate(rate).today_kd(kd).build().toByteArray();
    }

    /** The texts of the shown today's-battle notification's expanded view, or null. */
    private static String battleFigures(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(NotificaionId.TODAY_BATTLE_REPORT_MESSEAGE.getId());
        // The expanded view is inflated into a throwaway parent so that its texts can be read in
        // the same barred form as on screen.
        return shown == null ? null : ScreenRun.texts(shown.bigContentView.apply(app, new FrameLayout(app)));
    }

    /** Signs in as the user does (QQ登录, account typed on the quick-login screen). */
    private static Application signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shared backend is started here, so signIn must run before any request is expected.
        BACKEND.start(0);
        BACKEND.pointAppHere();
        QuickSignIn.signIn(app);
        return app;
    }

    /**
     * Advances the main looper by 200 ms of simulated time and runs what falls due, then sleeps 50
     * ms of real time so that worker threads can make progress between rounds.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
