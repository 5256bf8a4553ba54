package com.tencent.qt.sns.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.squareup.wire.Message;
import com.tencent.protocol.cf_data_proxy_extra_protos.QueryCfWarehouseRsp;
import com.tencent.protocol.cf_data_proxy_extra_protos.jump_types;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.base.protocol.cf.cfdataproxy.*;
import com.tencent.protocol.cfm_game_proxy_protos.*;
import com.tencent.qt.base.protocol.account.*;
import com.tencent.qt.base.protocol.messageboard.*;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.map.MapListActivity;
import com.tencent.qt.sns.activity.map.MapLocationListActivity;
import com.tencent.qt.sns.activity.user.weapon.*;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleDetailActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleDetailByTypeActivity;
import com.tencent.qt.sns.mobile.battle.UserGameProfileSerial;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleHistoryTotalMatchInfoView;
import okio.ByteString;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

/** Issue 20: the player-data screens put the served values in their places and open what is tapped. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataScreensTest {

    private final Map<String, byte[]> replies = new HashMap<>();
    private BackendStandIn backend;
    private android.app.Application app;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void byTypeHeaderShowsTheServedTotalsAndRates() throws Exception {
        int cfm = cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
        serve(cfm, cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_TOTAL_MATCH_INFO.getValue(),
                new QueryUserHistoryTotalMatchInfoRsp.Builder().result(0).history_total_match_by_type_info(Arrays.asList(
                        type(game_type.GAME_TYPE_LADDER_MATCH, "排位赛"), type(game_type.GAME_TYPE_CLASSICAL_COMBAT, "经典"))).build());
        serve(cfm, cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_TOTAL_MATCH_INFO_BY_TYPE.getValue(),
                new QueryUserHistoryTotalMatchInfoByTypeRsp.Builder().result(0).total_match_num(345).total_win_num(120)
                        .total_kill_num(900).killed_num(700).win_rate(0.625f).k_d(1.25f).head_shoot_rate(0.375f)
                        .grenade_kill_rate(0.125f).knife_kill_rate(0.0625f).history_total_match_info_by_mode_info(Arrays.asList(
                                mode("团队竞技"), mode("爆破模式"))).build());
        start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MobileBattleDetailActivity.start(host, 1, "openid-10001",
                new UserGameProfileSerial(1, 1, 10, "", 0, 0, "", 0, "火线兵"), "10001", null);
        Activity detail = open(MobileBattleDetailActivity.class);
        assertTrue(waitShows(detail, "排位赛"));
        ListView rows = (ListView) detail.findViewById(R.id.xListView);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Activity byType = open(MobileBattleDetailByTypeActivity.class);
        assertTrue(waitText(byType, R.id.tv_total_play_count, "345"));
        View header = find(byType.getWindow().getDecorView(), MobileBattleHistoryTotalMatchInfoView.class, null);
        assertEquals("345", text(header, R.id.tv_total_play_count));
        assertEquals("胜率62.50%", text(header, R.id.tv_win_rate));
        assertEquals("1.25", text(header, R.id.tv_kd));
        assertEquals("37.50%", text(header, R.id.tv_battle_headshot_rate));
        assertEquals("12.50%", text(header, R.id.tv_grenade_kill));
        assertEquals("6.25%", text(header, R.id.tv_knife_kill));
        assertTrue("the modes are listed", waitShows(byType, "团队竞技"));
    }

    @Test
    public void warehouseTabsNameTheirOwnKind() throws Exception {
        Activity warehouse = openWarehouse();
        String[] kinds = {"武器", "角色", "道具"};
        for (int tab = 0; tab < 3; tab++) {
            ((android.support.v4.view.ViewPager) warehouse.findViewById(R.id.view_pager)).setCurrentItem(tab, false); // the user swipes
            assertTrue(kinds[tab] + " tab count", waitShows(warehouse, "共有" + kinds[tab] + "：3 个"));
            find(warehouse.getWindow().getDecorView(), TextView.class, "筛选").performClick();
            idle(100);
            android.app.Dialog filter = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals(kinds[tab] + "类型", ((TextView) filter.findViewById(R.id.tv_title)).getText().toString());
            filter.dismiss();
        }
    }

    @Test
    public void itemChoiceNamesItsKind() throws Exception {
        serve(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_SHOWWEALTH.getValue(),
                new QueryMyShowWealthRes.Builder().result(0).build());
        serveWarehouse();
        start();
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        android.support.v4.app.Fragment slots = new android.support.v4.app.Fragment();
        host.getSupportFragmentManager().beginTransaction().add(slots, "slots").commitNow();
        StorehouseSelectActivity.start(slots, wealth_types.WEALTH_TYPE_W_WUQI.getValue(), "10001", 1, 2);
        Activity choice = open(StorehouseSelectActivity.class);
        assertTrue("the count names weapons", waitShows(choice, "共有武器：3 个"));
        find(choice.getWindow().getDecorView(), TextView.class, "筛选").performClick();
        idle(100);
        android.app.Dialog filter = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("武器类型", ((TextView) filter.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void warehouseTapOpensTheItemTapped() throws Exception {
        Activity warehouse = openWarehouse();
        ((android.support.v4.view.ViewPager) warehouse.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        assertTrue(waitShows(warehouse, "灵狐者"));
        tap(warehouse, "灵狐者");
        assertEquals("fox-id", nextStarted(WeaponImgGalleryActivity.class).getStringExtra("id"));
        ((android.support.v4.view.ViewPager) warehouse.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        assertTrue(waitShows(warehouse, "改名卡"));
        tap(warehouse, "改名卡");
        assertEquals("card-id", nextStarted(StorehouseDetailActivity.class).getStringExtra("props_id"));
    }

    @Test
    public void weaponOpensItsDetailPage() throws Exception {
        replies.put("http/php_cgi/cf_goods/varcache_querycfgoodsid.php",
                "{\"id\":\"ak47-id\",\"name\":\"AK47-火麒麟\",\"type1\":\"武器\",\"price\":\"100\",\"goods_desc\":\"火麒麟的步枪\"}".getBytes("UTF-8"));
        Activity warehouse = openWarehouse();
        assertTrue(waitShows(warehouse, "AK47-火麒麟"));
        tap(warehouse, "AK47-火麒麟");
        Intent next = nextStarted(WeaponDetailActivity.class);
        assertEquals("ak47-id", next.getStringExtra("props_id"));
        Activity detail = Robolectric.buildActivity(WeaponDetailActivity.class, next).setup().get();
        assertTrue("the served weapon is shown", waitText(detail, R.id.tv_name, "AK47-火麒麟"));
        assertEquals("火麒麟的步枪", text(detail.getWindow().getDecorView(), R.id.tv_description));
        detail.findViewById(R.id.btn_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void mapOpensItsSpotList() throws Exception {
        replies.put("http/php_cgi/cf_map/varcache_querycfmaplist.php",
                "[{\"id\":\"m1\",\"map_name\":\"沙漠灰\",\"pnum\":\"2\"},{\"id\":\"m2\",\"map_name\":\"运输船\",\"pnum\":\"5\"}]".getBytes("UTF-8"));
        replies.put("http/php_cgi/cf_map/varcache_querycfmappoint.php", ("{\"data\":["
                + "{\"id\":\"p1\",\"type\":\"狙击点\",\"p_name\":\"A大道\",\"mode\":\"爆破\",\"p_xy\":\"10:20\",\"urls\":[\"u1\"]},"
                + "{\"id\":\"p2\",\"type\":\"埋包点\",\"p_name\":\"B小道\",\"mode\":\"爆破\",\"p_xy\":\"30:40\",\"urls\":[]}]}").getBytes("UTF-8"));
        serve(SvrCmd.CMD_MESSAGEBOARD.getValue(), SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_GET_MAP_PRAISE.getValue(),
                new GetMobileCFMapPraiseRsp.Builder().result(ErrCode.ERR_CODE_OK).pr_info_list(Arrays.asList(
                        new MapPraiseInfo.Builder().pos_id("p1").pr_count(17).is_praise(0).build())).build());
        start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MapListActivity.start(host);
        Activity maps = open(MapListActivity.class);
        assertTrue(waitShows(maps, "运输船"));
        tap(maps, "运输船");
        Activity spots = open(MapLocationListActivity.class);
        assertTrue("the spots are listed", waitShows(spots, "A大道") && waitShows(spots, "B小道"));
        assertTrue("the praise count is merged", waitShows(spots, "17"));
        assertEquals("运输船", spots.getTitle().toString());
    }

    @Test
    public void wikiFromTheToolsTabListsTheServedWeaponsAndPicksOneToCompare() throws Exception {
        String tool = "{\"id\":1,\"title\":\"火线百科\",\"image_url\":\"http://img.example/1.png\",\"url\":\"cfpage://Wikis\"}";
        replies.put("http/php_cgi/cf_news/php/varcache_getnews.php", ("{\"list\":[" + tool + "]}").getBytes("UTF-8"));
        replies.put("http/php_cgi/cf_goods/varcache_querycfwikilist.php", ("[{\"name\":\"AK47-火麒麟\",\"type2\":\"步枪\",\"tag\":\"hot\","
                + "\"price\":\"100\",\"code\":\"ak47\",\"power\":\"90\"},{\"name\":\"沙鹰-修罗\",\"type2\":\"手枪\",\"tag\":\"new\","
                + "\"price\":\"50\",\"code\":\"deagle\",\"power\":\"70\"}]").getBytes("UTF-8"));
        start();
        Intent intent = new Intent(app, MainActivity.class).putExtra("prefer_tab", 2).putExtra("KEY_ENTER_ZONE", 1); // the tools tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(waitShows(main, "火线百科"));
        ListView tools = (ListView) main.findViewById(R.id.lv_discover);
        tools.performItemClick(null, tools.getHeaderViewsCount(), 0);
        Activity wiki = open(BaikeActivity.class);
        assertTrue("the served weapons are listed", waitShows(wiki, "AK47-火麒麟") && waitShows(wiki, "沙鹰-修罗"));
        wiki.findViewById(R.id.btn_weapon_baike).performClick(); // the compare page
        idle(300);
        wiki.findViewById(R.id.btn_leftChoose).performClick();
        Intent choose = nextStarted(BaikeSelectActivity.class);
        Activity select = Robolectric.buildActivity(BaikeSelectActivity.class, choose).setup().get();
        assertTrue("the choice lists the same weapons", waitShows(select, "沙鹰-修罗"));
        ((View) find(select.getWindow().getDecorView(), TextView.class, "沙鹰-修罗").getParent()).findViewById(R.id.imageView).performClick();
        assertTrue(select.isFinishing());
        shadowOf(wiki).receiveResult(choose, Activity.RESULT_OK, null);
        assertTrue("the picked weapon stands on the left", waitText(wiki, R.id.tv_left_choose_name, "沙鹰-修罗"));
    }

    // ---- helpers

    private Activity openWarehouse() throws Exception {
        serveWarehouse();
        start();
        // The main screen in the PC zone (its roles are PC roles), from where the user opens the warehouse.
        Intent intent = new Intent(app, MainActivity.class).putExtra("prefer_tab", 0).putExtra("KEY_ENTER_ZONE", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(1000);
        shadowOf(app).clearNextStartedActivities();
        MyWareHouseActivity.start(main);
        return open(MyWareHouseActivity.class);
    }

    /** Every tab and the item choice get the same three items, one of each kind. */
    private void serveWarehouse() {
        int extra = com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR.getValue();
        serve(extra, com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types.SUBCMD_QUERY_CF_WAREHOUSE.getValue(),
                new QueryCfWarehouseRsp.Builder().result(0)
                .props_infos(Arrays.asList(item("AK47-火麒麟", "步枪", "ak47", jump_types.JUMP_TYPE_W_WUQI.getValue()),
                        item("灵狐者", "人物", "fox", jump_types.JUMP_TYPE_D_RENWU.getValue()), item("改名卡", "功能性道具", "card", 0))).build());
    }

    private void serve(int command, int subcmd, Message reply) {
        replies.put("tcp/" + command + "_" + subcmd + ".bin", reply.toByteArray());
    }

    private void start() throws Exception {
        AccountNameInfo owner = new AccountNameInfo.Builder().account_type(1).account_name(ByteString.encodeUtf8("10001"))
                .openid(ByteString.encodeUtf8("openid-10001")).uin_64(10001L).build();
        int accounts = cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
        serve(accounts, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST.getValue(),
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(owner)).build());
        UserGameProfile role = new UserGameProfile.Builder().area_id(1).platid(1).nick(ByteString.encodeUtf8("火线兵")).build();
        serve(accounts, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE.getValue(), new BatGetGameProfileRes.Builder().result(0)
                .userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder().accountname_info(owner)
                        .cf_game_profile_list(Arrays.asList(role)).build())).build());
        (backend = new BackendStandIn(replies)).start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    private static HistoryTotalMatchByTypeInfo type(game_type type, String name) {
        return new HistoryTotalMatchByTypeInfo.Builder().game_type(type.getValue()).game_type_name(ByteString.encodeUtf8(name))
                .current_type_match_num(30).build();
    }

    private static HistoryTotalMatchInfoByModeInfo mode(String name) {
        return new HistoryTotalMatchInfoByModeInfo.Builder().game_mode_name(ByteString.encodeUtf8(name)).win_rate(0.5f).k_d(1f).build();
    }

    private static QueryCfWarehouseRsp.PropsInfo item(String name, String subType, String code, int jump) {
        return new QueryCfWarehouseRsp.PropsInfo.Builder().props_name(name).sub_type(ByteString.encodeUtf8(subType))
                .item_id(code + "-id").item_code(code).props_expire_time(30000000000000L).jump_type(jump).build();
    }

    /** Taps the grid cell that shows the text, as the user does: the grid reports the cell's own position. */
    private static void tap(Activity screen, String text) throws InterruptedException {
        View cell = find(screen.getWindow().getDecorView(), TextView.class, text);
        View parent = cell;
        while (!(parent.getParent() instanceof AdapterView)) {
            parent = (View) parent.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) parent.getParent();
        grid.performItemClick(parent, grid.getPositionForView(parent), 0);
        idle(100);
    }

    private Intent nextStarted(Class<? extends Activity> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return next;
    }

    private Activity open(Class<? extends Activity> expected) throws Exception {
        idle(100);
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }

    /** Waits until the view with the id shows the text. */
    private static boolean waitText(Activity activity, int id, String text) throws InterruptedException {
        for (int i = 0; i < 150 && !text.equals(text(activity.getWindow().getDecorView(), id)); i++) {
            idle(100);
        }
        return activity.findViewById(id).isShown() && text.equals(text(activity.getWindow().getDecorView(), id));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean waitShows(Activity activity, String text) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < 150 && find(screen, TextView.class, text) == null; i++) {
            idle(100);
            AbsListView list = find(screen, AbsListView.class, null);
            if (list != null && list.getCount() > 0) {
                list.setSelection(i % list.getCount()); // the user scrolls through the list
            }
        }
        return find(screen, TextView.class, text) != null;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())
                && (text == null || ((TextView) view).getText().toString().contains(text))) {
            return type.cast(view);
        }
        T found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type, text);
        }
        return found;
    }

    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
    }
}
