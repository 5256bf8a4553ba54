package com.tencent.qtcf.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The main screen asks for the promotion configuration, downloads the newest promotion's poster and
 * pops it up; the popup shows the served poster at the width it computes from the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionPopupTest {

    @Test
    public void mainScreenPopsUpServedPoster() throws Exception {
        Bitmap poster = Bitmap.createBitmap(50, 67, Bitmap.Config.ARGB_8888);
        poster.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        poster.compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, byte[]> replies = new HashMap<String, byte[]>();
        // Two configured promotions: the last one is the one shown.
        replies.put("http/php_cgi/competitions/php/varcache_activities.php", ("[{'control':'opened','extend':{'subid':'s1',"
                + "'detail_url':'http://img.example/old.png','post_url':'http://app.example/old.html'}},"
                + "{'control':'opened','extend':{'subid':'s2','detail_url':'http://img.example/poster.png',"
                + "'post_url':'http://app.example/promo.html'}}]").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        replies.put("http/img.example/poster.png", png.toByteArray());
        BackendStandIn backend = new BackendStandIn(replies);
        backend.start(0);
        try {
            backend.pointAppHere();
            Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
            Intent popup = null;
            for (int i = 0; i < 60 && popup == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && PromotionPopTipsActivity.class.getName().equals(next.getComponent().getClassName())) {
                    popup = next;
                }
            }
            assertNotNull("no popup; served " + backend.httpRequests(), popup);
            Activity tips = Robolectric.buildActivity(PromotionPopTipsActivity.class, popup).setup().get();
            ImageView image = (ImageView) tips.findViewById(R.id.imageView1);
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertEquals(50, shown.getWidth());
            assertEquals(Color.RED, shown.getPixel(10, 10));
            int screenWidth = tips.getResources().getDisplayMetrics().widthPixels;
            assertEquals((int) (screenWidth * 0.78f), image.getLayoutParams().width);
            tips.findViewById(R.id.close).performClick();
            assertTrue(tips.isFinishing());
        } finally {
            backend.stop();
        }
    }
}
