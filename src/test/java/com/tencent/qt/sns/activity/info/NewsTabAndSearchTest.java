package com.tencent.qt.sns.activity.info;

import static com.tencent.qt.sns.ScreenRun.put;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.screenY;
import static com.tencent.qt.sns.ScreenRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.qtcf.grabzone.QuickSignIn;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.R;
import com.tencent.component.views.HorizontalListView;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionTopicActivity;
import com.tencent.qt.sns.activity.info.ex.NewsCollectionDetailActivity;
import com.tencent.qt.sns.activity.info.ex.NewsTagDetailActivity;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoAdapter;
import com.tencent.qt.sns.activity.info.ex.framework.util.BaseViewpager;
import com.tencent.qt.sns.activity.info.waterfalls.XListView;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.shortvideo.NewsVideoListActivity;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListTimeRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The news tab of each zone (PC, mobile, web) lists served news of every row type: plain, big
 * picture, three pictures and activity; the mobile zone also shows its notice bar. The news search
 * shows the served hot words, the results of a typed search, and that search in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabAndSearchTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        Map<String, byte[]> replies = new HashMap<String, byte[]>();
        // The PC list also holds a comic and a match topic, which open their own pages.
        put(replies, "http/php_cgi/cf_news/php/varcache_getnews.php", news("news").replace("],'ads'",
                ",{'id':105,'type':5,'title':'comic news','publication_date':'2026-12-04 10:00:00','backup3':{'comicId':'c77'}},"
                + "{'id':108,'type':5,'title':'lost comic','publication_date':'2026-12-05 10:00:00','backup3':{'comicId':'c78'}},"
                + "{'id':106,'type':6,'title':'topic news','publication_date':'2026-12-06 10:00:00','backup3':{'topicId':'5'}}],'ads'").replace("'ads':[]",
                "'ads':[{'id':91,'type':1,'title':'ad one','publication_date':'2026-12-07 10:00:00','image_url':''},{'id':92,'type':1,'title':'ad two','publication_date':'2026-12-08 10:00:00','image_url':''}]"));
        put(replies, "http/php_cgi/cfmobile_news/php/varcache_getnews.php", news("list"));
        // The web zone's list is long: fourteen more news follow the four kinds.
        String more = "";
        for (int i = 1; i <= 14; i++) {
            more += ",{'id':" + (400 + i) + ",'type':1,'title':'web news " + i + "','publication_date':'2026-11-" + (10 + i) + " 08:00:00'}";
        }
        put(replies, "http/php_cgi/cfw_news/php/varcache_getnews.php", news("list").replace("}],'ads'", "}" + more + "],'ads'"));
        // Other lists on those paths, picked by their query: the PC and mobile activity lists, which the
        // new-activity checks read, their rows with the dates (thirteen more events make them long);
        // the PC discover list's tools; no event banner.
        String moreEvents = "";
        for (int i = 1; i <= 13; i++) {
            moreEvents += ",{'id':" + (120 + i) + ",'type':2,'title':'event " + i + "','act_begin_date':'2026-11-01 00:00:00','act_end_date':'2026-11-20 00:00:00'}";
        }
        String acts = "[{'id':111,'type':2,'title':'autumn event','act_begin_date':'2026-10-01 00:00:00','act_end_date':'2026-10-20 00:00:00',"
                + "'url':'http://web.example/act/111','backup3':'{\\'invite\\':\\'1\\'}'},"
                + "{'id':112,'type':2,'title':'harvest event','act_begin_date':'2026-11-01 00:00:00','act_end_date':'2026-11-20 00:00:00'}" + moreEvents + "]";
        ScreenRun.noActivities(replies);
        put(replies, ScreenRun.key("/php_cgi/cf_news/php/varcache_getnews.php?id=15&page=1"), "{'news':" + acts + ",'ads':[],'next_page':false}");
        put(replies, ScreenRun.key("/php_cgi/cfmobile_news/php/varcache_getnews.php?id=5"), "{'list':" + acts + "}");
        put(replies, ScreenRun.key("/php_cgi/cf_news/php/varcache_getnews.php?id=118"), "{'list':[{'id':1,'title':'荣誉截图','image_url':'',"
                + "'url':'cfpage://Glory'},{'id':2,'title':'武器百科','image_url':'','url':'cfpage://Wikis'}]}");
        put(replies, ScreenRun.key("/php_cgi/cf_news/php/so/article.php?word=rocket&page=1&pagenum=10"), "{'news':[],'next_page':false}");
        put(replies, "http/php_cgi/cfmobile_news/php/varcache_notice.php",
                "{'last_timestamp':5,'list':[{'title':'server maintenance','publication_date':'2026-12-10 10:00:00'},{'title':'new season','publication_date':'2026-12-11 10:00:00'}]}");
        // Search asks the hosts of the zone last shown.
        for (String site : new String[]{"cf_news", "cfmobile_news"}) {
            put(replies, "http/php_cgi/" + site + "/php/varcache_hotword.php", "{'errno':0,'list':['knife fight','desert map']}");
            // A plain, a big-picture and a three-picture result, and a picture set.
            put(replies, "http/php_cgi/" + site + "/php/so/article.php", "{'news':[{'id':201,'type':1,'title':'sniper guide',"
                    + "'publication_date':'2026-11-01 08:00:00'},{'id':202,'type':1,'title':'sniper league','article_type':2,"
                    + "'publication_date':'2026-11-02 08:00:00'},{'id':203,'type':1,'title':'sniper maps','article_type':3,"
                    + "'publication_date':'2026-11-03 08:00:00','list_image_url':['http://img.example/m1.jpg',"
                    + "'http://img.example/m2.jpg','http://img.example/m3.jpg']},{'id':204,'type':7,'title':'sniper shots',"
                    + "'backup3':{'picId':'12'}}],'next_page':false}");
        }
        // Picture sets of the picture tab, with two channels above them, and a set's pictures.
        put(replies, "http/php_cgi/cf_news/php/varcache_getpic.php", "{'pic':{'list':[" + pictureSet(11, "north gate")
                + "," + pictureSet(12, "river bank") + "],'next_page':false},'channel':[{'id':'c1','img_url':'','name':'maps','type':3},"
                + "{'id':'c2','img_url':'','name':'heroes','type':4}]}");
        put(replies, "http/php_cgi/cf_news/php/varcache_getpic_article.php", "{'title':'map album','list':["
                + "{'img_desc':'the north gate','img_url':''},{'img_desc':'the river bank','img_url':''}]}");
        // The comment server's page of a set's comments, which the pictures' comment bar counts.
        replies.put(ScreenRun.key(commentsvr_cmd.CMD_COMMENT_SVR, commentsvr_subcmd.SUBCMD_GET_MAIN_COMMENT_LIST_TIME),
                new GetMainCommentListTimeRsp.Builder().result(0).topic_id("11").total_num(0).next_start(0).build().toByteArray());
        // A comic and its chapters, from the comic host.
        put(replies, "http/GetData/getComicInfo", "{'id':'c77','title':'sniper tales','artist_name':'inkman','cover_url':'',"
                + "'brief_intrd':'a sniper story','grade_count':'4.5','approve_time':1700000000,'theme':'action','lated_seqno':'12'}");
        put(replies, "http/GetData/getComicInfo?id=c78", "{}"); // a comic the host no longer has
        put(replies, "http/GetData/getComicInfo?id=c78.status", "404");
        put(replies, "http/GetData/getChapterList", "{'length':'2','first':'1001','last':'1002','1001':'{\\'seq\\':0}','1002':'{\\'seq\\':1}'}");
        // A match topic: its news, its schedule with a finished match, the topic's videos and the match's replays.
        put(replies, "http/php_cgi/competitions/php/varcache_news.php", "{'action':0,'title':'spring cup','news':["
                + "{'id':103,'type':1,'title':'cup news one','publication_date':'2026-12-18 08:00:00'},{'id':104,'type':1,'title':'cup news two','publication_date':'2026-12-19 08:00:00'}],'ads':[],'next_page':false}");
        put(replies, "http/php_cgi/competitions/php/quiz/varcache_game_list.php", "{'data':[{'id':'m1','status':2,'title':'spring final',"
                + "'date':'2026-12-20 19:00','vid':'','reports':'','team_a':'','team_b':'','total_num':'88','quiz':false}]}");
        put(replies, "http/php_cgi/competitions/php/varcache_competition_videos.php", videos("final highlights", "semi highlights"));
        put(replies, "http/php_cgi/competitions/php/varcache_videos.php", videos("replay one", "replay two"));
        // The PC zone's served tab config, which the news page keeps for its next opening.
        // It names the first tab anew and keeps the others where they are.
        put(replies, "http/php_cgi/cf_news/php/varcache_channels.php", "{'code':0,'msg':'','list':["
                + "{'tab_type':'pc_news','tab_name':'要闻','tab_id':'8'},{'tab_type':'pc_video','tab_name':'视频','tab_id':'2'},"
                + "{'tab_type':'pc_competition','tab_name':'赛事','tab_id':'23'},{'tab_type':'pc_activity','tab_name':'活动','tab_id':'15'},"
                + "{'tab_type':'pc_picture','tab_name':'图片'}]}");
        // The PC news tab's match carousel: two matches open for bets.
        put(replies, "http/php_cgi/competitions/php/varcache_index_competition.php", "{'competition_id':5,'list':["
                + openMatch("m7", "Red Team", "Blue Team") + "," + openMatch("m8", "Gold Team", "Iron Team") + "]}");
        // The mobile zone's coming events (its activity tab shows the list's "ads"), one event's
        // detail, its video channels and videos. Its news list starts with a short video.
        // The page writes a date of this year without its year: the winter event begins on this year's 24 December.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        String events = "'ads':[" + event(301, "winter event", year + "-12-24") + "," + event(302, "new year event", (year + 1) + "-01-01") + "]";
        put(replies, "http/php_cgi/cfmobile_news/php/varcache_getnews.php", news("list").replace("'ads':[]", events).replace("'list':[",
                "'list':[{'id':107,'type':11,'title':'short clip news','publication_date':'2026-12-12 10:00:00','backup3':{'shortvId':'s7','author':'clipper'}},"));
        put(replies, "http/act/301", "{'data':{'content':'<b>play the snow maps</b>'}}");
        put(replies, "http/php_cgi/cfmobile_news/php/varcache_vod_list.php", "{'channels':[{'id':'t7','image_url':'','name':'sniper clips','type':12},"
                + "{'id':'t8','image_url':'','name':'funny','type':12}],'list':[" + video("v1", "best sniper shot", "ace", "1500")
                + "," + video("v2", "knife only run", "blade", "20") + "],'next_page':'false'}");
        // Collected news and a news tag's page.
        put(replies, "http/php_cgi/cf_news/php/collect.php", "{'list':[" + collected("k1", "first collected") + ","
                + collected("k2", "second collected") + "]}");
        put(replies, "http/php_cgi/cf_news/php/varcache_tag_list.php", news("list").replace("}],'ads'",
                "}],'name':'sniper tag','desc':'all about snipers','image_url':'http://img.example/tag.jpg','ads'"));
        // The match topics' cards of the PC match tab, and the mobile zone's topic, which is live.
        put(replies, "http/php_cgi/competitions/php/varcache_entrance.php", "{'competitions':["
                + "{'id':'5','status':1,'title':'spring cup','name':'cup','image_url':''},"
                + "{'id':'6','status':2,'title':'winter cup','name':'cup','image_url':''}]}");
        put(replies, "http/php_cgi/competitions/php/varcache_mobile_news.php", "{'action':1,'title':'mobile cup','news':["
                + "{'id':105,'type':1,'title':'mobile cup news','publication_date':'2026-12-18 08:00:00'},{'id':106,'type':1,'title':'mobile cup news two','publication_date':'2026-12-19 08:00:00'}],'ads':[],"
                + "'next_page':false,'live':{'date':'2026-12-20 19:00','title':'grand final','vid':'lv1',"
                + "'team_a':'" + team("Red Team") + "','team_b':'" + team("Blue Team") + "'}}");
        // A topic whose news carry a null next-page flag.
        put(replies, ScreenRun.key("/php_cgi/competitions/php/varcache_news.php?id=8") + "&page=1", "{'action':0,'title':'autumn cup','news':["
                + "{'id':107,'type':1,'title':'autumn cup news','publication_date':'2026-12-18 08:00:00'}],'ads':[],'next_page':null}");
        backend = new BackendStandIn(replies);
        backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAppAtBackend() {
        QuickSignIn.reports("uuid-10001"); // these runs skip the sign-in
        backend.pointAppHere();
    }

    /** Four news of the four row types, in the list under the given key. */
    private static String news(String key) {
        return "{'" + key + "':[{'id':101,'type':1,'title':'plain news','publication_date':'2026-12-01 10:00:00',"
                + "'image_url':'http://img.example/a.jpg','click_num':1234},"
                + "{'id':102,'type':1,'article_type':2,'title':'big picture news','publication_date':'2026-12-02 10:00:00',"
                + "'image_url':'http://img.example/b.jpg','click_num':56},"
                + "{'id':103,'type':1,'article_type':3,'title':'three picture news','publication_date':'2026-12-03 10:00:00',"
                + "'list_image_url':['http://img.example/1.jpg','http://img.example/2.jpg','http://img.example/3.jpg']},"
                + "{'id':104,'type':2,'title':'activity news','act_begin_date':'2026-12-01 00:00:00',"
                + "'act_end_date':'2026-12-20 00:00:00'}],'ads':[],'next_page':false}";
    }

    private static String pictureSet(int id, String title) {
        return "{'id':" + id + ",'title':'" + title + "','img_url':'','img_desc':'" + title + " shots','img_height':300,'img_width':200,"
                + "'direct_url':'','type':'7','backup3':'{\\'picId\\':\\'" + id + "\\'}','comment':'" + id + "'}";
    }

    private static String openMatch(String id, String teamA, String teamB) {
        return "{'id':'" + id + "','status':0,'title':'" + teamA + " vs " + teamB + "','date':'2026-12-20 19:00','vid':'',"
                + "'reports':'','team_a':'" + team(teamA) + "','team_b':'" + team(teamB) + "','total_num':'88','quiz':true}";
    }

    private static String team(String name) {
        return "{\\'name\\':\\'" + name + "\\',\\'image_url\\':\\'\\',\\'fraction\\':\\'0\\'}";
    }

    private static String videos(String first, String second) {
        return "[{'vid':'v1','title':'" + first + "','duration':'10:00','image_url':''},{'vid':'v2','title':'" + second
                + "','duration':'08:00','image_url':''}]";
    }

    private static String event(int id, String title, String begins) {
        return "{'id':" + id + ",'type':2,'subscript':'coming soon','title':'" + title + "','summary':'" + title + " maps',"
                + "'act_begin_date':'" + begins + " 00:00:00','url':'http://web.example/act/" + id + "'}";
    }

    private static String video(String vid, String title, String author, String plays) {
        return "{'iVid':'" + vid + "','sTitle':'" + title + "','sAuthor':'" + author + "','sCreated':'2026-12-01 10:00:00',"
                + "'iTotalPlay':'" + plays + "','sIMG':''}";
    }

    private static String collected(String key, String title) {
        return "{'key':'" + key + "','url':'','timestamp':1700000000,'params':'{\\'id\\':1,\\'type\\':1,\\'title\\':\\'" + title + "\\',\\'publication_date\\':\\'2026-12-09 10:00:00\\'}'}";
    }

    @Test
    public void newsTabListsEveryRowTypeInEachZone() {
        Application app = RuntimeEnvironment.getApplication();
        for (int zone = 1; zone <= 3; zone++) {
            Intent intent = new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", zone);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            View window = main.getWindow().getDecorView();
            waitFor(() -> rows(window).contains("|activity news|"));
            String rows = rows(window);
            assertTrue(zone + ": " + rows, rows.contains("|plain news||2026-12-01||1234|"));
            assertTrue(zone + ": " + rows, rows.contains("|big picture news||2026-12-02||56|"));
            assertTrue(zone + ": " + rows, rows.contains("|2026-12-03||three picture news|"));
            assertTrue(zone + ": " + rows, rows.contains("|（12.01~12.20）||activity news|"));
            if (zone == 2) {
                // The notice bar turns to the next served notice as soon as they arrive.
                waitFor(() -> rows(window).contains("|new season|") || rows(window).contains("|server maintenance|"));
                ListView news = list(current((ViewPager) main.findViewById(R.id.news_pager)));
                // The row stands below the match carousel: scroll to it.
                int row = 0;
                while (!texts(news.getAdapter().getView(row, null, news)).contains("|short clip news|")) {
                    row++;
                }
                news.setSelection(row);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                View clip = null;
                for (int i = 0; clip == null && i < news.getChildCount(); i++) {
                    clip = texts(news.getChildAt(i)).contains("|short clip news|") ? news.getChildAt(i).findViewById(R.id.news_title_tv) : null;
                }
                // A short video's text opens the short video list.
                shadowOf(app).clearNextStartedActivities();
                ScreenRun.touch(clip);
                Intent opened = shadowOf(app).getNextStartedActivity();
                assertEquals(NewsVideoListActivity.class.getName(), opened == null ? null : opened.getComponent().getClassName());
            }
        }
    }

    @Test
    public void searchShowsHotWordsResultsAndHistory() {
        NewsSearchActivity.start(main(1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class, next).setup().get();
        View window = search.getWindow().getDecorView();
        waitFor(() -> texts(window).contains("|desert map|"));
        assertTrue(texts(window).contains("|knife fight|"));

        EditText input = (EditText) search.findViewById(R.id.search_input_text);
        input.setText("sniper");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(window).contains("|sniper maps|"));
        // Each result in its row kind, dated from its served publication date.
        ListView results = (ListView) search.findViewById(R.id.lv_result);
        assertTrue(rows(results), rows(results).contains("{|sniper guide||2026-11-01|}{|sniper league||2026-11-02|}{|2026-11-03||sniper maps|}"));
        // The plain row has the video mask; the big-picture row has none.
        waitFor(() -> shownRow(results, "sniper maps") != null);
        assertTrue(shownRow(results, "sniper guide").findViewById(R.id.iv_video_mask) != null);
        assertTrue(shownRow(results, "sniper league").findViewById(R.id.iv_video_mask) == null);
        waitFor(() -> backend.httpRequests().containsAll(Arrays.asList("GET img.example /m1.jpg", "GET img.example /m2.jpg", "GET img.example /m3.jpg")));
        // The picture set opens at its pictures (off Wi-Fi, once the app has asked).
        clickRow(results, "sniper shots");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        }
        View pictures = ScreenRun.startNext().getWindow().getDecorView();
        waitFor(() -> texts(pictures).contains("|the north gate|"));
        assertTrue(backend.httpRequests().toString(), backend.httpRequests().toString().contains("varcache_getpic_article.php?id=12"));

        input.setText("");
        // Cleared input goes back to the history, which now holds the search.
        View history = search.findViewById(R.id.lv_history);
        waitFor(() -> texts(history).contains("|sniper||清除搜索记录|"));
        // A word nothing matches: the empty view's hint stands in the box that the view sizes for it.
        input.setText("rocket");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View box = search.findViewById(R.id.empty_view).findViewById(R.id.hint_view);
        waitFor(() -> box.isShown());
        assertTrue(texts(box), texts(box).contains("|很遗憾\n没有相关内容|") && box.findViewById(R.id.tv_empty_hint).getHeight() > 0);
    }

    @Test
    public void pictureTabListsSetsAndOpensChannelAndPictures() {
        View page = tab(main(1), 4);
        waitFor(() -> texts(page).contains("|river bank||river bank shots|"));
        HorizontalListView channels = (HorizontalListView) page.findViewById(R.id.lv_top);
        waitFor(() -> channels.getChildCount() == 2);
        channels.performItemClick(channels.getChildAt(1), 1, 0);
        Activity channel = ScreenRun.startNext();
        waitFor(() -> texts(channel.getWindow().getDecorView()).contains("|heroes||"));
        assertEquals("c2", channel.getIntent().getStringExtra("id"));

        // A set's cell; off Wi-Fi the app asks before showing pictures.
        XListView sets = (XListView) page.findViewById(R.id.xListView);
        ((ViewGroup) sets.getChildAt(sets.getHeaderViewsCount())).getChildAt(0).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        View pictures = ScreenRun.startNext().getWindow().getDecorView();
        waitFor(() -> texts(pictures).contains("|the north gate|"));
        assertTrue(texts(pictures).contains("|1/2|"));
    }

    @Test
    public void servedTabConfigGivesTheTabsOfTheNextOpening() {
        waitFor(() -> texts(main(1).getWindow().getDecorView()).contains("|要闻||视频||赛事||活动||图片|"));
        View page = tab(main(1), 0);
        waitFor(() -> rows(page).contains("|plain news||2026-12-01||1234|"));
    }

    @Test
    public void adCarouselShowsServedAdsTitlesOnTheirPages() {
        View page = tab(main(1), 0);
        waitFor(() -> ScreenRun.textView(page, "ad two") != null);
        // The title stands on the ad's picture, inside the page that the carousel shows.
        TextView title = ScreenRun.textView(page, "ad one");
        View ads = (View) title.getParent().getParent();
        assertTrue(ads instanceof BaseViewpager && title.getHeight() > 0 && screenY(title) + title.getHeight() <= screenY(ads) + ads.getHeight());
        assertEquals(ads.getHeight(), ((View) title.getParent()).findViewById(R.id.cover_view).getHeight());
    }

    @Test
    public void activityTabRowInvitesFriendsToItsEvent() {
        View page = tab(main(1), 3);
        waitFor(() -> shownRow(list(page), "autumn event") != null);
        // The row's invite button reads its word, and a finger on it opens the share choices.
        TextView invite = (TextView) shownRow(list(page), "autumn event").findViewById(R.id.btn_operate);
        assertTrue(invite.getWidth() + " px", "邀请".contentEquals(invite.getText()) && invite.getWidth() > 0);
        ScreenRun.touch(invite);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|微信好友|"));
        // Far down the events, the cursor shows over the list, and a finger on it takes the list back to its top.
        ListView events = list(page);
        events.setSelection(events.getCount() - 1);
        View cursor = page.findViewById(R.id.iv_cursor);
        waitFor(() -> cursor.getAlpha() == 1);
        ScreenRun.touch(cursor);
        assertEquals(0, events.getFirstVisiblePosition());
    }

    @Test
    public void longNewsListShowsItsBackToTopCursorOverTheList() {
        View page = tab(main(3), 0);
        ListView news = list(page);
        waitFor(() -> rows(news).contains("|web news 14|"));
        news.setSelection(news.getCount() - 1);
        // Far down the list, the cursor that takes it back to its top shows, with room for a finger, over the list's foot.
        View cursor = page.findViewById(R.id.iv_cursor);
        waitFor(() -> cursor.isShown() && cursor.getAlpha() == 1);
        assertTrue(cursor.getHeight() + " px", cursor.getHeight() > 0 && screenY(cursor) > screenY(news)
                && screenY(cursor) + cursor.getHeight() <= screenY(news) + news.getHeight());
    }

    @Test
    public void matchCarouselShowsServedMatchesAndOpensTheirQuiz() {
        View page = tab(main(1), 0);
        waitFor(() -> texts(page).contains("|Iron Team|"));
        assertTrue(texts(page), texts(page).contains("|12月20日 19:00  Red Team vs Blue Team||Red Team||0 : 0||Blue Team||去下注|"));
        // The carousel has room for its match cards in the list's header.
        assertTrue(page.findViewById(R.id.tv_competition_name).getHeight() > 0);
        View bet = null;
        for (View button : page.getTouchables()) {
            bet = bet == null && button.getId() == R.id.btn_action && texts(button).contains("|去下注|") ? button : bet;
        }
        bet.performClick();
        assertEquals("m7", ScreenRun.startNext().getIntent().getStringExtra("id"));
    }

    @Test
    public void comicAndTopicRowsOpenTheirPages() throws Exception {
        ListView news = list(tab(main(1), 0));
        waitFor(() -> rows(news).contains("|topic news|"));
        clickRow(news, "comic news");
        View comic = ScreenRun.startNext().getWindow().getDecorView();
        // Chapters are numbered from their served sequence, newest first.
        waitFor(() -> texts(comic).contains("|sniper tales||read||a sniper story||Expand||2||1|"));
        waitFor(() -> texts(comic).contains("|作者：inkman|"));
        // The order toggle reads the order shown; a finger on it turns the chapters oldest first.
        ScreenRun.touch(ScreenRun.textView(comic, "倒序"));
        assertTrue(texts(comic), texts(comic).contains("|Expand||1||2|") && texts(comic).contains("|正序|"));
        // One that fails to load: after the 5 s wait the page hides the whole detail, the read button too.
        clickRow(news, "lost comic");
        View lost = ScreenRun.startNext().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertFalse(texts(lost), texts(lost).contains("|read|"));

        clickRow(news, "topic news");
        Activity topic = ScreenRun.startNext();
        ViewPager pager = (ViewPager) topic.findViewById(R.id.viewpager);
        waitFor(() -> rows(current(pager)).contains("|cup news two|"));
        waitFor(() -> texts(topic.findViewById(R.id.nav_bar)).contains("|spring cup|"));
        pager.setCurrentItem(2, false);
        waitFor(() -> texts(current(pager)).contains("|semi highlights|"));
        pager.setCurrentItem(1, false);
        waitFor(() -> texts(current(pager)).contains("|12月20日 19:00  spring final|"));
        // The finished match's replay button lists its replays.
        ListView schedule = list(current(pager));
        View replay = null;
        for (int i = 0; replay == null && i < schedule.getChildCount(); i++) {
            replay = texts(schedule.getChildAt(i)).contains("spring final") ? schedule.getChildAt(i).findViewById(R.id.btn_action_b) : null;
        }
        assertTrue(texts(replay).contains("|回放|"));
        replay.performClick();
        View replays = ScreenRun.startNext().getWindow().getDecorView();
        waitFor(() -> texts(replays).contains("|replay two|"));
        assertTrue(texts(replays).contains("|replay one|"));
    }

    @Test
    public void mobileActivityTabShowsComingEventsAndTheirDetail() {
        View page = tab(main(2), 3);
        waitFor(() -> texts(page).contains("|new year event|"));
        assertTrue(texts(page), texts(page).contains("|coming soon(2)||winter event||winter event maps||12月24日|"));
        clickText(page, "winter event");
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> texts(detail).contains("|play the snow maps|"));
        assertTrue(texts(detail), texts(detail).contains("|winter event||12月24日开启||winter event maps|"));
    }

    @Test
    public void mobileVideoTabListsVideosAndOpensAChannel() {
        View page = tab(main(2), 1);
        waitFor(() -> texts(page).contains("|best sniper shot|"));
        assertTrue(texts(page), texts(page).contains("|ace||1500||best sniper shot|"));
        HorizontalListView channels = (HorizontalListView) page.findViewById(R.id.lv_top);
        waitFor(() -> texts(channels).contains("|sniper clips||funny|"));
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        View channel = ScreenRun.startNext().getWindow().getDecorView();
        waitFor(() -> texts(channel).contains("|knife only run|"));
        assertTrue(texts(channel), texts(channel).startsWith("|sniper clips|"));
    }

    @Test
    public void noticeBarOpensTheNoticeList() {
        MainActivity main = main(2);
        View bar = main.findViewById(R.id.tips_bar);
        waitFor(() -> bar.isShown());
        bar.performClick();
        View notices = ScreenRun.startNext().getWindow().getDecorView();
        waitFor(() -> texts(notices).contains("|new season|"));
        assertTrue(texts(notices).contains("|官方公告||server maintenance|"));
    }

    @Test
    public void collectionPageListsServedNews() {
        NewsCollectionDetailActivity.start(main(1));
        View collection = ScreenRun.startNext().getWindow().getDecorView();
        waitFor(() -> rows(collection).contains("|second collected|"));
        assertTrue(rows(collection).contains("|first collected|"));
        assertFalse(collection.findViewById(R.id.bottom_selected_bar).isShown());
    }

    @Test
    public void collectionRowsDeletedTogetherAllGo() {
        NewsCollectionDetailActivity.start(main(1));
        View collection = ScreenRun.startNext().getWindow().getDecorView();
        waitFor(() -> rows(collection).contains("|second collected|"));
        // A delete of both rows names them by their places before either goes.
        BaseInfoAdapter adapter = (BaseInfoAdapter) ((HeaderViewListAdapter) list(collection).getAdapter()).getWrappedAdapter();
        adapter.removeItems(Arrays.asList(0, 1));
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void tagPageListsServedNewsUnderItsHeader() {
        NewsTagDetailActivity.start(main(1), "9");
        Activity tag = ScreenRun.startNext();
        View window = tag.getWindow().getDecorView();
        waitFor(() -> texts(window).startsWith("|sniper tag|") && texts(window).contains("|all about snipers||最新||最热|"));
        // The header with its cover floats over the pager; the served rows are laid out in view under it.
        ViewPager pager = (ViewPager) tag.findViewById(R.id.news_pager);
        waitFor(() -> shownRow(list(current(pager)), "plain news") != null);
        assertTrue(rows(pager), rows(pager).contains("|activity news|"));
        View header = tag.findViewById(R.id.float_header);
        View row = shownRow(list(current(pager)), "plain news");
        assertTrue(screenY(row) >= screenY(header) + header.getHeight());
        assertTrue(screenY(row) + row.getHeight() <= screenY(pager) + pager.getHeight());
    }

    @Test
    public void matchTabCardsShowServedTopicsAndOpenThem() {
        View page = tab(main(1), 2);
        HorizontalListView cards = (HorizontalListView) page.findViewById(R.id.lv_game);
        waitFor(() -> texts(cards).contains("|winter cup|"));
        assertTrue(texts(cards), texts(cards).startsWith("|spring cup|"));
        // Two cards share the width left by the spacing: three gaps of 8 dp and of 3 dp.
        float density = page.getResources().getDisplayMetrics().density;
        int width = (page.getResources().getDisplayMetrics().widthPixels - 3 * Math.round(8 * density) - 3 * Math.round(3 * density)) / 2;
        assertEquals(width, cards.getChildAt(1).findViewById(R.id.icon).getWidth());
        assertEquals(width, cards.getChildAt(1).findViewById(R.id.tv_title).getWidth());
        cards.performItemClick(cards.getChildAt(1), 1, 0);
        assertEquals("6", ScreenRun.startNext().getIntent().getStringExtra("id"));
    }

    @Test
    public void topicNewsStartUnderItsLiveMatchOrAtTheTop() {
        // No live match: the match banner is hidden and takes no room above the news.
        CompetitionTopicActivity.start(main(1), "5", "test");
        ListView news = list(current((ViewPager) ScreenRun.startNext().findViewById(R.id.viewpager)));
        waitFor(() -> shownRow(news, "cup news one") != null);
        assertTrue(shownRow(news, "cup news one").getTop() <= news.getHeaderViewsCount() * news.getDividerHeight());

        // A live match: the banner shows it, and the news follow.
        CompetitionTopicActivity.start(main(2), "7", "test");
        ListView live = list(current((ViewPager) ScreenRun.startNext().findViewById(R.id.viewpager)));
        waitFor(() -> shownRow(live, "mobile cup news") != null);
        assertTrue(texts(live), texts(live).contains("|12月20日 19:00  grand final||Red Team||VS||Blue Team|"));
    }

    @Test
    public void topicNewsWithANullNextPageFlagShow() {
        CompetitionTopicActivity.start(main(1), "8", "test");
        ListView news = list(current((ViewPager) ScreenRun.startNext().findViewById(R.id.viewpager)));
        waitFor(() -> shownRow(news, "autumn cup news") != null);
    }

    /** The laid-out row of the list that shows the given title. */
    private static View shownRow(ListView list, String title) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("|" + title + "|") && list.getChildAt(i).getHeight() > 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The main screen of the zone, its news pages as the last served tab config lists them. */
    private static MainActivity main(int zone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("KEY_ENTER_ZONE", zone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** The news page of the given tab, once selected. */
    private static View tab(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.news_pager);
        pager.setCurrentItem(index, false);
        waitFor(() -> current(pager) != null);
        return current(pager);
    }

    private static View current(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains("|" + title + "|")) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(title + " not in " + rows(list));
    }

    /** Taps the shown view whose text is the given one. */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view.performClick() || ((View) view.getParent()).performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        ScreenRun.waitFor(condition, backend);
    }
}
