/*
 * Drives the prize, voucher, score and VIP screens under Robolectric against one shared
 * ClassBackend, and checks what each screen shows and sends for canned replies. Each test fills a
 * map from request keys to reply bytes and hands it to start, which serves it and fetches the
 * application. The test then opens a screen, often through openTreasure or openVoucherScreen. HTTP
 * replies go in with ScreenRun.put under "http/..." keys, while socket replies go under
 * "tcp/<command>_<subcommand>.bin" keys built from protocol enums and encoded messages. Answers
 * come back on other threads, so checks go through waitFor, which runs the main looper until a
 * condition holds, and dialogs are found by the text they show.
 */
package com.tencent.qt.sns.lottery;

import static com.tencent.qt.sns.ScreenRun.open;
import static com.tencent.qt.sns.ScreenRun.put;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.shows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.BatGetGameProfileRes;
import com.tencent.qt.base.protocol.account.GetUserAccountnameListRes;
import com.tencent.qt.base.protocol.account.UserAllGameProfile;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserAreaListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserBatchInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserAreaInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetCfbRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_cmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_subcmd;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.GetScoreStatUuidRsp;
import com.tencent.qt.base.protocol.cf.personplay._event_bet_subcmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.user.score.GetScoreActivity;
import com.tencent.qt.sns.activity.user.vip.CFNotVipActivity;
import com.tencent.qt.sns.activity.user.vip.CFVipRuleActivity;
import com.tencent.qt.sns.backendstub.ClassBackend;
import com.tencent.qt.sns.activity.user.weapon.WeaponDetailActivity;
import com.tencent.qt.sns.cfvoucher.VoucherActivity;
import com.tencent.qt.sns.cfvoucher.VoucherExpandableActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListViewFooter;
import com.tencent.qt.sns.activity.main.MainActivity;

