package com.tencent.qtcf.grabzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qt.base.protocol.authsvr.AuthTokenRsp;
import com.tencent.qt.base.protocol.authsvr.ServiceProxyListRsp;
import com.tencent.qt.base.protocol.authsvr.authsvr_cmd_types;
import com.tencent.qt.base.protocol.authsvr.authsvr_subcmd_types;
import com.tencent.qt.base.protocol.cf.cfdataproxy.ChestKey;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.PoiData;
import com.tencent.qt.base.protocol.cf.personplay.SearchNearLandInfoRsp;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserChestListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserChestInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.user_chest_type;
import com.tencent.qt.base.protocol.serviceproxy.HelloRsp;
import com.tencent.qt.base.protocol.serviceproxy.QTLoginRsp;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.ClassBackend;
import com.tencent.qt.sns.grabzone.box.CFBoxGetActivity;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.LoginEntryActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;

import oicq.wlogin_sdk.request.QuickLoginActivity;
import okio.ByteString;

import org.junit.AfterClass;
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
 * Grab-zone screens whose layouts must fit their code, for a signed-in user: the zone menu on the map, and the
 * box screen that a chest still short of keys opens from the chest list.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabZoneScreensTest {

    private static final ClassBackend BACKEND = new ClassBackend();
    private Application app;

    @AfterClass
    public static void stopBackend() {
        BACKEND.stop();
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
        start(replies);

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
    public void zoneMenuDetailAndCoinsOpenTheZoneScreen() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        replies.put("tcp/" + grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue() + "_"
                        + grabland_personplay_subcmd_type.SUBCMD_GET_NEAR_LAND_INFO.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).search_near_landinfo_rsp(new SearchNearLandInfoRsp.Builder()
                        .status(0).data(Arrays.asList(land(3001L, "世界之窗", 22.5400, 113.9700),
                                land(3002L, "科技园", 22.5600, 113.9500))).build()).build().toByteArray());
        start(replies);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // From the main screen in the PC zone, which starts the location service.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1)).setup().get();
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // What the main screen starts by itself is not part of this job.
        }
        ZoneController.launch(main);
        GrabZoneActivity grab = (GrabZoneActivity) Robolectric.buildActivity(GrabZoneActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        // The user stands in the first zone: the map centres there and asks for the zones around.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5400);
        here.setLongitude(113.9700);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        View map = grab.findViewById(R.id.mapview);
        Bitmap frame = Bitmap.createBitmap(map.getWidth() > 0 ? map.getWidth() : 320, map.getHeight() > 0 ? map.getHeight() : 480,
                Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(frame));
        waitFor(() -> grab.findViewById(R.id.button1) != null && grab.findViewById(R.id.button1).isShown());

        Button detail = (Button) grab.findViewById(R.id.button1);
        assertEquals("详情", detail.getText().toString());
        detail.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RecentlyVisitorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3001L, next.getLongExtra("zone_id", 0));
        assertEquals(1, next.getIntExtra("operate_type", 0));
        assertEquals("世界之窗", next.getStringExtra("zone_name"));

        Button coins = (Button) grab.findViewById(R.id.button2);
        assertEquals("金币", coins.getText().toString());
        coins.performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("operate_type", 0));
        assertEquals(3001L, next.getLongExtra("zone_id", 0));
    }

    private static SearchNearLandInfoRsp.PoiDataOfLand land(long id, String name, double lat, double lng) {
        return new SearchNearLandInfoRsp.PoiDataOfLand.Builder().poi_data(new PoiData.Builder().ud_id(id)
                .title(ByteString.encodeUtf8(name)).location(new PoiData.Location.Builder().lat(lat).lng(lng).build())
                .build()).build();
    }

    private void start(Map<String, byte[]> replies) throws Exception {
        putSignInReplies(replies);
        BACKEND.serve(replies);
        app = RuntimeEnvironment.getApplication();
        signIn();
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

    /**
     * Signs in as the user does (QQ登录, account typed on the quick-login screen) until the proxy is logged in;
     * once for the class, as the session lives on in the app's singletons.
     */
    private void signIn() throws Exception {
        if (ConnectorService.getDefault().isProxySuccess()) {
            return;
        }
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
