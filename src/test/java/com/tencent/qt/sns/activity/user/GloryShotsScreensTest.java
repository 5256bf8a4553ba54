/*
 * Checks the glory-shot screens reached from the tools tab of the signed-in main screen. The news
 * query serves a single tool entry that leads to the glory screen, and the snapshot list serves
 * three shots. The test expects the shots grouped into day rows, newest first, with two shots on
 * the newest day. A tapped shot should open a gallery paged over all three shots, with the tapped
 * one current.
 */
package com.tencent.qt.sns.activity.user;

import static com.tencent.qt.sns.ScreenRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.main.MainActivity;

import org.junit.Test;

/** The signed-in player's glory shots, from the tools tab: listed by day, a shot opens the gallery. */
public class GloryShotsScreensTest extends QQSignedInRun {

    @Test
    public void gloryShotsFromTheToolsTabAreListedByDayAndOpenInTheGallery() throws Exception {
        replies.put("http/php_cgi/cf_news/php/varcache_getnews.php", ("{\"news\":[],\"list\":[{\"id\":1,\"title\":\"荣誉截图\","
                + "\"image_url\":\"http://img.example/1.png\",\"url\":\"cfpage://Glory\"}]}").getBytes("UTF-8"));
        ScreenRun.noActivities(replies); // the new-activity check and the event banner ask the same path by their query
        // Fields in order: shot id, kill count, kill time in seconds, and a picture prefix built
        // from the id.
        String shot = "{\"battle_mode\":1,\"id\":%d,\"kill\":%d,\"reason2\":1,\"time_kill\":%d,\"url_preffix\":\"http://img.example/s%d\"}";
        // The first two kill times are 3600 seconds apart on one day, and the third is 86400
        // seconds before the first, so two day groups result: shots 11 and 12, then shot 13.
        replies.put("http/cf/fcg-bin/cf_kill_snappic_list.fcg", ("jsonp2558({\"ret\":0,\"total_num\":3,\"list\":["
                + String.format(shot, 11, 3, 1500033600, 11) + "," + String.format(shot, 12, 5, 1500037200, 12) + ","
                + String.format(shot, 13, 2, 1499947200, 13) + "]})").getBytes("UTF-8"));
        MainActivity main = signIn();
        ((ViewGroup) main.findViewById(R.id.ll_bottom_tab_container)).getChildAt(2).performClick(); // the tools tab
        // The discover list exists only once the tab has built its page, so the null check comes
        // before its rows are read.
        waitFor(() -> main.findViewById(R.id.lv_discover) != null && ScreenRun.rows(main.findViewById(R.id.lv_discover)).contains("|荣誉截图|"));
        ListView tools = (ListView) main.findViewById(R.id.lv_discover);
        tools.performItemClick(null, tools.getHeaderViewsCount(), 0);
        Activity glory = next();
        View list = glory.findViewById(R.id.xListView);
        waitFor(() -> ScreenRun.rows(list).contains("2017年7月13日"));
        assertTrue("a day per group, newest first", ScreenRun.rows(list).contains("{|2017年7月14日|}{|2017年7月13日|}"));
        ListView days = (ListView) list;
        // Building the row through the adapter gives the day's row whether or not it is laid out
        // on screen yet.
        View day = days.getAdapter().getView(days.getHeaderViewsCount(), null, days); // the newest day's row
        android.widget.GridView shots = find(day, android.widget.GridView.class);
        assertEquals("the day's two shots", 2, shots.getCount());
        // Position 1 is the second shot of the newest day and also the second of all three, which
        // is why the gallery below should open on page 1.
        shots.performItemClick(null, 1, 1);
        Activity gallery = next();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.gallery);
        assertEquals("every shot is a page, the tapped one shown", 3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

}
