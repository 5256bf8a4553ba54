package com.tencent.qtcf.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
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
            Activity tips = ScreenRun.started(PromotionPopTipsActivity.class, backend);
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
