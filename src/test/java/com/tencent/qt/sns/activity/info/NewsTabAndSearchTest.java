package com.tencent.qt.sns.activity.info;

import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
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
        put(replies, "http/php_cgi/cf_news/php/varcache_getnews.php", news("news"));
        put(replies, "http/php_cgi/cfmobile_news/php/varcache_getnews.php", news("list"));
        put(replies, "http/php_cgi/cfw_news/php/varcache_getnews.php", news("list"));
        put(replies, "http/php_cgi/cfmobile_news/php/varcache_notice.php",
                "{'last_timestamp':5,'list':[{'title':'server maintenance'},{'title':'new season'}]}");
        // Search asks the hosts of the zone last shown.
        for (String site : new String[]{"cf_news", "cfmobile_news"}) {
            put(replies, "http/php_cgi/" + site + "/php/varcache_hotword.php", "{'errno':0,'list':['knife fight','desert map']}");
            put(replies, "http/php_cgi/" + site + "/php/so/article.php", "{'news':[{'id':201,'type':1,'title':'sniper guide',"
                    + "'publication_date':'2026-11-01 08:00:00'},{'id':202,'type':1,'title':'sniper league'}],'next_page':false}");
        }
        backend = new BackendStandIn(replies);
        backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAppAtBackend() {
        backend.pointAppHere();
    }

    /** Four news of the four row types, in the list under the given key. */
    private static String news(String key) {
        return "{'" + key + "':[{'id':101,'type':1,'title':'plain news','publication_date':'2026-12-01 10:00:00',"
                + "'image_url':'http://img.example/a.jpg','click_num':1234},"
                + "{'id':102,'article_type':2,'title':'big picture news','publication_date':'2026-12-02 10:00:00',"
                + "'image_url':'http://img.example/b.jpg','click_num':56},"
                + "{'id':103,'article_type':3,'title':'three picture news','publication_date':'2026-12-03 10:00:00',"
                + "'list_image_url':['http://img.example/1.jpg','http://img.example/2.jpg','http://img.example/3.jpg']},"
                + "{'id':104,'type':2,'title':'activity news','act_begin_date':'2026-12-01 00:00:00',"
                + "'act_end_date':'2026-12-20 00:00:00'}],'ads':[],'next_page':false}";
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
                assertTrue(rows, rows.contains("|new season|") || rows.contains("|server maintenance|"));
            }
        }
    }

    @Test
    public void searchShowsHotWordsResultsAndHistory() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewsSearchActivity.start(from);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class, next).setup().get();
        View window = search.getWindow().getDecorView();
        waitFor(() -> texts(window).contains("|desert map|"));
        assertTrue(texts(window).contains("|knife fight|"));

        EditText input = (EditText) search.findViewById(R.id.search_input_text);
        input.setText("sniper");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(window).contains("|sniper league|"));
        assertTrue(texts(window).contains("|sniper guide|"));

        input.setText("");
        // Cleared input goes back to the history, which now holds the search.
        View history = search.findViewById(R.id.lv_history);
        waitFor(() -> texts(history).contains("|sniper||清除搜索记录|"));
    }

    private static void put(Map<String, byte[]> replies, String path, String body) {
        replies.put(path, body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        ScreenRun.waitFor(condition, backend);
    }
}
