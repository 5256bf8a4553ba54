package com.tencent.qt.sns.lottery;

import static com.tencent.qt.sns.ScreenRun.open;
import static com.tencent.qt.sns.ScreenRun.put;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qt.alg.util.PreferenceUtils;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserAreaListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserBatchInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserAreaInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetCfLotteryResultInfoRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.LotteryResultInfo;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.LotteryRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_cmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_subcmd;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.info.event.LotteryRecordsActivity;
import com.tencent.qt.sns.activity.info.lottery.LotteryInfoActivity;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.ClassBackend;
import com.tencent.qtcf.grabzone.QuickSignIn;

import okio.ByteString;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The PC zone's event center (活动) for a signed-in user: its top entries and help, the lucky draw that its 幸运抽奖
 * entry opens, with the draw and the draw records, and the treasure rank that its 王者宝藏 entry leads to, on served
 * replies.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCenterScreensTest {

    /**
     * Static and shared by all tests in the class. Each test hands it its own reply map through
     * serve in openEventCenter.
     */
    private static final ClassBackend BACKEND = new ClassBackend();
    /**
     * Prefix for gift-server keys; a subcommand value and ".bin" complete it.
     */
    private static final String GIFT_SVR = "tcp/" + giftsvr_cmd.CMD_GIFT_SVR.getValue() + "_";
    /**
     * Set in openEventCenter, so every test must go through it before calling shadowOf(app).
     */
    private Application app;

    @AfterClass
    public static void stopBackend() {
        BACKEND.stop();
        // openEventCenter sets this property, so it is cleared once for the whole class here.
        System.clearProperty("http.nonProxyHosts");
    }

    @Test
    public void eventHelpExplainsTheEventRatingsAndInvites() throws Exception {
        // With an empty map, only the defaults that openEventCenter adds are served.
        MainActivity main = openEventCenter(new HashMap<>());
        main.findViewById(R.id.iv_help).performClick();
        String help = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(help, help.contains("|活动评级||根据活动奖励以及获得难易程度进行评级") && help.contains("|查看详情||我知道了|"));
    }

    @Test
    public void luckyDrawEntryShowsTheServedBoardChancesAndArea() throws Exception {
        Activity draw = openLuckyDraw(new HashMap<>());
        String shown = texts(draw.getWindow().getDecorView());
        // Chances 3 and invites 2 come from lottery_prop.php. The player 玩家甲 and 电信一区 come from
        // the area-1 entries served by openLuckyDraw.
        assertTrue(shown, shown.contains("|玩家甲||电信一区||切换大区||抽奖机会：||3||已邀请：||2|"));
        assertTrue(shown, shown.contains("|AK47-火麒麟||M4A1-雷神|"));
        // A positive height shows that the board's item views were laid out, not just inflated.
        assertTrue(draw.findViewById(R.id.lotteryItemView2).getHeight() > 0);
    }

    @Test
    public void luckyDrawDrawsTheServedPrize() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // package_id 102 is the prop_id of M4A1-雷神 in openLuckyDraw's board, whose deadline '30'
        // appears in parentheses in the dialog's name, giving "M4A1-雷神(30)".
        replies.put(GIFT_SVR + giftsvr_subcmd.SUBCMD_LOTTERY.getValue() + ".bin",
                new LotteryRsp.Builder().result(0).package_id(102).lottery_chance(2).build().toByteArray());
        Activity draw = openLuckyDraw(replies);

        draw.findViewById(R.id.btn_start_lottery).performClick();
        // The board rolls to the served prize, which the result dialog names; a chance is left.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("再抽一次"));
        Dialog prize = ShadowDialog.getLatestDialog();
        assertEquals("M4A1-雷神(30)", ((TextView) prize.findViewById(R.id.iv_gift_name)).getText().toString());
    }

    @Test
    public void luckyDrawRecordsListTheServedResults() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // is_over 1 and two results. result() gives each one the same role and area, which is why
        // both rows read "玩家甲 | 电信一区".
        replies.put(GIFT_SVR + giftsvr_subcmd.SUBCMD_GET_CF_LOTTERY_RESULT_INFO.getValue() + ".bin", new GetCfLotteryResultInfoRsp.Builder()
                .result(0).is_over(1).result_info(Arrays.asList(result("AK47-火麒麟(7天)", 1425945600L), result("M4A1-雷神(30天)", 1426032000L)))
                .build().toByteArray());
        Activity draw = openLuckyDraw(replies);

        ScreenRun.clickAround(ScreenRun.textView(draw.getWindow().getDecorView(), "记录"));
        Activity list = open(shadowOf(app).getNextStartedActivity());
        assertTrue(list instanceof LotteryRecordsActivity);
        // The second result arriving is the signal that the list is filled.
        waitFor(() -> rows(list.getWindow().getDecorView()).contains("M4A1-雷神(30天)"));
        String rows = rows(list.getWindow().getDecorView());
        assertTrue(rows, rows.contains("|玩家甲 | 电信一区||AK47-火麒麟(7天)|") && rows.contains("|玩家甲 | 电信一区||M4A1-雷神(30天)|"));
        assertTrue(texts(list.getWindow().getDecorView()).contains("|抽奖结果||抽奖机会|"));
    }

    @Test
    public void treasureRankListsTheServedPlayersAfterTheUsersOwnRank() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // The first element (uuid-10001, rank 9) comes ahead of ranks 1 and 2, and more() appends
        // ranks 3 to 20, making 21 elements in all.
        String player = "{'uuid':'%s','nickname':'%s','area':'%s','rank':%d,'lottery_num':%d,'ticket_num':%d}";
        put(replies, "http/php_cgi/cf_news/php/lottery_rank.php", "{'status':true,'errno':0,'next_flag':false,'data':["
                + String.format(player, "uuid-10001", "玩家甲", "电信一区", 9, 2, 1) + "," + String.format(player, "u1", "土豪甲", "电信一区", 1, 30, 5)
                + "," + String.format(player, "u2", "土豪乙", "网通二区", 2, 20, 3) + more(player) + "]}");
        MainActivity main = openEventCenter(replies);
        // top_four is the 王者宝藏 entry, as openEventCenter asserts.
        main.findViewById(R.id.top_four).performClick();
        Activity treasure = open(shadowOf(app).getNextStartedActivity());
        ScreenRun.clickAround(ScreenRun.textView(treasure.findViewById(R.id.title_indicator), "排行"));
        waitFor(() -> rows(treasure.findViewById(R.id.viewpager)).contains("土豪乙"));
        String rows = rows(treasure.findViewById(R.id.viewpager));
        assertTrue(rows, rows.contains("|土豪甲||(电信一区)||本周抽奖：30次 剩余兑换券：5张|") && rows.contains("|土豪乙||(网通二区)|"));

        // Far down the list, the back-to-top mark shows.
        ListView ranks = (ListView) treasure.findViewById(R.id.listview);
        // Of 21 rows, jumping to 18 puts the first visible row past 15, which the wait below
        // checks before the back-to-top mark is looked up.
        ranks.setSelection(18);
        ScreenRun.waitFor(() -> ranks.getFirstVisiblePosition() > 15, () -> "not scrolled");
        // The mark sits in the list's parent, not in the list itself.
        View top = ((View) ranks.getParent()).findViewById(R.id.iv_cursor);
        assertTrue(top.isShown() && top.getHeight() > 0);
    }

    /** Players 3 to 20 of a rank list, each a JSON element after a comma. */
    private static String more(String player) {
        StringBuilder more = new StringBuilder();
        // Ranks 3 to 20 give 18 elements, each led by a comma because it follows the rank-2
        // element.
        for (int rank = 3; rank <= 20; rank++) {
            more.append(",").append(String.format(player, "u" + rank, "玩家" + rank, "电信一区", rank, 10, 1));
        }
        return more.toString();
    }

    @Test
    public void eventListShowsEachServedEventWithItsStateDatesStarsAndInvite() throws Exception {
        MainActivity main = openEventCenter(new HashMap<>());
        View list = main.findViewById(R.id.top_four);
        // Climbs from the top_four entry to the ListView that holds it as a header.
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        ListAdapter events = ((ListView) list).getAdapter();
        String shown = "";
        // Only data rows are walked, skipping header and footer positions. A null convertView
        // makes each row inflate fresh.
        for (int i = ((ListView) list).getHeaderViewsCount(); i < events.getCount() - ((ListView) list).getFooterViewsCount(); i++) {
            View row = events.getView(i, null, (ListView) list);
            int stars = 0;
            for (int star : new int[]{R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5}) {
                // A star counts when its drawable was created from star_yellow. The feed's star
                // fields 4, 2, 5 and 3 give the expected counts.
                stars += shadowOf(((ImageView) row.findViewById(star)).getDrawable()).getCreatedFromResId() == R.drawable.star_yellow ? 1 : 0;
            }
            shown += texts(row.findViewById(R.id.tv_title)) + texts(row.findViewById(R.id.tv_state)) + texts(row.findViewById(R.id.tv_time))
                    + texts(row.findViewById(R.id.tv_prize)) + stars + (row.findViewById(R.id.btn_operate).getVisibility() == View.VISIBLE ? " 邀请" : "")
                    + (row.findViewById(R.id.iv_tag).getVisibility() == View.VISIBLE ? " 新" : "") + "\n";
        }
        // Each line mirrors one feed entry from openEventCenter, read against the stored time of
        // 2015-03-10 12:00. 火线币 has invite 1, yet no 邀请 is expected for it, and it is the ended
        // entry.
        assertEquals("|幸运抽奖||进行中||（03.09~03.31）||相关礼品：AK47-火麒麟|4 邀请 新\n"
                + "|火线助手||即将结束||（03.01~03.11）||相关礼品：M4A1-雷神|2\n"
                + "|火线币||已结束||（02.01~02.28）||相关礼品：火线币100|5\n"
                + "|王者宝藏||预热中||（03.15~03.20）||相关礼品：王者之石|3 邀请\n", shown);

        // An event opens as an event page, whose share button invites.
        ((ListView) list).performItemClick(null, ((ListView) list).getHeaderViewsCount(), 0);
        // The click at the first data position (the header count) opens 幸运抽奖's page.
        Activity page = open(shadowOf(app).getNextStartedActivity());
        String title = texts(page.getWindow().getDecorView());
        assertTrue(title, title.contains("|活动|") && title.contains("|邀请|"));
    }

    /** Opens the lucky draw from the event center's 幸运抽奖 entry, once its board, chances and area have come. */
    private Activity openLuckyDraw(Map<String, byte[]> replies) throws Exception {
        // The deadline field is what the draw dialog later shows in parentheses after the prize
        // name.
        String gift = "{'deadline':'%s','image':'','prop_id':'%d','name':'%s'}";
        put(replies, "http/php_cgi/cf_news/php/integral/lottery_prop.php", "var searchObj={'errno':0,'data':{'status':1,'lottery_chance':3,"
                + "'invite_num':2,'lottery_num':5,'max_invite_lottery_num':10,'list':{'1':" + String.format(gift, "7", 101, "AK47-火麒麟")
                + ",'2':" + String.format(gift, "30", 102, "M4A1-雷神") + "}}}");
        String proxy = "tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_";
        // Two areas are served, but the expected screen text shows area 1, 电信一区, with 玩家甲 from the
        // matching game-info entry.
        replies.put(proxy + cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST.getValue() + ".bin", new QueryUserAreaListRes.Builder().result(0)
                .area_list(Arrays.asList(new UserAreaInfo.Builder().area_id(1).area_name("电信一区").build(),
                        new UserAreaInfo.Builder().area_id(2).area_name("网通二区").build())).build().toByteArray());
        replies.put(proxy + cf_data_proxy_subcmd.SUBCMD_QUERY_USER_BATCH_GAMEINFO.getValue() + ".bin", new QueryUserBatchInfoRes.Builder()
                .result(0).user_game_info_list(Arrays.asList(new UserGameInfo.Builder().area_id(1).nick("玩家甲").level(9).build(),
                        new UserGameInfo.Builder().area_id(2).nick("玩家乙").level(3).build())).build().toByteArray());
        // The replies are added before openEventCenter, so serve receives them together with the
        // feed.
        MainActivity main = openEventCenter(replies);
        TextView entry = (TextView) main.findViewById(R.id.top_one);
        assertEquals("幸运抽奖", entry.getText().toString());
        entry.performClick();
        Activity draw = open(shadowOf(app).getNextStartedActivity());
        assertTrue(draw instanceof LotteryInfoActivity);
        // The board ("M4A1-雷神") and the player info ("玩家甲") come from separate requests, so the
        // wait needs both.
        waitFor(() -> texts(draw.getWindow().getDecorView()).contains("|M4A1-雷神|")
                && texts(draw.getWindow().getDecorView()).contains("|玩家甲|"));
        return draw;
    }

    /** Signs in, opens the main screen in the PC zone and its news page's 活动 tab, once the tab's top entries and list have come. */
    private MainActivity openEventCenter(Map<String, byte[]> replies) throws Exception {
        // The events' states are reckoned from the server time that the app stored before; the time portal that it asks
        // again can't be reached here (the stand-in can't answer its bare host), so the stored time stays.
        System.setProperty("http.nonProxyHosts", "www.portal.example");
        // Parsed in the JVM's default time zone. It lies inside 幸运抽奖's dates, before 火线助手 ends on
        // 03-11, after 火线币 ends and before 王者宝藏 begins.
        long serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-03-10 12:00:00").getTime();
        app = RuntimeEnvironment.getApplication();
        // The stand-in answers by path, so the same events fill the tab's top entries and its list.
        String entry = "{'id':%d,'type':2,'title':'%s','summary':'%s','image_url':'','url':'cfpage://discover/%s','backup1':{'web':false},"
                + "'act_begin_date':'2015-%s','act_end_date':'2015-%s','backup3':{'section_index':0,'pos_index':%d,'joinType':%d,'star':%d,'invite':'%d'}}";
        put(replies, "http/php_cgi/cf_news/php/varcache_getnews.php", "{'next_page':false,'news':["
                + String.format(entry, 1, "幸运抽奖", "AK47-火麒麟", "LuckyLottery", "03-09 00:00:00", "03-31 23:59:59", 1, 0, 4, 1) + ","
                + String.format(entry, 2, "火线助手", "M4A1-雷神", "SearchHelper", "03-01 00:00:00", "03-11 10:00:00", 2, 1, 2, 0) + ","
                + String.format(entry, 3, "火线币", "火线币100", "FireCoins", "02-01 00:00:00", "02-28 23:59:59", 3, 0, 5, 1) + ","
                + String.format(entry, 4, "王者宝藏", "王者之石", "Lottery", "03-15 00:00:00", "03-20 23:59:59", 4, 4, 3, 1) + "]}");
        // The sign-in replies go into the same map before serve so that one map answers
        // everything.
        QuickSignIn.putReplies(replies);
        BACKEND.serve(replies);
        // The time is stored before sign-in and before the screen opens, which is when the
        // entries' states are worked out.
        new PreferenceUtils(app, app.getPackageName()).putLong("serverTime", serverTime);
        QuickSignIn.signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1)).setup().get();
        // The tab's label only appears after sign-in finishes, hence the wait before clicking it.
        waitFor(() -> ScreenRun.textView(main.getWindow().getDecorView(), "活动") != null);
        ScreenRun.clickAround(ScreenRun.textView(main.getWindow().getDecorView(), "活动"));
        // The entries head the tab's list, which the served entries fill too: once its rows have come, it stays shown.
        waitFor(() -> {
            View fourth = main.findViewById(R.id.top_four);
            View list = fourth;
            // The walk stops with null once a parent is not a View, so the wait simply retries
            // until the list is attached.
            while (list != null && !(list instanceof ListView)) {
                list = list.getParent() instanceof View ? (View) list.getParent() : null;
            }
            // Four data rows match the four served entries, so the list is full.
            return list != null && ((ListView) list).getAdapter().getCount() - ((ListView) list).getHeaderViewsCount()
                    - ((ListView) list).getFooterViewsCount() == 4 && fourth.isShown();
        });
        assertEquals("王者宝藏", ((TextView) main.findViewById(R.id.top_four)).getText().toString());
        // The queue is drained so that the next getNextStartedActivity returns what a test's own
        // click starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // What the main screen starts by itself is not part of these jobs.
        }
        return main;
    }

    private static LotteryResultInfo result(String prize, long time) {
        // Role and area are fixed here for every result.
        return new LotteryResultInfo.Builder().result_info(ByteString.encodeUtf8(prize)).timestamp(time)
                .role_name(ByteString.encodeUtf8("玩家甲")).area_name(ByteString.encodeUtf8("电信一区")).build();
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // The supplier gives the failure message used if the condition never holds.
        ScreenRun.waitFor(condition, () -> "not shown in time");
    }
}
