/*
 * Opens the competition and quiz screens through their start methods or intents, and checks their
 * rows, dialogs and follow-on activities against JSON replies from the class-wide backend. The
 * match and quiz helpers build repeated JSON fragments. Several tests chain screens with
 * startNext, taking each next started activity in turn. Before every test the app is pointed at
 * the backend and a session is opened; waitFor then polls until the expected text appears.
 * Assertions compare bar-delimited text from ScreenRun.texts and ScreenRun.rows. Some tests also
 * check that laid-out widths are above zero, so words are not clipped away.
 */
package com.tencent.qt.sns.activity.info.competitions;

import static com.tencent.qt.sns.ScreenRun.put;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.startNext;
import static com.tencent.qt.sns.ScreenRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qt.sns.ScreenRun;
import com.tencent.qtcf.grabzone.QuickSignIn;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionsActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.CompetitionGuessActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessRankFragment;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessUserExchangeListActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.SeasonGuessActivity;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.score.GetScoreActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The match schedule, the guessing leaderboards, the season quizzes and a match's quiz rows, each
 * opened from its start method, on replies that the stand-in backend serves for the HTTP hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionScreensTest {
    /**
     * Shared by all tests: created and started once in startBackend and stopped in stopBackend.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        Map<String, byte[]> replies = new HashMap<String, byte[]>();
        // A schedule of two matches; the team fractions 3:1 and 0:2 become the scores checked in
        // scheduleListsServedMatches.
        put(replies, "http/php_cgi/competitions/php/quiz/varcache_game_list.php", "{'data':["
                + match("m1", "spring final", "{\\'name\\':\\'Red Team\\',\\'image_url\\':\\'\\',\\'fraction\\':\\'3\\'}",
                        "{\\'name\\':\\'Blue Team\\',\\'image_url\\':\\'\\',\\'fraction\\':\\'1\\'}") + ","
                + match("m2", "summer opener", "{\\'name\\':\\'Gold Team\\',\\'image_url\\':\\'\\',\\'fraction\\':\\'0\\'}",
                        "{\\'name\\':\\'Iron Team\\',\\'image_url\\':\\'\\',\\'fraction\\':\\'2\\'}") + "]}");
        // Two ranks. The notice is shown in parentheses, and each item name is shown after 奖励：.
        put(replies, "http/php_cgi/cf_news/php/competitions/varcache_bet_toplist_uuid.php", "{'notice_msg':'weekly prizes',"
                + "'list':[{'uuid':'u1','score':9000,'item_name':'gold rifle','rank':1},"
                + "{'uuid':'u2','score':7000,'item_name':'silver knife','rank':2}]}");
        // Season page data: integral 120 shows as 可用积分：120 and total_num 35 as 35人参与. The three
        // lists hold team, member and other quizzes, and q3 first map from the last is opened as
        // an other-kind quiz.
        put(replies, "http/php_cgi/cf_news/php/competitions/quarter_list_uuid.php", "{'banner_msg':'season quiz open',"
                + "'integral':120,'end_time':1900000000,'team_list':[{'id':'q1','title':'who wins the season','total_num':'35',"
                + "'bet':false,'bet_list':[{'name':'Red Team'},{'name':'Blue Team'}]}],"
                + "'member_list':[{'id':'q2','title':'best sniper','total_num':'12','bet':false,"
                + "'bet_list':[{'name':'player one'},{'name':'player two'}]}],"
                + "'other_list':[{'id':'q3','title':'first map','total_num':'8','bet':false,'bet_list':[{'name':'Dust'},{'name':'Port'}]}]}");
        // The server time is 1800000000. The replace works because quiz writes 1900000000 only as
        // the deadline, so just g3's deadline becomes 1800007200.
        put(replies, "http/php_cgi/competitions/php/quiz/quiz_list_uuid.php", "{'data':{'time':1800000000,'game':{'id':'m1',"
                + "'name':'grand final','a_team_name':'Red Team','a_team_fraction':'3','a_team_url':'','b_team_name':'Blue Team',"
                + "'b_team_fraction':'1','b_team_url':'','live':'v9'},'list':["
                + quiz("g1", "first blood", "Red Team", 300, "1.5", "Blue Team", 100, "3.2") + ","
                + quiz("g2", "map one winner", "Gold Team", 0, "2.0", "Iron Team", 0, "2.0") + ","
                // A round that closes two hours after the server time and has no odds yet.
                + quiz("g3", "last round winner", "Red Team", 0, "", "Blue Team", 0, "").replace("1900000000", "1800007200") + "]}}");
        // The quiz home's matches (a season quiz first), the mall's goods (open for exchange), a season quiz's options and the exchanges.
        put(replies, "http/php_cgi/cf_news/php/competitions/varcache_game_list_uuid.php", "{'quarter_list':[{'id':'s1',"
                + "'title':'season one quiz','total_num':'40','image_url':''}],'single_list':[" + match("m3", "autumn derby",
                "{\\'name\\':\\'Jade Team\\',\\'image_url\\':\\'\\',\\'fraction\\':\\'0\\'}", "") + "]}");
        // A price of 100 with a discount of 90 renders as 积分：100/会员90 on the first mall row.
        put(replies, "http/php_cgi/competitions/php/quiz/varcache_goods.php", "{'status':true,'exchange_status':true,'notice_msg':'double points today','data':[{'price':'100','discount':'90',"
                + "'goods':[{'id':'g1','image_url':'','title':'gold rifle','validity':'7天','status':true,'type':'1'},"
                + "{'id':'g2','image_url':'','title':'silver knife','validity':'30天','status':true,'type':'1'}]}]}");
        // The option ids o1 and o2 are what the bet dialog lists after the team picks in
        // seasonQuizRowOpensItsOptions.
        put(replies, "http/php_cgi/cf_news/php/competitions/varcache_quiz_content.php", "{'title':'who wins the season',"
                + "'total_num':1900000000,'bet_num':'2','type':'1','event_id':7,'list':[{'id':'o1','name':'Red Team','image_url':'',"
                + "'percent':'60'},{'id':'o2','name':'Blue Team','image_url':'','percent':'40'}]}");
        // Two exchange records. Each user_name and area_name is shown joined by a bar, which the
        // layout tests use to find each row.
        put(replies, "http/php_cgi/competitions/php/quiz/exchange_history_uuid.php", "{'status':true,'data':["
                + "{'title':'gold rifle','validity':'7天','user_name':'gunner','get_time':'2026-12-01','area_name':'area one'},"
                + "{'title':'silver knife','validity':'30天','user_name':'sniper','get_time':'2026-12-02','area_name':'area two'}]}");
        backend = new BackendStandIn(replies);
        backend.start(0);
    }

    /**
     * Builds one schedule entry with status 1 and quiz true. teamA and teamB are inserted as
     * string values, so callers pass object text with escaped quotes; autumn derby passes an empty
     * team B.
     */
    private static String match(String id, String title, String teamA, String teamB) {
        return "{'id':'" + id + "','status':1,'title':'" + title + "','date':'2026-12-20 19:00','vid':'','reports':'',"
                + "'team_a':'" + teamA + "','team_b':'" + teamB + "','total_num':'88','quiz':true}";
    }

    /**
     * Builds one quiz entry. Scores go in as JSON numbers and odds as strings, so an empty odds
     * string stays a valid empty value. The deadline is fixed at 1900000000 for callers to
     * replace.
     */
    private static String quiz(String id, String title, String a, int aScore, String aOdds, String b, int bScore, String bOdds) {
        return "{'id':'" + id + "','title':'" + title + "','option_a':'" + a + "','option_b':'" + b + "','deadline':1900000000,"
                + "'option_a_score':" + aScore + ",'option_a_odds':'" + aOdds + "','option_b_score':" + bScore
                + ",'option_b_odds':'" + bOdds + "','bet_option':'','bet_score':0,'result':''}";
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAppAtBackend() {
        // Repeated for every test, because Robolectric starts each test with a new application.
        backend.pointAppHere();
        // The quiz pages ask for the signed-in user's own score and bets.
        QuickSignIn.session("uuid-7", null);
    }

    @Test
    public void scheduleListsServedMatches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionsActivity.class).putExtra("id", "5");
        Activity screen = Robolectric.buildActivity(CompetitionsActivity.class, intent).setup().get();
        View window = screen.getWindow().getDecorView();
        // Iron Team belongs to the second match, so seeing it means both rows are bound.
        waitFor(() -> rows(window).contains("|Iron Team|"));
        String rows = rows(window);
        // The match date is reformatted into month-and-day form ahead of the title, and fractions
        // 3 and 1 appear as 3 : 1 between the teams.
        assertTrue(rows, rows.contains("|12月20日 19:00  spring final||Red Team||3 : 1||Blue Team|"));
        assertTrue(rows, rows.contains("summer opener||Gold Team||0 : 2||Iron Team|"));
    }

    @Test
    public void leaderboardShowsServedRanks() throws Exception {
        GuessActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "test");
        // startNext returns the screen that GuessActivity.start launched.
        Activity screen = startNext();
        View window = screen.getWindow().getDecorView();
        waitFor(() -> texts(window).contains("|奖励：silver knife|"));
        String shown = texts(window);
        assertTrue(shown, shown.contains("|(weekly prizes)|"));
        // Each entry shows its rank, score and reward in list order: rank 1 with 9000 and gold
        // rifle comes before rank 2 with 7000.
        assertTrue(shown, shown.contains("|1||9000||||奖励：gold rifle||2||7000|"));
        // On the 排行 page, 总榜 turns the board to the overall ranking.
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Idling the main looper for a second lets the page switch settle before the resumed rank
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ViewPager boards = (ViewPager) ScreenRun.resumed(((FragmentActivity) screen).getSupportFragmentManager(), GuessRankFragment.class)
                .getView().findViewById(R.id.viewpager);
        // Touching 总榜 must move the inner board pager, not the outer one, to item 1.
        ScreenRun.touch(screen.findViewById(R.id.tab_all));
        assertEquals(1, boards.getCurrentItem());
    }

    @Test
    public void quizHomeListsMatchesAndMallGoods() throws Exception {
        GuessActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "test");
        Activity screen = startNext();
        ViewPager pages = (ViewPager) screen.findViewById(R.id.viewpager);
        // Page 0 lists the season quiz ahead of the single match m3, whose team is Jade Team.
        waitFor(() -> rows(pages).contains("|Jade Team|"));
        assertTrue(rows(pages), rows(pages).contains("|40人参与||season one quiz|"));
        assertTrue(rows(pages), rows(pages).contains("|12月20日 19:00  autumn derby||Jade Team|"));
        // Page 2 is the mall; its rows read price, discount and validity from the goods reply.
        pages.setCurrentItem(2, false);
        waitFor(() -> rows(pages).contains("|silver knife||(30天)|"));
        assertTrue(rows(pages), rows(pages).contains("|积分：100/会员90||gold rifle||(7天)|"));
        // The served notice shows over the goods until its close button hides it.
        View mall = (View) pages.findViewById(R.id.mall_list_view).getParent();
        waitFor(() -> texts(mall).contains("|double points today|"));
        ScreenRun.touch(mall.findViewById(R.id.btn_close));
        assertFalse(texts(mall), texts(mall).contains("|double points today|"));
        // A good's 兑换 button reads its word; the page's 获取积分 link opens the score page, as 我的's 查看全部 opens the exchanges.
        TextView exchange = (TextView) ((ListView) mall.findViewById(R.id.mall_list_view)).getChildAt(0).findViewById(R.id.tv_exchange);
        // A width above zero means the word was laid out instead of being squeezed to nothing.
        assertTrue(exchange.getWidth() + " px", "兑换".contentEquals(exchange.getText()) && exchange.getWidth() > 0);
        ScreenRun.touch(ScreenRun.textView(mall, "获取积分"));
        // getNextStartedActivity removes the intent it returns, so the later 查看全部 check sees only
        // its own start.
        assertEquals(GetScoreActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Page 3 is 我的, which holds the user's exchanges and the 查看全部 link.
        pages.setCurrentItem(3, false);
        waitFor(() -> ScreenRun.textView(pages, "查看全部") != null);
        // 我的 lists the user's exchanges one under another, the last as wide as the first.
        waitFor(() -> ScreenRun.textView(pages, "sniper|area two") != null);
        View first = (View) ScreenRun.textView(pages, "gunner|area one").getParent();
        View last = (View) ScreenRun.textView(pages, "sniper|area two").getParent();
        // Rows are compared by their parents' widths: equal and nonzero means the last row was not
        // laid out narrower than the first.
        assertTrue(first.getWidth() + " and " + last.getWidth() + " px", last.getWidth() > 0 && last.getWidth() == first.getWidth());
        ScreenRun.touch(ScreenRun.textView(pages, "查看全部"));
        assertEquals(GuessUserExchangeListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mallExchangeOffersToChangeTheRoleArea() throws Exception {
        // A PC player, signed in to area 1, opens the quiz mall from the PC zone and exchanges a good.
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("KEY_ENTER_ZONE", 1)).setup();
        // Records area 1 as the PC login area before the quiz screen opens.
        CFUserUtil.saveLoginPcArea(1);
        GuessActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "test");
        ViewPager pages = (ViewPager) ScreenRun.startNext().findViewById(R.id.viewpager);
        pages.setCurrentItem(2, false);
        waitFor(() -> rows(pages).contains("|gold rifle|"));
        // Exchanging the first good, gold rifle, opens the confirm dialog, which is then read back
        // through ShadowDialog.
        ScreenRun.touch(((ListView) pages.findViewById(R.id.mall_list_view)).getChildAt(0).findViewById(R.id.tv_exchange));
        // The confirm dialog's area switch reads its words, so a finger can reach it.
        TextView area = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_area);
        assertTrue(area.getWidth() + " px", "切换大区".contentEquals(area.getText()) && area.getWidth() > 0);
    }

    @Test
    public void seasonQuizRowOpensItsOptions() throws Exception {
        // s1 is the season quiz id from the quiz home reply; the season page itself is filled from
        // quarter_list_uuid.
        SeasonGuessActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "s1");
        View window = startNext().getWindow().getDecorView();
        waitFor(() -> rows(window).contains("|who wins the season|"));
        ListView quizzes = (ListView) window.findViewById(R.id.xListView);
        // Each row is built afresh from the adapter, since the matching row may be off screen; the
        // click then goes by position, with no view.
        for (int i = 0; i < quizzes.getAdapter().getCount(); i++) {
            if (texts(quizzes.getAdapter().getView(i, null, quizzes)).contains("|who wins the season|")) {
                quizzes.performItemClick(null, i, 0);
            }
        }
        // The detail screen is the second started activity, filled from varcache_quiz_content.
        View detail = startNext().getWindow().getDecorView();
        waitFor(() -> texts(detail).contains("|Blue Team|"));
        // 已选0/2 pairs no picks yet with the served bet_num of 2.
        assertTrue(texts(detail), texts(detail).contains("|Red Team||Blue Team||请选择队伍下注 (已选0/2)|"));
        // Picking Red Team, taking it back, then picking Blue and Red again bets on those two only.
        GridView teams = (GridView) detail.findViewById(R.id.gv_team);
        // Trace: 0 selects o1, 0 again clears it, 1 selects o2 and 0 selects o1, so the selection
        // order o2 then o1 is what the dialog lists.
        for (int pick : new int[] {0, 0, 1, 0}) {
            teams.performItemClick(null, pick, 0);
        }
        String bet = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(bet, bet.contains("|o2,o1(赔率1.00)|"));
        // An other-kind quiz: each option is a box (its background marks the choice) that holds its name.
        View row = ScreenRun.textView(window, "first map");
        // Walks up from the title to the ListView's direct child, the view that getPositionForView
        // can place.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView others = (ListView) row.getParent();
        others.performItemClick(row, others.getPositionForView(row), 0);
        // Here startNext gives the activity that the other-kind row launched, which comes after
        // the detail screen.
        View answers = startNext().getWindow().getDecorView();
        waitFor(() -> texts(answers).contains("|Red Team|"));
        View option = (View) ScreenRun.textView(answers, "Red Team").getParent();
        // The option box must be the ll_root view and at least as tall as its name, so the text is
        // not cut off.
        assertTrue(option.getHeight() + " px", option.getId() == R.id.ll_root && option.getHeight() >= ScreenRun.textView(answers, "Red Team").getHeight());
    }

    @Test
    public void exchangeRecordsListServedExchanges() throws Exception {
        // u1 is passed as the user, and the page lists the exchange_history_uuid reply.
        GuessUserExchangeListActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "u1");
        View window = startNext().getWindow().getDecorView();
        waitFor(() -> texts(window).contains("|silver knife(30天)|"));
        // Each record reads its get_time, then the title with validity in parentheses, then name
        // and area joined by a bar.
        assertTrue(texts(window), texts(window).contains("|2026-12-01||gold rifle(7天)||gunner|area one|"));
    }

    @Test
    public void seasonGuessShowsServedQuizzes() throws Exception {
        SeasonGuessActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "s1");
        Activity screen = startNext();
        View window = screen.getWindow().getDecorView();
        // Waits on the member quiz title; the banner, the integral and the team quiz are then read
        // from one snapshot.
        waitFor(() -> texts(window).contains("|best sniper|"));
        String shown = texts(window);
        assertTrue(shown, shown.contains("|season quiz open|"));
        assertTrue(shown, shown.contains("|可用积分：120|"));
        assertTrue(shown, shown.contains("|35人参与||who wins the season|"));
    }

    @Test
    public void matchQuizRowsShowOddsAndShares() throws Exception {
        // m1 is the match id, and the page is filled from quiz_list_uuid.
        CompetitionGuessActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "m1");
        Activity screen = startNext();
        View window = screen.getWindow().getDecorView();
        waitFor(() -> rows(window).contains("|map one winner|"));
        String rows = rows(window);
        // Scores sit outside the odds: 300 and 赔1.5 for Red Team, then 赔3.2 and 100 for Blue Team.
        assertTrue(rows, rows.contains("|first blood|") && rows.contains("|300||赔1.5||赔3.2||100|"));
        // The header over the quizzes names the served match above its two teams.
        assertTrue(texts(window), texts(window).contains("|grand final||Red Team||3 : 1||Blue Team|"));
        // Bets of 300 and 100 fill the two bars to 75 and 25.
        ListView list = (ListView) screen.findViewById(R.id.xListView);
        View first = null;
        // Stops at the first freshly built row that contains first blood; its bars are read from
        // that view, not from the one on screen.
        for (int i = 0; i < list.getAdapter().getCount() && first == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            first = texts(row).contains("|first blood|") ? row : null;
        }
        // 300 of the 400 points bet is 75 percent; 100 of 400 is 25.
        assertEquals(75, ((ProgressBar) first.findViewById(R.id.pb_loss_a)).getProgress());
        assertEquals(25, ((ProgressBar) first.findViewById(R.id.pb_loss_b)).getProgress());

        // Betting on the first option: the dialog offers fixed amounts, and 100 at odds 1.5 earns 150.
        screen.findViewById(R.id.btn_a).performClick();
        // getLatestDialog returns the dialog most recently shown, which is the bet dialog opened
        // by the click.
        Dialog bet = ShadowDialog.getLatestDialog();
        View dialog = bet.getWindow().getDecorView();
        String offered = texts(dialog);
        assertTrue(offered, offered.contains("|first blood|") && offered.contains("|Red Team(赔率1.50)|"));
        // The fixed amounts appear in this order, followed by 全部.
        assertTrue(offered, offered.contains("|50||100||500||全部|"));
        dialog.findViewById(R.id.tv_coin_100).performClick();
        // Tapping the 100 chip must fill the amount field before the estimate is read.
        assertEquals("100", ((TextView) dialog.findViewById(R.id.edt_coin)).getText().toString());
        assertTrue(texts(dialog), texts(dialog).contains("预计收益：150"));
    }

    @Test
    public void quizRowWithoutOddsStillOpensTheBetDialog() throws Exception {
        CompetitionGuessActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "m1");
        Activity screen = startNext();
        // g3 is the third quiz; its row is rebuilt from the adapter below to reach that row's own
        // btn_a.
        waitFor(() -> rows(screen.getWindow().getDecorView()).contains("|last round winner|"));
        ListView list = (ListView) screen.findViewById(R.id.xListView);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View candidate = list.getAdapter().getView(i, null, list);
            row = texts(candidate).contains("|last round winner|") ? candidate : null;
        }
        row.findViewById(R.id.btn_a).performClick();
        Dialog bet = ShadowDialog.getLatestDialog();
        // The null check carries the test: empty odds strings must not stop the dialog from
        // appearing.
        assertTrue(bet != null && texts(bet.getWindow().getDecorView()).contains("|last round winner|"));
    }

    @Test
    public void quizRowCountsDownWholeHours() throws Exception {
        CompetitionGuessActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "m1");
        View window = startNext().getWindow().getDecorView();
        // The countdown is read from the row text once g3 is bound: 1800007200 minus 1800000000
        // leaves 7200 seconds.
        waitFor(() -> rows(window).contains("|last round winner|"));
        // The round closes 7200 seconds after the server time: two hours and no minutes are left.
        assertTrue(rows(window), rows(window).contains("|last round winner||余02小时00分|"));
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Polls with the class's shared backend, the same way every test here waits.
        ScreenRun.waitFor(condition, backend);
    }
}
