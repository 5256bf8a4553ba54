/*
 * Signs in an account that has a chosen PC role, then serves a voucher count, two promotions and a
 * red 50-pixel-wide PNG poster. The main screen first shows the voucher notice. A latch holds the
 * poster download until that notice has been seen, which fixes the order: the finished download
 * must queue the popup behind the notice, and the popup appears only once the notice is closed. A
 * second test opens the popup with nothing served and checks that its close button still finishes
 * it.
 */
package com.tencent.qtcf.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.loginservice.ticket.QQTicket;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.grabzone.QuickSignIn;

import oicq.wlogin_sdk.request.WUserSigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main screen asks for the promotion configuration, downloads the newest promotion's poster and
 * pops it up, after the voucher notice that came first is closed; the popup shows the served poster
 * at the width it computes from the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionPopupTest {

    @Test
    public void mainScreenPopsUpServedPosterOnceTheVoucherNoticeIsClosed() throws Exception {
        // A signed-in QQ account whose PC role is chosen: the PC zone's main screen offers the served vouchers.
        AuthorizeSession.getInstance().onQqSsoTicket(10001L, new QQTicket(new WUserSigInfo()));
        QuickSignIn.session("uuid-self", "access");
        AuthorizeSession.getInstance().setTicketValid(true);
        AuthorizeSession.getInstance().setSelectedGameRole(1, new AccountRole.PlatProfile(1, "uuid-self", "Player", "", "openid", "", 10001L),
                new AccountRole.GameProfile(new UserGameProfile.Builder().area_id(11).build(), 1, "openid", ""));
        CFUserUtil.markHasPcRole();
        // The poster has a known width and a solid colour, so the popup can be checked both for
        // the served width and for the served pixels.
        Bitmap poster = Bitmap.createBitmap(50, 67, Bitmap.Config.ARGB_8888);
        poster.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        poster.compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, byte[]> replies = new HashMap<String, byte[]>();
        // The currency figure 30 is what the notice must show in tv_count below.
        ScreenRun.put(replies, "http/php_cgi/cf_news/php/currency/varcache_pop.php", "{'code':0,'currency':30,'time':'2024-05-01'}");
        // Two configured promotions: the last one is the one shown.
        replies.put("http/php_cgi/competitions/php/varcache_activities.php", ("[{'control':'opened','extend':{'subid':'s1',"
                + "'detail_url':'http://img.example/old.png','post_url':'http://app.example/old.html'}},"
                + "{'control':'opened','extend':{'subid':'s2','detail_url':'http://img.example/poster.png',"
                + "'post_url':'http://app.example/promo.html'}}]").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // The test thread releases this latch once it has seen the notice, so that the poster
        // cannot arrive before the notice.
        CountDownLatch noticeShown = new CountDownLatch(1);
        // Every path except the poster is answered straight from the map. Paths are written as
        // "http/" followed by the host and the path.
        BackendStandIn backend = new BackendStandIn(new ReplySource() {
            @Override
            protected byte[] get(String path) {
                if (path.equals("http/img.example/poster.png")) {
                    try {
                        // The result of await is not checked: if the latch is never counted down,
                        // the poster is still returned after 20 seconds.
                        noticeShown.await(20, TimeUnit.SECONDS); // the poster comes in while the voucher notice shows
                    } catch (InterruptedException e) {
                        // An interrupt while waiting fails the test instead of returning no
                        // poster.
                        throw new AssertionError(e);
                    }
                    return png.toByteArray();
                }
                return replies.get(path);
            }
        });
        backend.start(0);
        try {
            backend.pointAppHere();
            Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("KEY_ENTER_ZONE", 1)).setup();
            ScreenRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), backend);
            Dialog notice = ShadowDialog.getLatestDialog();
            // This reads the count from the notice, showing it is the voucher notice with the
            // served figure.
            assertEquals("30", ((TextView) notice.findViewById(R.id.tv_count)).getText().toString());
            // This lets the blocked download go ahead now that the notice has been checked.
            noticeShown.countDown();
            ScreenRun.waitFor(PromotionPopControl::isPromotionReady, backend);
            Thread.sleep(500); // the download's end queues the poster behind the notice
            // Closing the notice is what lets the queued popup screen start.
            notice.findViewById(R.id.btn_close).performClick();
            Activity tips = ScreenRun.started(PromotionPopTipsActivity.class, backend);
            ImageView image = (ImageView) tips.findViewById(R.id.imageView1);
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertEquals(50, shown.getWidth());
            assertEquals(Color.RED, shown.getPixel(10, 10));
            int screenWidth = tips.getResources().getDisplayMetrics().widthPixels;
            // The image width is 78 percent of the screen width, truncated: a 320-pixel screen
            // gives 249.6, so 249.
            assertEquals((int) (screenWidth * 0.78f), image.getLayoutParams().width);
            tips.findViewById(R.id.close).performClick();
            assertTrue(tips.isFinishing());
        } finally {
            // The latch is counted down again so that a backend thread still waiting is released
            // if the test fails early; counting down a latch already at zero has no effect.
            noticeShown.countDown();
            backend.stop();
        }
    }

    @Test
    public void popupWhosePosterCannotBeReadClosesByItsCloseButton() throws Exception {
        // The empty reply map means the popup can fetch no poster.
        BackendStandIn backend = new BackendStandIn(new HashMap<String, byte[]>());
        backend.start(0);
        try {
            backend.pointAppHere();
            // The popup is started directly, without the main screen or any extras.
            Activity tips = Robolectric.buildActivity(PromotionPopTipsActivity.class).setup().get();
            tips.findViewById(R.id.close).performClick();
            assertTrue(tips.isFinishing());
        } finally {
            backend.stop();
        }
    }
}
