package com.tencent.qt.sns.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qt.base.protocol.cf.cfdataproxy.ExpenseRecord;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserExpenseRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.backendstub.BackendStandIn;

import okio.ByteString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The old-version CF helper screen ("火线助手") and the spending list that its cost line opens, with the
 * stand-in backend on this machine serving the data proxy's expense records.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionScreensTest {

    private BackendStandIn backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void helperCostLineOpensSpendingListWithServedRecords() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        ExpenseRecord record = new ExpenseRecord.Builder().props_price(100)
                .props_name(ByteString.encodeUtf8("AK47-火麒麟")).begin("20150310").build();
        replies.put("tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_"
                        + cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_EXPENSE.getValue() + ".bin",
                new QueryCFUserExpenseRes.Builder().result(0).total_num(1)
                        .expense_list(Arrays.asList(record)).build().toByteArray());
        backend = new BackendStandIn(replies);
        backend.start(0);
        backend.pointAppHere();
        Application app = RuntimeEnvironment.getApplication();

        CfSearchHelperActivity helper = Robolectric.buildActivity(CfSearchHelperActivity.class,
                new Intent(app, CfSearchHelperActivity.class)).setup().get();
        idle();
        assertFalse(helper.isFinishing());
        assertTrue("the helper shows its title", shows(helper.getWindow().getDecorView(), "火线助手"));

        helper.findViewById(R.id.tv_cost).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the cost line started nothing", next);
        assertEquals(CostListActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        CostListActivity list = Robolectric.buildActivity(CostListActivity.class, next).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        for (int i = 0; i < 50 && rows.getAdapter().getCount() <= rows.getHeaderViewsCount() + rows.getFooterViewsCount(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        idle();
        assertTrue("the served record is shown", shows(rows, "100CF点") && shows(rows, "2015.03.10")
                && shows(rows, "AK47-火麒麟"));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
