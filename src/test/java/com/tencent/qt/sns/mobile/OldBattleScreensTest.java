/*
 * Drives the storehouse screen and the mobile user-info fragment under Robolectric against a
 * BackendStandIn whose replies come from the replies map. Protobuf replies are keyed
 * "tcp/<command>_<subcmd>.bin" and HTTP pages by their relative path. Each test fills the map with
 * serve or replies.put and then calls start, which adds the owner's account and role replies and
 * launches the backend. Entries put after start still take effect, because the reply source reads
 * the map on every request. Screens are driven by clicks, and waitShows polls the view tree,
 * pumping the main looper and sleeping so backend threads can answer.
 */
package com.tencent.qt.sns.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.*;
import android.view.*;
import android.widget.*;
import com.squareup.wire.Message;
import com.tencent.protocol.cfm_game_proxy_protos.*;
import com.tencent.qt.base.protocol.account.*;
import com.tencent.qt.base.protocol.cf.cfdataproxy.*;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.weapon.StorehouseActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleDetailActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleDetailByTypeActivity;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleTotalInfoView;
import com.tencent.qt.sns.mobile.user.MobileUserInfoFragment;
import okio.ByteString;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

/** Old-version storehouse and mobile battle screens; the stand-in backend serves the owner's roles and the data. */
@RunWith(RobolectricTestRunner.class)
public class OldBattleScreensTest {

    /**
     * Concurrent because backend threads read it while the test thread writes to it. A later put
     * for the same key replaces the earlier reply, and the empty-role test relies on that.
     */
    private final Map<String, byte[]> replies = new java.util.concurrent.ConcurrentHashMap<>();
    private BackendStandIn backend;
    private android.app.Application app;

    @After
    public void stopBackend() {
        // All three tests call start before anything else that can fail, so backend is set by the
        // time this runs.
        backend.stop();
    }

