/*
 * Runs the player-data screens under Robolectric, starting from MainActivity opened by openMain on
 * a zone and tab, against one BackendStandIn shared by the whole class. The first openMain fills
 * the static replies map with the account, one role listed in all three zones, the common config
 * and the cached badge and wiki pages, then starts the backend. Each test adds its own protobuf
 * replies with serve and HTTP pages with replies.put. The map is never cleared, so entries from
 * earlier tests stay for later ones. Tests click through screens: open builds the next started
 * activity, waitShows polls the view tree, and some tests decode backend.tcpRequests to check the
 * fields the app sent.
 */
package com.tencent.qt.sns.mobile;

import static org.junit.Assert.*;
import static com.tencent.qt.sns.mobile.OldBattleScreensTest.find;
import static com.tencent.qt.sns.mobile.OldBattleScreensTest.idle;
import static com.tencent.qt.sns.ScreenRun.screenY;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.*;
import android.widget.*;
import com.squareup.wire.Message;
import com.tencent.protocol.cfm_game_proxy_protos.*;
import com.tencent.protocol.cf_data_proxy_extra_protos.BattleFlushInfo;
import com.tencent.protocol.cf_data_proxy_extra_protos.GetShaHaiBattleDataRsp;
import com.tencent.protocol.cf_data_proxy_extra_protos.GetShaHaiBattleFlushRsp;
import com.tencent.protocol.cf_data_proxy_extra_protos.QueryCfWarehouseRsp;
import com.tencent.protocol.cfw_game_proxy_protos.*;
import com.tencent.protocol.cfm_game_proxy_protos.GunInfo;
import com.tencent.protocol.cfm_game_proxy_protos.ItemInfo;
import com.tencent.qt.base.protocol.account.*;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos.*;
import com.tencent.qt.base.protocol.cf.cfdataproxy.*;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.collector.CollectorBadgeGroupListActivity;
import com.tencent.qt.sns.activity.collector.CollectorHomeActivity;
import com.tencent.qt.sns.activity.collector.CollectorSeriesActivity;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.user.glory.GloryImgGalleryActivity;
import com.tencent.qt.sns.activity.user.weapon.MyWareHouseActivity;
import com.tencent.qt.sns.activity.user.weapon.StorehouseSelectActivity;
import com.tencent.qt.sns.activity.user.ArmyRankActivity;
import com.tencent.qt.sns.activity.user.LadderRankActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.grabzone.QuickSignIn;
import com.tencent.qt.sns.login.loginservice.ticket.QQTicket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import com.tencent.qt.sns.cfweb.myinfo.battle.CFWBattleFlowActivity;
import com.tencent.qt.sns.mobile.battle.MobileBattleFlowActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleGunsActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleTotalDetailActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleFlowDetailBySurvivalModeActivity;
import com.tencent.qt.sns.mobile.v3.PCBattleFlowActivity;
import com.tencent.qt.sns.mobile.v3.PCShahaiBattleFlowActivity;
import com.tencent.qt.sns.mobile.warehouse.MobileMyWareHouseActivity;
import com.tencent.qt.sns.mobile.warehouse.MobileWareHouseDetailActivity;
import com.tencent.qt.sns.mobile.wiki.MobileWeaponWikiActivity;
import com.tencent.qt.sns.mobile.wiki.MobileWeaponCompareActivity;
import com.tencent.qt.sns.mobile.wiki.MobileWeaponWikiDetailActivity;
import com.tencent.qt.sns.mobile.wiki.MobileWikiNewsActivity;
import okio.ByteString;
import com.tencent.uicomponent.RoundedImage.RoundedDrawable;
import com.tencent.qt.sns.mobile.battle.activity.MobileTodayMacthInfoReportActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleHistoryMatchReportActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleFriendsMacthRankActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileUserBattleActivity;
import com.tencent.qt.sns.mobile.battle.activity.PCShahaiBattleFlowDetailActivity;
import com.tencent.qt.sns.mobile.battle.MobileSurvivalRankTabActivity;
import com.tencent.qt.sns.mobile.wiki.MobileWikiItemDetailActivity;
import com.tencent.qt.sns.cfweb.myinfo.battle.CFWBattleDetailActivity;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.qt.base.protocol.member.CheckSNSByGameOpenIDRsp;
import org.robolectric.shadows.ShadowDialog;
import android.support.v4.view.ViewPager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;