import okio.ByteString;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Prize and member screens whose layouts must fit their code: the treasure's full prize list, its draw's price, a paid draw's token and
 * the last draw's prize, its exchange list and exchange, its draw records, the voucher
 * screen's new-goods notice and role title, its item and event lists, item filter and sign-in, the old voucher
 * screen's tasks, the score claim screen, and the VIP benefits with their popups and
 * growth rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizeScreensTest {

    /**
     * Static, so one backend serves every test in the class; tests swap its replies through start
     * or BACKEND.serve, and stopBackend shuts it down after the last test.
     */
    private static final ClassBackend BACKEND = new ClassBackend();
    /**
     * Set by start; every test calls start before using shadowOf(app), so the started-activity
     * queue it reads belongs to the current run's application.
     */
    private Application app;

    @AfterClass
    public static void stopBackend() {
        // Stops the shared backend once, after every test in the class has run.
        BACKEND.stop();
    }

    @Test
    public void luckyDrawViewAllListsThePrizes() throws Exception {
        // An empty map: openTreasure itself adds the prize list, the area and the role, so nothing
        // else is served here.
        Activity lottery = openTreasure(new HashMap<>());
        View right = lottery.findViewById(R.id.iv_arrow_right);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) lottery.findViewById(R.id.view_pager);
        // The arrow is checked only once it shows, so the page turn below starts from a pager that
        // already holds the two served prizes.
        waitFor(right::isShown); // the served prizes are paged
        int page = pager.getCurrentItem();
        ScreenRun.touch(right); // a finger on the right arrow turns to the next prize
        // One touch must move the pager by exactly one page, from page to page + 1.
        assertEquals(page + 1, pager.getCurrentItem());
        find(lottery.getWindow().getDecorView(), "查看全部").performClick();
        Activity prizes = open(shadowOf(app).getNextStartedActivity());
        assertTrue(prizes instanceof LotteryWeaponActivity);
        // Both names are the prizes openTreasure serves, each shown with its deadline in brackets.
        waitFor(() -> shows(prizes.getWindow().getDecorView(), "M4A1-雷神(30天)"));
        assertTrue(shows(prizes.getWindow().getDecorView(), "AK47-火麒麟(永久)"));
    }

    @Test
    public void treasureDrawAsksToPayTheServedPriceForTheServedRole() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // An empty reply to pay_pre.php, unlike the prize and token replies the tests below serve
        // under the same key.
        put(replies, "http/php_cgi/cf_news/php/pay_pre.php", "{}");
        Activity lottery = openTreasure(replies);
        // A tap while the page still checks the last draw is dropped: the user taps again, until the dialog shows.
        waitFor(() -> {
            if (shownDialog("应付") == null) {
                lottery.findViewById(R.id.btn_ten).performClick();
            }
            return shownDialog("应付") != null;
        });
        // The message argument prints the dialog's texts if the match fails. The expected ¥ 9.00
        // is checked against the price_10 of '90' that openTreasure serves, and the role line is
        // its served nick and area.
        assertTrue(texts(shownDialog("应付").getWindow().getDecorView()), texts(shownDialog("应付").getWindow().getDecorView())
                .contains("|购买10个复活币，赠送10次抽奖机会，随机获得10～110张宝箱兑奖券||道具发放到：玩家甲(电信一区)||应付：¥ 9.00||取消||确定|"));
    }

    @Test
    public void treasureShowsThePrizeOfTheLastDraw() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // The server holds the prize of a draw that was paid for (set by the test alone).
        put(replies, "http/php_cgi/cf_news/php/pay_pre.php", "{'prop':'{\\'type\\':1,\\'share_url\\':\\'http://share.example/1\\',"
                + "\\'ticket_num\\':\\'5\\',\\'list\\':[{\\'name\\':\\'AK47-火麒麟\\',\\'image\\':\\'\\',\\'rarity\\':1,"
                + "\\'deadline\\':\\'永久\\'}]}'}");
        // The served prop is itself a JSON document held as a string, so its quotes are
        // backslash-escaped inside the outer single-quoted reply. Its type 1 pairs with 再抽一次 in
        // the check, and its ticket_num '5' pairs with 获得兑换券5张.
        openTreasure(replies);
        // The chest opens, then the prize shows.
        View prize = prizeDialog().getWindow().getDecorView();
        // Passing the texts as the message shows the whole dialog when the expected run is
        // missing.
        assertTrue(texts(prize), texts(prize).contains("|AK47-火麒麟(永久)||获得兑换券5张||再抽一次|"));
    }

    @Test
    public void treasureTenDrawShowsItsRarePrizeAboveTheCommonOnes() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // One template per prize; here only AK47-火麒麟 has rarity 1 and the two others rarity 0. For
        // example, String.format(prop, "沙鹰", 0, "7天") gives
        // {\'name\':\'沙鹰\',\'image\':\'\',\'rarity\':0,\'deadline\':\'7天\'}.
        String prop = "{\\'name\\':\\'%s\\',\\'image\\':\\'\\',\\'rarity\\':%d,\\'deadline\\':\\'%s\\'}";
        put(replies, "http/php_cgi/cf_news/php/pay_pre.php", "{'prop':'{\\'type\\':10,\\'share_url\\':\\'http://share.example/1\\',"
                + "\\'ticket_num\\':\\'50\\',\\'list\\':[" + String.format(prop, "AK47-火麒麟", 1, "永久") + ","
                + String.format(prop, "沙鹰", 0, "7天") + "," + String.format(prop, "M4A1-雷神", 0, "30天") + "]}'}");
        openTreasure(replies);
        Dialog prize = prizeDialog();
        // The rarity 1 prize comes first with its deadline in brackets. The rarity 0 ones follow
        // under 获得普通道具, name and bracketed deadline each on their own line, and type 10 pairs with
        // 再抽十次.
        assertTrue(texts(prize.getWindow().getDecorView()), texts(prize.getWindow().getDecorView())
                .contains("|AK47-火麒麟(永久)||获得兑换券50张||获得普通道具||沙鹰||(7天)||M4A1-雷神||(30天)||再抽十次|"));
        // The common prizes' label stands under the ticket count, not over it.
        View tickets = prize.findViewById(R.id.tv_coin);
        // Screen positions are compared: the label's top must be at or below the ticket view's top
        // plus its height, that is, its bottom edge.
        assertTrue(ScreenRun.screenY(prize.findViewById(R.id.tv_prize)) >= ScreenRun.screenY(tickets) + tickets.getHeight());
    }

    @Test
    public void treasureTenDrawOfCommonPrizesListsThemAll() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Every prize here has rarity 0, so no rare prize is shown above the common list.
        String prop = "{\\'name\\':\\'%s\\',\\'image\\':\\'\\',\\'rarity\\':0,\\'deadline\\':\\'%s\\'}";
        put(replies, "http/php_cgi/cf_news/php/pay_pre.php", "{'prop':'{\\'type\\':10,\\'share_url\\':\\'http://share.example/1\\',"
                + "\\'ticket_num\\':\\'30\\',\\'list\\':[" + String.format(prop, "沙鹰", "7天") + "," + String.format(prop, "M4A1-雷神", "30天") + "]}'}");
        openTreasure(replies);
        Dialog prize = prizeDialog();
        assertTrue(texts(prize.getWindow().getDecorView()), texts(prize.getWindow().getDecorView())
                .contains("|获得兑换券30张||获得普通道具||沙鹰||(7天)||M4A1-雷神||(30天)||再抽十次|"));
        // A zero height would mean the common prizes' grid was laid out empty even though its
        // texts exist.
        assertTrue(prize.findViewById(R.id.gv_prize).getHeight() > 0);
    }

    @Test
    public void treasureDrawsAPaidTokenForTheServedRolesArea() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // The server holds a paid draw's token: the page pays with it for the chosen role, whose form the test reads.
        put(replies, "http/php_cgi/cf_news/php/pay_pre.php", "{'token':'paid-token'}");
        openTreasure(replies);
        // The form is read from the bodies the backend received over HTTP; the wait ends once any
        // body carries the served token.
        waitFor(() -> BACKEND.httpBodies().stream().anyMatch(body -> body.contains("paid-token")));
        String form = BACKEND.httpBodies().stream().filter(body -> body.contains("paid-token")).findFirst().get();
        // Each check matches one multipart form part: its name line, a blank line, then its value,
        // all with CRLF ends. Area 1 and 玩家甲 are the area and nick that openTreasure serves
        // through the data proxy.
        assertTrue(form, form.contains("name=\"token\"\r\n\r\npaid-token\r\n") && form.contains("name=\"area_id\"\r\n\r\n1\r\n")
                && form.contains("name=\"nickname\"\r\n\r\n玩家甲\r\n"));
    }

    /** The prize dialog of the last draw, once the chest has opened. */
    private static Dialog prizeDialog() {
        // An off-screen 320x480 drawing target; it is drawn into but never read.
        Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            // Each poll draws every showing dialog, so their draw passes run while the looper
            // turns, until one of them shows 获得兑换券.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    dialog.getWindow().getDecorView().draw(new Canvas(frame));
                }
            }
            return shownDialog("获得兑换券") != null;
        });
        // Looked up again after the wait, so the dialog returned is the one holding the text at
        // that moment.
        return shownDialog("获得兑换券");
    }

    @Test
    public void treasureExchangeListsTheServedGoodsAndExchangesOne() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Three goods and a ticket count of 12; only the third carries a deadline_time.
        put(replies, "http/php_cgi/cf_news/php/exchange_list.php", "{'errno':0,'ticket_num':12,'data':["
                + "{'prop_id':'p1','name':'AK47-火麒麟','image':'','type':'1','rarity':'1','exchange':'10','price':'10','surplus_num':'3','deadline':'永久'},"
                + "{'prop_id':'p2','name':'M4A1-雷神','image':'','type':'3','rarity':'2','exchange':'5','price':'5','surplus_num':'9','deadline':'30天'},"
                + "{'prop_id':'p3','name':'沙鹰','image':'','type':'2','rarity':'2','exchange':'8','price':'8','surplus_num':'5','deadline':'7天','deadline_time':90030}]}");
        // The exchange reply leaves a ticket count of 7 and an empty msg.
        put(replies, "http/php_cgi/cf_news/php/exchange.php", "{'errno':0,'ticket_num':7,'msg':''}");
        put(replies, "http/php_cgi/cf_news/php/pay_pre.php", "{}");
        Activity lottery = openTreasure(replies);
        ScreenRun.clickAround(find(lottery.findViewById(R.id.title_indicator), "兑换"));
        GridView goods = (GridView) lottery.findViewById(R.id.gv_goods);
        // The grid gets one child per served good, so three children mean the whole list is laid
        // out.
        waitFor(() -> goods.getChildCount() == 3);
        // Only the first row is expected to show a remaining count (剩余3), even though every good
        // serves a surplus_num.
        assertEquals("|AK47-火麒麟(永久)||剩余3||10张兑换券||兑换|", texts(goods.getChildAt(0)));
        assertEquals("|M4A1-雷神(30天)||5张兑换券||兑换|", texts(goods.getChildAt(1)));
        // A time-limited good with no pre-sale counts down to its deadline and can be exchanged.
        assertEquals("|沙鹰(7天)||01天01小时00分||8张兑换券||兑换|", texts(goods.getChildAt(2)));
        assertTrue(goods.getChildAt(2).findViewById(R.id.tv_exchange).isEnabled());
        // The count comes from the list reply's ticket_num, not from the exchange reply's 7,
        // because no exchange has run yet.
        assertEquals("12", ((TextView) lottery.findViewById(R.id.tv_ticket)).getText().toString());

        // Row 1 is M4A1-雷神; its tv_exchange_simple view starts the exchange.
        goods.getChildAt(1).findViewById(R.id.tv_exchange_simple).performClick();
        // The confirm dialog is picked by its 切换大区 text, and the wait below checks that it names
        // the good and the role.
        Dialog confirm = shownDialog("切换大区");
        waitFor(() -> texts(confirm.getWindow().getDecorView()).contains("|M4A1-雷神||玩家甲"));
        Thread.sleep(900);
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Success is read from the latest toast's own view, whose texts must be exactly |兑换成功|.
        waitFor(() -> ShadowToast.getLatestToast() != null && "|兑换成功|".equals(texts(ShadowToast.getLatestToast().getView())));
    }

    @Test
    public void treasureRecordsListTheServedDrawsUnderTheirTabs() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Template for one draw record; the two served rows differ only in type, prize and
        // nickname.
        String record = "{'type':%d,'prop':'%s','rarity':1,'nickname':'%s','deadline':'永久','area':'电信一区','image':'','time':1425945600}";
        put(replies, "http/php_cgi/cf_news/php/lottery_his.php", "{'errno':0,'next_flag':false,'data':["
                + String.format(record, 1, "AK47-火麒麟", "别人甲") + "," + String.format(record, 2, "M4A1-雷神", "别人乙") + "]}");
        put(replies, "http/php_cgi/cf_news/php/pay_pre.php", "{}");
        Activity lottery = openTreasure(replies);
        ScreenRun.clickAround(find(lottery.findViewById(R.id.title_indicator), "记录"));
        // The players' draws show first; the 我的记录 tab turns to the user's own.
        waitFor(() -> find(lottery.getWindow().getDecorView(), "我的记录") != null);
        View mine = find(lottery.getWindow().getDecorView(), "我的记录");
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) ((View) mine.getParent()).findViewById(R.id.viewpager);
        // On the all-players page a row shows the nickname before the prize, and a type 2 row
        // reads 十连抽.
        waitFor(() -> rows(pages).contains("|别人乙||M4A1-雷神(永久)||十连抽|"));
        mine.performClick();
        // The tab turns the pager to its second page, index 1.
        assertEquals(1, pages.getCurrentItem());
        // On the user's page the same served record reads prize first, then nickname, then area in
        // brackets.
        waitFor(() -> rows(pages).contains("|M4A1-雷神(永久)||别人乙||(电信一区)|"));
    }

    @Test
    public void treasureMyRecordsStayWhenTheNextPageIsEmpty() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        String record = "{'type':2,'prop':'M4A1-雷神','rarity':1,'nickname':'别人乙','deadline':'永久','area':'电信一区','image':'','time':1425945600}";
        // next_flag true, so the list offers a further page through its footer.
        put(replies, "http/php_cgi/cf_news/php/lottery_his.php", "{'errno':0,'next_flag':true,'data':[" + record + "]}");
        put(replies, "http/php_cgi/cf_news/php/pay_pre.php", "{}");
        Activity lottery = openTreasure(replies);
        ScreenRun.clickAround(find(lottery.getWindow().getDecorView(), "记录"));
        waitFor(() -> find(lottery.getWindow().getDecorView(), "我的记录") != null);
        View mine = find(lottery.getWindow().getDecorView(), "我的记录");
        ViewGroup pages = (ViewGroup) ((View) mine.getParent()).findViewById(R.id.viewpager);
        mine.performClick();
        waitFor(() -> rows(pages).contains("|M4A1-雷神(永久)||别人乙||(电信一区)|"));
        // Replaces the history reply under the same key in the same map with an empty last page.
        put(replies, "http/php_cgi/cf_news/php/lottery_his.php", "{'errno':0,'next_flag':false,'data':[]}");
        // Served again before the footer tap, so the request for the next page gets the empty
        // list.
        BACKEND.serve(replies); // the next page is empty
        View more = null;
        // The footer is taken from the page that shows the bracketed area, which is the user's
        // records page.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (rows(pages.getChildAt(i)).contains("(电信一区)")) {
                more = ScreenRun.find(pages.getChildAt(i), QTListViewFooter.class);
            }
        }
        more.performClick();
        // A final copy for the lambda, which cannot capture the reassigned more; the wait ends
        // when the footer stops showing 查看更多.
        View footer = more;
        waitFor(() -> !shows(footer, "查看更多")); // the last page is in
        assertTrue(rows(pages), rows(pages).contains("|M4A1-雷神(永久)||别人乙||(电信一区)|"));
        // An empty next page must neither clear the rows already loaded nor bring up the no-draws
        // notice.
        assertFalse(shows(lottery.getWindow().getDecorView(), "您还未参加抽奖"));
    }

    @Test
    public void treasureOfAnAccountWithoutAreasSaysItHasNone() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // An area list reply with result 0 and no areas; with it the page must show 无大区信息，暂不支持！.
        replies.put("tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_" + cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST.getValue()
                + ".bin", new QueryUserAreaListRes.Builder().result(0).build().toByteArray());
        start(replies);
        // The treasure is started from a plain host activity, and its intent is then taken from
        // the application's queue.
        LotteryActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Activity lottery = open(shadowOf(app).getNextStartedActivity());
        waitFor(() -> shows(lottery.getWindow().getDecorView(), "无大区信息，暂不支持！"));
    }

    /** Opens the treasure (王者宝藏) with its served prizes and prices, for the served role's area. */
    private Activity openTreasure(Map<String, byte[]> replies) throws Exception {
        // Shared treasure data: price_1 '10' and price_10 '90', two prizes of which only the
        // second is time-limited, and next_flag false.
        put(replies, "http/php_cgi/cf_news/php/varcache_lottery.php", "{'errno':0,'status':false,'deadline':'3600',"
                + "'price_1':'10','price_10':'90','next_flag':false,'data':["
                + "{'name':'AK47-火麒麟','image':'','deadline':'永久','rarity':1},"
                + "{'name':'M4A1-雷神','image':'','deadline':'30天','is_timelimit':1}]}");
        // Both proxy replies share this key prefix and differ only in their subcommand.
        String proxy = "tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_";
        replies.put(proxy + cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST.getValue() + ".bin", new QueryUserAreaListRes.Builder()
                .result(0).area_list(Arrays.asList(new UserAreaInfo.Builder().area_id(1).area_name("电信一区").build())).build().toByteArray());
        // A single role, 玩家甲 at level 9, in area 1, which matches the one area served above.
        replies.put(proxy + cf_data_proxy_subcmd.SUBCMD_QUERY_USER_BATCH_GAMEINFO.getValue() + ".bin", new QueryUserBatchInfoRes.Builder()
                .result(0).user_game_info_list(Arrays.asList(new UserGameInfo.Builder().area_id(1).nick("玩家甲").level(9).build()))
                .build().toByteArray());
        start(replies);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LotteryActivity.start(host);
        Activity lottery = open(shadowOf(app).getNextStartedActivity());
        // The role line, nick and area, shows once both proxy replies are in, so the returned
        // screen already has its role loaded.
        waitFor(() -> shows(lottery.getWindow().getDecorView(), " | 玩家甲 | 电信一区"));
        return lottery;
    }

    /** The shown dialog that shows the text, or null. */
    private static Dialog shownDialog(String text) {
        // Goes through every dialog shown so far and skips closed ones; the first match in that
        // order wins, so if two open dialogs hold the text, the earlier one is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void newGoodsNoticeShowsOnTheVoucherScreenOfTheServedRole() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // The goods notice reply; its msg is the exact text the screen must show.
        put(replies, "http/php_cgi/cf_news/php/currency/varcache_goods_pop.php",
                "{'code':0,'msg':'新品上架：AK47-火麒麟','time':'20150310'}");
        // No events, so the event section has nothing to list.
        put(replies, "http/php_cgi/cf_news/php/currency/varcache_activity.php", "{'list':[],'total':0}");
        Activity vouchers = openVoucherScreen(replies);

        waitFor(() -> shows(vouchers.getWindow().getDecorView(), "新品上架：AK47-火麒麟"));
        TextView roleTitle = (TextView) vouchers.findViewById(R.id.nav_bar).findViewById(R.id.nav_title);
        assertTrue(roleTitle.isShown());
        // The screen may pick either of the two roles openVoucherScreen serves, so both area names
        // are accepted.
        assertTrue(roleTitle.getText().toString(), Arrays.asList("电信一区", "网通二区").contains(roleTitle.getText().toString()));
    }

    @Test
    public void voucherItemsViewAllListsTheServedItemsOfTheirType() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        put(replies, "http/php_cgi/cf_news/php/currency/varcache_goods.php", "{'last_timestamp':5,'next_page':false,"
                + "'perpetual_list':" + goods("AK", 4) + ",'limit_list':" + goods("M4", 3) + "}");
        Activity vouchers = openVoucherScreen(replies);
        View permanent = voucherSection(vouchers, 2);
        // AK4 is the fourth served item; its price '40' shows as 40火线币.
        waitFor(() -> texts(permanent).contains("|AK4||40火线币|"));
        // Three period items take two rows of their grid: the third shows under the first two.
        ListView sections = (ListView) vouchers.findViewById(android.R.id.list);
        int at = 0;
        // The period section is found by its header text rather than taken at a fixed position.
        while (!texts(voucherSection(vouchers, at)).startsWith("|期限道具|")) {
            at++;
        }
        GridView period = (GridView) voucherSection(vouchers, at).findViewById(R.id.gv_weapons);
        // Selecting the section brings it on screen, so its grid lays out its children.
        sections.setSelection(at);
        waitFor(() -> period.getChildCount() == 3);
        // The third item must have a height and end inside the grid, so the grid is tall enough
        // for its second row.
        assertTrue(period.getChildAt(2).getHeight() > 0 && period.getChildAt(2).getBottom() <= period.getHeight());

        permanent.findViewById(R.id.tv_view_all).performClick();
        Activity all = open(shadowOf(app).getNextStartedActivity());
        waitFor(() -> texts(all.getWindow().getDecorView()).contains("|AK4||40火线币|"));
        assertTrue(texts(all.getWindow().getDecorView()), texts(all.getWindow().getDecorView())
                .startsWith("|全部永久道具||AK1||10火线币||AK2||20火线币||AK3||30火线币|"));
        GridView grid = (GridView) all.findViewById(R.id.gridview);
        assertTrue(grid.getHeight() > 0 && grid.getChildAt(3).isShown());
        // A weapon opens its detail page.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(WeaponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("AK2-id", detail.getStringExtra("props_id"));
    }

    @Test
    public void periodItemsFilterShowsTheServedCategoriesAndReloadsThePickedOne() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Four items each, prefixed AK and M4.
        putGoods(replies, "AK", "M4");
        put(replies, "http/php_cgi/cf_news/php/currency/varcache_goods_options.php",
                "{'list':[{'name':'武器','type':'wuqi','options':['步枪','狙击枪']},{'name':'角色','type':'juese','options':['潜伏者']}]}");
        Activity vouchers = openVoucherScreen(replies);
        View period = voucherSection(vouchers, 3);
        // Four period items are served, so the adapter count reaches 4 once the list has loaded.
        waitFor(() -> ((GridView) period.findViewById(R.id.gv_weapons)).getAdapter().getCount() == 4);
        period.findViewById(R.id.tv_view_all).performClick();
        Activity all = open(shadowOf(app).getNextStartedActivity());
        waitFor(() -> texts(all.getWindow().getDecorView()).contains("|M44||40火线币|"));

        ScreenRun.clickAround(find(all.getWindow().getDecorView(), "筛选"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        // The dialog lists each category's name, then that category's options in the order served,
        // then 全部.
        assertEquals("|武器||步枪||狙击枪||角色||潜伏者||全部|", texts(dialog.getWindow().getDecorView()));
        // The reply is replaced before the pick, so the reload the pick starts gets period items
        // prefixed 狙击.
        putGoods(replies, "AK", "狙击");
        BACKEND.serve(replies);
        GridView choices = (GridView) dialog.findViewById(R.id.gv_choices);
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        // A pick closes the filter dialog at once, before the reload ends.
        assertFalse(dialog.isShowing());
        waitFor(() -> texts(all.getWindow().getDecorView()).contains("|狙击4||40火线币|"));
    }

    @Test
    public void voucherEventsViewAllListsEveryServedEvent() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Template for one event; every slot takes the same number, so event n has id n, title 活动n
        // and summary 礼包n.
        String event = "{'type':2,'id':'%d','title':'活动%d','summary':'礼包%d','url':'http://events.example/%d',"
                + "'act_begin_date':'2015-03-01 00:00:00','act_end_date':'2015-03-31 00:00:00'}";
        put(replies, "http/php_cgi/cf_news/php/currency/varcache_activity.php", "{'total':3,'list':["
                + String.format(event, 1, 1, 1, 1) + "," + String.format(event, 2, 2, 2, 2) + "," + String.format(event, 3, 3, 3, 3) + "]}");
        Activity vouchers = openVoucherScreen(replies);
        View events = voucherSection(vouchers, 1);
        waitFor(() -> texts(events).contains("|相关活动(3)|"));
        // The section shows the reply's total of 3 but lists only the first two events.
        assertTrue(texts(events), texts(events).contains("|相关礼品：礼包1|") && texts(events).contains("|活动2|")
                && !texts(events).contains("活动3"));
        // 活动2 must be laid out with a height, not only present in the tree.
        assertTrue(find(events, "活动2").getHeight() > 0);

        events.findViewById(R.id.tv_view_all).performClick();
        Activity all = open(shadowOf(app).getNextStartedActivity());
        waitFor(() -> rows(all.getWindow().getDecorView()).contains("|活动3|"));
        String rows = rows(all.getWindow().getDecorView());
        // The full list shows all three events, each with its summary, and its date span in
        // brackets before the title.
        assertTrue(rows, rows.contains("|相关礼品：礼包1|") && rows.contains("|（03.01~03.31）||活动2|"));
        assertTrue(shows(all.getWindow().getDecorView(), "全部活动"));
    }

    @Test
    public void signInClaimsTheServedDayForTheShownRole() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Seconds since the epoch; the day times below are offset from it in steps of 86400, one
        // day in seconds.
        long now = System.currentTimeMillis() / 1000;
        // Day 1 is one day back with status '1', day 2 is now with status '2', and day 3 is two
        // days ahead with status '0'. The checks expect 已领取, 领取 and 差2天 for them.
        put(replies, "http/php_cgi/cf_news/php/currency/sign_list.php", "{'code':0,'svr_time':" + now + ",'list':["
                + "{'day':'1','money':'5','time':" + (now - 86400) + ",'status':'1'},"
                + "{'day':'2','money':'8','time':" + now + ",'status':'2'},"
                + "{'day':'3','money':'10','time':" + (now + 2 * 86400) + ",'status':'0'}]}");
        put(replies, "http/php_cgi/cf_news/php/currency/sign.php", "{'code':0,'currency':'8','msg':''}");
        Activity vouchers = openVoucherScreen(replies);
        // The nav title holds the chosen role's area once the roles are in; it is read here to
        // build the expected confirm text.
        waitFor(() -> !((TextView) vouchers.findViewById(R.id.nav_bar).findViewById(R.id.nav_title)).getText().toString().isEmpty());
        String role = ((TextView) vouchers.findViewById(R.id.nav_bar).findViewById(R.id.nav_title)).getText().toString();

        TextView sign = (TextView) vouchers.findViewById(R.id.iv_action);
        assertEquals("签到", sign.getText().toString());
        sign.performClick();
        ViewGroup days = (ViewGroup) vouchers.findViewById(R.id.lv_dates);
        waitFor(() -> texts(days).contains("|差2天|"));
        assertTrue(texts(days), texts(days).contains("|+5||已领取|") && texts(days).contains("|+8||领取|"));
        View claim = days.getChildAt(1).findViewById(R.id.tv_state);
        // Only the day that can be claimed has an enabled state view.
        assertTrue(claim.isEnabled() && !days.getChildAt(0).findViewById(R.id.tv_state).isEnabled());
        claim.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()), texts(confirm.getWindow().getDecorView())
                .contains("|8||发放大区:玩家" + (role.equals("电信一区") ? 1 : 2) + " | " + role + "||确认领取|"));
        Thread.sleep(900);
        confirm.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).equals("|领取成功|"));
    }

    @Test
    public void oldVoucherScreenShowsTheServedTasksAndClaimsOne() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // The task reply is a script assignment wrapping JSON whose jData is a JSON array held as
        // a string; m2 (对战十局) has currstat 0 and m1 (登录游戏) currstat 1.
        put(replies, "http/tasks.example/cf/a20160726hxb/getUserTask.php", "var getmytasklist_result = {'iRet':0,'jData':"
                + "'[{\\'model\\':\\'m2\\',\\'iStatus\\':0,\\'currstat\\':0,\\'name\\':\\'对战十局\\',\\'gift\\':\\'20\\'},"
                + "{\\'model\\':\\'m1\\',\\'iStatus\\':0,\\'currstat\\':1,\\'name\\':\\'登录游戏\\',\\'gift\\':\\'5\\'}]'}");
        // The claim reply grants one item with count '5'.
        put(replies, "http/ams/ame/ame.php", "{'modRet':{'iRet':0,'all_item_list':[{'iItemCount':'5'}]}}");
        // A balance of 135 comes from the gift server over the socket.
        replies.put("tcp/" + giftsvr_cmd.CMD_GIFT_SVR.getValue() + "_" + giftsvr_subcmd.SUBCMD_GET_CFB.getValue() + ".bin",
                new GetCfbRsp.Builder().result(0).cfb(135).build().toByteArray());
        Activity vouchers = openVoucherScreen(replies, VoucherActivity.class);
        waitFor(() -> rows(vouchers.getWindow().getDecorView()).contains("对战十局"));
        // The completed task comes first and can be claimed; the other cannot.
        assertEquals("{|登录游戏||奖励：5火线币||完成1/1||领取|}{|对战十局||奖励：20火线币||完成0/1||未完成|}",
                rows(vouchers.getWindow().getDecorView()));
        // Before any claim, the total shows the served balance.
        assertEquals("135", ((TextView) vouchers.findViewById(R.id.tv_total)).getText().toString());

        ListView tasks = (ListView) vouchers.findViewById(R.id.xListView);
        tasks.getChildAt(0).findViewById(R.id.tv_get).performClick();
        // After the claim the total reads 140: the 135 served plus the 5 from the claim reply.
        waitFor(() -> "140".equals(((TextView) vouchers.findViewById(R.id.tv_total)).getText().toString()));
        // The dialog shown last reports the amount claimed.
        assertEquals("+5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_voucher)).getText().toString());
    }

    /** Serves four permanent and four period items, named by the two prefixes. */
    private static void putGoods(Map<String, byte[]> replies, String permanent, String period) {
        put(replies, "http/php_cgi/cf_news/php/currency/varcache_goods.php", "{'last_timestamp':5,'next_page':false,"
                + "'perpetual_list':" + goods(permanent) + ",'limit_list':" + goods(period) + "}");
    }

    /**
     * Four items with the prefix, the count putGoods needs for each list.
     */
    private static String goods(String prefix) {
        return goods(prefix, 4);
    }

    /**
     * Builds a JSON array of count items. For example, goods("AK", 2) gives AK1-id, code c1, name
     * AK1, price '10', status 1, then AK2-id, c2, AK2, price '20', status 2. The status cycles 1,
     * 2, 0 as i runs 1, 2, 3, and a count of 0 gives [].
     */
    private static String goods(String prefix, int count) {
        String list = "";
        for (int i = 1; i <= count; i++) {
            list += (i > 1 ? "," : "") + String.format("{'goods_id':'%s%d-id','code':'c%d','goods_name':'%s%d','type1':'wuqi',"
                    + "'price':'%d0','status':%d}", prefix, i, i, prefix, i, i, i % 3);
        }
        return "[" + list + "]";
    }

    /** The voucher screen's section at the position (user, events, permanent items, period items). */
    private static View voucherSection(Activity vouchers, int position) {
        ListView sections = (ListView) vouchers.findViewById(android.R.id.list);
        // Asks the adapter for the position's view with no view to recycle, instead of searching
        // the list's laid-out children.
        return sections.getAdapter().getView(position, null, sections);
    }

    /** Opens the voucher screen from the main screen in the PC zone, for the signed-in account and its two roles. */
    private Activity openVoucherScreen(Map<String, byte[]> replies) throws Exception {
        return openVoucherScreen(replies, null);
    }

    /**
     * A null screen opens the expandable voucher screen through its launch method; any other class
     * is started with a plain intent from the main screen.
     */
    private Activity openVoucherScreen(Map<String, byte[]> replies, Class<? extends Activity> screen) throws Exception {
        // The signed-in account and its two PC roles; the screen picks one and names its area.
        AccountNameInfo self = new AccountNameInfo.Builder().account_type(1).uin_64(10001L)
                .account_name(ByteString.encodeUtf8(AuthorizeSession.getInstance().getSessionId())).build();
        int accounts = cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
        // The account list holds only that one account.
        replies.put("tcp/" + accounts + "_" + cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST.getValue() + ".bin",
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(self)).build().toByteArray());
        // That account's profiles: two roles, in area 1 and area 2.
        replies.put("tcp/" + accounts + "_" + cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE.getValue() + ".bin",
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(
                        new UserAllGameProfile.Builder().accountname_info(self).cf_game_profile_list(Arrays.asList(
                                role(1, "电信一区"), role(2, "网通二区"))).build())).build().toByteArray());
        // The screen's activity news: none, unless the test serves some.
        replies.putIfAbsent("http/php_cgi/cf_news/php/currency/varcache_activity.php", "{\"list\":[],\"total\":0}".getBytes("UTF-8"));
        start(replies);
        // The main screen is built with KEY_ENTER_ZONE 1 and fully set up, then idled for a second
        // so its own start-up work runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1)).setup().get();
        idle();
        // Drains every intent the main screen started while opening, so the next intent read is
        // the voucher screen's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // What the main screen starts by itself is not part of this job.
        }
        if (screen == null) {
            VoucherExpandableActivity.launch(main);
        } else {
            main.startActivity(new Intent(main, screen));
        }
        return open(shadowOf(app).getNextStartedActivity());
    }

    private static UserGameProfile role(int areaId, String areaName) {
        // One role: area id and name, nick 玩家 plus the area id, and level 10; the strings go in as
        // UTF-8 ByteStrings.
        return new UserGameProfile.Builder().area_id(areaId).area_name(ByteString.encodeUtf8(areaName))
                .nick(ByteString.encodeUtf8("玩家" + areaId)).level(10).build();
    }

    @Test
    public void scoreScreenLabelsEachClaimWithItsServedState() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // One score-state reply wrapped in CollectClipProto: active, reborn and friend-gift states
        // are 1, and the daily bet state is 0.
        replies.put("tcp/" + grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue() + "_"
                        + _event_bet_subcmd_type.SUBCMD_GET_SCORE_STAT_UUID.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).get_scorestat_uuid_rsp(new GetScoreStatUuidRsp.Builder()
                        .active_stat(1).daily_bet_stat(0).reborn_stat(1).give_fri_stat(1).build()).build().toByteArray());
        start(replies);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GetScoreActivity.start(host);
        Activity score = open(shadowOf(app).getNextStartedActivity());
        Button daily = (Button) score.findViewById(R.id.button1);
        // The wait on button1's text ends once the served states are applied; the test expects it
        // claimed and disabled, and button2 claimable.
        waitFor(() -> "已领取".equals(daily.getText().toString()));
        assertFalse(daily.isEnabled());
        assertEquals("领取", ((Button) score.findViewById(R.id.button2)).getText().toString());
        assertTrue(((Button) score.findViewById(R.id.button2)).isEnabled());
        assertTrue(shows(score.getWindow().getDecorView(), "每日竞猜积分"));
        assertTrue(shows(score.getWindow().getDecorView(), "活跃积分"));
    }

    @Test
    public void vipBenefitsShowTheirPopupsAndGrowthRules() throws Exception {
        // No replies are served; nothing the checks below look at is loaded from the backend.
        start(new HashMap<>());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CFNotVipActivity.start(host);
        Activity vip = open(shadowOf(app).getNextStartedActivity());
        GridView benefits = (GridView) vip.findViewById(R.id.grid_vip_content);
        // At least two benefits are needed, since the first two are tapped below.
        assertTrue(benefits.getAdapter().getCount() >= 2);

        benefits.performItemClick(benefits.getChildAt(0), 0, 0);
        // getLatestPopupWindow returns the popup the last tap opened.
        PopupWindow exp = shadowOf(app).getLatestPopupWindow();
        assertTrue(exp.isShowing());
        assertTrue(shows(exp.getContentView(), "增加经验"));
        benefits.performItemClick(benefits.getChildAt(1), 1, 1);
        PopupWindow shop = shadowOf(app).getLatestPopupWindow();
        assertTrue(shows(shop.getContentView(), "可购买仅限会员才可以购买的道具。"));
        assertTrue(shows(shop.getContentView(), "去商城"));
        // The shop popup is dismissed before the title is searched, since find returns only shown
        // views.
        shop.dismiss();

        // The title's 成长规则 opens the growth rules.
        View rules = find(vip.getWindow().getDecorView(), "成长规则");
        assertNotNull(rules);
        ScreenRun.clickAround(rules);
        Activity rule = open(shadowOf(app).getNextStartedActivity());
        assertTrue(rule instanceof CFVipRuleActivity);
        assertTrue(shows(rule.getWindow().getDecorView(), "成长值"));
    }

    /** The shown text view holding the text, or null. */
    private static View find(View view, String text) {
        // A TextView containing the text ends its branch: it is returned if shown, or else null,
        // so the search goes on in its siblings. The search is depth-first in child order, so the
        // first shown match wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown() ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void start(Map<String, byte[]> replies) throws Exception {
        // Serves the replies before the app is read and before any screen starts, so the first
        // requests already get them.
        BACKEND.serve(replies);
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Passes the failure message as a supplier to ScreenRun.waitFor.
        ScreenRun.waitFor(condition, () -> "not shown in time");
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within the next second of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
