/*
 * Robolectric tests that drive the grab-zone screens of a signed-in user against one class-wide
 * backend. The backend answers each request from a reply map keyed "tcp/" + command + "_" +
 * subcommand + ".bin", with http keys for pictures. Each test fills the map with wire-built
 * replies. openGrabZone adds the default zones, signs in, opens the main screen and launches the
 * grab zone. It then simulates a fix at zone 3001's centre until the zone menu shows. The test
 * then taps, follows the intents that were started and polls the main looper, because replies
 * arrive on other threads. After each test the teardown leaves the grab zone, and the backend is
 * stopped after the class.
 */
package com.tencent.qtcf.grabzone;

import static com.tencent.qt.sns.ScreenRun.open;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.map.geolocation.TencentLocationManager;
import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.AppendChatMemberReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.CreateChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionInfo;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatMemberRsp;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatSessionRsp;
import com.tencent.qt.base.protocol.chat.datasvr.SessionMembersList;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_cmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_subcmd_types;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CardSettings;
import com.tencent.qt.base.protocol.cf.cfdataproxy.ChestKey;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryGrablandUserProfileRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMapCityRankRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserCardsListRes;
import com.tencent.qt.base.protocol.cf.first_here.ComeHereRsp;
import com.tencent.qt.base.protocol.cf.grablandstore.ExchangeUserGoodsRsp;
import com.tencent.qt.base.protocol.cf.grablandstore.GetStoreGoodsListRsp;
import com.tencent.qt.base.protocol.cf.grablandstore.GoodsInfo;
import com.tencent.qt.base.protocol.cf.grablandstore.GrablandStoreProto;
import com.tencent.qt.base.protocol.cf.grablandstore.grabland_store_cmd_type;
import com.tencent.qt.base.protocol.cf.grablandstore.grabland_store_subcmd_type;
import com.tencent.qt.base.protocol.cf.first_here.Footprint;
import com.tencent.qt.base.protocol.cf.first_here.GetAllUsageStepRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetFootprintRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetHasBeenToRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetMsgsRsp;
import com.tencent.qt.base.protocol.cf.first_here.PlayerMsg;
import com.tencent.qt.base.protocol.cf.first_here.UsageStep;
import com.tencent.qt.base.protocol.cf.first_here.first_here_cmd_types;
import com.tencent.qt.base.protocol.cf.first_here.first_here_subcmd_types;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.Location;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.SearchPoiRsp;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.XNode;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.lbscloudproxy_cmd_types;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.lbscloudproxy_subcmd_types;
import com.tencent.qt.base.protocol.cf.personplay.CollectLandClipRsp;
import com.tencent.qt.base.protocol.cf.personplay.CreateGroupChatFromGrablandRsp;
import com.tencent.qt.base.protocol.cf.personplay.GetLandInfoRsp;
import com.tencent.qt.base.protocol.cf.personplay.SearchNearChatGroupsRsp;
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
import com.tencent.qt.base.protocol.gamecycle.SessionType;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.ClassBackend;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CacheConversation;
import com.tencent.qt.sns.grabzone.box.CFBoxGetActivity;
import com.tencent.qtcf.grabzone.crazyzone.CFCityRangeActivity;