/**
 * The player-data screens as the user reaches them from the main screen: the role tab of each zone (PC, mobile,
 * web) with the role's cards and battle lists, the ranks, the tools tabs and the record screens they lead to,
 * on replies served by the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataScreensTest {

    /** One stand-in backend for the class: the app keeps its HTTP proxy and caches across screens. */
    private static final Map<String, byte[]> replies = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Created by the first openMain call of the class and reused by every later test; it is
     * stopped only once, after the class.
     */
    private static BackendStandIn backend;
    /**
     * Reset on each openMain call, since Robolectric gives each test its own application; open
     * reads started intents from its shadow.
     */
    private android.app.Application app;

    /**
     * Runs once after the last test, so the single backend started by the first openMain serves
     * them all.
     */
    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void pcRoleTabShowsBattlesAndOpensTheirListWhoseRowsExpand() throws Exception {
        List<QueryBattlelowRsp.GameFlow> flows = new ArrayList<>();
        for (int i = 0; i < 4; i++) { // more than three battles: the card links to the full list
            // Each battle i has kills 12 - i and KD 240 - i, one hour earlier than the one before.
            // The newest shows "12/5" with KD 240 as "2.40", and the next shows "11/5" with
            // "2.39".
            flows.add(new QueryBattlelowRsp.GameFlow.Builder().game_mode("爆破模式").map("黑色城镇").kill(12 - i).death(5)
                    .KD(240 - i).head_kill(3).battle_time(1450000000 - i * 3600).is_win(1).build());
        }
        serve(_cmd_type.CMD_CF_GAME_UPLOAD.getValue(), _subcmd_type.SUBCMD_QUERY_BATTLE_FLOW.getValue(),
                new QueryBattlelowRsp.Builder().result(0).game_flows(flows).build());
        // Zone 1 is the PC zone, and openRoleTab opens its third tab.
        Activity main = openRoleTab(1);
        assertTrue("the classic card shows kills/deaths and KD", waitShows(main, "12/5") && waitShows(main, "2.40"));
        // click first waits for the link text and fails if it never shows.
        click(main, "查看全部战绩");
        Activity list = open(PCBattleFlowActivity.class);
        assertTrue("the list shows the served battles", waitShows(list, "11/5") && waitShows(list, "2.39"));
        click(list, "11/5"); // the row's basic part expands its head-shot figures: 3 of 11 kills
        // Three head kills out of 11 kills: 3 / 11 = 0.2727, shown with two decimals as "27.27%".
        assertTrue("the expanded row shows the head-shot rate", waitShows(list, "爆头率：27.27%"));
    }

    @Test
    public void pcRoleTabShowsSandSeaBattlesAndOpensTheirList() throws Exception {
        List<BattleFlushInfo> flushes = new ArrayList<>();
        for (int i = 0; i < 4; i++) { // more than three battles: the card links to the full list
            // Flush i has rank 3 + i, kills 6 + i and damage 1200 + i. The first battle, tapped
            // later, therefore has rank 3, 6 kills and 1200 damage.
            flushes.add(new BattleFlushInfo.Builder().battle_id("b" + i).play_mode(1).play_mode_name(ByteString.encodeUtf8("单人沙海"))
                    .starttime(1450000000 - i * 3600).tar_kill_cnt(6 + i).my_ranks(3 + i).my_damage(1200 + i).build());
        }
        serve(com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR.getValue(),
                com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types.SUBCMD_QUERY_BATTLE_FLUSH.getValue(),
                new GetShaHaiBattleFlushRsp.Builder().result(0).flushinfo(flushes).build());
        serve(com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR.getValue(),
                com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types.SUBCMD_GET_SHAHAI_BATTLE_DATA.getValue(),
                new GetShaHaiBattleDataRsp.Builder().result(0).total_match_num(120).kill_num(345).top5_rate(4567).build());
        Activity main = openRoleTab(1);
        assertTrue("the sand-sea card shows kills and ranks", waitShows(main, "单人沙海") && waitShows(main, "淘汰数"));
        assertTrue("and the served totals", waitShows(main, "120"));
        // Both of these figures are checked only after the card's basic part has been clicked.
        main.findViewById(R.id.basic_part_container_view).performClick();
        assertTrue("which open the other figures", waitShows(main, "345") && waitShows(main, "45.7%"));
        click(main, "查看全部战绩");
        Activity list = open(PCShahaiBattleFlowActivity.class);
        assertTrue("the list shows the served battles", waitShows(list, "单人沙海") && waitShows(list, "排名"));
        click(list, "单人沙海"); // the first battle
        Activity detail = open(PCShahaiBattleFlowDetailActivity.class);
        // tv_kill must hold exactly "6", so it is compared whole rather than by contains like the
        // other texts.
        assertTrue("the battle's detail shows its rank, kills and damage", waitShows(detail, "3 /30") && waitShows(detail, "1200")
                && "6".equals(((TextView) detail.findViewById(R.id.tv_kill)).getText().toString()));
    }

    @Test
    public void mobileRoleTabShowsBattlesAndOpensTheirList() throws Exception {
        List<HistoryMatchDetailInfo> matches = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Match i has kills 27 + i with 4 deaths, room 6000000001 + i, and is one hour older
            // than the one before.
            matches.add(new HistoryMatchDetailInfo.Builder().map_name(ByteString.encodeUtf8("沙漠灰")).kill_num(27 + i)
                    .killed_num(4).k_d(3.75f).win_or_lose(1).game_type_name(ByteString.encodeUtf8("团队竞技"))
                    .jmp_mode_type(jmp_mode_type.JMP_MODE_TEAM_PVP.getValue()).room_id(6000000001L + i)
                    .game_mode_name(ByteString.encodeUtf8("团队竞技")).timestamp(1450000000 - i * 3600).build());
        }
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_MATCH_DETAIL_INFO.getValue(),
                new QueryUserHistoryMatchDetailInfoRsp.Builder().result(0).history_match_detail_info(matches).build());
        Activity main = openRoleTab(2);
        // "29/4" belongs to the third served match, where i = 2.
        assertTrue("the cards show the served kills", waitShows(main, "淘汰数") && waitShows(main, "29/4"));
        // The hint text is read from the app's resources, so the assert follows the string
        // resource.
        String hintText = main.getString(R.string.mobile_battle_flow_title_hint);
        assertTrue("the classic card's one-time hint shows", waitShows(main, hintText));
        TextView hint = find(main.getWindow().getDecorView(), TextView.class, hintText);
        TextView title = find(main.getWindow().getDecorView(), TextView.class, "经典模式");
        // The hint must have a laid-out size, and its screenY must fall inside the title row's
        // vertical span.
        assertTrue("at the top of the section's title row", hint.getHeight() > 0 && hint.getWidth() > 0
                && screenY(hint) >= screenY(title) && screenY(hint) < screenY(title) + title.getHeight());
        click(main, "查看全部战绩");
        Activity list = open(MobileBattleFlowActivity.class);
        assertTrue("the list shows the served battles", waitShows(list, "淘汰数") && waitShows(list, "27"));
        // find matches by contains, so the tap goes to the first shown text in pre-order that
        // holds "27".
        click(list, "27"); // the row
        Activity detail = open(MobileBattleFlowDetailBySurvivalModeActivity.class); // a survival battle
        assertTrue("the battle's detail shows its map", waitShows(detail, "沙漠灰"));
        List<Long> rooms = new ArrayList<>(); // its figures are asked for the tapped battle's room, an id past 32 bits
        // Up to 100 polls, each rebuilding the list from every recorded request with the
        // battle-detail subcmd and decoding each request's room_id, until 6000000001 appears.
        for (int i = 0; i < 100 && !rooms.contains(6000000001L); i++, idle(100)) {
            rooms.clear();
            for (com.tencent.qt.base.net.Message m : backend.tcpRequests()) {
                if (m.subcmd == cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_BATTLEINFO_DETAIL.getValue()) {
                    rooms.add(com.tencent.qt.sns.profile.QTWire.getWire().parseFrom(m.payload, QueryUserBattleInfoDetailReq.class).room_id);
                }
            }
        }
        // 6000000001 is larger than 2^32 = 4294967296, so a room id cut to 32 bits would not equal
        // it.
        assertTrue("the detail asks for room 6000000001, not " + rooms, rooms.contains(6000000001L));
    }

    @Test
    public void webRoleTabShowsBattlesAndOpensTheirList() throws Exception {
        serve(cfw_game_proxy_cmd_types.CMD_CFW_GAME_PROXY_SVR.getValue(),
                cfw_game_proxy_subcmd_types.SUBCMD_QUERY_USER_BATTLEFLOW_LIST.getValue(),
                new QueryUserBattleflowListRsp.Builder().result(0).next_start(-1).battle_list(Arrays.asList(
                        new SingleBattleInfo.Builder().battle_id(1L).map_name("卫星基地").game_mode_name("团队模式")
                                .battle_mode_name("团队模式").kill_num(21).killed_num(6).result(1).timestamp(1450000000).build(),
                        new SingleBattleInfo.Builder().battle_id(2L).map_name("沙漠灰").game_mode_name("爆破模式")
                                .battle_mode_name("排位赛").kill_num(4).killed_num(9).result(0).timestamp(1449990000).build())).build());
        // Zone 3 is the web zone, whose role tab is tab 1. This first start triggers the config
        // fetch.
        openRoleTab(3);
        Activity main = openRoleTab(3); // the config fetched on the first start is read on the next
        // "爆破模式-排位赛" is the second battle's game mode name and battle mode name joined with a
        // hyphen.
        assertTrue("the card shows the served battles", waitShows(main, "21/6") && waitShows(main, "爆破模式-排位赛"));
        click(main, "查看全部战绩");
        Activity list = open(CFWBattleFlowActivity.class);
        assertTrue("the list shows the served battles", waitShows(list, "21/6") && waitShows(list, "4/9"));
    }

    @Test
    public void webRoleCardsShowTheServedAssetsAndTotalsThatOpenTheBattleDetail() throws Exception {
        int cfw = cfw_game_proxy_cmd_types.CMD_CFW_GAME_PROXY_SVR.getValue();
        // Fifty wins in 80 matches with win_rate 0.625 should show as "62.5%" on the card and "胜利
        // 62.50%" on the detail; k_d 2.5 shows as "2.50".
        serve(cfw, cfw_game_proxy_subcmd_types.SUBCMD_QUERY_USER_GAME_INFO_OVERALL.getValue(), new QueryUserGameInfoOverallRsp.Builder()
                .result(0).total_match_num(80).total_win_num(50).total_loose_num(28).total_draw_num(2).total_kill_num(1500)
                .total_die_num(600).win_rate(0.625f).k_d(2.5f).knife_kill(12).build());
        // The second mode has 20 wins and 18 losses: 20 / 38 = 0.5263, shown as "52.63%". The
        // first mode's row shows "胜30/负10".
        serve(cfw, cfw_game_proxy_subcmd_types.SUBCMD_QUERY_USER_MODE_DETAIL.getValue(), new QueryUserGameModeDetailRsp.Builder().result(0)
                .history_by_type_info(Arrays.asList(mode(1, "团队", 30, 10), mode(2, "爆破", 20, 18))).build());
        // gp_point 54321 and cf_point 3200 appear on the asset card. next_rank supplies the
        // detail's "下一级:中校".
        serve(cfw, cfw_game_proxy_subcmd_types.SUBCMD_QUERY_USER_BASICINFO.getValue(), new QueryUerBasicinfoRsp.Builder().result(0)
                .gameinfo(new UserCfwGameinfo.Builder().rank(ByteString.encodeUtf8("少校")).next_rank(ByteString.encodeUtf8("中校"))
                        .cf_point(3200).gp_point(54321).prop_count(87).build()).build());
        openRoleTab(3);
        Activity main = openRoleTab(3); // the config fetched on the first start is read on the next
        assertTrue("the cards show the served totals and assets", waitShows(main, "1500") && waitShows(main, "62.5%")
                && waitShows(main, "54321") && waitShows(main, "3200"));
        // The battle summary view opens the web battle detail.
        main.findViewById(R.id.cfw_battle_summary).performClick();
        Activity detail = open(CFWBattleDetailActivity.class);
        assertTrue("the totals, rank and rates show", waitShows(detail, "胜利 62.50%") && waitShows(detail, "下一级:中校")
                && waitShows(detail, "2.50"));
        assertTrue("each mode row counts its battles", waitShows(detail, "胜30/负10") && waitShows(detail, "52.63%"));
    }

    /**
     * A mode statistic with only a name, wins and losses; no draw count is set.
     */
    private static HisBattleModeStatistic mode(int mode, String name, int wins, int losses) {
        return new HisBattleModeStatistic.Builder().game_mode(mode).game_mode_name(ByteString.encodeUtf8(name)).win_count(wins)
                .loose_count(losses).build();
    }

    @Test
    public void roleCardRankOpensTheArmyRanksOfEachClassAndTheLadderRanksList() throws Exception {
        // Waits for the served role's nickname so that the role card is filled before its rank
        // picture is clicked.
        Activity main = openRoleTab(1);
        assertTrue(waitShows(main, "火线兵"));
        main.findViewById(R.id.rank_pic_view).performClick();
        Activity ranks = open(ArmyRankActivity.class);
        // The rank lists come with the app, so no reply is served for them.
        assertTrue("the first class lists its ranks from the bundled data", waitShows(ranks, "列兵") && waitShows(ranks, "上等兵"));
        // btn_army_rank_5 is the last class button, whose list must include "元帅".
        ranks.findViewById(R.id.btn_army_rank_5).performClick();
        assertTrue("the last class lists its ranks", waitShows(ranks, "元帅"));
        // launch is called directly with the main activity as its context; no on-screen entry is
        // clicked here.
        LadderRankActivity.launch(main);
        Activity ladder = open(LadderRankActivity.class);
        assertTrue("the ladder ranks are listed", waitShows(ladder, "新锐I") && waitShows(ladder, "新锐III"));
    }

    @Test
    public void toolsTabsListTheServedToolsAndTheMobileOneOpensTheWeaponWiki() throws Exception {
        // The PC and mobile tools come from different news paths, each answered with a two-entry
        // list from tools.
        replies.put("http/php_cgi/cf_news/php/varcache_getnews.php", tools("荣誉截图", "Glory", "武器百科", "Wikis"));
        replies.put("http/php_cgi/cfmobile_news/php/varcache_getnews.php", tools("武器百科", "CFWikiMobile", "我的仓库", "StoreHouse"));
        // Tab 2 is the tools tab of zones 1 and 2.
        Activity pc = openMain(1, 2);
        assertTrue("the PC tools are listed", waitShows(pc, "荣誉截图") && waitShows(pc, "武器百科"));
        Activity mobile = openMain(2, 2);
        assertTrue("the mobile tools are listed", waitShows(mobile, "武器百科") && waitShows(mobile, "我的仓库"));
        ListView list = (ListView) mobile.findViewById(R.id.lv_discover);
        // The first data row of lv_discover is the mobile list's first entry, the weapon wiki.
        list.performItemClick(null, list.getHeaderViewsCount(), 0); // the weapon wiki
        Activity wiki = open(MobileWeaponWikiActivity.class);
        // The wiki list is the one cached by the first openMain: two weapons with gtype 1 and 2.
        // weapon_types maps those to kind names, so "手枪" is the second weapon's kind.
        assertTrue("the wiki counts and lists the served weapons, named by their served kinds",
                waitShows(wiki, "共有武器：2 个") && waitShows(wiki, "沙鹰-修罗") && waitShows(wiki, "手枪"));
    }

    @Test
    public void mobileToolsTabWithNoServedToolsOffersARefresh() throws Exception {
        // A reply whose list is empty.
        replies.put("http/php_cgi/cfmobile_news/php/varcache_getnews.php", "{\"list\":[]}".getBytes("UTF-8"));
        Activity mobile = openMain(2, 2);
        ListView list = (ListView) mobile.findViewById(R.id.lv_discover);
        // Idles up to 50 times, stopping as soon as the list is no longer shown.
        for (int i = 0; i < 50 && list.isShown(); i++) {
            idle(100);
        }
        assertFalse("an empty tools list gives way to the empty view", list.isShown());
        assertTrue("with its refresh", waitShows(mobile, "刷新"));
    }

    @Test
    public void weaponWikiComparesTwoPickedWeaponsAndOpensOnesDetailAndNews() throws Exception {
        // pk.php returns each compared weapon keyed by its id, with data [87,61] and [93,48]. The
        // compare screen must show both 87 and 93.
        replies.put("http/php_cgi/cfmobile_news/php/wiki/pk.php", ("{\"code\":0,"
                + "\"1001\":{\"name\":\"AK47-火麒麟\",\"times\":\"1\",\"data\":[87,61],\"list\":[[0,2,4,6,8,10]]},"
                + "\"1002\":{\"name\":\"沙鹰-修罗\",\"times\":\"1\",\"data\":[93,48],\"list\":[[0,1,2,3,4,5]]}}").getBytes("UTF-8"));
        // Detail of weapon 1001: level 4, two properties and two damage rows. Its desc and its
        // price "钻石" are asserted.
        replies.put("http/php_cgi/cfmobile_news/php/wiki/varcache_detail.php", ("{\"code\":0,\"info\":{\"id\":\"1001\","
                + "\"name\":\"AK47-火麒麟\",\"desc\":\"火焰神兽\",\"gtype\":\"1\",\"times\":\"1\",\"price\":[\"钻石\"]},"
                + "\"gun_info\":{\"level\":\"4\",\"proficient_num\":\"2\",\"list\":[{\"name\":\"威力\",\"base_data\":\"87\","
                + "\"data\":[0,2]},{\"name\":\"射速\",\"base_data\":\"61\",\"data\":[0,1]}]},"
                + "\"damage\":[{\"name\":\"头部\",\"data\":[\"120\",\"110\"]},{\"name\":\"胸部\",\"data\":[\"40\",\"36\"]}]}")
                .getBytes("UTF-8"));
        // A news item template filled with an id and a title. Three items are served; only the
        // news page lists the third.
        String news = "{\"id\":\"%d\",\"title\":\"%s\",\"publication_date\":\"2015-12-01 10:00:00\",\"url\":\"http://news.example/%d\"}";
        replies.put("http/php_cgi/cfmobile_news/php/wiki/varcache_article.php", ("{\"list\":[" + String.format(news, 1, "火麒麟上手指南", 1)
                + "," + String.format(news, 2, "火麒麟对决修罗", 2) + "," + String.format(news, 3, "火麒麟改版说明", 3) + "]}").getBytes("UTF-8"));
        // start is given the mobile tools tab's activity as its context.
        MobileWeaponWikiActivity.start(openMain(2, 2));
        Activity wiki = open(MobileWeaponWikiActivity.class);
        assertTrue(waitShows(wiki, "沙鹰-修罗"));
        // After "对比", taps on rows pick the weapons to compare, and "开始对比" opens the compare
        // screen.
        click(wiki, "对比");
        tapRow(wiki, "AK47-火麒麟");
        tapRow(wiki, "沙鹰-修罗");
        click(wiki, "开始对比");
        Activity compare = open(MobileWeaponCompareActivity.class);
        assertTrue("both weapons and their served powers are compared", waitShows(compare, "沙鹰-修罗")
                && waitShows(compare, "威力") && waitShows(compare, "87") && waitShows(compare, "93"));
        // "取消" is clicked on the wiki, not on the compare screen, to leave compare mode so the
        // next row tap opens the weapon's detail.
        click(wiki, "取消");
        tapRow(wiki, "AK47-火麒麟");
        Activity detail = open(MobileWeaponWikiDetailActivity.class);
        assertTrue("the detail shows the served weapon", waitShows(detail, "火焰神兽") && waitShows(detail, "钻石"));
        ListView sections = find(detail.getWindow().getDecorView(), ListView.class, null);
        // Scrolls one section at a time until seek_bar has been inflated, because findViewById
        // returns null before its row exists.
        for (int i = 0; i < sections.getCount() && detail.findViewById(R.id.seek_bar) == null; i++) {
            sections.setSelection(i); // scrolled down to the properties
            idle(100);
        }
        // The served gun_info has level 4, so the bar must be present but not shown.
        assertFalse("a level 4 gun shows no proficiency bar", detail.findViewById(R.id.seek_bar).isShown());
        sections.setSelection(sections.getCount() - 1); // scrolled down to the news
        // Only the first two served news items are expected on the detail.
        assertTrue("and the first two served news", waitShows(detail, "火麒麟上手指南") && waitShows(detail, "火麒麟对决修罗"));
        detail.findViewById(R.id.tv_view_all).performClick();
        Activity newsList = open(MobileWikiNewsActivity.class);
        assertTrue("the news page lists all served news", waitShows(newsList, "火麒麟改版说明") && waitShows(newsList, "火麒麟上手指南"));
    }

    @Test
    public void pcRoleTabOfAQQPlayerShowsTheServedGloryShotsThatOpenTheGallery() throws Exception {
        // Shot template: battle mode, id, kill count, kill time and picture prefix. Shot 11 has 3
        // kills in mode 1, and shot 12 has 7 kills in mode 2.
        String shot = "{\"battle_mode\":%d,\"id\":%d,\"kill\":%d,\"time_kill\":%d,\"url_preffix\":\"http://img.example/s%d\"}";
        // The list is served wrapped in a jsonp callback call around the JSON, with total_num 2.
        replies.put("http/cf/fcg-bin/cf_kill_snappic_list.fcg", ("jsonp2558({\"ret\":0,\"total_num\":2,\"list\":["
                + String.format(shot, 1, 11, 3, 1500033600, 11) + "," + String.format(shot, 2, 12, 7, 1499947200, 12) + "]})").getBytes("UTF-8"));
        // The picture is served at shot 11's prefix plus "/800", and a red pixel in the view shows
        // that this reply was loaded.
        replies.put("http/img.example/s11/800", ScreenRun.picture(Color.RED)); // the first shot's picture
        // Marks a signed-in ticket for account 10001 with an empty sig info. The logout in finally
        // resets the shared session even when an assert fails, so later tests in the class start
        // signed out.
        AuthorizeSession.getInstance().onQqSsoTicket(10001L, new QQTicket(new WUserSigInfo())); // a QQ player's own role
        try {
            Activity main = openRoleTab(1);
            // Kill 3 with mode 1 reads "3杀 | 爆破", and kill 7 with mode 2 reads "超神 | 团队". The
            // month-day texts come from each shot's kill time.
            assertTrue("each shot shows its kills, mode and day", waitShows(main, "3杀 | 爆破") && waitShows(main, "超神 | 团队")
                    && waitShows(main, "07-14") && waitShows(main, "07-13"));
            // The picture is the iv_icon inside the same parent as the first shot's caption.
            ImageView picture = (ImageView) ((View) find(main.getWindow().getDecorView(), TextView.class, "3杀 | 爆破").getParent())
                    .findViewById(R.id.iv_icon);
            // Waits until the image holds a BitmapDrawable whose pixel (3, 3) is the served red.
            ScreenRun.waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics
                    .drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(3, 3) == Color.RED, backend);
            click(main, "超神 | 团队");
            ViewPager pager = (ViewPager) open(GloryImgGalleryActivity.class).findViewById(R.id.gallery);
            // Current item 1 is zero-based, so the second shot, the one tapped, is shown.
            assertEquals("both shots are pages, the tapped one shown", 2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
        } finally {
            AuthorizeSession.getInstance().logout();
        }
    }

    @Test
    public void pcRoleTabOfAQQPlayerWithNoGloryShotsShowsTheirHint() throws Exception {
        // No shots: total_num 0 and an empty list.
        replies.put("http/cf/fcg-bin/cf_kill_snappic_list.fcg", "jsonp2558({\"ret\":0,\"total_num\":0,\"list\":[]})".getBytes("UTF-8"));
        AuthorizeSession.getInstance().onQqSsoTicket(10001L, new QQTicket(new WUserSigInfo())); // a QQ player's own role
        try {
            assertTrue("the empty glory section stays, with its hint", waitShows(openRoleTab(1), "智能截取连杀图片"));
        } finally {
            AuthorizeSession.getInstance().logout();
        }
    }

    @Test
    public void pcWarehouseListsTheServedItemsAndTheShowcasePicksFromThem() throws Exception {
        // A character item with expire 0 and a rifle with a nonzero expire time, told apart by
        // sub_type.
        serve(com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR.getValue(),
                com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types.SUBCMD_QUERY_CF_WAREHOUSE.getValue(),
                new QueryCfWarehouseRsp.Builder().result(0).props_infos(Arrays.asList(
                        warehouseItem("灵狐者", "fox", "人物", 0L), warehouseItem("M4A1-黑骑士", "m4a1", "步枪", 1500000000L))).build());
        // The showcase: one weapon in the asset card's first weapon slot (position 2, after the role slot).
        serve(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_SHOWWEALTH.getValue(),
                new QueryMyShowWealthRes.Builder().result(0).props_infos(Arrays.asList(new QueryMyShowWealthRes.PropsInfo.Builder()
                        .pos(2).item_id("ak47-id").item_code("ak47").props_name("AK47-火麒麟").build())).build());
        // The showcase reply puts the AK47 on the asset card even though it is not among the
        // warehouse items.
        Activity main = openRoleTab(1);
        assertTrue("the asset card shows the showcased weapon", waitShows(main, "AK47-火麒麟"));
        click(main, "查看我的仓库");
        Activity warehouse = open(MyWareHouseActivity.class);
        assertTrue("the grid shows the served items", waitShows(warehouse, "灵狐者") && waitShows(warehouse, "M4A1-黑骑士"));
        // At least one of the two items must carry the permanent label.
        assertTrue("a permanent item says so", waitShows(warehouse, "永久"));
        // The click goes to the main activity, whose views remain in place while the warehouse
        // screen is open.
        click(main, "添加"); // the asset card's empty role slot
        Activity pick = open(StorehouseSelectActivity.class);
        assertTrue("the role pick lists the served character", waitShows(pick, "灵狐者"));
        // The pick lists only the character, so the rifle's name must not be found anywhere in its
        // window.
        assertNull("and leaves the weapon out", find(pick.getWindow().getDecorView(), TextView.class, "M4A1-黑骑士"));
    }

    @Test
    public void mobileWarehouseListsTheServedItems() throws Exception {
        // Two mobile items, one flagged as hero type, both with expire 0.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_CFMOBILE_WAREHOUSE.getValue(),
                new QueryUserCfmobileWarehouseRsp.Builder().result(0).total_item_num(2).iteminfo_list(Arrays.asList(
                        new ItemInfo.Builder().item_id(1001L).item_name(ByteString.encodeUtf8("AK47-火麒麟")).item_num(1)
                                .expire_time(0).is_hero_type(1).build(),
                        new ItemInfo.Builder().item_id(1002L).item_name(ByteString.encodeUtf8("沙鹰-修罗")).item_num(3)
                                .expire_time(0).is_hero_type(0).build())).build());
        Activity main = openRoleTab(2);
        // Zone 2's role tab links to the mobile warehouse.
        click(main, "进入我的仓库");
        Activity warehouse = open(MobileMyWareHouseActivity.class);
        assertTrue("the grid shows the served items", waitShows(warehouse, "AK47-火麒麟") && waitShows(warehouse, "沙鹰-修罗"));
    }

    @Test
    public void mobileWarehouseRoleOpensItsWikiDetail() throws Exception {
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_CFMOBILE_WAREHOUSE.getValue(),
                new QueryUserCfmobileWarehouseRsp.Builder().result(0).total_item_num(2).iteminfo_list(Arrays.asList(
                        new ItemInfo.Builder().item_id(2001L).item_name(ByteString.encodeUtf8("灵狐者")).item_num(1).expire_time(0).build(),
                        new ItemInfo.Builder().item_id(2002L).item_name(ByteString.encodeUtf8("刀锋")).item_num(1).expire_time(0).build())).build());
        // The prop page for 2001 has two images. The detail's role-card pager must hold 2 pages,
        // and collect_point 30 reads "价值  30收藏点".
        replies.put("http/php_cgi/cfmobile_news/php/wiki/varcache_prop.php", ("{\"code\":0,\"goods_id\":\"2001\",\"goods_name\":"
                + "\"灵狐者\",\"type\":\"潜伏者\",\"desc\":\"灵巧的潜伏者\",\"price\":[\"钻石\",\"金币\"],\"image\":[\"a\",\"b\"],"
                + "\"collect_point\":\"30\"}").getBytes("UTF-8"));
        click(openRoleTab(2), "进入我的仓库");
        Activity warehouse = open(MobileMyWareHouseActivity.class);
        // Switches the warehouse to its role tab, which counts the two served items as "共有角色：2 个".
        click(warehouse, "角色");
        assertTrue(waitShows(warehouse, "共有角色：2 个"));
        View rolePage = find(warehouse.getWindow().getDecorView(), TextView.class, "共有角色");
        // Climbs from the count text to its ViewPager page, so the top_container lookup stays
        // inside the role page rather than taking the first one anywhere in the window.
        while (!(rolePage.getParent() instanceof ViewPager)) {
            rolePage = (View) rolePage.getParent();
        }
        rolePage.findViewById(R.id.top_container).performClick(); // the first role's picture
        Activity detail = open(MobileWikiItemDetailActivity.class);
        assertTrue("the detail shows the served role on each of its picture cards", waitShows(detail, "灵巧的潜伏者")
                && waitShows(detail, "类型  潜伏者") && waitShows(detail, "价值  30收藏点")
                && ((ViewPager) detail.findViewById(R.id.vp_role_card)).getAdapter().getCount() == 2);
    }

    /**
     * A PC warehouse item whose id is the code plus "-id", with sub_type sent as bytes and
     * is_hero_type 0.
     */
    private static QueryCfWarehouseRsp.PropsInfo warehouseItem(String name, String code, String subType, long expire) {
        return new QueryCfWarehouseRsp.PropsInfo.Builder().props_name(name).item_code(code).item_id(code + "-id")
                .sub_type(ByteString.encodeUtf8(subType))
                .props_expire_time(expire).is_hero_type(0).build();
    }

    @Test
    public void mobileAssetCardBadgeOpensTheCollectorBadgeGroups() throws Exception {
        Activity main = openRoleTab(2);
        // The asset card is expected to show "点击添加徽章" before the badge picture is clicked.
        assertTrue(waitShows(main, "点击添加徽章"));
        main.findViewById(R.id.badge_pic_view).performClick();
        Activity badges = open(CollectorBadgeGroupListActivity.class);
        // The groups come from the title_list page cached by the first openMain; the second
        // group's summary is "累计爆头500次".
        assertTrue("the served badge groups are shown", waitShows(badges, "百战精英") && waitShows(badges, "累计爆头500次"));
        click(badges, "百战精英");
        // Gives the dialog 500 ms of looper time to open before it is read.
        idle(500);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The owned badge carries a get_time, shown after "获得时间："; the dialog also holds the
        // unowned next badge.
        assertNotNull("the group's dialog pages through its badges", find(dialog, TextView.class, "获得时间：2015"));
        assertNotNull(find(dialog, TextView.class, "千战精英"));
    }

    @Test
    public void collectorHomeListsTheServedSeriesAndOpensOnesWeapons() throws Exception {
        // Weapon template: id, name, type and whether it is owned.
        String weapon = "{\"goods_id\":\"%s\",\"goods_name\":\"%s\",\"goods_type\":%d,\"goods_quality\":4,\"is_get\":%s}";
        // Series 7 has 1 of 2 collected and series 8 has 0 of 3, read as "已收藏：1/2" and "已收藏：0/3".
        replies.put("http/php_cgi/cfmobile_news/php/collector/series_list.php", ("{\"code\":0,\"msg\":\"\",\"list\":["
                + "{\"id\":\"7\",\"title\":\"火麒麟系列\",\"collect_type_num\":1,\"collect_type_total_num\":2,\"goods\":["
                + String.format(weapon, "1001", "AK47-火麒麟", 1, "true") + "," + String.format(weapon, "1003", "M4A1-火麒麟", 1, "false") + "]},"
                + "{\"id\":\"8\",\"title\":\"修罗系列\",\"collect_type_num\":0,\"collect_type_total_num\":3,\"goods\":["
                + String.format(weapon, "1002", "沙鹰-修罗", 2, "false") + "]}]}").getBytes("UTF-8"));
        // Two ranked entries with the player second on 640 points, and over_percent 35. These fill
        // "超越35%玩家，好友排名第2".
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(), cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_COLLECTPOINT_RANK.getValue(),
                new QueryUserCollectPointRankRsp.Builder().result(0).over_percent(35).selfrank_in_friends(2).elem_list(Arrays.asList(
                        rankElem(1, "friend-1", 900), rankElem(2, "openid-10001", 640))).self_collectpoint_info(rankElem(2, "openid-10001", 640))
                        .build());
        CollectorHomeActivity.openCollectorHome(openRoleTab(2));
        Activity home = open(CollectorHomeActivity.class);
        assertTrue("the rank shows the served points and rank", waitShows(home, "640") && waitShows(home, "超越35%玩家，好友排名第2"));
        ViewGroup heads = (ViewGroup) home.findViewById(R.id.head_container_view);
        // Two ranked entries fill head slots 0 and 1; slot 2 stays hidden.
        assertTrue("with the ranked friends' pictures", heads.getChildAt(1).isShown() && !heads.getChildAt(2).isShown());
        ViewGroup badgeRow = (ViewGroup) home.findViewById(R.id.badge_container_view);
        // Two badge groups are served, so slot 2 stays hidden. The owned first group keeps alpha
        // 1, and the unowned second is dimmed to 0.5.
        assertTrue("the badge row shows each served group, the owned one lit", waitShows(home, "徽章") && badgeRow.getChildAt(1).isShown()
                && !badgeRow.getChildAt(2).isShown() && badgeRow.getChildAt(0).getAlpha() == 1f && badgeRow.getChildAt(1).getAlpha() == 0.5f);
        ListView list = find(home.getWindow().getDecorView(), ListView.class, null);
        // Scrolls past the rank and badge rows so the series rows get laid out.
        list.setSelection(list.getCount() - 1); // scrolled down past the rank and badges
        assertTrue("the home lists the served series with their counts", waitShows(home, "修罗系列")
                && waitShows(home, "火麒麟系列") && waitShows(home, "已收藏：1/2") && waitShows(home, "已收藏：0/3"));
        click(home, "火麒麟系列");
        Activity series = open(CollectorSeriesActivity.class);
        View page = series.getWindow().getDecorView();
        boolean listed = false;
        // Each of up to 100 polls scrolls the grid to its end, then idles, until both served
        // weapons of the series are found.
        for (int i = 0; i < 100 && !listed; i++) { // scrolled down to the weapons, once they have come
            GridView weapons = find(page, GridView.class, null);
            weapons.setSelection(weapons.getCount() - 1);
            idle(100);
            listed = find(page, TextView.class, "AK47-火麒麟") != null && find(page, TextView.class, "M4A1-火麒麟") != null;
        }
        assertTrue("the series page lists its served weapons", listed);
    }

    @Test
    public void collectorSeriesBadgeOpensItsGroupDialogThatCloses() throws Exception {
        Activity series = openSeries();
        // The badge line of series 7 names its group.
        click(series, "徽章：百战精英");
        idle(500);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the group's dialog pages through its badges", find(dialog.getWindow().getDecorView(), TextView.class, "千战精英"));
        // close_view must dismiss the dialog at once.
        dialog.findViewById(R.id.close_view).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void collectorSeriesGiftIsClaimedForTheRoleOnceConfirmed() throws Exception {
        // The claim reply only needs code 0.
        replies.put("http/php_cgi/cfmobile_news/php/collector/get_gift.php", "{\"code\":0,\"msg\":\"\",\"list\":[]}".getBytes("UTF-8"));
        Activity series = openSeries();
        // The claim button belongs to gift g1, served with status 2; g2 has status 0.
        click(series, "领取");
        idle(500);
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        View shown = confirm.getWindow().getDecorView();
        // The confirmation names the gift and the nickname of the role served by openMain.
        assertTrue("the dialog names the gift and the role", find(shown, TextView.class, "火麒麟礼包") != null
                && find(shown, TextView.class, "火线兵") != null);
        confirm.findViewById(R.id.btn_confirm).performClick();
        // After the confirm, g1 is marked as claimed, while g2, served with status 0, still reads
        // "未解锁".
        assertTrue("the claimed gift is marked, the locked one not", waitShows(series, "已领取") && waitShows(series, "礼包：麒麟至尊礼包")
                && waitShows(series, "未解锁"));
    }

    /** The mobile role's series page (the collector home's series tap) with a badge group and a gift still to claim. */
    private Activity openSeries() throws Exception {
        // Series 7 with one owned weapon and two gifts, served with status 2 and 0.
        replies.put("http/php_cgi/cfmobile_news/php/collector/series_list.php", ("{\"code\":0,\"msg\":\"\",\"list\":[{\"id\":\"7\","
                + "\"title\":\"火麒麟系列\",\"collect_type_num\":1,\"collect_type_total_num\":2,\"goods\":[{\"goods_id\":\"1001\","
                + "\"goods_name\":\"AK47-火麒麟\",\"goods_type\":1,\"goods_quality\":4,\"is_get\":true}],\"gifts\":[{\"id\":\"g1\","
                + "\"name\":\"火麒麟礼包\",\"description\":\"集齐全系列\",\"status\":2},{\"id\":\"g2\",\"name\":\"麒麟至尊礼包\","
                + "\"description\":\"收藏满10件\",\"status\":0}]}]}").getBytes("UTF-8"));
        // The series id "7" must match the id in the served list.
        CollectorSeriesActivity.start(openRoleTab(2), "7");
        return open(CollectorSeriesActivity.class);
    }

    /**
     * A rank entry whose head URL is built from its openid.
     */
    private static CollectPointRankElem rankElem(int rank, String openId, int points) {
        return new CollectPointRankElem.Builder().rank(rank).game_openid(openId).collect_point_num(points)
                .head_url(ByteString.encodeUtf8("http://img.example/" + openId + ".png")).build();
    }

    @Test
    public void mobileWarehouseStackOpensItsDetailWithTheServedPieces() throws Exception {
        // One stack of item 1001 holding 2 pieces, which the grid shows as "共2件".
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_CFMOBILE_WAREHOUSE.getValue(),
                new QueryUserCfmobileWarehouseRsp.Builder().result(0).total_item_num(1).iteminfo_list(Arrays.asList(
                        new ItemInfo.Builder().item_id(1001L).item_name(ByteString.encodeUtf8("AK47-火麒麟")).item_num(2)
                                .expire_time(0).build())).build());
        // The weapon-detail reply lists the stack's two pieces under the same id: one with expire
        // 0 and one with 7200.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_CFMOBILE_WAREHOUSE_WEAPONDETAIL.getValue(),
                new QueryUserCfmobileWarehouseWeaponDetailRsp.Builder().result(0).iteminfo_list(Arrays.asList(
                        new ItemInfo.Builder().item_id(1001L).item_name(ByteString.encodeUtf8("AK47-火麒麟-永久")).item_num(1).expire_time(0).build(),
                        new ItemInfo.Builder().item_id(1001L).item_name(ByteString.encodeUtf8("AK47-火麒麟-限时")).item_num(1)
                                .expire_time(7200).build())).build());
        click(openRoleTab(2), "进入我的仓库");
        Activity warehouse = open(MobileMyWareHouseActivity.class);
        click(warehouse, "共2件"); // the stack's name lines
        Activity detail = open(MobileWareHouseDetailActivity.class);
        assertTrue("the detail lists the served pieces", waitShows(detail, "AK47-火麒麟-永久") && waitShows(detail, "AK47-火麒麟-限时"));
    }

    @Test
    public void mobileClassicTotalsShowTheServedModesAndLeadToTheGunData() throws Exception {
        // 120 matches with win_rate 0.55 shown as "55.0%". The modes come from modeTotals: 70
        // battles with 42 wins, and 50 battles with 22 wins.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_TOTAL_MATCH_INFO_BY_TYPE.getValue(),
                new QueryUserHistoryTotalMatchInfoByTypeRsp.Builder().result(0).total_match_num(120).win_rate(0.55f).k_d(1.8f)
                        .history_total_match_info_by_mode_info(Arrays.asList(modeTotals("团队竞技", 70, 42), modeTotals("爆破模式", 50, 22)))
                        .build());
        // The first gun, with 320 kills and k_d 2.5, heads the guns page as the signature gun.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(), cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_GUNS_RANK.getValue(),
                new QueryUserGunsRankRsp.Builder().result(0).gun_rank_list(Arrays.asList(
                        gun(1, "AK47-火麒麟", 320, 2.5f), gun(2, "沙鹰-修罗", 160, 1.2f))).build());
        // The header's army card and best gun.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(), cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_EXTEND_INFO.getValue(),
                new QueryCFUserExtendInfoRsp.Builder().result(0).ladder_match_detail_info(new LadderMatchDetailInfo.Builder().current_rank(3)
                        .current_rank_icon(3).current_sub_rank(2).current_rank_name(ByteString.encodeUtf8("黄金")).score(1200).curr_rank_minum_score(1000)
                        .next_rank_minum_score(1500).next_rank_name(ByteString.encodeUtf8("黄金")).next_sub_rank(1).build())
                        .game_point(new UserCfMobileGamePoint.Builder().level(12).rank(ByteString.encodeUtf8("少尉")).curr_exp(350).next_exp(500)
                                .next_rank(ByteString.encodeUtf8("中尉")).build()).build());
        // The best gun's id 1 matches the first ranked gun's id.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(), cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_MATCH_STATICS_INFO
                .getValue(), new QueryUserHistoryMatchStaticsInfoRsp.Builder().result(0).match_statics_info(new UserHistoryMatchStaticsInfo
                .Builder().best_gun_info(new GunInfo.Builder().gun_id(1).gun_icon_id(1).build()).build()).build());
        Activity main = openRoleTab(2);
        assertTrue(waitShows(main, "经典模式"));
        List<View> totals = new ArrayList<>();
        // collect gathers every total_battle_view in pre-order. The last one is the classic
        // card's, and the survival tests take index 0.
        collect(main.getWindow().getDecorView(), R.id.total_battle_view, totals);
        totals.get(totals.size() - 1).performClick(); // the classic card's totals
        Activity total = open(MobileBattleTotalDetailActivity.class);
        assertTrue("the first tab totals the served battles", waitShows(total, "120场") && waitShows(total, "55.0%"));
        // curr_exp 350 and next_exp 500 read "350/500".
        assertTrue("the header's army card shows the served rank", waitShows(total, "少尉") && waitShows(total, "下一级:中尉")
                && waitShows(total, "350/500"));
        ListView modes = find(total.getWindow().getDecorView(), ListView.class, null);
        View header = total.findViewById(R.id.header_and_tab_container_view);
        // The list's second child must start at or below the header's bottom edge by screenY.
        assertTrue("the totals start under the header", screenY(modes.getChildAt(1)) >= screenY(header) + header.getHeight());
        modes.setSelection(modes.getCount() - 1);
        assertTrue("and lists the served modes", waitShows(total, "爆破模式") && waitShows(total, "胜场: 22") && waitShows(total, "胜场: 42"));
        View mode = find(modes, TextView.class, "爆破模式");
        // After the scroll, the "爆破模式" row must sit below the header and end inside the list's
        // bounds.
        assertTrue("in view under the header that floats over the page", screenY(mode) >= screenY(header) + header.getHeight()
                && screenY(mode) + mode.getHeight() <= screenY(modes) + modes.getHeight());
        total.findViewById(R.id.firearms_view).performClick();
        Activity guns = open(MobileBattleGunsActivity.class);
        // k_d 2.5 of the first gun reads "2.50".
        assertTrue("the first served gun heads the page with its kills and KD",
                waitShows(guns, "招牌枪: AK47-火麒麟") && waitShows(guns, "320") && waitShows(guns, "2.50"));
    }

    @Test
    public void mobileClassicTotalsListAModeServedWithoutAWinRate() throws Exception {
        // The single mode has only a name and a battle count, with no wins and no win_rate, so its
        // rate must read "0.00%".
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_TOTAL_MATCH_INFO_BY_TYPE.getValue(),
                new QueryUserHistoryTotalMatchInfoByTypeRsp.Builder().result(0).total_match_num(10).history_total_match_info_by_mode_info(
                        Arrays.asList(new HistoryTotalMatchInfoByModeInfo.Builder().game_mode_name(ByteString.encodeUtf8("个人竞技"))
                                .current_mode_total_num(10).build())).build());
        Activity main = openRoleTab(2);
        assertTrue(waitShows(main, "经典模式"));
        List<View> totals = new ArrayList<>();
        collect(main.getWindow().getDecorView(), R.id.total_battle_view, totals);
        totals.get(totals.size() - 1).performClick(); // the classic card's totals
        Activity total = open(MobileBattleTotalDetailActivity.class);
        ListView modes = find(total.getWindow().getDecorView(), ListView.class, null);
        modes.setSelection(modes.getCount() - 1);
        assertTrue("the mode is listed with a win rate of 0", waitShows(total, "个人竞技") && waitShows(total, "0.00%"));
    }

    @Test
    public void mobileClassicTotalsRankedTabShowsTheLadderTheyGot() throws Exception {
        // A win_rate of 0.44 and two modes, for the totals page that hosts the ranked tab.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_TOTAL_MATCH_INFO_BY_TYPE.getValue(),
                new QueryUserHistoryTotalMatchInfoByTypeRsp.Builder().result(0).total_match_num(50).win_rate(0.44f).k_d(1.8f)
                        .history_total_match_info_by_mode_info(Arrays.asList(modeTotals("团队竞技", 30, 12), modeTotals("爆破模式", 20, 10)))
                        .build());
        // Current rank name "钻石" with sub rank 2 and score 2100; the ranked tab must show "钻石2"
        // and "2100".
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(), cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_EXTEND_INFO.getValue(),
                new QueryCFUserExtendInfoRsp.Builder().result(0).ladder_match_detail_info(new LadderMatchDetailInfo.Builder().current_rank(5)
                        .current_rank_icon(5).current_sub_rank(2).current_rank_name(ByteString.encodeUtf8("钻石")).score(2100).curr_rank_minum_score(2000)
                        .next_rank_minum_score(2500).next_rank_name(ByteString.encodeUtf8("钻石")).next_sub_rank(1).build())
                        .game_point(new UserCfMobileGamePoint.Builder().level(12).rank(ByteString.encodeUtf8("少尉")).curr_exp(350).next_exp(500)
                                .next_rank(ByteString.encodeUtf8("中尉")).build()).build());
        Activity main = openRoleTab(2);
        assertTrue(waitShows(main, "经典模式"));
        List<View> totals = new ArrayList<>();
        collect(main.getWindow().getDecorView(), R.id.total_battle_view, totals);
        totals.get(totals.size() - 1).performClick(); // the classic card's totals
        Activity total = open(MobileBattleTotalDetailActivity.class);
        assertTrue("the header's army card shows the served rank", waitShows(total, "少尉"));
        click(total, "排位"); // the tab's own ladder request is not served: it shows the ladder the page got
        assertTrue("the ranked tab shows the served ladder rank", waitShows(total, "钻石2") && waitShows(total, "2100"));
    }

    @Test
    public void mobileTotalsOpenTodaysReportItsHistoryAndTheFriendsRanksThatLeadToAFriendsPage() throws Exception {
        int cfm = cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
        // Today's report: 3 friends exceeded and gold 1200, read "+1200". A single compare row has
        // today 0.55 and exceed_friend_rate 0.6, read "超越60.00%的好友". The guns come from todayGun.
        serve(cfm, cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_TODAY_MATCH_INFO_REPORT.getValue(), new QueryUserTodayMatchInfoReportRsp
                .Builder().result(0).user_today_match_info_report(new UserTodayMatchInfoReport.Builder().exceed_friend_num(3)
                .composite_score(876).ladder_match_score(25).gold_coin(1200).experience(3400).capacity_compare(Arrays.asList(
                        new CapacityCompare.Builder().compacity_name(ByteString.encodeUtf8("胜率")).exceed_friend_rate(0.6f)
                                .today_value(0.55f).yesterday_value(0.4f).need_percentage_symbol(1).build()))
                .today_best_gun_list(Arrays.asList(todayGun(1, "AK47-火麒麟", 40), todayGun(2, "沙鹰-修罗", 30))).build()).build());
        // Two history days; the first day's win_rate 0.5 reads "50.00%".
        serve(cfm, cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_MATCH_INFO_REPORT.getValue(),
                new QueryUserHistoryMatchInfoReportRsp.Builder().result(0).history_rank_list(Arrays.asList(
                        new HistoryMatchInfoReport.Builder().composite_score(801).battle_num(12).win_rate(0.5f).date("2015-12-01").build(),
                        new HistoryMatchInfoReport.Builder().composite_score(702).battle_num(8).win_rate(0.25f).date("2015-12-02").build())).build());
        // Friend ranks: friend-1 with a percent-encoded head_url, and the player's own row
        // (openid-10001, score 876) with an empty head URL.
        serve(cfm, cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_TODAY_FRIEND_MATCH_INFO_REPORT_RANK.getValue(),
                new QueryUserTodayFriendMatchInfoReportRankRsp.Builder().result(0).friend_rank_list(Arrays.asList(
                        new FriendRankInfo.Builder().friend_game_openid("friend-1").head_url("http%3A%2F%2Fimg.example%2Ff1.png")
                                .nick_name(ByteString.encodeUtf8("战友甲")).level(20).order(1).win_rate(0.6f).k_d(2.2f).composite_score(900).build(),
                        new FriendRankInfo.Builder().friend_game_openid("openid-10001").head_url("").order(2).win_rate(0.5f).k_d(1.1f)
                                .composite_score(876).build())).build());
        // The friend-state check the friend's page sends gets this reply; its requests are decoded
        // below.
        serve(SNSSvrCmd.CMD_SNSSvr.getValue(),
                SNSSvrSubCmd.SubCmdCheckSNS_By_GameOpenID.getValue(),
                new CheckSNSByGameOpenIDRsp.Builder().result(0).sns_type(1).sns_uuid("sns-2").build());
        replies.put("http/img.example/f1.png", ScreenRun.picture(Color.RED)); // the friend's picture, at the decoded head_url
        // The gun ranks serve both the player's and the friend's guns pages.
        serve(cfm, cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_GUNS_RANK.getValue(), new QueryUserGunsRankRsp.Builder().result(0)
                .gun_rank_list(Arrays.asList(gun(1, "AK47-火麒麟", 320, 2.5f), gun(2, "沙鹰-修罗", 160, 1.2f))).build());
        Activity main = openRoleTab(2);
        assertTrue(waitShows(main, "经典模式"));
        List<View> totals = new ArrayList<>();
        collect(main.getWindow().getDecorView(), R.id.total_battle_view, totals);
        totals.get(totals.size() - 1).performClick(); // the classic card's totals
        // The totals detail has its own total_battle_view, which opens today's report.
        open(MobileBattleTotalDetailActivity.class).findViewById(R.id.total_battle_view).performClick();
        Activity today = open(MobileTodayMacthInfoReportActivity.class);
        // " | Lv12" comes from level 12 on the role served by the first openMain.
        assertTrue("today's report shows the role, the served figures and guns", waitShows(today, "火线兵") && waitShows(today, " | Lv12")
                && waitShows(today, "+1200") && waitShows(today, "超越60.00%的好友") && waitShows(today, "55.0%"));
        ListView report = (ListView) today.findViewById(R.id.xListView);
        report.setSelection(report.getCount() - 1);
        // todayGun gives k_d 2 * (3 - order), so order 1 gets 4 and order 2 gets 2; "KD值: 2.00" is
        // the second gun's row.
        assertTrue(waitShows(today, "沙鹰-修罗") && waitShows(today, "KD值: 2.00"));
        // A zero height here would mean the row had no room for its deaths and KD.
        assertTrue("a gun's deaths and KD get room in its row", find(report, TextView.class, "KD值: 2.00").getHeight() > 0);
        click(today, "历史战单");
        Activity history = open(MobileBattleHistoryMatchReportActivity.class);
        assertTrue("the history lists the served days", waitShows(history, "2015-12-02") && waitShows(history, "50.00%"));
        // Scrolls today's list back to its top, where the "今日表现" line sits, after the history
        // screen was opened from further down.
        report.setSelection(0);
        click(today, "今日表现: 超越 3 个好友");
        Activity ranks = open(MobileBattleFriendsMacthRankActivity.class);
        // The own row pinned in the ranks shows score 876.
        assertTrue("the ranks list the friend and pin the player's own row", waitShows(ranks, "战友甲") && waitShows(ranks, "60.00%")
                && waitShows(ranks, "876"));
        tapRow(ranks, "战友甲");
        Activity friendToday = open(MobileTodayMacthInfoReportActivity.class);
        // A friend's report is titled "Ta的今日战单" and shows the friend's level 20.
        assertTrue("the friend's report", waitShows(friendToday, "Ta的今日战单") && waitShows(friendToday, " | Lv20"));
        ImageView friendHead = (ImageView) friendToday.findViewById(R.id.head_icon);
        // Waits until the head is a RoundedDrawable whose source pixel (3, 3) is red, which shows
        // the picture was fetched from the decoded head_url path.
        ScreenRun.waitFor(() -> friendHead.getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) friendHead.getDrawable()).getSourceBitmap().getPixel(3, 3) == Color.RED, backend);
        ((ListView) friendToday.findViewById(R.id.xListView)).getChildAt(0).performClick(); // the friend's card
        Activity friend = open(MobileUserBattleActivity.class);
        assertTrue("the friend's page shows the friend and offers a chat", waitShows(friend, "战友甲") && waitShows(friend, "聊几句"));
        List<String> asked = new ArrayList<>(); // the friend state it shows is asked for the friend's game id
        // One scan, with no polling, of every request recorded so far, because the page's texts
        // were already waited for.
        for (com.tencent.qt.base.net.Message m : backend.tcpRequests()) {
            if (m.command == SNSSvrCmd.CMD_SNSSvr.getValue() && m.subcmd == SNSSvrSubCmd.SubCmdCheckSNS_By_GameOpenID.getValue()) {
                asked.add(com.tencent.qt.sns.profile.QTWire.getWire().parseFrom(m.payload,
                        com.tencent.qt.base.protocol.member.CheckSNSByGameOpenIDReq.class).game_openid);
            }
        }
        assertTrue("the friend check names friend-1, not " + asked, asked.contains("friend-1"));
        List<View> friendTotals = new ArrayList<>();
        assertTrue(waitShows(friend, "经典模式"));
        collect(friend.getWindow().getDecorView(), R.id.total_battle_view, friendTotals);
        friendTotals.get(friendTotals.size() - 1).performClick(); // the friend's classic totals
        open(MobileBattleTotalDetailActivity.class).findViewById(R.id.firearms_view).performClick();
        // The friend's guns page prefixes its title with "Ta的".
        assertTrue("lead to the friend's gun data", waitShows(open(MobileBattleGunsActivity.class), "Ta的招牌枪: AK47-火麒麟"));
    }

    @Test
    public void friendRanksListAndOpenAFriendServedWithoutAHeadPicture() throws Exception {
        // friend-2 is served without any head_url.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_TODAY_FRIEND_MATCH_INFO_REPORT_RANK.getValue(),
                new QueryUserTodayFriendMatchInfoReportRankRsp.Builder().result(0).friend_rank_list(Arrays.asList(
                        new FriendRankInfo.Builder().friend_game_openid("friend-2").nick_name(ByteString.encodeUtf8("战友乙"))
                                .level(20).order(1).win_rate(0.6f).k_d(2.2f).composite_score(900).build())).build());
        MobileBattleFriendsMacthRankActivity.start(openRoleTab(2));
        Activity ranks = open(MobileBattleFriendsMacthRankActivity.class);
        tapRow(ranks, "战友乙");
        assertTrue("the friend's report opens", waitShows(open(MobileTodayMacthInfoReportActivity.class), "Ta的今日战单"));
    }

    /**
     * match_seq is the value the season picker later sends in its query.
     */
    private static EscapeModeSeasonMatchInfo season(String name, int seq) {
        return new EscapeModeSeasonMatchInfo.Builder().match_name(ByteString.encodeUtf8(name)).match_seq(seq).build();
    }

    /**
     * Sets killed to kills / 2 and k_d to 2 * (3 - order), so order 1 gets 4 and order 2 gets 2.
     * Gun and icon ids equal the order.
     */
    private static TodayBestGunsInfo todayGun(int order, String name, int kills) {
        return new TodayBestGunsInfo.Builder().order(order).kill(kills).killed(kills / 2).k_d(2f * (3 - order)).gun_info(
                new GunInfo.Builder().gun_id(order).gun_icon_id(order).gun_name(ByteString.encodeUtf8(name)).build()).build();
    }

    @Test
    public void survivalRankTabsOfTheOldVersionRankTheServedFriendsByEachMode() throws Exception {
        List<EscapeModeFriendRankInfo> friends = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Friend i has rank i, season score 2000 - 100i, k_d 300 - i and 40 - i wins. Friend 3
            // thus has 1700 and k_d 297, shown as "2.97".
            friends.add(new EscapeModeFriendRankInfo.Builder().rank(i).nick_name(ByteString.encodeUtf8("荒岛好友" + i)).level(20)
                    .season_score(2000 - i * 100).k_d(300 - i).win_num(40 - i).build());
        }
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_HISTORY_ESCAPE_MODE_MATCH_FRIENDRANK_INFO.getValue(),
                new QueryEscapeModeFriendRankInfoRsp.Builder().result(0).friendrankinfo_list(friends).self_rankinfo(
                        new EscapeModeFriendRankInfo.Builder().rank(4).openid(ByteString.encodeUtf8("openid-10001")).build()).build());
        // Opened only so that the backend, the app field and the sign-in shortcut are set before
        // the screen is built directly.
        openRoleTab(2);
        // Nothing in the program starts this screen (the totals page's rank list took its place).
        Activity ranks = Robolectric.buildActivity(MobileSurvivalRankTabActivity.class).setup().get();
        assertTrue("a tab for each mode", waitShows(ranks, "赛季分") && waitShows(ranks, "KD值") && waitShows(ranks, "胜利场次"));
        assertTrue("the friends ranked by season score", waitShows(ranks, "荒岛好友3") && waitShows(ranks, "1700"));
        click(ranks, "KD值");
        // The KD tab shows friend 3's k_d 297 as "2.97".
        assertTrue("and by KD", waitShows(ranks, "2.97"));
    }

    /**
     * win_rate is wins / battles as a float, for example 42 / 70 = 0.6. Each battle counts 20
     * kills and 10 deaths, and k_d is 2. battles must be nonzero for the rate to be finite.
     */
    private static HistoryTotalMatchInfoByModeInfo modeTotals(String name, int battles, int wins) {
        return new HistoryTotalMatchInfoByModeInfo.Builder().game_mode_name(ByteString.encodeUtf8(name)).current_mode_total_num(battles)
                .total_win_num(wins).win_rate((float) wins / battles).kill_num(battles * 20).killed_num(battles * 10).k_d(2f).build();
    }

    /**
     * killed is kills / 2 in integer math; use time 3600 and main dimension 1 are fixed. Gun and
     * icon ids equal the order.
     */
    private static GunsRankInfo gun(int order, String name, int kills, float kd) {
        return new GunsRankInfo.Builder().order(order).kill(kills).killed(kills / 2).k_d(kd).use_time(3600).main_dimensions(1)
                .gun_info(new GunInfo.Builder().gun_id(order).gun_icon_id(order).gun_name(ByteString.encodeUtf8(name)).build()).build();
    }

    /**
     * Adds every view carrying the id, the root included, in pre-order.
     */
    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** A tools list as the tools tab's news channel serves it: two module entries. */
    private static byte[] tools(String title1, String module1, String title2, String module2) throws Exception {
        String item = "{\"id\":%d,\"title\":\"%s\",\"image_url\":\"http://img.example/%d.png\",\"url\":\"cfpage://%s\"}";
        return ("{\"list\":[" + String.format(item, 1, title1, 1, module1) + "," + String.format(item, 2, title2, 2, module2)
                + "]}").getBytes("UTF-8");
    }

    /**
     * Zone 3 gets tab 1, every other zone tab 3.
     */
    private Activity openRoleTab(int zone) throws Exception {
        // The zone's last tab is its role tab.
        return openMain(zone, zone == 3 ? 1 : 3);
    }

    /** Opens the main screen of the zone on the given tab, with the account's role served. */
    private Activity openMain(int zone, int tab) throws Exception {
        // backend is null only before the first call in the class. This branch therefore fills the
        // shared replies and starts the backend once, and later calls only repoint the app and
        // reopen the main screen.
        if (backend == null) {
            // The same owner account as the old battle screens use.
            AccountNameInfo owner = new AccountNameInfo.Builder().account_type(1).account_name(ByteString.encodeUtf8("10001"))
                    .openid(ByteString.encodeUtf8("openid-10001")).uin_64(10001L).build();
            serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue(), cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST.getValue(),
                    new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(owner)).build());
            // One role, level 12 and nicknamed "火线兵", listed in all three zones' profile lists.
            List<UserGameProfile> roles = Arrays.asList(new UserGameProfile.Builder().area_id(1).platid(1).level(12)
                    .nick(ByteString.encodeUtf8("火线兵")).build());
            serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue(), cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE.getValue(),
                    new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(
                    new UserAllGameProfile.Builder().accountname_info(owner).cf_game_profile_list(roles)
                            .mobile_cf_game_profile_list(roles).web_cf_game_profile_list(roles).build())).build());
            // The web zone's role tab is switched on by the app's common config, fetched when the main screen opens.
            replies.put("http/php_cgi/cfmobile_news/php/varcache_getcommconfig.php",
                    "{\"data\":{\"is_cfw_role_open\":1}}".getBytes("UTF-8"));
            // Pages whose HTTP replies the app caches across screens: the badge groups and the weapon wiki.
            replies.put("http/php_cgi/cfmobile_news/php/collector/title_list.php", ("{\"code\":0,\"msg\":\"\",\"list\":["
                    + "{\"series_id\":1,\"title_id\":11,\"title\":\"百战精英\",\"summary\":\"累计胜利100场\",\"is_get\":true,\"title_list\":["
                    + "{\"series_id\":1,\"title_id\":11,\"title\":\"百战精英\",\"is_get\":true,\"get_time\":1450000000},"
                    + "{\"series_id\":1,\"title_id\":12,\"title\":\"千战精英\",\"get_uin_num\":120}]},"
                    + "{\"series_id\":2,\"title_id\":21,\"title\":\"爆头专家\",\"summary\":\"累计爆头500次\",\"is_get\":false,\"title_list\":[]}]}")
                    .getBytes("UTF-8"));
            // Two weapons with gtype 1 and 2, mapped to kind names through weapon_types.
            replies.put("http/php_cgi/cfmobile_news/php/wiki/list.php", ("{\"svr_time\":\"1450000000\",\"list\":["
                    + "{\"id\":\"1001\",\"name\":\"AK47-火麒麟\",\"gtype\":\"1\",\"tag\":\"0\"},"
                    + "{\"id\":\"1002\",\"name\":\"沙鹰-修罗\",\"gtype\":\"2\",\"tag\":\"0\"}],"
                    + "\"weapon_types\":{\"1\":\"步枪\",\"2\":\"手枪\"},\"currency_types\":{\"1\":\"钻石\"}}").getBytes("UTF-8"));
            (backend = new BackendStandIn(new ReplySource() {
                @Override
                protected byte[] get(String relativePath) {
                    // Read on every request, so replies put later in any test are served.
                    return replies.get(relativePath);
                }
            })).start(0);
        }
        // Runs on every call, because each test has a new application that must be pointed at the
        // backend.
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
        QuickSignIn.reports("uuid-10001"); // these runs skip the sign-in
        // MainActivity reads "prefer_tab" as the notifications set it.
        Intent intent = new Intent(app, MainActivity.class).putExtra("prefer_tab", tab)
                .putExtra("KEY_ENTER_ZONE", zone).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // CLEAR_TASK goes with each fresh start. The idle of 1000 ms of looper time lets the main
        // screen's first fetches go out.
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(1000);
        return main;
    }

    /**
     * Same key format as the old battle screens: command and subcmd under "tcp/". A repeated pair
     * overwrites.
     */
    private void serve(int command, int subcmd, Message reply) {
        replies.put("tcp/" + command + "_" + subcmd + ".bin", reply.toByteArray());
    }
    /** Clicks the shown text as the user taps it: the nearest clickable view holding it takes the click. */
    private static void click(Activity activity, String text) throws InterruptedException {
        assertTrue("not shown: " + text, waitShows(activity, text));
        View view = find(activity.getWindow().getDecorView(), TextView.class, text);
        // Climbs to the nearest ancestor with a click listener. If none has one, it clicks the
        // topmost view reached.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
    /** Taps the list or grid row that shows the text, as the user taps it. */
    private static void tapRow(Activity activity, String text) throws InterruptedException {
        assertTrue("not shown: " + text, waitShows(activity, text));
        View row = find(activity.getWindow().getDecorView(), TextView.class, text);
        // Climbs until the parent is an AdapterView, so the item click goes to the row itself.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // getPositionForView counts header rows, so the position and id match what a real tap
        // passes.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(100);
    }
    private Activity open(Class<? extends Activity> expected) throws Exception {
        // Advances 100 ms so the start is recorded, then asserts the next started intent resolves
        // to the expected activity before building it.
        idle(100);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return Robolectric.buildActivity(expected, next).setup().get();
    }
    /**
     * Unlike the old screens' version, this one polls without scrolling: up to 100 idles, each of
     * 100 ms looper time and 100 ms real time.
     */
    private static boolean waitShows(Activity activity, String text) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && find(screen, TextView.class, text) == null; i++) {
            idle(100);
        }
        return find(screen, TextView.class, text) != null;
    }

    @Test
    public void pcClassicCardOpensTheBattleDetailWithTheServedTotalsAndModes() throws Exception {
        // 45 wins, 13 losses and 2 draws: 45 / 60 = 75.00%. 300 head shots out of 1234 kills is
        // 24.31%. td 25 wins and 8 losses: 25 / 33 = 75.76%.
        serve(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue(),
                new QueryUserHistoryGameInfoRes.Builder().result(0).history_game_info(new HistoryGameInfo.Builder()
                        .win_cnt(45).lose_cnt(13).draw_cnt(2).enemy_kill_cnt(1234).death_cnt(617).headshot_kill_cnt(300)
                        .t_win(20).t_lose(5).d_win(1).d_lose(1).td_win(25).td_lose(8).h_win(0).h_lose(0).tmd_win(0).tmd_lose(0)
                        .esp_win(0).esp_lose(0).exp(5000).curr_level_need_exp(4000).next_level_need_exp(8000)
                        .military_curr_rank_name("少校").military_next_rank_name("中校").build()).build());
        Activity main = openRoleTab(1);
        // click climbs from the kills text to its clickable ancestor on the classic card.
        click(main, "1234"); // the classic card's total kills
        Activity detail = open(com.tencent.qt.sns.activity.user.PCBattleDetailActivity.class);
        assertTrue("the totals and rates show", waitShows(detail, "胜利 75.00%") && waitShows(detail, "24.31%") && waitShows(detail, "1234"));
        assertTrue("each mode row counts its battles", waitShows(detail, "胜25/负8") && waitShows(detail, "75.76%"));
    }

    @Test
    public void mobileClassicBattleRowOpensItsDetailWithBothTeamsInTwoTabsWhoseMembersOpenTheirPage() throws Exception {
        List<HistoryMatchDetailInfo> matches = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two matches in rooms 900 and 901, with 17 and 18 kills and 6 deaths each.
            matches.add(new HistoryMatchDetailInfo.Builder().map_name(ByteString.encodeUtf8("卫星基地")).kill_num(17 + i)
                    .killed_num(6).k_d(2.83f).win_or_lose(1).room_id(900L + i).jmp_mode_type(jmp_mode_type.JMP_MODE_TEAM_PVP.getValue())
                    .game_type_name(ByteString.encodeUtf8("团队竞技")).game_mode_name(ByteString.encodeUtf8("团队竞技"))
                    .timestamp(1450000000 - i * 3600).build());
        }
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_MATCH_DETAIL_INFO.getValue(),
                new QueryUserHistoryMatchDetailInfoRsp.Builder().result(0).history_match_detail_info(matches).build());
        // Two teams of two members each; member fills each kd as kills * 100 / deaths.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(), cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_BATTLEINFO_DETAIL.getValue(),
                new QueryUserBattleInfoDetailRsp.Builder().result(0).battleinfo_detail(new BattleInfoDetail.Builder().groupinfo_list(
                        Arrays.asList(team(member("蓝队一号", 17, 6), member("蓝队二号", 9, 8)), team(member("红队一号", 12, 10),
                                member("红队二号", 5, 11)))).build()).build());
        Activity main = openRoleTab(2);
        click(main, "17/6");
        Activity detail = open(com.tencent.qt.sns.mobile.battle.activity.MobileBattleFlowDetailActivity.class);
        assertTrue("the header shows the match's map", waitShows(detail, " 卫星基地 | 团队竞技-团队竞技"));
        View tabs = detail.findViewById(R.id.tab_container_view), pages = detail.findViewById(R.id.viewpager);
        // The tabs must have height, and their bottom must lie within the pager's bottom by
        // screenY.
        assertTrue("its tabs show under it", tabs.getHeight() > 0 && screenY(tabs) + tabs.getHeight() <= screenY(pages) + pages.getHeight());
        ListView members = find(detail.getWindow().getDecorView(), ListView.class, null);
        // The teams reply has arrived once the list holds rows beyond its headers.
        ScreenRun.waitFor(() -> members.getCount() > members.getHeaderViewsCount(), backend); // the teams' reply
        members.setSelection(members.getCount() - 1); // the user scrolls past the match's header to the teams
        assertTrue("both teams' members show with their kills/deaths", waitShows(detail, "蓝队二号") && waitShows(detail, "5/11"));
        click(detail, "详细数据");
        // After "详细数据", the second pager page holds the KD list.
        ListView details = find(((ViewPager) detail.findViewById(R.id.viewpager)).getChildAt(1), ListView.class, null);
        details.setSelection(details.getCount() - 1);
        // Red team one has 12 kills and 10 deaths, giving kd 12 * 100 / 10 = 120, which holds
        // "1.2".
        assertTrue("the second tab lists them with their KD", waitShows(detail, "荣誉") && waitShows(detail, "1.2"));
        tapRow(detail, "红队二号");
        assertTrue("a member opens that player's page", waitShows(open(MobileUserBattleActivity.class), "红队二号"));
    }

    /**
     * One team holding the given members in order.
     */
    private static GroupInfo team(GroupInfo.MemberInfo... members) {
        return new GroupInfo.Builder().memberinfo_list(Arrays.asList(members)).build();
    }

    private static GroupInfo.MemberInfo member(String nick, int kills, int deaths) {
        // openid is "openid-" plus the nickname. kd is kills * 100 / deaths in integer math, for
        // example 9 and 8 give 112. winround_cnt is kills / 4. deaths must be nonzero.
        return new GroupInfo.MemberInfo.Builder().nickname(ByteString.encodeUtf8(nick)).openid(ByteString.encodeUtf8("openid-" + nick))
                .kill_num(kills).killed_num(deaths).kd(kills * 100 / deaths)
                .winround_cnt(kills / 4).build();
    }

    @Test
    public void survivalTotalsLeadToTheFriendRankListWithEveryServedFriend() throws Exception {
        List<EscapeModeFriendRankInfo> friends = new ArrayList<>();
        // Friend i has season score 2000 - 100i, so the friends range from 1900 down to 1300; the
        // player ranks 8th with 900.
        for (int i = 1; i <= 7; i++) { // more than the five ranks the totals page shows: it links to the full list
            friends.add(new EscapeModeFriendRankInfo.Builder().rank(i).nick_name(ByteString.encodeUtf8("荒岛好友" + i))
                    .openid(ByteString.encodeUtf8("friend-" + i)).season_score(2000 - i * 100).level(20).build());
        }
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_HISTORY_ESCAPE_MODE_MATCH_FRIENDRANK_INFO.getValue(),
                new QueryEscapeModeFriendRankInfoRsp.Builder().result(0).friendrankinfo_list(friends).self_rankinfo(
                        new EscapeModeFriendRankInfo.Builder().rank(8).openid(ByteString.encodeUtf8("openid-10001"))
                                .season_score(900).build()).build());
        // The skills 80, 60 and 40 feed the radar. survive_rate 4567 reads "45.7%", and season
        // score 1234 shows as the score.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_HISTORY_ESCAPE_MODE_MATCH_INFO.getValue(),
                new QueryUserHistoryEscapeModeMatchInfoRsp.Builder().result(0).escapemodeinfo(new EscapeModeInfo.Builder().season_score(1234)
                        .fight_skill(80).kill_skill(60).survive_skill(40).title(ByteString.encodeUtf8("生存大师")).match_num(75).survive_rate(4567).build()).build());
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(), // the survival card's summary names the seasons
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_CLASSIFY_SUMMARY_MATCH_INFO_V2.getValue(), new QueryUserClassifySummaryMatchInfoV2Rsp
                .Builder().result(0).main_game_type(1).sub_game_type(1).summaryinfo(new HistoryClassifySummaryInfo.Builder().build())
                .seasonmatch_list(Arrays.asList(season("第一赛季", 11), season("第二赛季", 12))).build());
        Activity main = openRoleTab(2);
        assertTrue(waitShows(main, "经典模式") && waitShows(main, "赛季分"));
        List<View> totals = new ArrayList<>();
        collect(main.getWindow().getDecorView(), R.id.total_battle_view, totals);
        // The survival card's totals view comes first in pre-order.
        totals.get(0).performClick(); // the survival card's totals
        Activity total = open(com.tencent.qt.sns.mobile.battle.activity.MobileBattleTotalDetailBySurvivalActivity.class);
        // Friend 4 has 2000 - 400 = 1600 and falls within the first five ranks.
        assertTrue("the totals page shows the player and the first friends", waitShows(total, "荒岛好友4") && waitShows(total, "1600"));
        assertTrue(waitShows(total, "生存大师"));
        // The radar, score and title are looked up inside the parent of the title text.
        View stats = (View) find(total.getWindow().getDecorView(), TextView.class, "生存大师").getParent();
        com.tencent.qt.sns.mobile.battle.view.RadarView radar = (com.tencent.qt.sns.mobile.battle.view.RadarView) stats.findViewById(R.id.radar_view);
        TextView score = (TextView) stats.findViewById(R.id.tv_season_score), title = (TextView) stats.findViewById(R.id.tv_title);
        assertTrue("the radar charts the served skills above the served score and title", radar.getHeight() > 0
                && Arrays.asList(80.0, 60.0, 40.0).equals(radar.getData()) && score.getHeight() > 0 && "1234".equals(score.getText().toString())
                && title.getHeight() > 0 && find(stats, TextView.class, "45.7%") != null);
        click(total, "第一赛季"); // the title's season picker
        // Rows in the season popup need layout, so the picker is polled up to 30 times for the
        // second season.
        View picker = shadowOf(app).getLatestPopupWindow().getContentView(), second = null;
        for (int i = 0; i < 30 && (second = find(picker, TextView.class, "第二赛季")) == null; i++) {
            idle(100); // its rows lay out
        }
        // Climbs to the row's clickable ancestor.
        while (!second.hasOnClickListeners()) {
            second = (View) second.getParent();
        }
        second.performClick();
        List<Integer> seasons = new ArrayList<>();
        // Polls the recorded escape-mode requests, decoding each match_seq, until the second
        // season's 12 is among them.
        for (int i = 0; i < 100 && !seasons.contains(12); i++, idle(100)) {
            seasons.clear();
            for (com.tencent.qt.base.net.Message m : backend.tcpRequests()) {
                if (m.subcmd == cfm_game_proxy_subcmd_types.SUBCMD_QUERY_HISTORY_ESCAPE_MODE_MATCH_INFO.getValue()) {
                    seasons.add(com.tencent.qt.sns.profile.QTWire.getWire().parseFrom(m.payload, QueryUserHistoryEscapeModeMatchInfoReq.class).match_seq);
                }
            }
        }
        assertTrue("the picked season's figures are asked for, not " + seasons, seasons.contains(12));
        // The section footer opens the full friend rank list.
        total.findViewById(R.id.section_footer_container_view).performClick();
        Activity ranks = open(com.tencent.qt.sns.mobile.battle.MobileSurvivalRankActivity.class);
        // Friend 6, with 2000 - 600 = 1400, lies beyond the first five ranks.
        assertTrue("the full list goes on past the first five ranks", waitShows(ranks, "荒岛好友6") && waitShows(ranks, "1400"));
    }

    @Test
    public void survivalTotalsStartUnderTheTabs() throws Exception {
        // Only a score, a title and a match count are served for the escape-mode figures.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(),
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_HISTORY_ESCAPE_MODE_MATCH_INFO.getValue(), new QueryUserHistoryEscapeModeMatchInfoRsp
                .Builder().result(0).escapemodeinfo(new EscapeModeInfo.Builder().season_score(1234).title(ByteString.encodeUtf8("生存大师"))
                        .match_num(75).build()).build());
        // Two seasons, so the survival card's totals view is present.
        serve(cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue(), // the survival card
                cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_CLASSIFY_SUMMARY_MATCH_INFO_V2.getValue(), new QueryUserClassifySummaryMatchInfoV2Rsp
                .Builder().result(0).main_game_type(1).sub_game_type(1).summaryinfo(new HistoryClassifySummaryInfo.Builder().build())
                .seasonmatch_list(Arrays.asList(season("第一赛季", 11), season("第二赛季", 12))).build());
        Activity main = openRoleTab(2);
        assertTrue(waitShows(main, "经典模式") && waitShows(main, "赛季分"));
        List<View> totals = new ArrayList<>();
        collect(main.getWindow().getDecorView(), R.id.total_battle_view, totals);
        // Index 0 is the survival card's totals view, as in the rank-list test.
        totals.get(0).performClick(); // the survival card's totals
        Activity total = open(com.tencent.qt.sns.mobile.battle.activity.MobileBattleTotalDetailBySurvivalActivity.class);
        assertTrue(waitShows(total, "生存大师"));
        ListView list = find(total.getWindow().getDecorView(), ListView.class, null);
        View header = total.findViewById(R.id.header_and_tab_container_view);
        // The list's second child must start at or below the header's bottom edge by screenY.
        assertTrue("the player's figures start under the tabs that float over the page",
                screenY(list.getChildAt(1)) >= screenY(header) + header.getHeight());
    }
}
