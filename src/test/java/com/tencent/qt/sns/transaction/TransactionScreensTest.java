/*
 * Drives the two old CF helper screens against the data proxy replies that ClassBackend serves,
 * keyed by command and subcommand. The first two tests share helperListRows: it opens
 * CfSearchHelperActivity, taps the spending or recharge line and reads the rows of the list screen
 * that opens. The third test reaches CFAssistantActivity through the discover item's link, picks
 * server and area from the served area list, queries a frozen account and checks the shown status.
 * A second query with a detail-free reply then checks that the status area drops the earlier
 * account's times. All tests share one backend, which each test re-serves with its own replies and
 * which is stopped once after the class.
 */
package com.tencent.qt.sns.transaction;

import static com.tencent.qt.sns.ScreenRun.open;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.qt.base.protocol.cf.cfdataproxy.ExpenseRecord;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserExpenseRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserRechargeRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCfUserFreezeRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.RechargeRecord;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserFreezeInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.backendstub.ClassBackend;
import com.tencent.qt.sns.discover.DiscoverItem;
import com.tencent.qt.sns.discover.DiscoverUtils;

import okio.ByteString;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The CF helper screens: the old-version helper ("火线助手") with the spending and recharge lists that its lines
 * open, and the freeze helper that the discover list's 火线助手 entry opens, with the stand-in backend on this
 * machine serving the data proxy's records.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionScreensTest {

    /**
     * One backend for the whole class; each test replaces what it serves through serve before the
     * screens ask.
     */
    private static final ClassBackend BACKEND = new ClassBackend();
    /**
     * Reply keys are this prefix, then the subcommand value and ".bin", so each map below answers
     * exactly one data proxy subcommand.
     */
    private static final String DATA_PROXY = "tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_";

    @AfterClass
    public static void stopBackend() {
        // Runs once after every test of the class, because the backend is static and shared.
        BACKEND.stop();
    }

    @Test
    public void helperCostLineOpensSpendingListWithServedRecords() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Two expense records with result 0 and total_num 2; prices, names and yyyyMMdd begin
        // strings are what the list rows must show.
        replies.put(DATA_PROXY + cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_EXPENSE.getValue() + ".bin",
                new QueryCFUserExpenseRes.Builder().result(0).total_num(2).expense_list(Arrays.asList(
                        new ExpenseRecord.Builder().props_price(100).props_name(ByteString.encodeUtf8("AK47-火麒麟"))
                                .begin("20150310").build(),
                        new ExpenseRecord.Builder().props_price(45).props_name(ByteString.encodeUtf8("M4A1-雷神"))
                                .begin("20150402").build())).build().toByteArray());
        String rows = helperListRows(replies, R.id.tv_cost);
        // Each price comes back with the CF点 suffix, and each eight-digit begin string is split as
        // yyyy.MM.dd, e.g. the first record's begin becomes its dotted form.
        assertTrue(rows, rows.contains("|100CF点|") && rows.contains("|2015.03.10|") && rows.contains("|AK47-火麒麟|"));
        assertTrue(rows, rows.contains("|45CF点|") && rows.contains("|2015.04.02|") && rows.contains("|M4A1-雷神|"));
    }

    @Test
    public void helperRechargeLineOpensRechargeListWithServedRecords() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Recharge records carry only an amount and a date, so each row pairs the amount in CF点
        // with the dotted date.
        replies.put(DATA_PROXY + cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_RECHARGE.getValue() + ".bin",
                new QueryCFUserRechargeRes.Builder().result(0).total_num(2).recharge_list(Arrays.asList(
                        new RechargeRecord.Builder().num(500L).date("20150310").build(),
                        new RechargeRecord.Builder().num(30L).date("20150401").build())).build().toByteArray());
        String rows = helperListRows(replies, R.id.tv_recharge);
        // The amount and date cells sit side by side in one row, which is why the two |...| parts
        // are asserted as a single adjacent string.
        assertTrue(rows, rows.contains("|500CF点||2015.03.10|") && rows.contains("|30CF点||2015.04.01|"));
    }

    /** Opens the old helper, taps one of its lines and returns the rows of the list it opens once they come. */
    private static String helperListRows(Map<String, byte[]> replies, int line) throws Exception {
        // The replies must be in place before the helper opens, since the list screen asks the
        // backend as soon as it starts.
        BACKEND.serve(replies);
        Application app = RuntimeEnvironment.getApplication();
        CfSearchHelperActivity helper = Robolectric.buildActivity(CfSearchHelperActivity.class,
                new Intent(app, CfSearchHelperActivity.class)).setup().get();
        idle();
        // The helper must still be open after setup and one idle second; otherwise the tap below
        // would have no screen to act on.
        assertFalse(helper.isFinishing());
        assertTrue(texts(helper.getWindow().getDecorView()), texts(helper.getWindow().getDecorView()).contains("|火线助手|"));
        helper.findViewById(line).performClick();
        // The tap only records a started intent; open turns that intent into the list activity
        // whose rows are read.
        Activity list = open(shadowOf(app).getNextStartedActivity());
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The adapter count includes header and footer views, so more than headers plus footers
        // plus one means at least two data rows, one for each served record.
        waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount() + 1);
        return rows(rows);
    }

    @Test
    public void discoverHelperEntryQueriesTheFreezeOfTheChosenArea() throws Exception {
        // The default zone is set before the screen formats anything, so epoch seconds at midnight
        // UTC show as 08:00:00; it stays set for later tests in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Map<String, byte[]> replies = new HashMap<>();
        // The area list is a script whose STD_DATA array names two servers, each with areas whose
        // v is the area id; GBK bytes mean the names only match if they are decoded as GBK.
        replies.put("http/comm-htdocs/js/game_area/cf_server_select.js", ("var CFServerSelect={};CFServerSelect.STD_DATA=["
                + "{\"t\":\"电信\",\"opt_data_array\":[{\"t\":\"电信一区\",\"v\":\"1\"},{\"t\":\"电信二区\",\"v\":\"2\"}]},"
                + "{\"t\":\"网通\",\"opt_data_array\":[{\"t\":\"网通一区\",\"v\":\"11\"}]}];").getBytes(Charset.forName("GBK")));
        // area_id 2 matches the v of 电信二区, the area chosen below; endtime is punishtime plus
        // punishduration, 259200 seconds or three days.
        replies.put(DATA_PROXY + cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_FREEZE_V2.getValue() + ".bin",
                new QueryCfUserFreezeRes.Builder().result(0).uin(123456L).freeze_flag(1).userfreezeinfo(new UserFreezeInfo.Builder()
                        .punishtime(1425945600).endtime(1426204800).punishduration(259200).area_id(2).build()).build().toByteArray());
        BACKEND.serve(replies);
        Application app = RuntimeEnvironment.getApplication();
        // A bare activity is enough as the context from which the discover item starts the helper.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoverItem entry = new DiscoverItem();
        entry.setUrl("cfpage://discover/SearchHelper");
        DiscoverUtils.handleItemClick(host, entry);
        Activity helper = open(shadowOf(app).getNextStartedActivity());
        // The cfpage link of the 火线助手 entry must open the freeze helper, not the older search
        // helper.
        assertTrue(helper instanceof CFAssistantActivity);
        Thread.sleep(1000);
        idle();

        // The servers and their areas come from the served area list, which the screen reads in the background.
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(helper, "servers")).isEmpty());
        helper.findViewById(R.id.ll_server).performClick();
        ListView servers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_choice);
        // Each list row is wrapped in braces, so the server dialog must show exactly the two
        // served servers in their served order.
        assertEquals("{|电信|}{|网通|}", rows(servers));
        choose(servers, 0);
        helper.findViewById(R.id.ll_area).performClick();
        ListView areas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_choice);
        assertEquals("{|电信一区|}{|电信二区|}", rows(areas));
        // Position 1 of 电信's areas is 电信二区, the area whose id the freeze reply carries.
        choose(areas, 1);
        // Another server and back again: its area list still names both areas.
        for (int server : new int[]{1, 0}) {
            helper.findViewById(R.id.ll_server).performClick();
            // Switching to 网通 and back to 电信 must rebuild 电信's area list rather than keep 网通's
            // single area.
            choose((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_choice), server);
        }
        helper.findViewById(R.id.ll_area).performClick();
        areas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_choice);
        assertEquals("{|电信一区|}{|电信二区|}", rows(areas));
        // 电信二区 is chosen again, since changing the server may clear the earlier area choice.
        choose(areas, 1);
        ((EditText) helper.findViewById(R.id.et_account)).setText("00123456");

        View query = helper.findViewById(R.id.tv_query);
        // The query button must be enabled once server, area and account are set.
        assertTrue(query.isEnabled());
        query.performClick();
        // 259200 seconds divided by 86400 gives the 3天 that the status area shows once the reply
        // is in.
        waitFor(() -> texts(helper.findViewById(R.id.ll_status)).contains("封号时长: 3天"));
        String shown = texts(helper.getWindow().getDecorView());
        // Both times are epoch seconds at midnight UTC shown in GMT+8, hence 08:00:00, and they
        // are exactly three days apart.
        assertTrue(shown, shown.contains("|电信||大区: ||电信二区|") && shown.contains("|账号状态: 已查封|")
                && shown.contains("|查封时间: 2015-03-10 08:00:00|") && shown.contains("|解封时间: 2015-03-13 08:00:00|"));

        // The next account is frozen too, but the server sends no details: no dates of the account before stay.
        replies.put(DATA_PROXY + cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_FREEZE_V2.getValue() + ".bin",
                new QueryCfUserFreezeRes.Builder().result(0).uin(654321L).freeze_flag(1).build().toByteArray());
        // Same key, new bytes: the map entry was replaced, so serving it again swaps the freeze
        // reply for the detail-free one.
        BACKEND.serve(replies);
        ((EditText) helper.findViewById(R.id.et_account)).setText("654321");
        // The request count before the tap lets the wait below tell that this query really reached
        // the backend.
        long asked = BACKEND.tcpRequests().size();
        // The button's double-tap guard keeps the first tap's time, which in a run of the whole class can be of another clock.
        ReflectionHelpers.setField(ReflectionHelpers.getField(helper, "clickListener"), "lastClickTime", 0L);
        query.performClick();
        // Both a new TCP request and the button being enabled again are required, which means the
        // second query has completed and not merely started.
        waitFor(() -> BACKEND.tcpRequests().size() > asked && query.isEnabled());
        // Only the status line may remain; punishment times and duration from the first account
        // must not show.
        assertEquals("|账号状态: 已查封|", texts(helper.findViewById(R.id.ll_status)));
    }

    /** Picks a row of an open choose dialog and confirms it. */
    private static void choose(ListView list, int position) throws InterruptedException {
        // The dialog is kept before the row tap so the test can confirm and then check that this
        // same dialog closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getChildAt needs the row to be laid out already; the position also serves as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        Thread.sleep(900);
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        Thread.sleep(900);
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        ScreenRun.waitFor(condition, () -> "not shown in time");
    }

    private static void idle() {
        // Advances the paused main looper's clock by one second, running every task posted to it
        // and due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
