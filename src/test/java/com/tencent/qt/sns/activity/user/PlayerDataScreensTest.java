/*
 * Runs each player-data screen under Robolectric against the backend that start() builds from the
 * replies map. serve() puts protocol replies under tcp/<command>_<subcmd>.bin, and HTTP replies
 * are put under their paths. Each test fills replies first, then calls start(), which adds the
 * owner's account and role and starts the backend. Screens are opened from the intent that the
 * previous step started, after nextStarted() checks it. The waits advance the main looper and
 * sleep so that replies from other threads can land, and find() reads only views a user could see.
 * Requests read back from backend.tcpRequests() show what a tap submitted.
 */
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
import com.tencent.qt.sns.ScreenRun;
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

/** The player-data screens put the served values in their places and open what is tapped. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataScreensTest {

    /**
     * Reply bytes by key, handed to the backend that start() builds; each test puts its entries
     * before calling start().
     */
    private final Map<String, byte[]> replies = new HashMap<>();
    /**
     * Set by start() and stopped after each test.
     */
    private BackendStandIn backend;
    /**
     * The Robolectric application, set by start(); nextStarted() reads the activities started
     * through it.
     */
    private android.app.Application app;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void byTypeHeaderShowsTheServedTotalsAndRates() throws Exception {
        // The overview lists two game types with ladder first; the by-type query answers any
        // opened type with the totals and rates checked below.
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
        // The first position after the headers is the ladder type, so this opens its by-type
        // screen.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Activity byType = open(MobileBattleDetailByTypeActivity.class);
        assertTrue(waitText(byType, R.id.tv_total_play_count, "345"));
        // The header is found by its view class, so the texts below come from that header and not
        // from another view with the same ids.
        View header = find(byType.getWindow().getDecorView(), MobileBattleHistoryTotalMatchInfoView.class, null);
        assertEquals("345", text(header, R.id.tv_total_play_count));
        // Rates are served as fractions and shown as percents with two decimals: 0.625 gives
        // 62.50% behind the win-rate label, 0.375 gives 37.50%, 0.125 gives 12.50% and 0.0625
        // gives 6.25%; k_d 1.25 is shown as is.
        assertEquals("胜率62.50%", text(header, R.id.tv_win_rate));
        assertEquals("1.25", text(header, R.id.tv_kd));
        assertEquals("37.50%", text(header, R.id.tv_battle_headshot_rate));
        assertEquals("12.50%", text(header, R.id.tv_grenade_kill));
        assertEquals("6.25%", text(header, R.id.tv_knife_kill));
        assertTrue("the modes are listed", waitShows(byType, "团队竞技"));
    }

    @Test
    public void warehouseTabsNameTheirOwnKind() throws Exception {
        // Each tab is shown in turn and its count and filter title are checked; every tab counts 3
        // because serveWarehouse() answers with the same three items.
        Activity warehouse = openWarehouse();
        String[] kinds = {"武器", "角色", "道具"};
        TextView count = null;
        for (int tab = 0; tab < 3; tab++) {
            ((android.support.v4.view.ViewPager) warehouse.findViewById(R.id.view_pager)).setCurrentItem(tab, false); // the user swipes
            assertTrue(kinds[tab] + " tab count", waitShows(warehouse, "共有" + kinds[tab] + "：3 个"));
            // After the loop this holds the third tab's count view, which is read again after the
            // filter pick.
            count = find(warehouse.getWindow().getDecorView(), TextView.class, "共有" + kinds[tab]);
            find(warehouse.getWindow().getDecorView(), TextView.class, "筛选").performClick();
            idle(100);
            android.app.Dialog filter = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals(kinds[tab] + "类型", ((TextView) filter.findViewById(R.id.tv_title)).getText().toString());
            // The third tab's filter dialog stays open so a kind can be picked from it after the
            // loop.
            if (tab < 2) {
                filter.dismiss();
            }
        }
        ScreenRun.touch(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "功能性道具"));
        // Of the three served items, only the card has the functional-prop subtype, so picking
        // that kind leaves a count of 1.
        assertEquals("a finger picks a kind in the filter, which leaves its items", "共有功能性道具：1 个", count.getText().toString());
    }

    @Test
    public void itemChoiceNamesItsKind() throws Exception {
        // Result 0 answers the shown-items query with success.
        Activity choice = openWeaponChoice(0);
        assertTrue("the count names weapons", waitShows(choice, "共有武器：3 个"));
        find(choice.getWindow().getDecorView(), TextView.class, "筛选").performClick();
        idle(100);
        android.app.Dialog filter = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("武器类型", ((TextView) filter.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void itemChoiceStillListsTheItemsWhenTheShownOnesFailToLoad() throws Exception {
        // A non-zero result code fails the shown-items query, yet the warehouse items are still
        // expected.
        Activity choice = openWeaponChoice(1);
        assertTrue("the warehouse still loads", waitShows(choice, "共有武器：3 个"));
    }

    /** Opens the weapon choice for a slot, with the shown-items query answered by this result code. */
    private Activity openWeaponChoice(int showWealthResult) throws Exception {
        // Served before serveWarehouse() and start(), since start() hands the filled map to the
        // backend.
        serve(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_SHOWWEALTH.getValue(),
                new QueryMyShowWealthRes.Builder().result(showWealthResult).build());
        serveWarehouse();
        start();
        // A support fragment activity hosts an empty fragment, committed with commitNow() so it is
        // attached before the choice is started from it.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        android.support.v4.app.Fragment slots = new android.support.v4.app.Fragment();
        host.getSupportFragmentManager().beginTransaction().add(slots, "slots").commitNow();
        StorehouseSelectActivity.start(slots, wealth_types.WEALTH_TYPE_W_WUQI.getValue(), "10001", 1, 2);
        // The choice is started through the fragment; open() takes that intent from the
        // application's started list.
        Activity choice = open(StorehouseSelectActivity.class);
        return choice;
    }

    @Test
    public void weaponPicturesShowTheServedPriceAndDescription() throws Exception {
        // The price line is built from the served coin type, price and expiry joined by dashes
        // after the price label, giving the string asserted below.
        replies.put("http/php_cgi/cf_goods/varcache_querycfgoodsid.php", ("{\"id\":\"fox-id\",\"name\":\"灵狐者\",\"cointype\":\"CF点\","
                + "\"price\":\"100\",\"expire\":\"永久\",\"goods_desc\":\"灵狐的身手\",\"feature_desc\":\"http://img.example/fox-1.jpg\"}").getBytes("UTF-8"));
        start();
        Activity gallery = Robolectric.buildActivity(WeaponImgGalleryActivity.class,
                new Intent(app, WeaponImgGalleryActivity.class).putExtra("id", "fox-id")).setup().get();
        assertTrue(waitText(gallery, R.id.tv_description, "灵狐的身手"));
        assertEquals("价格:CF点-100-永久", text(gallery.getWindow().getDecorView(), R.id.tv_price));
    }

    @Test
    public void warehouseTapOpensTheItemTapped() throws Exception {
        // This goods reply is the card's, and the detail page built from the card's intent shows
        // it.
        replies.put("http/php_cgi/cf_goods/varcache_querycfgoodsid.php",
                "{\"id\":\"card-id\",\"name\":\"改名卡\",\"type1\":\"daojv\",\"price\":\"10\"}".getBytes("UTF-8"));
        Activity warehouse = openWarehouse();
        ((android.support.v4.view.ViewPager) warehouse.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Tab 1 holds the role item; item() gives it the id fox-id, which the picture gallery
        // should receive.
        assertTrue(waitShows(warehouse, "灵狐者"));
        tap(warehouse, "灵狐者");
        assertEquals("fox-id", nextStarted(WeaponImgGalleryActivity.class).getStringExtra("id"));
        ((android.support.v4.view.ViewPager) warehouse.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // Tab 2 holds the card, whose jump type 0 leads to the item detail page with card-id as
        // props_id.
        assertTrue(waitShows(warehouse, "改名卡"));
        tap(warehouse, "改名卡");
        Intent cardPage = nextStarted(StorehouseDetailActivity.class);
        assertEquals("card-id", cardPage.getStringExtra("props_id"));
        Activity card = Robolectric.buildActivity(StorehouseDetailActivity.class, cardPage).setup().get();
        assertTrue("the served item is shown", waitText(card, R.id.tv_name, "改名卡"));
        // A positive height shows the name was laid out and not only set.
        assertTrue(card.findViewById(R.id.tv_name).getHeight() > 0);
        assertFalse("a prop has no weapon stat bars", card.findViewById(R.id.progressBar1).isShown());
    }

    @Test
    public void weaponOpensItsDetailPage() throws Exception {
        // The served power 85 should become the determinate progress of the first stat bar.
        replies.put("http/php_cgi/cf_goods/varcache_querycfgoodsid.php",
                "{\"id\":\"ak47-id\",\"name\":\"AK47-火麒麟\",\"type1\":\"武器\",\"price\":\"100\",\"power\":\"85\",\"goods_desc\":\"火麒麟的步枪\"}".getBytes("UTF-8"));
        Activity warehouse = openWarehouse();
        assertTrue(waitShows(warehouse, "AK47-火麒麟"));
        tap(warehouse, "AK47-火麒麟");
        Intent next = nextStarted(WeaponDetailActivity.class);
        assertEquals("ak47-id", next.getStringExtra("props_id"));
        Activity detail = Robolectric.buildActivity(WeaponDetailActivity.class, next).setup().get();
        assertTrue("the served weapon is shown", waitText(detail, R.id.tv_name, "AK47-火麒麟"));
        assertEquals("火麒麟的步枪", text(detail.getWindow().getDecorView(), R.id.tv_description));
        assertTrue("a rifle shows its power bar", detail.findViewById(R.id.progressBar1).isShown());
        android.widget.ProgressBar power = (android.widget.ProgressBar) detail.findViewById(R.id.progressBar1);
        // Progress and the indeterminate flag are joined in one string so that one message covers
        // both.
        assertEquals("the power bar is a bar holding the served power", "85 false", power.getProgress() + " " + power.isIndeterminate());
        assertFalse("a rifle has no throw range bar", detail.findViewById(R.id.progressBar6).isShown());
        // The back button must finish the detail screen.
        detail.findViewById(R.id.btn_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void mapOpensItsSpotList() throws Exception {
        // Two maps are served; the second is tapped below, and its name becomes the title of the
        // spot list.
        replies.put("http/php_cgi/cf_map/varcache_querycfmaplist.php",
                "[{\"id\":\"m1\",\"map_name\":\"沙漠灰\",\"pnum\":\"2\"},{\"id\":\"m2\",\"map_name\":\"运输船\",\"pnum\":\"5\"}]".getBytes("UTF-8"));
        // Two spots: p1 has one picture url and p2 none.
        replies.put("http/php_cgi/cf_map/varcache_querycfmappoint.php", ("{\"data\":["
                + "{\"id\":\"p1\",\"type\":\"狙击点\",\"p_name\":\"A大道\",\"mode\":\"爆破\",\"p_xy\":\"10:20\",\"urls\":[\"http://img.example/u1.png\"]},"
                + "{\"id\":\"p2\",\"type\":\"埋包点\",\"p_name\":\"B小道\",\"mode\":\"爆破\",\"p_xy\":\"30:40\",\"urls\":[]}]}").getBytes("UTF-8"));
        // Praise counts are served by spot id; only p1 has one, so only its row should show 17.
        serve(SvrCmd.CMD_MESSAGEBOARD.getValue(), SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_GET_MAP_PRAISE.getValue(),
                new GetMobileCFMapPraiseRsp.Builder().result(ErrCode.ERR_CODE_OK).pr_info_list(Arrays.asList(
                        new MapPraiseInfo.Builder().pos_id("p1").pr_count(17).is_praise(0).build())).build());
        serve(SvrCmd.CMD_MESSAGEBOARD.getValue(), SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_SET_MAP_PRAISE.getValue(),
                new SetMobileCFMapPraiseRsp.Builder().result(ErrCode.ERR_CODE_OK).build());
        // The picture bytes sit under the same host and path as p1's url, so its image can load.
        replies.put("http/img.example/u1.png", ScreenRun.picture(0xFF3366CC));
        start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MapListActivity.start(host);
        Activity maps = open(MapListActivity.class);
        assertTrue(waitShows(maps, "运输船"));
        tap(maps, "运输船");
        Activity spots = open(MapLocationListActivity.class);
        assertTrue("the spots are listed", waitShows(spots, "A大道") && waitShows(spots, "B小道"));
        assertTrue(waitShows(spots, "A大道"));
        AbsListView list = find(spots.getWindow().getDecorView(), AbsListView.class, null);
        // The row is the parent of the name text, and the praise views are looked up inside it.
        View row = (View) find(list, TextView.class, "A大道").getParent();
        TextView count = (TextView) row.findViewById(R.id.tv_praise_number);
        // The count arrives after the list is drawn, so the test waits on it with the backend
        // running.
        ScreenRun.waitFor(() -> "17".equals(count.getText().toString()), backend);
        ((ListView) list).setSelectionFromTop(list.getPositionForView(row), list.getHeight() - ((View) count.getParent()).getBottom()); // down to the spot's praise
        // The scroll just above lines up the bottom of the count's container with the list's
        // bottom edge, which puts the praise area on screen; find() ignores views without a
        // visible rectangle.
        idle(100);
        assertNotNull("the praise count is merged", find(row, TextView.class, "17"));
        assertEquals("运输船", spots.getTitle().toString());
        ScreenRun.touch(row.findViewById(R.id.tv_name)); // reading the spot's name praises nothing
        // The name is touched first and the heart second, so the collected requests below must
        // hold one praise, for p1.
        ScreenRun.touch(row.findViewById(R.id.icon_map_praise));
        ScreenRun.waitFor(() -> backend.tcpRequests().stream() // the request goes out on the network thread
                .anyMatch(m -> m.subcmd == SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_SET_MAP_PRAISE.getValue()), backend);
        List<String> praised = new ArrayList<>();
        // Every SET request the backend received is decoded and its spot id kept, so a praise from
        // the name touch would show up as a second entry.
        for (com.tencent.qt.base.net.Message m : backend.tcpRequests()) {
            if (m.subcmd == SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_SET_MAP_PRAISE.getValue()) {
                praised.add(com.tencent.qt.sns.profile.QTWire.getWire().parseFrom(m.payload, SetMobileCFMapPraiseReq.class).pos_id);
            }
        }
        assertEquals("only the praise heart praises its spot", Arrays.asList("p1"), praised);
    }

    @Test
    public void spotListThatFailsToLoadOffersNoMapMode() throws Exception {
        // Only the map list is served; no spot reply is registered, so the spot query does not
        // succeed.
        replies.put("http/php_cgi/cf_map/varcache_querycfmaplist.php", "[{\"id\":\"m2\",\"map_name\":\"运输船\",\"pnum\":\"5\"}]".getBytes("UTF-8"));
        start();
        MapListActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Activity maps = open(MapListActivity.class);
        assertTrue(waitShows(maps, "运输船"));
        tap(maps, "运输船");
        Activity spots = open(MapLocationListActivity.class);
        // The bottom bar turning gone marks the failed load; the enter-map button must then be
        // hidden too.
        ScreenRun.waitFor(() -> spots.findViewById(R.id.ll_bottom).getVisibility() == View.GONE, backend);
        assertFalse("no map to show", spots.findViewById(R.id.btn_enterMap).isShown());
    }

    @Test
    public void wikiFromTheToolsTabListsTheServedWeaponsAndPicksOneToCompare() throws Exception {
        // A single tool entry, so it is the first item after the list headers.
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
        // Taps the first item after the headers, the wiki entry.
        tools.performItemClick(null, tools.getHeaderViewsCount(), 0);
        Activity wiki = open(BaikeActivity.class);
        assertTrue("the served weapons are listed", waitShows(wiki, "AK47-火麒麟") && waitShows(wiki, "沙鹰-修罗"));
        wiki.findViewById(R.id.btn_weapon_baike).performClick(); // the compare page
        // Lets the compare page switch in before its left choose button is tapped.
        idle(300);
        wiki.findViewById(R.id.btn_leftChoose).performClick();
        Intent choose = nextStarted(BaikeSelectActivity.class);
        Activity select = Robolectric.buildActivity(BaikeSelectActivity.class, choose).setup().get();
        assertTrue("the choice lists the same weapons", waitShows(select, "沙鹰-修罗"));
        ((View) find(select.getWindow().getDecorView(), TextView.class, "沙鹰-修罗").getParent()).findViewById(R.id.imageView).performClick();
        // Tapping a weapon's picture in the choice closes the choice.
        assertTrue(select.isFinishing());
        // The choice and the wiki are built separately, so the result is handed back to the wiki
        // by hand with the choose intent and no data; the picked name is still expected on the
        // left.
        shadowOf(wiki).receiveResult(choose, Activity.RESULT_OK, null);
        assertTrue("the picked weapon stands on the left", waitText(wiki, R.id.tv_left_choose_name, "沙鹰-修罗"));
    }

    @Test
    public void roleCardLadderOpensTheGunRanksOfEachModeAndSharesThem() throws Exception {
        // Two rank items: type 1 is team mode with 40 matches and 25 wins, type 2 is demolition
        // with 20 and 8; rank() derives losses and KD from these.
        serve(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_RANKINFO.getValue(),
                new QueryCFUserRankInfoRes.Builder().result(0).item_list(Arrays.asList(
                        rank(1, 40, 25, 0.625, 400, 200, 4, 3), rank(2, 20, 8, 0.4, 100, 100, 3, 2))).build());
        start();
        // The session uuid is the owner account that start() serves, so the role tab shows that
        // account's role.
        signedIn();
        Intent intent = new Intent(app, MainActivity.class).putExtra("prefer_tab", 3).putExtra("KEY_ENTER_ZONE", 1); // the role tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(waitShows(main, "火线兵"));
        ScreenRun.waitFor(() -> { // the ladder opens once the role's ranks have come
            main.findViewById(R.id.iv_ladder).performClick();
            // peek leaves the started intent in place, so open() below still takes it.
            return shadowOf(app).peekNextStartedActivity() != null;
        }, backend);
        Activity ranks = open(com.tencent.qt.sns.activity.user.gun.GunKingActivity.class);
        String shown = com.tencent.qt.sns.ScreenRun.texts(ranks.getWindow().getDecorView());
        // Team row traced: 25 of 40 matches won gives 62.50%, losses 40 - 25 = 15, KD 400 / 200 =
        // 2.00, headshot 0.3 shown as 30.00%, kills 400.
        assertTrue("team mode", shown.contains("|大师3等级||40||62.50%||25||15||2.00||30.00%||400|"));
        // Demolition: 8 of 20 won gives 40.00%, losses 12, KD 100 / 100 = 1.00, kills 100.
        assertTrue("demolition mode", shown.contains("|专家2等级||20||40.00%||8||12||1.00||30.00%||100|"));
        // The season totals add both modes: 60 matches and 500 kills, 33 wins of 60 give 55.00%,
        // and KD is 500 / 300 deaths = 1.67.
        assertTrue("the season's totals", shown.contains("|大师3等级||1.67||S5赛季||60||500||55.00%|"));
        TextView kills = ranks.findViewById(R.id.viewpager).findViewById(R.id.tv_kill_enemy_num);
        assertTrue("the mode's last figures get room on its page", kills.isShown() && kills.getHeight() > 0);
        ListView list = find(ranks.getWindow().getDecorView(), ListView.class, null);
        for (View row : new View[] {ranks.findViewById(R.id.viewpager), list.getChildAt(list.getChildCount() - 1)}) { // team mode's page, the season's row
            com.tencent.qt.sns.activity.user.gun.GunProgressView bar = row.findViewById(R.id.gunGrogressView);
            // Each bar must be laid out with level 3, and its level colour must be among the
            // colours ScreenRun.rectColours reports for its parent.
            assertTrue("the level bar is drawn with 3 levels", bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0
                    && bar.getLevel() == 3 && ScreenRun.rectColours((View) bar.getParent()).contains(bar.getLevelColor()));
        }
        ranks.findViewById(R.id.btn_share).performClick(); // the player's own ranks can be shared as a picture
        Activity share = open(com.tencent.qt.sns.activity.user.ShareImageActivity.class);
        // The share screen must have received the picture to show.
        assertTrue(((android.widget.ImageView) share.findViewById(R.id.content_img)).getDrawable() != null);
        assertTrue(waitShows(share, "QQ空间") && waitShows(share, "保存到手机"));
    }

    @Test
    public void shareScreenOpenedForAResultReturnsTheTappedTarget() throws Exception {
        start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareImageActivity.startShareImage(16, host, "枪王排位分享", android.graphics.Bitmap.createBitmap(40, 40,
                android.graphics.Bitmap.Config.ARGB_8888));
        shadowOf(app).getNextStartedActivity(); // the picture stays for the screen that a caller opens for its result
        // Built from a bare intent, so nothing the caller put in the started intent reaches this
        // screen.
        Activity share = Robolectric.buildActivity(ShareImageActivity.class, new Intent(app, ShareImageActivity.class)).setup().get();
        tap(share, "保存到手机");
        // TYPE is read as an ordinal into Type.values(); a missing extra gives -1.
        int type = shadowOf(share).getResultIntent().getIntExtra("TYPE", -1);
        assertEquals(ShareImageActivity.Type.PHONE, ShareImageActivity.Type.values()[type]);
    }

    @Test
    public void shareScreenTurnedStillShowsItsPicture() throws Exception {
        start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareImageActivity.startShareImage(16, host, "枪王排位分享", android.graphics.Bitmap.createBitmap(40, 40,
                android.graphics.Bitmap.Config.ARGB_8888));
        org.robolectric.android.controller.ActivityController<ShareImageActivity> share =
                Robolectric.buildActivity(ShareImageActivity.class, nextStarted(ShareImageActivity.class)).setup();
        share.recreate(); // the phone is turned
        // The recreated screen's picture must still be drawable, with a bitmap that was not
        // recycled along with the first instance.
        ImageView shown = share.get().findViewById(R.id.content_img);
        assertFalse("the turned screen draws a picture that is not recycled",
                ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void showcaseRolePickShowsTheRolesPicturesAndSubmitsTheChosenOne() throws Exception {
        // The shown-items query and the save both answer with success; the goods reply gives the
        // role two pictures, comma separated in feature_desc.
        serve(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_SHOWWEALTH.getValue(),
                new QueryMyShowWealthRes.Builder().result(0).build());
        serve(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_SET_CF_USER_SHOWWEALTH.getValue(),
                new SetMyShowWealthRes.Builder().result(0).build());
        replies.put("http/php_cgi/cf_goods/varcache_querycfgoodsid.php", ("{\"id\":\"fox-id\",\"name\":\"灵狐者\",\"feature_desc\":"
                + "\"http://img.example/fox-1.jpg,http://img.example/fox-2.jpg\"}").getBytes("UTF-8"));
        serveWarehouse();
        start();
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        android.support.v4.app.Fragment slots = new android.support.v4.app.Fragment();
        host.getSupportFragmentManager().beginTransaction().add(slots, "slots").commitNow();
        StorehouseSelectActivity.start(slots, wealth_types.WEALTH_TYPE_D_JUESE.getValue(), "10001", 1, 1); // the card's role slot
        Activity choice = open(StorehouseSelectActivity.class);
        assertTrue(waitShows(choice, "灵狐者"));
        View cell = find(choice.getWindow().getDecorView(), TextView.class, "灵狐者");
        // Climbs from the name text to the cell that holds the top container, whose click opens
        // the role's pictures.
        while (cell.findViewById(R.id.top_container) == null) {
            cell = (View) cell.getParent();
        }
        cell.findViewById(R.id.top_container).performClick();
        Intent pictures = nextStarted(ActorImageSelectActivity.class);
        Activity gallery = Robolectric.buildActivity(ActorImageSelectActivity.class, pictures).setup().get();
        // The title reads position over count, so 1/2 means the first of the two served pictures.
        ScreenRun.waitFor(() -> "1/2".equals(gallery.getTitle().toString()), backend);
        assertEquals("the role's two pictures", "1/2", gallery.getTitle().toString());
        ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.gallery)).setCurrentItem(1, false);
        // The second page was selected just above, so confirming should save the second picture's
        // url.
        ScreenRun.clickAround(find(gallery.getWindow().getDecorView(), TextView.class, "确定")); // the title bar's button holds its word
        assertTrue(gallery.isFinishing());
        // The gallery's result code and intent are handed back to the choice by hand, since the
        // two screens are built separately.
        shadowOf(choice).receiveResult(pictures, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        ScreenRun.waitFor(choice::isFinishing, backend);
        assertTrue("the pick is saved and the choice closes", choice.isFinishing());
        SetMyShowWealthReq saved = null;
        // The last SET request is kept; its first item's extra info must be the second picture's
        // url.
        for (com.tencent.qt.base.net.Message sent : backend.tcpRequests()) {
            if (sent.subcmd == cf_data_proxy_subcmd.SUBCMD_SET_CF_USER_SHOWWEALTH.getValue()) {
                saved = new com.squareup.wire.Wire().parseFrom(sent.payload, SetMyShowWealthReq.class);
            }
        }
        assertEquals("http://img.example/fox-2.jpg", saved.props_infos.get(0).extra_info);
    }

    @Test
    public void freezeQueryFindsTheBanOfAnAccountInTheChosenServerAndShowsTheRules() throws Exception {
        // Two area groups: the first with servers 101 and 102, the second with 201.
        String areas = "CFServerSelect.STD_DATA=[{\"t\":\"电信区\",\"opt_data_array\":[{\"v\":\"101\",\"t\":\"电信一区\"},"
                + "{\"v\":\"102\",\"t\":\"电信二区\"}]},{\"t\":\"网通区\",\"opt_data_array\":[{\"v\":\"201\",\"t\":\"网通一区\"}]}];";
        // The script is stored as GBK bytes, so its names read back only if the screen decodes
        // that charset.
        replies.put("http/comm-htdocs/js/game_area/cf_server_select.js", areas.getBytes("GBK"));
        serve(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_FREEZE_ID.getValue(),
                new QueryCFUserFreezeIDRes.Builder().result(0).uin(12345678L).end_time(1500033600L).build());
        start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivity(new Intent(host, com.tencent.qt.sns.activity.user.freeze.QueryFreezeIDActivity.class)); // a tool entry
        Activity query = open(com.tencent.qt.sns.activity.user.freeze.QueryFreezeIDActivity.class);
        Spinner areaList = (Spinner) query.findViewById(R.id.sp_area);
        // The areas load from the script after the screen opens, so the test waits on the spinner.
        ScreenRun.waitFor(() -> areaList.getCount() >= 2, backend);
        areaList.setSelection(0);
        idle(100);
        Spinner servers = (Spinner) query.findViewById(R.id.sp_server);
        assertEquals("the area's servers", 2, servers.getCount());
        // Area 0 offers 101 and 102; index 1 is 102, the area id the sent request must carry.
        servers.setSelection(1);
        idle(100);
        assertTrue("the account field has room before anything is typed", query.findViewById(R.id.et_accounts).getWidth() > 100);
        ((TextView) query.findViewById(R.id.et_accounts)).setText("12345678");
        TextView search = ScreenRun.textView(query.getWindow().getDecorView(), "查询"); // the search button as the user sees it
        assertTrue("the search button is labelled and has room", search != null && search.getWidth() > 0);
        query.findViewById(R.id.tv_search).performClick();
        // The result text fills in after the backend answers the freeze query.
        ScreenRun.waitFor(() -> !text(query.getWindow().getDecorView(), R.id.tv_result).isEmpty(), backend);
        String result = text(query.getWindow().getDecorView(), R.id.tv_result);
        assertTrue(result, result.startsWith("QQ号码：12345678\n封停日期：2017-07-14"));
        QueryCFUserFreezeIDReq sent = null;
        // Keeps the last freeze request sent.
        for (com.tencent.qt.base.net.Message request : backend.tcpRequests()) {
            if (request.subcmd == cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_FREEZE_ID.getValue()) {
                sent = new com.squareup.wire.Wire().parseFrom(request.payload, QueryCFUserFreezeIDReq.class);
            }
        }
        assertEquals("the chosen server", 102, sent.area_id.intValue());
        // The rule screen opened from the link must show the rule string resource unchanged.
        ScreenRun.clickAround(find(query.getWindow().getDecorView(), TextView.class, "封号规则"));
        Activity ruleScreen = open(com.tencent.qt.sns.activity.user.freeze.FreezeIdRuleActivity.class);
        assertEquals(app.getString(R.string.freeze_id_rule), text(ruleScreen.getWindow().getDecorView(), R.id.tv_rule));
    }

    @Test
    public void oldModeStatisticsListEachModesServedWinsAndLosses() throws Exception {
        // Six win/loss pairs are served: t, d, td, h, esp and tmd.
        serve(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue(),
                new QueryUserHistoryGameInfoRes.Builder().result(0).history_game_info(new HistoryGameInfo.Builder().t_win(6).t_lose(4)
                        .d_win(1).d_lose(1).td_win(30).td_lose(10).h_win(0).h_lose(0).esp_win(3).esp_lose(9).tmd_win(5).tmd_lose(5)
                        .build()).build());
        start();
        // The old version's mode statistics: nothing in this version opens it, so it is opened as its extras say.
        Activity modes = Robolectric.buildActivity(com.tencent.qt.sns.activity.user.BattleModeStaticsActivity.class, new Intent()
                .putExtra("key_uuid", "uuid-20002").putExtra("key_area_id", 7).putExtra("key_area_name", "电信七区")).setup().get();
        assertTrue(waitShows(modes, "爆破模式"));
        String rows = com.tencent.qt.sns.ScreenRun.rows(modes.getWindow().getDecorView());
        // Demolition comes from t: 6 + 4 = 10 matches and 6 / 10 = 60.00%; team comes from td: 30
        // + 10 = 40 matches and 30 / 40 = 75.00%.
        assertTrue(rows, rows.contains("{|爆破模式||10场||胜6/负4||60.00%|}{|团队模式||40场||胜30/负10||75.00%|}"));
        // With no wins and no losses the rate still shows 0.00%.
        assertTrue(rows, rows.contains("{|幽灵模式||0场||胜0/负0||0.00%|}"));
        // Six pairs are served and 5 + 1 list entries are expected.
        assertEquals("the second mode is left out", 5 + 1, ((ListView) modes.findViewById(R.id.listView)).getCount());
        assertEquals("电信七区", text(modes.getWindow().getDecorView(), R.id.tv_areaName));
    }

    @Test
    public void oldOfficialAccountsGridNamesTheLoadedAccountsAndOpensOnesChat() throws Exception {
        int pub = com.tencent.qt.base.protocol.pubroom.publicmgrsvr_cmd_types.CMD_PUBLIC_MGR_SVR.getValue();
        // The list query returns two account uuids, and the profile query gives their nicknames by
        // the same uuids.
        serve(pub, com.tencent.qt.base.protocol.pubroom.publicmgrsvr_subcmd_types.SUBCMD_GET_PUBLIC_LIST.getValue(),
                new com.tencent.qt.base.protocol.pubroom.GetPublicListRsp.Builder().result(0).uuid_info_list(Arrays.asList(
                        officialAccount("pub-news"), officialAccount("pub-help"))).build());
        serve(pub, com.tencent.qt.base.protocol.pubroom.publicmgrsvr_subcmd_types.SUBCMD_GET_PUBLIC_PROFILE.getValue(),
                new com.tencent.qt.base.protocol.pubroom.GetPublicProfileRsp.Builder().result(0).public_profile_list(Arrays.asList(
                        officialProfile("pub-news", "官方资讯"), officialProfile("pub-help", "客服小助手"))).build());
        start();
        // The chat manager loads the official accounts once the player signs in; the old version's grid shows them.
        List<String> accounts = com.tencent.qt.sns.datacenter.DataCenter.getInstance().getPubroomList(null);
        ScreenRun.waitFor(() -> accounts.size() >= 2, backend);
        Activity grid = Robolectric.buildActivity(PubRoomActivity.class).setup().get();
        assertTrue(waitShows(grid, "官方资讯") && waitShows(grid, "客服小助手"));
        tap(grid, "客服小助手");
        // Tapping an account must start the chat screen.
        assertEquals(com.tencent.qt.sns.activity.chat.ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    private static com.tencent.qt.base.protocol.pubroom.GetPublicListRsp.UuidInfo officialAccount(String uuid) {
        return new com.tencent.qt.base.protocol.pubroom.GetPublicListRsp.UuidInfo.Builder().uuid(ByteString.encodeUtf8(uuid)).build();
    }

    private static com.tencent.qt.base.protocol.pubroom.GetPublicProfileRsp.PublicProfile officialProfile(String uuid, String nick) {
        // Uses the same uuids as officialAccount(), so each listed account has a matching profile.
        return new com.tencent.qt.base.protocol.pubroom.GetPublicProfileRsp.PublicProfile.Builder().uuid(ByteString.encodeUtf8(uuid))
                .nick(ByteString.encodeUtf8(nick)).logo_url(ByteString.encodeUtf8("")).logo_timestamp(1).build();
    }

    /** The session that the owner's sign-in leaves: its uuid is the account whose roles are served. */
    private static void signedIn() {
        // 10001 is the account name and uin that start() serves for the owner.
        com.tencent.qtcf.grabzone.QuickSignIn.session("10001", null);
    }

    private static RankInfoSubItem rank(int type, int matches, int wins, double winRate, int kills, int deaths, int rankName, int medal) {
        // Losses are matches minus wins, and KD is kills over deaths as a double: rank(1, 40, 25,
        // ...) gives 15 losses and KD 2.0, while zero deaths would give an infinite KD. Season
        // name, headshot rate and score range are the same for every item.
        return new RankInfoSubItem.Builder().ranktype(type).match_season_name(ByteString.encodeUtf8("S5赛季")).all_match_count(matches)
                .win_count(wins).lose_count(matches - wins).win_percent(winRate).kill_count(kills).death_count(deaths)
                .kd_value(kills / (double) deaths).headshot_percent(0.3).rank_name(rankName).medal(medal).rank_score_begin(100)
                .rank_score_end(200).rank_score(150).build();
    }

    private Activity openWarehouse() throws Exception {
        serveWarehouse();
        start();
        // The main screen in the PC zone (its roles are PC roles), from where the user opens the warehouse.
        Intent intent = new Intent(app, MainActivity.class).putExtra("prefer_tab", 0).putExtra("KEY_ENTER_ZONE", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Gives the main screen time to run its start-up queries; whatever it started is then
        // cleared, so open() takes the warehouse's intent.
        idle(1000);
        shadowOf(app).clearNextStartedActivities();
        MyWareHouseActivity.start(main);
        return open(MyWareHouseActivity.class);
    }

    /** Every tab and the item choice get the same three items, one of each kind. */
    private void serveWarehouse() {
        // Every warehouse query gets the same three items: a rifle with the weapon jump type, a
        // role with the character jump type, and a card with jump type 0, each with a subtype
        // naming its kind.
        int extra = com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR.getValue();
        serve(extra, com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types.SUBCMD_QUERY_CF_WAREHOUSE.getValue(),
                new QueryCfWarehouseRsp.Builder().result(0)
                .props_infos(Arrays.asList(item("AK47-火麒麟", "步枪", "ak47", jump_types.JUMP_TYPE_W_WUQI.getValue()),
                        item("灵狐者", "人物", "fox", jump_types.JUMP_TYPE_D_RENWU.getValue()), item("改名卡", "功能性道具", "card", 0))).build());
    }

    private void serve(int command, int subcmd, Message reply) {
        // Keys a reply by command and subcommand, so serve(10, 3, r) stores r's bytes under
        // tcp/10_3.bin; a later call with the same pair replaces the earlier reply.
        replies.put("tcp/" + command + "_" + subcmd + ".bin", reply.toByteArray());
    }

    private void start() throws Exception {
        // The owner account is name 10001 with its openid and uin; signedIn() and the screens
        // started with 10001 refer to it.
        AccountNameInfo owner = new AccountNameInfo.Builder().account_type(1).account_name(ByteString.encodeUtf8("10001"))
                .openid(ByteString.encodeUtf8("openid-10001")).uin_64(10001L).build();
        int accounts = cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
        serve(accounts, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST.getValue(),
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(owner)).build());
        // One role, level 12 in area 1; tests wait for its nickname as the sign that the role
        // loaded.
        UserGameProfile role = new UserGameProfile.Builder().area_id(1).platid(1).level(12).nick(ByteString.encodeUtf8("火线兵")).build();
        serve(accounts, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE.getValue(), new BatGetGameProfileRes.Builder().result(0)
                .userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder().accountname_info(owner)
                        .cf_game_profile_list(Arrays.asList(role)).build())).build());
        (backend = new BackendStandIn(replies)).start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Every game type claims 30 current matches.
     */
    private static HistoryTotalMatchByTypeInfo type(game_type type, String name) {
        return new HistoryTotalMatchByTypeInfo.Builder().game_type(type.getValue()).game_type_name(ByteString.encodeUtf8(name))
                .current_type_match_num(30).build();
    }

    private static HistoryTotalMatchInfoByModeInfo mode(String name) {
        // Each mode gets win rate 0.5 and KD 1; only the mode names are checked.
        return new HistoryTotalMatchInfoByModeInfo.Builder().game_mode_name(ByteString.encodeUtf8(name)).win_rate(0.5f).k_d(1f).build();
    }

    private static QueryCfWarehouseRsp.PropsInfo item(String name, String subType, String code, int jump) {
        // item_id is the code plus -id, so fox gives fox-id, the id the tap tests expect in the
        // started intent.
        return new QueryCfWarehouseRsp.PropsInfo.Builder().props_name(name).sub_type(ByteString.encodeUtf8(subType))
                .item_id(code + "-id").item_code(code).props_expire_time(30000000000000L).jump_type(jump).build();
    }

    /** Taps the grid cell that shows the text, as the user does: the grid reports the cell's own position. */
    private static void tap(Activity screen, String text) throws InterruptedException {
        // The text must sit inside an AdapterView cell: the climb stops at the child whose parent
        // is the AdapterView, and that child's position is what gets reported.
        View cell = find(screen.getWindow().getDecorView(), TextView.class, text);
        View parent = cell;
        while (!(parent.getParent() instanceof AdapterView)) {
            parent = (View) parent.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) parent.getParent();
        grid.performItemClick(parent, grid.getPositionForView(parent), 0);
        // Lets the start or dialog that the click triggers settle before the caller checks it.
        idle(100);
    }

    private Intent nextStarted(Class<? extends Activity> expected) {
        // Takes and removes the next started intent, so each call checks one start in order.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + expected.getSimpleName(), next);
        // Compares the activity that the intent resolves to through the package manager with the
        // expected class.
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return next;
    }

    private Activity open(Class<? extends Activity> expected) throws Exception {
        // Runs the main looper first, so a start queued by the last tap is recorded.
        idle(100);
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }

    /** Waits until the view with the id shows the text. */
    private static boolean waitText(Activity activity, int id, String text) throws InterruptedException {
        // Up to 300 rounds of idle(100), about 30 seconds of looper time; the final check also
        // requires the view to be shown.
        for (int i = 0; i < 300 && !text.equals(text(activity.getWindow().getDecorView(), id)); i++) {
            idle(100);
        }
        return activity.findViewById(id).isShown() && text.equals(text(activity.getWindow().getDecorView(), id));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean waitShows(Activity activity, String text) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        // Up to 300 rounds; each round scrolls the first visible list to i modulo its count so
        // that rows past the screen get built, and with 4 rows the selection runs 0, 1, 2, 3, 0
        // and on.
        for (int i = 0; i < 300 && find(screen, TextView.class, text) == null; i++) {
            idle(100);
            AbsListView list = find(screen, AbsListView.class, null);
            if (list != null && list.getCount() > 0) {
                list.setSelection(i % list.getCount()); // the user scrolls through the list
            }
        }
        return find(screen, TextView.class, text) != null;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first, and the first match wins. A view matches only if it is shown, has a visible
        // rectangle, and, when text is given, its text contains that text, so a prefix such as the
        // weapon count label matches the full count line. Text may be given only with TextView
        // types, since the view is cast.
        if (type.isInstance(view) && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())
                && (text == null || ((TextView) view).getText().toString().contains(text))) {
            return type.cast(view);
        }
        T found = null;
        // Stops scanning children as soon as one subtree returns a match.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type, text);
        }
        return found;
    }

    private static void idle(long millis) throws InterruptedException {
        // Advances the main looper's clock by millis and runs what falls due, then sleeps 50 ms of
        // real time so that other threads, such as the backend's, can answer.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
    }
}
