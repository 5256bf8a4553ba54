package com.tencent.qtcf.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The daily tips (火线日报) that the PC zone's main screen pops up from the served list, in a JVM of their own. */
@RunWith(RobolectricTestRunner.class)
public class DailyTipsPopupTest {

    @Test
    public void pcZoneMainScreenPopsUpTheServedDailyTips() throws Exception {
        Map<String, byte[]> replies = new HashMap<String, byte[]>();
        // The template uses single quotes so it reads easily in Java; they become double quotes
        // after formatting, which makes the list valid JSON. The five arguments fill in the type,
        // title, button name, page name and image name.
        String item = "{'type':'%s','title':'%s','btnname':'%s','jump_url':'http://app.example/%s.html','img_url':['http://img.example/%s.png']}";
        // Only the recommend and must_do types are served, so the tips screen has nothing to put
        // in its achievement slot.
        replies.put("http/php_cgi/cf_app_ads/varcache_querycfadslist.php", ("{'version':1,'data':[" + String.format(item, "recommend",
                "周末双倍经验", "去参加", "double", "double") + "," + String.format(item, "must_do", "领取每日礼包", "去领取", "gift", "gift")
                + "]}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        BackendStandIn backend = new BackendStandIn(replies);
        backend.start(0);
        try {
            backend.pointAppHere();
            Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("KEY_ENTER_ZONE", 1)).setup();
            Activity tips = ScreenRun.started(DailyTipsActivity.class, backend);
            // The assertion below expects each visible text framed by bars, in screen order.
            String shown = ScreenRun.texts(tips.getWindow().getDecorView());
            // The two served items in their places; the achievement place, not served, is hidden.
            assertTrue(shown, shown.contains("|周末双倍经验||去参加||领取每日礼包||去领取|"));
            assertEquals(View.GONE, tips.findViewById(R.id.achieve_item).getVisibility());
            // Clicking the must-do item's own button must start a screen whose url extra is that
            // item's jump_url.
            tips.findViewById(R.id.must_do_item).findViewById(R.id.item_button).performClick();
            assertEquals("http://app.example/gift.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getStringExtra("url"));
        } finally {
            backend.stop();
        }
    }
}