    @Test
    public void storehouseShowsServedItemsInItsTabsWithFpPoints() throws Exception {
        // The warehouse, character and point queries all use this one data-proxy command and
        // differ only by subcmd. The point reply's 1234 must later appear as "FP点:1234".
        int proxy = cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        // Three items with props_type 2, 1 and 3. The test expects the first on the weapon tab and
        // the third on the goods tab.
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_MY_WAREHOUSE.getValue(), new QueryMyWarehouseRes.Builder().result(53)
                .props_infos(Arrays.asList(item("AK47-火麒麟", 2, "ak47"), item("灵狐者", 1, "fox"), item("改名卡", 3, "card"))).build());
        serve(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_CHARACTER.getValue(), new QueryCFUserCharacterRes.Builder().result(0).build());
        serve(proxy, cf_data_proxy_point_subcmd.SUBCMD_QUERY_CF_USER_POINT.getValue(), new QueryCFUserPointRes.Builder().fp_point(1234).build());
        // The item catalog; an item takes its category from the entry with its code.
        replies.put("http/php_cgi/cf_goods/varcache_querycfwikilist.php", "[{\"code\":\"ak47\",\"type2\":\"步枪\"}]".getBytes("UTF-8"));
        start();
        // The extra carries the same "10001" that start serves as the owner's account name.
        StorehouseActivity store = Robolectric.buildActivity(StorehouseActivity.class,
                new Intent(app, StorehouseActivity.class).putExtra("KEY_UUID", "10001")).setup().get();
        // The weapon tab must show the served name and also the permanent label for that item's
        // expire time.
        assertTrue("weapon tab shows the served weapon", waitShows(store, "AK47-火麒麟") && waitShows(store, "永久"));
        assertTrue("the FP points are shown", waitShows(store, "FP点:1234"));
        store.findViewById(R.id.btn_my_goods).performClick();
        assertTrue("goods tab shows the served goods", waitShows(store, "改名卡"));
        store.findViewById(R.id.btn_my_weapon).performClick();
        // After the weapon tab is clicked, the filter grid is taken from the latest popup window
        // that the shadow application recorded.
        GridView filters = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridView);
        filters.performItemClick(null, 2, 2); // the weapon filters: 全部, 英雄武器, 步枪, ...
        // Only ak47 has a catalog entry, and that entry gives it the rifle category. The filter
        // therefore counts 1, although three items were served.
        assertTrue("the filter shows the weapon", waitShows(store, "我拥有的步枪共有1件") && waitShows(store, "AK47-火麒麟"));
    }

    @Test
    public void userInfoTotalsOpenBattleDetailWhoseRowOpensTheTypeScreen() throws Exception {
        int cfm = cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
        serve(cfm, cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_MATCH_DETAIL_INFO.getValue(),
                new QueryUserHistoryMatchDetailInfoRsp.Builder().result(0).history_match_detail_info(Arrays.asList(
                        new HistoryMatchDetailInfo.Builder().map_name(ByteString.encodeUtf8("沙漠灰"))
                                .game_mode_name(ByteString.encodeUtf8("团队竞技")).timestamp(1450000000).build())).build());
        serve(cfm, cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_TOTAL_MATCH_INFO.getValue(),
                new QueryUserHistoryTotalMatchInfoRsp.Builder().result(0).history_total_match_by_type_info(Arrays.asList(
                        new HistoryTotalMatchByTypeInfo.Builder().game_type(game_type.GAME_TYPE_LADDER_MATCH.getValue())
                                .game_type_name(ByteString.encodeUtf8("排位赛")).current_type_match_num(30).build())).build());
        start();
        // A guest view of the served role, opened from role args rather than from the owner's
        // account.
        FragmentActivity guest = host(MobileUserInfoFragment.createRoleArgs("openid-10001", "r1", 1, 1, "火线兵", ""));
        assertTrue("guest page shows the served battle", waitShows(guest, "沙漠灰") && waitShows(guest, "团队竞技"));
        // Guests get no totals link; the owner's page (its role from the served role list) has one.
        FragmentActivity owner = host(MobileUserInfoFragment.createUserArgs("10001"));
        assertTrue("owner page shows the served battle", waitShows(owner, "沙漠灰"));
        TextView role = (TextView) owner.findViewById(R.id.tv_game_area_title);
        assertTrue("its role bar names the served role", role.getText().toString().contains("火线兵") && role.getHeight() > 0);
        // Scrolls the list back to its top, then idles 100 ms so the list lays out its rows before
        // the totals view is searched for.
        find(owner.getWindow().getDecorView(), ListView.class, null).setSelection(0);
        idle(100);
        find(owner.getWindow().getDecorView(), MobileBattleTotalInfoView.class, null).performClick();
        // open takes the next intent the click started, asserts that it resolves to the detail
        // activity, and builds that activity from it.
        Activity detail = open(MobileBattleDetailActivity.class);
        assertTrue("detail shows the served game type", waitShows(detail, "排位赛") && waitShows(detail, "30场"));
        ListView rows = (ListView) detail.findViewById(R.id.xListView);
        // Position getHeaderViewsCount is the first data row, which holds the one served game
        // type.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertTrue("the type screen shows its type", waitShows(open(MobileBattleDetailByTypeActivity.class), "排位赛"));
    }

    @Test
    public void ownerPageWhoseRoleIsGoneSinceTheLastVisitShowsItsEmptyView() throws Exception {
        start();
        assertTrue("the first visit shows the served role", waitShows(host(MobileUserInfoFragment.createUserArgs("10001")), "火线兵"));
        // The mobile role is gone: the page first shows the role kept from the last visit, then the served list has none.
        AccountNameInfo owner = new AccountNameInfo.Builder().account_type(1).account_name(ByteString.encodeUtf8("10001"))
                .openid(ByteString.encodeUtf8("openid-10001")).uin_64(10001L).build();
        // Replaces the profile reply that start served with one that keeps the owner's account but
        // has no PC or mobile role list. The second visit's fetch therefore finds no role.
        serve(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue(), cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE.getValue(),
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                .accountname_info(owner).build())).build());
        assertTrue("the second visit shows the empty view", waitShows(host(MobileUserInfoFragment.createUserArgs("10001")), "没有游戏资料!"));
    }

    /**
     * Stores the encoded message bytes under "tcp/<command>_<subcmd>.bin". Serving the same pair
     * again overwrites the earlier reply.
     */
    private void serve(int command, int subcmd, Message reply) {
        replies.put("tcp/" + command + "_" + subcmd + ".bin", reply.toByteArray());
    }
    /**
     * Serves the owner's account list and a profile whose PC and mobile lists hold the same role,
     * then starts the backend and sets app. Every screen-opening step needs it to have run first;
     * replies can be served before or after it.
     */
    private void start() throws Exception {
        AccountNameInfo owner = new AccountNameInfo.Builder().account_type(1).account_name(ByteString.encodeUtf8("10001"))
                .openid(ByteString.encodeUtf8("openid-10001")).uin_64(10001L).build();
        int accounts = cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
        serve(accounts, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST.getValue(),
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(owner)).build());
        // One role with area 1, platform 1 and nickname "火线兵". The role-bar and first-visit
        // asserts look for that nickname.
        UserGameProfile role = new UserGameProfile.Builder().area_id(1).platid(1).nick(ByteString.encodeUtf8("火线兵")).build();
        serve(accounts, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE.getValue(),
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                .accountname_info(owner).cf_game_profile_list(Arrays.asList(role)).mobile_cf_game_profile_list(Arrays.asList(role))
                .build())).build());
        (backend = new BackendStandIn(new com.tencent.qt.sns.backendstub.ReplySource() {
            @Override
            protected byte[] get(String relativePath) {
                return replies.get(relativePath); // the replies served now
            }
        })).start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }
    /**
     * Every item gets the code plus "-id" as its id, and all items share one expire-time string.
     */
    private static QueryMyWarehouseRes.PropsInfo item(String name, int type, String code) {
        return new QueryMyWarehouseRes.PropsInfo.Builder().props_name(name).props_type(type).item_id(code + "-id")
                .item_code(code).props_expire_time("30000000000000").build();
    }
    /**
     * Hosts the fragment in a bare FragmentActivity. commitNow attaches it synchronously, so its
     * views exist when the caller starts polling.
     */
    private static FragmentActivity host(android.os.Bundle args) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                Fragment.instantiate(activity, MobileUserInfoFragment.class.getName(), args)).commitNow();
        return activity;
    }
    /**
     * Advances 100 ms first so the click's startActivity is recorded. It fails unless some intent
     * was started and that intent resolves to the expected class; only then is the activity
     * created, started and resumed.
     */
    private Activity open(Class<? extends Activity> expected) throws Exception {
        idle(100);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return Robolectric.buildActivity(expected, next).setup().get();
    }
    /**
     * Polls up to 100 times, and each poll idles the looper for 100 ms and sleeps 100 ms of real
     * time, so a missing text fails after roughly 10 s. After each idle, if the first ListView in
     * pre-order holds rows beyond its headers and footers, it is scrolled to the first data row.
     * That lays out the rows below the headers.
     */
    private static boolean waitShows(Activity activity, String text) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && find(screen, TextView.class, text) == null; i++) {
            idle(100);
            ListView list = find(screen, ListView.class, null);
            if (list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
                list.setSelection(list.getHeaderViewsCount()); // the user scrolls down past the headers
            }
        }
        // Checks once more after the loop, so a text that appears on the last idle still counts.
        return find(screen, TextView.class, text) != null;
    }
    /**
     * Depth-first pre-order search that returns the first matching view. With null text, any
     * instance of the type matches, shown or not. With text, the view must be shown and contain
     * the string, so a non-null text needs a TextView type.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || view.isShown() && ((TextView) view).getText().toString().contains(text))) {
            return type.cast(view);
        }
        T found = null;
        // The loop stops at the first match among the children; for a view that is not a group it
        // does not run at all.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type, text);
        }
        return found;
    }
    static void idle(long millis) throws InterruptedException {
        // Moves the paused main looper's clock forward by millis and runs every task due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        Thread.sleep(100); // the backend answers on other threads, in real time
    }
}
