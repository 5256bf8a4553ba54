package com.tencent.qt.sns.lottery;

import static com.tencent.qt.sns.ScreenRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.BatGetGameProfileRes;
import com.tencent.qt.base.protocol.account.GetUserAccountnameListRes;
import com.tencent.qt.base.protocol.account.UserAllGameProfile;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.GetScoreStatUuidRsp;
import com.tencent.qt.base.protocol.cf.personplay._event_bet_subcmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.score.GetScoreActivity;
import com.tencent.qt.sns.activity.user.vip.CFNotVipActivity;
import com.tencent.qt.sns.activity.user.vip.CFVipRuleActivity;
import com.tencent.qt.sns.backendstub.ClassBackend;
import com.tencent.qt.sns.cfvoucher.VoucherExpandableActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.activity.main.MainActivity;

import okio.ByteString;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Prize and member screens whose layouts must fit their code: the lucky draw's full prize list, the voucher
 * screen's new-goods notice and role title, the score claim screen, and the VIP benefits with their popups and
 * growth rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizeScreensTest {

    private static final ClassBackend BACKEND = new ClassBackend();
    private Application app;

    @AfterClass
    public static void stopBackend() {
        BACKEND.stop();
    }

    @Test
    public void luckyDrawViewAllListsThePrizes() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        put(replies, "http/php_cgi/cf_news/php/varcache_lottery.php", "{'errno':0,'status':false,'deadline':'3600',"
                + "'price_1':'10','price_10':'90','next_flag':false,'data':["
                + "{'name':'AK47-火麒麟','image':'','deadline':'永久','rarity':1},"
                + "{'name':'M4A1-雷神','image':'','deadline':'30天','is_timelimit':1}]}");
        start(replies);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LotteryActivity.start(host);
        Activity lottery = open(shadowOf(app).getNextStartedActivity());

        lottery.findViewById(R.id.tv_all).performClick();
        Activity prizes = open(shadowOf(app).getNextStartedActivity());
        assertTrue(prizes instanceof LotteryWeaponActivity);
        waitFor(() -> shows(prizes.getWindow().getDecorView(), "M4A1-雷神(30天)"));
        assertTrue(shows(prizes.getWindow().getDecorView(), "AK47-火麒麟(永久)"));
    }

    @Test
    public void newGoodsNoticeShowsOnTheVoucherScreenOfTheServedRole() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // The signed-in account and its two PC roles; the screen picks one and names its area.
        AccountNameInfo self = new AccountNameInfo.Builder().account_type(1).uin_64(10001L)
                .account_name(ByteString.encodeUtf8(AuthorizeSession.getInstance().getSessionId())).build();
        int accounts = cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
        replies.put("tcp/" + accounts + "_" + cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST.getValue() + ".bin",
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(self)).build().toByteArray());
        replies.put("tcp/" + accounts + "_" + cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE.getValue() + ".bin",
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(
                        new UserAllGameProfile.Builder().accountname_info(self).cf_game_profile_list(Arrays.asList(
                                role(1, "电信一区"), role(2, "网通二区"))).build())).build().toByteArray());
        put(replies, "http/php_cgi/cf_news/php/currency/varcache_goods_pop.php",
                "{'code':0,'msg':'新品上架：AK47-火麒麟','time':'20150310'}");
        put(replies, "http/php_cgi/cf_news/php/currency/varcache_activity.php", "{'list':[],'total':0}");
        start(replies);
        // From the main screen in the PC zone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1)).setup().get();
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // What the main screen starts by itself is not part of this job.
        }
        VoucherExpandableActivity.launch(main);
        Activity vouchers = open(shadowOf(app).getNextStartedActivity());

        waitFor(() -> shows(vouchers.getWindow().getDecorView(), "新品上架：AK47-火麒麟"));
        TextView roleTitle = (TextView) vouchers.findViewById(R.id.nav_bar).findViewById(R.id.nav_title);
        assertTrue(roleTitle.isShown());
        assertTrue(roleTitle.getText().toString(), Arrays.asList("电信一区", "网通二区").contains(roleTitle.getText().toString()));
    }

    private static UserGameProfile role(int areaId, String areaName) {
        return new UserGameProfile.Builder().area_id(areaId).area_name(ByteString.encodeUtf8(areaName))
                .nick(ByteString.encodeUtf8("玩家" + areaId)).level(10).build();
    }

    @Test
    public void scoreScreenLabelsEachClaimWithItsServedState() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        replies.put("tcp/" + grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue() + "_"
                        + _event_bet_subcmd_type.SUBCMD_GET_SCORE_STAT_UUID.getValue() + ".bin",
                new CollectClipProto.Builder().result(0).get_scorestat_uuid_rsp(new GetScoreStatUuidRsp.Builder()
                        .active_stat(1).daily_bet_stat(0).reborn_stat(1).give_fri_stat(1).build()).build().toByteArray());
        start(replies);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GetScoreActivity.start(host);
        Activity score = open(shadowOf(app).getNextStartedActivity());
        Button daily = (Button) score.findViewById(R.id.button1);
        waitFor(() -> "已领取".equals(daily.getText().toString()));
        assertFalse(daily.isEnabled());
        assertEquals("领取", ((Button) score.findViewById(R.id.button2)).getText().toString());
        assertTrue(((Button) score.findViewById(R.id.button2)).isEnabled());
        assertTrue(shows(score.getWindow().getDecorView(), "每日竞猜积分"));
        assertTrue(shows(score.getWindow().getDecorView(), "活跃积分"));
    }

    @Test
    public void vipBenefitsShowTheirPopupsAndGrowthRules() throws Exception {
        start(new HashMap<>());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CFNotVipActivity.start(host);
        Activity vip = open(shadowOf(app).getNextStartedActivity());
        GridView benefits = (GridView) vip.findViewById(R.id.grid_vip_content);
        assertTrue(benefits.getAdapter().getCount() >= 2);

        benefits.performItemClick(benefits.getChildAt(0), 0, 0);
        PopupWindow exp = shadowOf(app).getLatestPopupWindow();
        assertTrue(exp.isShowing());
        assertTrue(shows(exp.getContentView(), "增加经验"));
        benefits.performItemClick(benefits.getChildAt(1), 1, 1);
        PopupWindow shop = shadowOf(app).getLatestPopupWindow();
        assertTrue(shows(shop.getContentView(), "可购买仅限会员才可以购买的道具。"));
        assertTrue(shows(shop.getContentView(), "去商城"));
        shop.dismiss();

        // The title's 成长规则 opens the growth rules.
        View rules = find(vip.getWindow().getDecorView(), "成长规则");
        assertNotNull(rules);
        while (!rules.hasOnClickListeners()) {
            rules = (View) rules.getParent();
        }
        rules.performClick();
        Activity rule = open(shadowOf(app).getNextStartedActivity());
        assertTrue(rule instanceof CFVipRuleActivity);
        assertTrue(shows(rule.getWindow().getDecorView(), "成长值"));
    }

    /** The shown text view holding the text, or null. */
    private static View find(View view, String text) {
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

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    private void start(Map<String, byte[]> replies) throws Exception {
        BACKEND.serve(replies);
        app = RuntimeEnvironment.getApplication();
    }

    private static void put(Map<String, byte[]> replies, String path, String body) {
        replies.put(path, body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue("not shown in time", condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