import okio.ByteString;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Grab-zone screens for a signed-in user, on served replies: the zone menu on the map with the zone screen that its
 * 详情 and 金币 open (with the chat room that a zone without one creates) and the card list that its 神器 opens, the
 * user's assets and footprints, the chat rooms near by,
 * the box screen that a chest still short of keys opens from the chest list, and the chest and city-rank notices that the
 * server pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabZoneScreensTest {

    /**
     * Shared by every test and stopped only after the class. Each test hands it a reply map
     * through start, and a test may serve a changed map again partway through.
     */
    private static final ClassBackend BACKEND = new ClassBackend();
    /**
     * Key prefix for person-play replies. Each key below adds a subcommand value and ".bin",
     * matching the form the backend looks requests up by.
     */
    private static final String PERSON_PLAY = "tcp/" + grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue() + "_";
    /**
     * Same prefix form for the first-here command, whose replies cover visitor messages,
     * has-been-to, footprints and mission steps.
     */
    private static final String FIRST_HERE = "tcp/" + first_here_cmd_types.CMD_FIRST_HERE.getValue() + "_";
    /**
     * Set by start. Tests read started intents from it, register receivers on it and send
     * broadcasts through it.
     */
    private Application app;
    // The location service that the first main screen started keeps listening to this manager for the class.
    private static LocationManager locations;
    /**
     * The user's fix. openGrabZone creates it at zone 3001's centre (22.5400, 113.9700), and tests
     * move its latitude and simulate it again.
     */
    private android.location.Location here;

    /**
     * Null in tests that never open the grab zone, so the teardown skips them.
     */
    private ActivityController<GrabZoneActivity> zoneScreen;

    @AfterClass
    public static void stopBackend() {
        BACKEND.stop();
    }

    /**
     * The user leaves the grab zone once the zone lists it asked for have come (each kind is asked for one at a time),
     * which stops its location watch: the next test's screen starts it again.
     */
    @After
    public void leaveGrabZone() throws InterruptedException {
        if (zoneScreen != null) {
            // 15 rounds of 200 ms of looper time and 100 ms of real sleep. That gives 3 s of
            // looper time and about 1.5 s of wall time for the last zone replies to come in from
            // the backend's threads.
            for (int i = 0; i < 15; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            // The screen goes through pause, stop and destroy in lifecycle order, as a real exit
            // would.
            zoneScreen.pause().stop().destroy();
        }
    }

    @Test
    public void chestShortOfKeysOpensBoxScreenWithItsKeysShown() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        UserChestInfo recruit = new UserChestInfo.Builder().has_open_num(0).need_open_num(1).if_get_gift(1)
                .chest_type(user_chest_type.CHEST_TYPE_RECRUIT.getValue())
                .chest_key(new ChestKey.Builder().chest_list_key("R1").chest_sub_key("r").build()).build();
        // 2 of 3 keys used. The box screen should show two keys checked and one open, leaving the
        // chest one key short.
        UserChestInfo helped = new UserChestInfo.Builder().has_open_num(2).need_open_num(3).if_get_gift(0)
                .chest_type(user_chest_type.CHEST_TYPE_NORMAL.getValue())
                .chest_key(new ChestKey.Builder().chest_list_key("K1").chest_sub_key("S1").build()).build();
        // The reply lists the helped chest first and the recruit chest second. Only the screen's
        // own ordering puts the recruit chest ahead, which is why position 1 is the helped chest.
        replies.put("tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_"
                        + cf_data_proxy_subcmd.SUBCMD_QUERY_USER_CHEST_LIST.getValue() + ".bin",
                new QueryUserChestListRes.Builder().result(0).total_num(2)
                        .user_chest_list(Arrays.asList(helped, recruit)).build().toByteArray());
        start(replies);

        ChestListActivity chests = Robolectric.buildActivity(ChestListActivity.class,
                new Intent(app, ChestListActivity.class)).setup().get();
        GridView grid = (GridView) chests.findViewById(R.id.gridView1);
        // The adapter fills after the reply arrives off the main thread, so the count is polled.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The recruit chest is moved to the front; the chest that friends help open is second.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        // getNextStartedActivity pops the intent that the tap started. Null would mean the tap
        // started nothing.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the chest opened nothing", next);
        assertEquals(CFBoxGetActivity.class.getName(), next.getComponent().getClassName());
        CFBoxGetActivity box = Robolectric.buildActivity(CFBoxGetActivity.class, next).setup().get();
        // Runs a second of looper time so the box screen's posted work is done before its views
        // are read.
        idle();
        assertFalse(box.isFinishing());
        // Keys one and two checked match has_open_num 2. Key three is unchecked but still shown,
        // because need_open_num is 3.
        assertTrue(((CheckBox) box.findViewById(R.id.lock_key_01)).isChecked());
        assertTrue(((CheckBox) box.findViewById(R.id.lock_key_02)).isChecked());
        assertFalse(((CheckBox) box.findViewById(R.id.lock_key_03)).isChecked());
        assertTrue(box.findViewById(R.id.lock_key_03).isShown());
        // While keys are still short, the submit button asks the user to invite friends.
        assertEquals("邀请好友开启", ((TextView) box.findViewById(R.id.sub_mit)).getText().toString());
    }

    @Test
    public void zoneMenuDetailShowsTheServedZoneAndItsVisitors() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Seconds since the epoch, the unit visittime takes. Messages 60 s and 7200 s old render
        // as 1分钟前 and 2小时前.
        long now = System.currentTimeMillis() / 1000;
        replies.put(FIRST_HERE + first_here_subcmd_types.SUBCMD_GET_MSGS.getValue() + ".bin",
                new GetMsgsRsp.Builder().result(0).msgs(Arrays.asList(
                        message("uuid-a", "到此一游A", now - 60), message("uuid-b", "到此一游B", now - 7200))).build().toByteArray());
        // Profiles for both visitor uuids, so each message row can show a name.
        replies.put("tcp/" + profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue() + "_"
                        + profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE.getValue() + ".bin",
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(
                        user("uuid-a", "甲"), user("uuid-b", "乙"))).build().toByteArray());
        GrabZoneActivity grab = openGrabZone(replies);

        // button1 and button2 are the zone menu's buttons, which openGrabZone has already waited
        // to see shown.
        Button detail = (Button) grab.findViewById(R.id.button1);
        assertEquals("详情", detail.getText().toString());
        detail.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // zone_id is the zone the user stands in. operate_type is 1 for this entry, 2 for the
        // coins entry and 4 for a zone opened from its map marker.
        assertEquals(3001L, next.getLongExtra("zone_id", 0));
        assertEquals(1, next.getIntExtra("operate_type", 0));
        Activity zone = open(next);
        // 乙 belongs to the older message, so waiting for it means both rows and both profiles have
        // arrived.
        waitFor(() -> rows(zone.getWindow().getDecorView()).contains("|乙|"));
        // The served zone name, each visitor's message with the name of the served user, and the zone's buttons.
        String rows = rows(zone.getWindow().getDecorView());
        // Row format: each row in braces and each text in bars. Runs of empty bars are views in
        // the row with no text.
        assertTrue(rows, rows.contains("{|1分钟前||甲||||到此一游A|}{|2小时前||乙||||到此一游B|}"));
        String shown = texts(zone.getWindow().getDecorView());
        assertTrue(shown, shown.contains("|世界之窗广场|") && shown.contains("|收取金币||进入聊天室|"));
    }

    @Test
    public void cityCheckOfTheUsersPlaceEndsAsAFailedLookup() throws Exception {
        // Only openGrabZone's defaults are served; nothing answers the city check.
        openGrabZone(new HashMap<>());
        // The key is the manifest's placeholder and the geocoder an outside service that no stand-in serves.
        waitFor(() -> ShadowLog.getLogsForTag("ZoneController").stream()
                .anyMatch(entry -> entry.msg.equals("query open city: status=false, result=null")));
    }

    @Test
    public void anotherZoneTappedOnTheMapShowsItsInfoAndOpensItsDetail() throws Exception {
        GrabZoneActivity grab = openGrabZone(new HashMap<>());
        // The served zone's name, its coins still there (by the served land info) and its distance from the user.
        grab.findViewById(R.id.zones).findViewById(3002).performClick();
        waitFor(() -> shownDialog("详情") != null);
        Dialog info = shownDialog("详情");
        // 距3030米 is the distance between the two served centres. 0.02° of latitude is about 2.22
        // km and 0.02° of longitude at 22.55° is about 2.05 km, about 3.03 km in all.
        assertEquals("|科技园||未收取||距3030米||详情|", texts(info.getWindow().getDecorView()));
        info.findViewById(R.id.detail_button).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RecentlyVisitorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3002L, next.getLongExtra("zone_id", 0));
        // 4 is the operate_type for a zone opened from its map marker rather than from the menu.
        assertEquals(4, next.getIntExtra("operate_type", 0));
        // The user is not in that zone: its screen shows the served zone but offers no coins to collect.
        Activity zone = open(next);
        waitFor(() -> texts(zone.getWindow().getDecorView()).contains("|世界之窗广场|"));
        // The land info reply always names 3001's 世界之窗广场, whichever zone is asked for. So the 3002
        // screen shows that name, and only the collect button differs.
        assertFalse(zone.findViewById(R.id.cfbtn_collect_clip).isEnabled());
    }

    @Test
    public void zoneMenuCoinsCollectsTheCoinsAndOpensTheAwardedChest() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // The collect reply gives 30 coins and an award chest key. The key uses the person-play
        // package's own ChestKey, not the data-proxy one.
        replies.put(PERSON_PLAY + grabland_personplay_subcmd_type.SUBCMD_COLLECT_LAND_CLIP.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).collect_land_clip_rsp(new CollectLandClipRsp.Builder().get_clip_num(30)
                        .award_chest_key(new com.tencent.qt.base.protocol.cf.personplay.ChestKey.Builder().chest_list_key("K1")
                                .chest_sub_key("S1").build()).build()).build().toByteArray());
        GrabZoneActivity grab = openGrabZone(replies);

        Button coins = (Button) grab.findViewById(R.id.button2);
        assertEquals("金币", coins.getText().toString());
        coins.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // 2 is the operate_type for the coins entry, as against 1 for 详情.
        assertEquals(2, next.getIntExtra("operate_type", 0));
        Activity zone = open(next);
        // The zone screen collects at once: the coin dialog shows the served count, the chest dialog opens the chests.
        waitFor(() -> shownDialog("获得碎片 x30") != null && shownDialog("开启") != null);
        Button open = (Button) shownDialog("开启").findViewById(R.id.operate_button);
        open.performClick();
        // The chest dialog's 开启 button leads to the chest list.
        assertEquals(ChestListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After the collect succeeds, the zone screen's collect button reads 已领取.
        assertEquals("已领取", ((Button) zone.findViewById(R.id.cfbtn_collect_clip)).getText().toString());
    }

    @Test
    public void zoneMenuCoinsAnsweredWithoutTheCollectedCountShowsTheFailure() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // result 0 but no collect_land_clip_rsp: a success code with no collected count, which the
        // screen reports as a failure.
        replies.put(PERSON_PLAY + grabland_personplay_subcmd_type.SUBCMD_COLLECT_LAND_CLIP.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).build().toByteArray());
        GrabZoneActivity grab = openGrabZone(replies);

        grab.findViewById(R.id.button2).performClick();
        open(shadowOf(app).getNextStartedActivity());
        // Toasts are read through their view's texts. Polled, because the reply arrives off the
        // main thread.
        waitFor(() -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).contains("|收取失败|"));
    }

    @Test
    public void firstVisitToAZoneLeavesTheUsersMessageAmongItsVisitors() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // No footprint here, overriding openGrabZone's default of an earlier visit to 3001, so the
        // zone screen treats this as a first visit.
        replies.put(FIRST_HERE + first_here_subcmd_types.SUBCMD_GET_HAS_BEEN_TO.getValue() + ".bin",
                new GetHasBeenToRsp.Builder().result(0).build().toByteArray());
        // The first-here reply carries an empty message.
        replies.put(FIRST_HERE + first_here_subcmd_types.SUBCMD_FIRST_HERE.getValue() + ".bin",
                new ComeHereRsp.Builder().result(0).message(ByteString.EMPTY).build().toByteArray());
        // The signed-in user's profile (the uuid of the sign-in reply).
        replies.put("tcp/" + profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue() + "_"
                        + profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE.getValue() + ".bin",
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(user("uuid-10001", "我"),
                        user("uuid-b", "乙")))
                        .build().toByteArray());
        GrabZoneActivity grab = openGrabZone(replies);

        grab.findViewById(R.id.button1).performClick();
        Activity zone = open(shadowOf(app).getNextStartedActivity());
        // The user has not been here: the dialog names the served zone and offers a slogan to send.
        waitFor(() -> shownDialog("到此一游") != null);
        Dialog dialog = shownDialog("到此一游");
        // The dialog selects its slogan 100 ms after it shows; the user types after that.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // The prompt takes the zone name from the land info reply.
        assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView())
                .contains("|恭喜！这是你第一次到世界之窗广场，写下你到此一游的宣言吧。|"));
        ((EditText) dialog.findViewById(R.id.etInputMessage)).setText("我来过这里");
        // The message list as it reads after the send: the user's message now, then the older one
        // 7200 s earlier.
        replies.put(FIRST_HERE + first_here_subcmd_types.SUBCMD_GET_MSGS.getValue() + ".bin", new GetMsgsRsp.Builder().result(0)
                .msgs(Arrays.asList(message("uuid-10001", "我来过这里", System.currentTimeMillis() / 1000),
                        message("uuid-b", "到此一游B", System.currentTimeMillis() / 1000 - 7200))).build().toByteArray());
        // The changed map is served again, so the reload after the send gets the new list.
        BACKEND.serve(replies);
        // The dialog sends the message with the user's name once the own profile has come.
        waitFor(() -> DataCenter.getInstance().getUserFromNet("uuid-10001", null).name != null);
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !dialog.isShowing());
        // 提交成功 is the toast of a successful send.
        assertEquals("|提交成功|", texts(ShadowToast.getLatestToast().getView()));
        // The visitors are loaded again: the user's message is among them.
        waitFor(() -> rows(zone.getWindow().getDecorView()).contains("|乙|"));
        // The match starts at the user's name, so the time text of a message sent just now is not
        // checked.
        assertTrue(rows(zone.getWindow().getDecorView()).contains("|我||||我来过这里|}{|2小时前||乙||||到此一游B|}"));
    }

    @Test
    public void zoneWithoutAChatRoomCreatesOneForCoinsAndEntersIt() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // 150 coins, the balance that the create dialog shows.
        replies.put("tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_"
                        + cf_data_proxy_subcmd.SUBCMD_QUERY_GRABLAND_USER_PROFILE.getValue() + ".bin",
                new QueryGrablandUserProfileRes.Builder().result(0).clip_num(150).build().toByteArray());
        // The create reply: a new session room-9 owned by the signed-in user.
        replies.put(PERSON_PLAY + grabland_personplay_subcmd_type.SUBCMD_CREATE_GROUP_CHAT_FROM_GRABLAND.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).create_group_chat_from_grabland_rsp(new CreateGroupChatFromGrablandRsp.Builder()
                        .create_chat_session_rsp(new CreateChatSessionResp.Builder().result(0).owner_id("uuid-10001")
                                .chat_session_id("room-9").build()).build()).build().toByteArray());
        // The new room's session and its two members, the user among them.
        serveRoom(replies, "room-9", "uuid-10001", "uuid-b");
        GrabZoneActivity grab = openGrabZone(replies);
        // The zone has no chat room yet.
        replies.put(PERSON_PLAY + grabland_personplay_subcmd_type.SUBCMD_GET_LAND_INFO.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).get_land_info_rsp(new GetLandInfoRsp.Builder().land_id(3001).user_status(0)
                        .land_name("世界之窗广场").build()).build().toByteArray());
        // openGrabZone always puts its own land info, which has room-1. So the one without a room
        // is put after it and the map is served again.
        BACKEND.serve(replies);

        grab.findViewById(R.id.button1).performClick();
        Activity zone = open(shadowOf(app).getNextStartedActivity());
        Button create = (Button) zone.findViewById(R.id.cfbtn_chat_room);
        // The button text follows the land info, which arrives after the screen opens.
        waitFor(() -> "创建聊天室".equals(create.getText().toString()));
        // The room costs coins: the dialog shows the user's; its close mark closes it without creating one.
        create.performClick();
        waitFor(() -> shownDialog("150金币") != null);
        Dialog dialog = shownDialog("150金币");
        View close = dialog.findViewById(R.id.iv_close);
        assertTrue(close.getHeight() > 0);
        ScreenRun.touch(close);
        assertFalse(dialog.isShowing());
        Thread.sleep(900);
        create.performClick();
        waitFor(() -> shownDialog("150金币") != null);
        // Confirming creates the room from the served reply and then enters it.
        shownDialog("150金币").findViewById(R.id.operate_button).performClick();
        // peek leaves the intent in place for the class check on the next line, which pops it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zoneChatRoomIsJoinedWithTheUsersDistanceFromTheZone() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        replies.put("tcp/" + profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue() + "_"
                        + profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE.getValue() + ".bin",
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(user("uuid-10001", "我")))
                        .build().toByteArray());
        // room-1's members are two other users, so the signed-in user is not yet in it.
        serveRoom(replies, "room-1", "uuid-a", "uuid-b");
        GrabZoneActivity grab = openGrabZone(replies);
        waitFor(() -> DataCenter.getInstance().getUserFromNet("uuid-10001", null).name != null);
        // The user walks 111 m north of the zone's centre, still inside it.
        here.setLatitude(22.5410);
        // Each round runs 20 s of looper time so the location request's interval has passed. It
        // then restamps the fix and simulates a copy of it, until the location helper logs the new
        // latitude.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(new android.location.Location(here));
            // 22.5410 is logged as 22.541, so the prefix matches the new fix whatever digits
            // follow the longitude.
            return ShadowLog.getLogsForTag("LocationHelper").stream().anyMatch(entry -> entry.msg.contains("(22.541,113.97"));
        });

        grab.findViewById(R.id.button1).performClick();
        Activity zone = open(shadowOf(app).getNextStartedActivity());
        Button enter = (Button) zone.findViewById(R.id.cfbtn_chat_room);
        waitFor(() -> "进入聊天室".equals(enter.getText().toString()));
        // The user is not in the room yet: the app joins it, telling the room how far (in km) the user is from the zone.
        enter.performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String joined = null;
        // Checks every request the backend took. If several join requests were sent, the last one
        // is what gets checked.
        for (Message request : BACKEND.tcpRequests()) {
            if (request.command == chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue()
                    && request.subcmd == chatmgrsvr_subcmd_types.SUBMCD_APPEND_CHAT_MEMBER.getValue()) {
                joined = new Wire().parseFrom(request.payload, AppendChatMemberReq.class).lbs_info.utf8();
            }
        }
        // 0.001° of latitude is about 111 m. The join carries that as "0.11" with the user's uuid.
        assertEquals("{\"distance\":\"0.11\",\"uuid\":\"uuid-10001\"}", joined);
    }

    @Test
    public void userWalkingDeeperIntoAnOverlappingZoneIsInThatZone() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // A third zone overlaps the first: its centre stands 600 m north of the first's (each is 500 m wide).
        replies.put(PERSON_PLAY + grabland_personplay_subcmd_type.SUBCMD_GET_NEAR_LAND_INFO.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).search_near_landinfo_rsp(new SearchNearLandInfoRsp.Builder()
                        .status(0).data(Arrays.asList(land(3001L, "世界之窗", 22.5400, 113.9700), land(3003L, "海岸城", 22.5454, 113.9700),
                                land(3002L, "科技园", 22.5600, 113.9500))).build()).build().toByteArray());
        GrabZoneActivity grab = openGrabZone(replies);
        // The user walks 450 m north: 50 m inside the first zone's edge, 350 m inside the other's.
        here.setLatitude(22.54405);
        // 0.00405° north is about 450 m from 3001's centre and about 150 m short of 3003's. The
        // test expects 3003, the zone with the nearer centre.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(new android.location.Location(here));
            return ShadowLog.getLogsForTag("ZoneController").stream().anyMatch(entry -> entry.msg.equals("enter zone: 3003"));
        });
        grab.findViewById(R.id.button1).performClick();
        // The detail entry now carries the second zone's id.
        assertEquals(3003L, shadowOf(app).getNextStartedActivity().getLongExtra("zone_id", 0));
    }

    @Test
    public void missionListShowsEachMissionInItsServedState() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // The zone mission is done past its steps, the coin mission not yet.
        replies.put(FIRST_HERE + first_here_subcmd_types.SUBCMD_GET_ALL_USAGE_STEP.getValue() + ".bin", new GetAllUsageStepRsp.Builder()
                .result(0).steps(Arrays.asList(new UsageStep.Builder().missionid(10008).finish_step(2).total_step(1).build(),
                        new UsageStep.Builder().missionid(10009).finish_step(0).total_step(1).build())).build().toByteArray());
        GrabZoneActivity grab = openGrabZone(replies);

        // The dialog is looked up right after the tap, with no wait.
        grab.findViewById(R.id.mission_button).performClick();
        Dialog missions = shownDialog("任务一");
        // 10008, with 2 finished steps of 1, reads 已完成, and 10009, with 0 of 1, reads 进入任务. The
        // third mission has no served step and reads 暂未开启.
        assertEquals("|关闭||任务一||已完成||任务二||进入任务||任务三||暂未开启|", texts(missions.getWindow().getDecorView()));
        missions.findViewById(R.id.imageView2).performClick();
        assertFalse(missions.isShowing());
    }

    @Test
    public void oldStoreListsTheServedGoodsAndExchangesOneForCoins() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Store command prefix, shared by the list key and the exchange key.
        String store = "tcp/" + grabland_store_cmd_type.CMD_GRABLAND_STORE.getValue() + "_";
        replies.put(store + grabland_store_subcmd_type.SUBCMD_GET_STORE_GOODS_LIST.getValue() + ".bin", new GrablandStoreProto.Builder()
                .result(0).get_store_goods_list_rsp(new GetStoreGoodsListRsp.Builder().total_num(2).goods_list(Arrays.asList(
                        goods(7, "CF极品宝箱", 300, "开出神器"), goods(8, "黄金宝箱", 100, "开出金币"))).build()).build().toByteArray());
        // The exchange reply's clip_num 400 is the new balance: the 500 from the intent less the
        // 100-coin price.
        replies.put(store + grabland_store_subcmd_type.SUBCMD_EXCHANGE_USER_GOODS.getValue() + ".bin", new GrablandStoreProto.Builder()
                .result(0).exchange_user_goods_rsp(new ExchangeUserGoodsRsp.Builder().goods_id(8).goods_type_id(1).clip_num(400)
                        .build()).build().toByteArray());
        start(replies);
        // An old-version screen that nothing opens: its start is the intent with the user's coins.
        Activity shop = open(new Intent(app, GrabZoneStoreActivity.class).putExtra("clip_number", 500));
        GridView goods = (GridView) shop.findViewById(R.id.gridView1);
        // Counts child views, not the adapter, so both cells are laid out before their texts are
        // read.
        waitFor(() -> goods.getChildCount() == 2);
        assertEquals("|CF极品宝箱||300金币||购买|", texts(goods.getChildAt(0)));
        assertEquals("|黄金宝箱||100金币||购买|", texts(goods.getChildAt(1)));

        goods.getChildAt(1).findViewById(R.id.button_view).performClick();
        // Found by its whole text run: the name, the close text, the introduction, the price, and
        // the balance from the intent's 500.
        Dialog confirm = shownDialog("黄金宝箱||关闭||开出金币||100||我的金币：||500金币||确认兑换|");
        // A button with no height cannot be tapped. The wait message names the button when this
        // fails.
        ScreenRun.waitFor(() -> confirm.findViewById(R.id.button_left).getHeight() > 0, () -> "确认兑换 has no room");
        confirm.findViewById(R.id.button_left).performClick();
        waitFor(() -> shownDialog("兑换成功") != null);
        // The balance after the exchange comes from the reply's clip_num.
        assertTrue(texts(shownDialog("兑换成功").getWindow().getDecorView()).contains("|黄金宝箱||我的金币：||400金币||查看||关闭|"));
        // The goods' content leaves the balance and the buttons their room in the dialog.
        assertTrue(shownDialog("兑换成功").findViewById(R.id.button_right).getHeight() > 0);
    }

    private static GoodsInfo goods(int id, String name, int price, String introduction) {
        // goods_type_id is 1 for every item. The name and introduction go in as UTF-8 bytes, the
        // form the message carries.
        return new GoodsInfo.Builder().goods_id(id).goods_name(ByteString.encodeUtf8(name)).goods_price(price).goods_type_id(1)
                .goods_introduction(ByteString.encodeUtf8(introduction)).build();
    }

    /** The shown dialog that shows the text, or null. */
    private static Dialog shownDialog(String text) {
        // Dialogs that have since closed can still be in the shown list, so isShowing filters
        // them. The leading bar makes the text match only at the start of a view's text: "150金币"
        // matches a view reading 150金币 but not one reading 1150金币.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("|" + text)) {
                return dialog;
            }
        }
        // Null when no open dialog matches, which lets callers use the lookup as a wait condition.
        return null;
    }

    @Test
    public void artifactButtonOfTheZoneWithANearCardListsTheUsersCards() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Two owned cards, which the card screen shows as 我拥有的卡牌：2.
        replies.put("tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_"
                        + cf_data_proxy_subcmd.SUBCMD_QUERY_USER_CARDS_LIST.getValue() + ".bin",
                new QueryUserCardsListRes.Builder().result(0).total_num(2).user_cards_list(Arrays.asList(card(1L, "黄金卡"),
                        card(2L, "白银卡"))).build().toByteArray());
        GrabZoneActivity grab = openGrabZone(replies);

        // The user walks on in the zone: the cards around are asked for, and the menu shows the button of the card near by
        // once the zones are laid out again.
        here.setLatitude(22.5410);
        // Button3 stays hidden until a card lies near the user.
        Button artifacts = (Button) grab.findViewById(R.id.Button3);
        waitFor(() -> {
            // A fix is passed on at most every 5 s (the location request's interval) of the looper's clock.
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(here);
            return artifacts.isShown();
        });
        assertEquals("神器", artifacts.getText().toString());
        artifacts.performClick();
        Activity cards = open(shadowOf(app).getNextStartedActivity());
        waitFor(() -> texts(cards.getWindow().getDecorView()).contains("|我拥有的卡牌：2|"));
        assertTrue(texts(cards.getWindow().getDecorView()).contains("|黄金卡||白银卡|"));
    }

    @Test
    public void myAssetsShowTheServedGoldAndFootprints() throws Exception {
        // Footprint times render in the default zone. Under GMT+8, these epoch seconds, which fall
        // on midnight UTC, show as 08:00:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Map<String, byte[]> replies = new HashMap<>();
        replies.put("tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_"
                        + cf_data_proxy_subcmd.SUBCMD_QUERY_GRABLAND_USER_PROFILE.getValue() + ".bin",
                new QueryGrablandUserProfileRes.Builder().result(0).clip_num(1234).build().toByteArray());
        // The two visit times are exactly 86400 s apart, one day.
        replies.put(FIRST_HERE + first_here_subcmd_types.SUBCMD_GET_FOOTPRINT.getValue() + ".bin",
                new GetFootprintRsp.Builder().result(0).total_num(2).footprints(Arrays.asList(
                        new Footprint.Builder().territory(3001).visittime(1425945600L).latitude(22.54).longitude(113.97).land_name("世界之窗").build(),
                        new Footprint.Builder().territory(3002).visittime(1426032000L).latitude(22.56).longitude(113.95).land_name("科技园").build()))
                        .build().toByteArray());
        GrabZoneActivity grab = openGrabZone(replies);

        grab.findViewById(R.id.cf_gz_my_button).performClick();
        Activity assets = open(shadowOf(app).getNextStartedActivity());
        waitFor(() -> texts(assets.getWindow().getDecorView()).contains("|金币: 1234|"));
        assets.findViewById(R.id.my_footprints).performClick();
        Activity footprints = open(shadowOf(app).getNextStartedActivity());
        ListView list = (ListView) footprints.findViewById(R.id.listView1);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("{|世界之窗||2015年3月10日 08:00:00|}{|科技园||2015年3月11日 08:00:00|}", rows(list));
        // A height on the second row shows it was laid out, not only added.
        assertTrue(list.getChildAt(1).getHeight() > 0);
        // Each footprint is marked on the map by its zone.
        assertNotNull(footprints.findViewById(R.id.geoViewGroup).findViewById(3002));
    }

    @Test
    public void footprintsServedWithoutATotalAreStillListed() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Map<String, byte[]> replies = new HashMap<>();
        // No total_num is set. The single footprint must still be listed.
        replies.put(FIRST_HERE + first_here_subcmd_types.SUBCMD_GET_FOOTPRINT.getValue() + ".bin",
                new GetFootprintRsp.Builder().result(0).footprints(Arrays.asList(
                        new Footprint.Builder().territory(3001).visittime(1425945600L).latitude(22.54).longitude(113.97).land_name("世界之窗").build()))
                        .build().toByteArray());
        GrabZoneActivity grab = openGrabZone(replies);

        grab.findViewById(R.id.cf_gz_my_button).performClick();
        Activity assets = open(shadowOf(app).getNextStartedActivity());
        assets.findViewById(R.id.my_footprints).performClick();
        Activity footprints = open(shadowOf(app).getNextStartedActivity());
        ListView list = (ListView) footprints.findViewById(R.id.listView1);
        // One child for the one footprint.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("{|世界之窗||2015年3月10日 08:00:00|}", rows(list));
    }

    @Test
    public void nearChatRoomsListTheServedRoomsWithTheirSessions() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Two rooms near the user: room-1 in 3001 and room-2 in 3002.
        replies.put(PERSON_PLAY + grabland_personplay_subcmd_type.SUBCMD_GET_NEAR_CHAT_GROUPS.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).search_near_chatgroup_rsp(new SearchNearChatGroupsRsp.Builder().chat_infos(
                        Arrays.asList(room("room-1", 3001, "世界之窗"), room("room-2", 3002, "科技园"))).build()).build().toByteArray());
        // The first room's session comes from the chat servers; the user has been in the second one before.
        replies.put("tcp/" + chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue() + "_" + chatmgrsvr_subcmd_types.SUBMCD_GET_CHAT_SESSION_INFO.getValue()
                + ".bin", new GetChatSessionRsp.Builder().result(0).chat_session_list(Arrays.asList(new GetChatSessionRsp.ChatSession.Builder()
                .chat_session_info(new ChatSessionInfo.Builder().chat_session_id(ByteString.encodeUtf8("room-1")).session_type(2)
                        .session_name(ByteString.encodeUtf8("世界之窗聊天室")).build()).build())).build().toByteArray());
        // Members for room-1 only: three of them, shown as 3人.
        replies.put("tcp/" + datasvr_chat_cmd_types.CMD_DATASVR_CHAT.getValue() + "_" + datasvr_chat_subcmd_types.SUBCMD_GET_CHAT_MEMBERS.getValue()
                + ".bin", new GetChatMemberRsp.Builder().result(0).chat_session_id(ByteString.encodeUtf8("room-1")).query_completed(1)
                .session_members(new SessionMembersList.Builder().members_list(Arrays.asList(member("uuid-a"), member("uuid-b"),
                        member("uuid-c"))).build()).build().toByteArray());
        GrabZoneActivity grab = openGrabZone(replies);
        // room-2 is known only from the local cache. Its two destination uuids give 2人.
        CacheConversation known = new CacheConversation();
        known.setKey("room-2");
        known.session_name = "科技园聊天室";
        known.session_type = 5;
        known.setDstUuid("uuid-d,uuid-e");
        // Saved before the rooms screen opens, so its list can find the cached session.
        known.saveToDisk();

        grab.findViewById(R.id.cf_gz_my_chatroom).performClick();
        Activity rooms = open(shadowOf(app).getNextStartedActivity());
        // The fix is restamped so it is newer than the one passed on before.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        ListView list = (ListView) rooms.findViewById(R.id.lv_chat_room);
        // The first room's members come in a reply of their own, after its session.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && rows(list).contains("|3人|"));
        String rows = rows(list);
        assertTrue(rows, rows.contains("科技园聊天室") && rows.contains("|2人|") && rows.contains("世界之窗聊天室") && rows.contains("|3人|"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nearChatRoomHeadShowsBothMembersThatShareOneHeadPicture() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        replies.put(PERSON_PLAY + grabland_personplay_subcmd_type.SUBCMD_GET_NEAR_CHAT_GROUPS.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).search_near_chatgroup_rsp(new SearchNearChatGroupsRsp.Builder().chat_infos(
                        Arrays.asList(room("room-3", 3002, "科技园"))).build()).build().toByteArray());
        // The room's two members, whose profiles come from the server, have the same head picture.
        replies.put("tcp/" + profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue() + "_"
                        + profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE.getValue() + ".bin",
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(
                        withHead("uuid-f", "丙"), withHead("uuid-g", "丁"))).build().toByteArray());
        // Image bytes of one colour, served as the reply for the picture's http key.
        replies.put("http/img.example/head.png", ScreenRun.picture(Color.RED));
        GrabZoneActivity grab = openGrabZone(replies);
        CacheConversation known = new CacheConversation();
        known.setKey("room-3");
        known.session_name = "科技园聊天室";
        known.session_type = 5;
        // The cache lists the two members whose profiles are served.
        known.setDstUuid("uuid-f,uuid-g");
        known.saveToDisk();

        grab.findViewById(R.id.cf_gz_my_chatroom).performClick();
        Activity rooms = open(shadowOf(app).getNextStartedActivity());
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        ListView list = (ListView) rooms.findViewById(R.id.lv_chat_room);
        waitFor(() -> list.getChildCount() == 1 && rows(list).contains("科技园聊天室"));
        // The room's head, laid out and drawn at 100 px: a cell for each member, both with the picture.
        View head = list.getChildAt(0).findViewById(R.id.iv_head_group);
        // Laid out by hand to 100×100 so that drawing into the bitmap has a size.
        head.layout(0, 0, 100, 100);
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            head.draw(new Canvas(shown));
            // (25,25) lies in the left half and (75,25) in the right half of the top rows. Red at
            // both means each member's cell drew the picture. Polled, because the picture loads
            // off the main thread.
            return shown.getPixel(25, 25) == Color.RED && shown.getPixel(75, 25) == Color.RED;
        });
    }

    @Test
    public void pushedChestAndCityRankMessagesShowTheirNotifications() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Rank 3 of 120 for 深圳市, which the city screen reads.
        replies.put("tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_" + cf_data_proxy_subcmd.SUBCMD_QUERY_MAP_CITY_RANK.getValue()
                + ".bin", new QueryMapCityRankRes.Builder().result(0).city_name("深圳市").rank(3).count(120).build().toByteArray());
        // The user's place lies in 深圳市 (by the geocoder of the location stand-in), where the user walks in the grab zone.
        Address city = new Address(Locale.CHINA);
        city.setLocality("深圳市");
        Field geocoder = TencentLocationManager.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        // Reflection reads the private geocoder field of the object the static call returns. Its
        // shadow then answers reverse lookups with this one address.
        shadowOf((Geocoder) geocoder.get(TencentLocationManager.a(RuntimeEnvironment.getApplication()))).setFromLocation(Arrays.asList(city));
        GrabZoneActivity grab = openGrabZone(replies);
        // The push SDK's messages reach the grab-zone receiver (registered with its manifest filter: Robolectric drops the mime types).
        IntentFilter filter = new IntentFilter("com.tencent.qtcf.xgpush_message");
        filter.addDataType("cfxgmsg/8");
        filter.addDataType("cfxgmsg/9");
        // Registered by hand with both data types, so the broadcasts below reach the receiver.
        app.registerReceiver(new GrabzoneMessageReceiver(), filter);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A friend opened the user's chest: the notice leads to the chest list.
        push("8", "");
        idle();
        // 0x10111 is the id both notices use, so the rank notice later replaces this one.
        Notification chest = shadowOf(manager).getNotification(0x10111);
        assertEquals("你的战术盒已被打开", chest.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The content intent holds an activity stack. Its last intent is the screen that opens on
        // top.
        Intent[] stack = shadowOf(chest.contentIntent).getSavedIntents();
        assertEquals(ChestListActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
        // The user's assets mark the opened chest.
        grab.findViewById(R.id.cf_gz_my_button).performClick();
        // After the type 8 push, the assets screen shows the chest's red point.
        assertTrue(open(shadowOf(app).getNextStartedActivity()).findViewById(R.id.chest_red_point).isShown());

        // The cities pushed include the user's: the notice leads to the city ranking with the served rank.
        push("9", "[\\\"北京市\\\",\\\"深圳市\\\"]");
        // Because both notices share one id, a different Notification object under it means the
        // rank notice has arrived.
        waitFor(() -> shadowOf(manager).getNotification(0x10111) != chest);
        Notification rank = shadowOf(manager).getNotification(0x10111);
        assertEquals("您所在的城市已经被其他城市超越，简直不能忍", rank.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        stack = shadowOf(rank.contentIntent).getSavedIntents();
        Activity cities = open(stack[stack.length - 1]);
        assertTrue(cities instanceof CFCityRangeActivity);
        assertEquals("深圳市", ((TextView) cities.findViewById(R.id.city_range_name)).getText().toString());
        // The served rank and count as the city screen shows them.
        assertEquals("3", ((TextView) cities.findViewById(R.id.city_bottom_range_num)).getText().toString());
        assertEquals("120人", ((TextView) cities.findViewById(R.id.city_range_count)).getText().toString());
    }

    /** The push SDK hands the app a message of the type with the content. */
    private void push(String type, String content) {
        // content is pasted into the JSON unescaped, so any quotes in it must already be escaped.
        // setPackage keeps the broadcast inside the app.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_TEXT_MESSAGE).setPackage(app.getPackageName())
                .putExtra("custom_content", "{\"message_type\":\"" + type + "\",\"message_extend\":\"" + content + "\"}"));
    }

    /** Opens the grab zone from the main screen in the PC zone, stands the user in the first served zone and waits for its menu. */
    private GrabZoneActivity openGrabZone(Map<String, byte[]> replies) throws Exception {
        // putIfAbsent lets a test supply its own near-zone list first. The default is 3001 at the
        // user's start point and 3002 about 3 km away.
        replies.putIfAbsent(PERSON_PLAY + grabland_personplay_subcmd_type.SUBCMD_GET_NEAR_LAND_INFO.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).search_near_landinfo_rsp(new SearchNearLandInfoRsp.Builder()
                        .status(0).data(Arrays.asList(land(3001L, "世界之窗", 22.5400, 113.9700),
                                land(3002L, "科技园", 22.5600, 113.9500))).build()).build().toByteArray());
        // put, not putIfAbsent: this land info, with room-1, always replaces the test's. A test
        // that needs another one puts it and serves the map again after this returns.
        replies.put(PERSON_PLAY + grabland_personplay_subcmd_type.SUBCMD_GET_LAND_INFO.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).get_land_info_rsp(new GetLandInfoRsp.Builder().land_id(3001).user_status(0)
                        .land_name("世界之窗广场").chat_session_id("room-1").build()).build().toByteArray());
        // By default the user has been to 3001 before, so no first-visit dialog shows unless a
        // test supplies a reply without the footprint.
        replies.putIfAbsent(FIRST_HERE + first_here_subcmd_types.SUBCMD_GET_HAS_BEEN_TO.getValue() + ".bin",
                new GetHasBeenToRsp.Builder().result(0).footprint(new Footprint.Builder().territory(3001).build()).build().toByteArray());
        // A card lies in the first zone.
        replies.put("tcp/" + lbscloudproxy_cmd_types.CMD_LBS_CLOUD_PROXY.getValue() + "_" + lbscloudproxy_subcmd_types.SUBMCD_SEARCH_POI.getValue()
                + ".bin", new SearchPoiRsp.Builder().status(0).data(Arrays.asList(new com.tencent.qt.base.protocol.cf.lbscloudproxy.PoiData
                .Builder().ud_id(9L).title(ByteString.encodeUtf8("黄金卡")).location(new Location.Builder().lat(22.5401).lng(113.9701).build())
                .x(Arrays.asList(node("land_id", "3001"), node("card_id", "1"))).build())).build().toByteArray());
        // All default replies are in place before start serves the map and signs in. The card
        // reply lies about 15 m from 3001's centre and is tagged land_id 3001 and card_id 1.
        start(replies);
        if (locations == null) {
            locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        }
        // Each test's run starts with the provider off: the user has it on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // From the main screen in the PC zone, which starts the location service.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1)).setup().get();
        // Lets the main screen finish starting before its started intents are drained.
        idle();
        // Pops every intent the main screen started, so the next getNextStartedActivity returns
        // the grab-zone intent from launch.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // What the main screen starts by itself is not part of this job.
        }
        // Starts the grab-zone screen from the main screen. Its intent is the one popped on the
        // next line.
        ZoneController.launch(main);
        zoneScreen = Robolectric.buildActivity(GrabZoneActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        GrabZoneActivity grab = zoneScreen.get();
        idle();
        // The user stands in the first zone and zooms in: the map centres there, asks for the zones around (the list is
        // asked for again only for another view of the map than the last visit's), and the user enters the zone.
        grab.findViewById(R.id.cfbn_zoomin).performClick();
        here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5400);
        here.setLongitude(113.9700);
        here.setAccuracy(10);
        View map = grab.findViewById(R.id.mapview);
        // createBitmap rejects zero sizes, so an unmeasured map falls back to 320×480.
        Bitmap frame = Bitmap.createBitmap(map.getWidth() > 0 ? map.getWidth() : 320, map.getHeight() > 0 ? map.getHeight() : 480,
                Bitmap.Config.ARGB_8888);
        // Each round restamps and simulates the fix and draws the map. The menu's button1 only
        // shows once the user is in a zone, so its being shown ends the wait.
        waitFor(() -> {
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(here);
            map.draw(new Canvas(frame));
            return grab.findViewById(R.id.button1) != null && grab.findViewById(R.id.button1).isShown();
        });
        // Drains what the zone screen started by itself, so each test's first
        // getNextStartedActivity is the one its own tap started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // What the zone screen starts by itself is not part of these jobs.
        }
        return grab;
    }

    private static XNode node(String key, String value) {
        // xvaluetype 1, with both key and value as UTF-8 bytes.
        return new XNode.Builder().xkey(ByteString.encodeUtf8(key)).xvaluetype(1).xvalue(ByteString.encodeUtf8(value)).build();
    }

    private static PlayerMsg message(String uuid, String text, long time) {
        // areaid 1 and uin 10002 are the same for every message; only the uuid, the text and the
        // time vary. The time is cast to int seconds.
        return new PlayerMsg.Builder().areaid(1).uin(10002).uuid(uuid).message(ByteString.encodeUtf8(text)).visittime((int) time).build();
    }

    /** A profile with the nick and the head picture http://img.example/head.png. */
    private static UserInfoTlv withHead(String uuid, String nick) {
        return new UserInfoTlv.Builder().uuid(uuid).user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(ByteString.encodeUtf8(nick)).build(),
                new Profile_attrInfo.Builder().tid((long) UserInfoTids.UserInfo_Base_logTimeStamp.getValue()).value(1).build(),
                new Profile_attrInfo.Builder().tid((long) UserInfoTids.UserInfo_Base_logURL.getValue())
                        .str_value(ByteString.encodeUtf8("http://img.example/head.png")).build())).build();
    }

    private static UserInfoTlv user(String uuid, String nick) {
        // Only a nick attribute, enough for the name shown in visitor rows.
        return new UserInfoTlv.Builder().uuid(uuid).user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(ByteString.encodeUtf8(nick)).build())).build();
    }

    private static QueryUserCardsListRes.CardInfo card(long id, String name) {
        // Only the card's id and name are set.
        return new QueryUserCardsListRes.CardInfo.Builder().card_setting(new CardSettings.Builder().card_id(id)
                .card_name(ByteString.encodeUtf8(name)).build()).build();
    }

    private static SearchNearChatGroupsRsp.LandChatInfo room(String session, int land, String name) {
        // Every room sits at 22.54, 113.97, zone 3001's centre, whatever land it names.
        return new SearchNearChatGroupsRsp.LandChatInfo.Builder().chat_session_id(ByteString.encodeUtf8(session)).land_id(land)
                .land_name(ByteString.encodeUtf8(name)).latitude(22.54).longitude(113.97).build();
    }

    /** Serves the zone's chat room (an LBS room named after the zone) and its two members. */
    private static void serveRoom(Map<String, byte[]> replies, String roomId, String member1, String member2) {
        // The session type is SessLbsMultiUser, and the session name matches the land info's zone
        // name.
        replies.put("tcp/" + chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue() + "_" + chatmgrsvr_subcmd_types.SUBMCD_GET_CHAT_SESSION_INFO.getValue()
                + ".bin", new GetChatSessionRsp.Builder().result(0).chat_session_list(Arrays.asList(new GetChatSessionRsp.ChatSession.Builder()
                .chat_session_info(new ChatSessionInfo.Builder().chat_session_id(ByteString.encodeUtf8(roomId))
                        .session_type(SessionType.SessLbsMultiUser.getValue()).session_name(ByteString.encodeUtf8("世界之窗广场")).build())
                .build())).build().toByteArray());
        // Only these two members are served for the room.
        replies.put("tcp/" + datasvr_chat_cmd_types.CMD_DATASVR_CHAT.getValue() + "_" + datasvr_chat_subcmd_types.SUBCMD_GET_CHAT_MEMBERS.getValue()
                + ".bin", new GetChatMemberRsp.Builder().result(0).chat_session_id(ByteString.encodeUtf8(roomId)).query_completed(1)
                .session_members(new SessionMembersList.Builder().members_list(Arrays.asList(member(member1), member(member2)))
                        .build()).build().toByteArray());
    }

    private static ChatMemberInfo member(String uuid) {
        return new ChatMemberInfo.Builder().user_id(ByteString.encodeUtf8(uuid)).build();
    }

    private static SearchNearLandInfoRsp.PoiDataOfLand land(long id, String name, double lat, double lng) {
        // The zone's id travels as the POI's ud_id, and its name as the title.
        return new SearchNearLandInfoRsp.PoiDataOfLand.Builder().poi_data(new PoiData.Builder().ud_id(id)
                .title(ByteString.encodeUtf8(name)).location(new PoiData.Location.Builder().lat(lat).lng(lng).build())
                .build()).build();
    }

    private void start(Map<String, byte[]> replies) throws Exception {
        // QuickSignIn adds its sign-in replies to the map before the backend serves it. The
        // sign-in then runs against those replies.
        QuickSignIn.putReplies(replies);
        BACKEND.serve(replies);
        app = RuntimeEnvironment.getApplication();
        QuickSignIn.signIn(app);
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // The failure message used when the condition never holds.
        ScreenRun.waitFor(condition, () -> "no reply in time");
    }

    private static void idle() {
        // One second of looper time: posted work and delayed work due within it runs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
