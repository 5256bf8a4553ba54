package com.tencent.qtcf.grabzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qt.base.protocol.authsvr.AuthTokenRsp;
import com.tencent.qt.base.protocol.authsvr.ServiceProxyListRsp;
import com.tencent.qt.base.protocol.authsvr.authsvr_cmd_types;
import com.tencent.qt.base.protocol.authsvr.authsvr_subcmd_types;
import com.tencent.qt.base.protocol.cf.cfdataproxy.ChestKey;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserChestListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserChestInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.user_chest_type;
import com.tencent.qt.base.protocol.serviceproxy.QTLoginRsp;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.grabzone.box.CFBoxGetActivity;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.LoginEntryActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qtcf.grabzone.crazyzone.ChinaActionIntroduceActivity;
import com.tencent.qtcf.grabzone.crazyzone.ChinaMapFragment;

import oicq.wlogin_sdk.request.QuickLoginActivity;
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
import java.util.function.BooleanSupplier;

/**
 * Grab-zone screens whose layouts must fit their code: the chest list and the box screen that a chest
 * still short of keys opens, and the crazy-land China map with its introduction.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabZoneScreensTest {

    private BackendStandIn backend;
    private Application app;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void chestShortOfKeysOpensBoxScreenWithItsKeysShown() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        UserChestInfo recruit = new UserChestInfo.Builder().has_open_num(0).need_open_num(1).if_get_gift(1)
                .chest_type(user_chest_type.CHEST_TYPE_RECRUIT.getValue())
                .chest_key(new ChestKey.Builder().chest_list_key("R1").chest_sub_key("r").build()).build();
        UserChestInfo helped = new UserChestInfo.Builder().has_open_num(2).need_open_num(3).if_get_gift(0)
                .chest_type(user_chest_type.CHEST_TYPE_NORMAL.getValue())
                .chest_key(new ChestKey.Builder().chest_list_key("K1").chest_sub_key("S1").build()).build();
        replies.put("tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_"
                        + cf_data_proxy_subcmd.SUBCMD_QUERY_USER_CHEST_LIST.getValue() + ".bin",
                new QueryUserChestListRes.Builder().result(0).total_num(2)
                        .user_chest_list(Arrays.asList(helped, recruit)).build().toByteArray());
        putSignInReplies(replies);
        start(replies);
        signIn();

        ChestListActivity chests = Robolectric.buildActivity(ChestListActivity.class,
                new Intent(app, ChestListActivity.class)).setup().get();
        GridView grid = (GridView) chests.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The recruit chest is moved to the front; the chest that friends help open is second.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the chest opened nothing", next);
        assertEquals(CFBoxGetActivity.class.getName(), next.getComponent().getClassName());
        CFBoxGetActivity box = Robolectric.buildActivity(CFBoxGetActivity.class, next).setup().get();
        idle();
        assertFalse(box.isFinishing());
        assertTrue(((CheckBox) box.findViewById(R.id.lock_key_01)).isChecked());
        assertTrue(((CheckBox) box.findViewById(R.id.lock_key_02)).isChecked());
        assertFalse(((CheckBox) box.findViewById(R.id.lock_key_03)).isChecked());
        assertTrue(box.findViewById(R.id.lock_key_03).isShown());
        assertEquals("邀请好友开启", ((TextView) box.findViewById(R.id.sub_mit)).getText().toString());
    }

    @Test
    public void crazyLandMapShowsItsArtAndOpensItsIntroduction() throws Exception {
        start(new HashMap<>());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChinaMapFragment()).commitNow();
        idle();
        View map = host.findViewById(R.id.chinamapview);
        map.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // The map keeps its art's proportions at the screen's width.
        int artWidth = map.getBackground().getIntrinsicWidth();
        int artHeight = map.getBackground().getIntrinsicHeight();
        assertEquals(480, map.getMeasuredWidth());
        assertEquals(artHeight * 480 / artWidth, map.getMeasuredHeight());

        host.findViewById(R.id.button_explain).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("活动说明 opened nothing", next);
        assertEquals(ChinaActionIntroduceActivity.class.getName(), next.getComponent().getClassName());
        Activity intro = Robolectric.buildActivity(ChinaActionIntroduceActivity.class, next).setup().get();
        idle();
        View poster = intro.findViewById(R.id.introduce_post);
        int screenWidth = intro.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, poster.getLayoutParams().width);
        assertEquals((int) (191.0F * screenWidth / 480.0F), poster.getLayoutParams().height);
        assertTrue(((TextView) intro.findViewById(R.id.textView2)).getText().toString().contains("新兵宝箱"));
        assertTrue(intro.findViewById(R.id.textView4).isShown());
    }

    private void start(Map<String, byte[]> replies) throws Exception {
        backend = new BackendStandIn(replies);
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    /** What the sign-in needs from the backend: a proxy list, a granted token, an accepted proxy login. */
    private static void putSignInReplies(Map<String, byte[]> replies) {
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
        // The game-area names that FAreaNameManager asks for (its command 0x22a, subcommand 1; big-endian): area 1.
        byte[] name = "Area 1".getBytes(StandardCharsets.UTF_8);
        ByteBuffer areas = ByteBuffer.allocate(24 + 1 + 8 + 2 + name.length);
        for (int value : new int[]{0x6c, 0x2a32, 0, 0, 0, 0xd4}) {
            areas.putInt(value);
        }
        areas.put((byte) 1).putInt(1).putInt(0).putShort((short) name.length).put(name);
        replies.put("tcp/" + 0x22a + "_1.bin", areas.array());
    }

    /** Signs in as the user does (QQ登录, account typed on the quick-login screen) until the proxy is logged in. */
    private void signIn() throws Exception {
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
        waitFor(() -> ConnectorService.getDefault().isProxySuccess());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // The screens that the sign-in opens on its own are not part of these jobs.
        }
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue("no reply in time", condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
