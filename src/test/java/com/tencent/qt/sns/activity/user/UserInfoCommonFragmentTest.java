/*
 * Serves canned protobuf replies from a local backend, keyed as "tcp/<command>_<subcommand>.bin",
 * and points the app at it. It then hosts the user page for another user and checks the rendered
 * area card, the tabs, and the gun level bar in the battle child page. The backend field is set
 * inside the test and stopped by the @After method after each test. Replies are registered and the
 * backend started before the fragment is created, so its queries meet the prepared data.
 */
package com.tencent.qt.sns.activity.user;

import static com.tencent.qt.sns.ScreenRun.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserRankInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserAreaListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserBatchInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.RankInfoSubItem;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserAreaInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.uuidaccountsvr.QqUuidPair;
import com.tencent.qt.base.protocol.uuidaccountsvr.UuidBatchQqRsp;
import com.tencent.qt.base.protocol.uuidaccountsvr.uuidaccountsvr_cmd_types;
import com.tencent.qt.base.protocol.uuidaccountsvr.uuidaccountsvr_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.user.gun.GunProgressView;
import com.tencent.qt.sns.activity.user.view.TotalBattleFragment;
import com.tencent.qt.sns.backendstub.BackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The old-version user page fragment, hosted in an activity's container for another user (the way its
 * setUserId/setSelfMode are meant to be called), against the stand-in backend serving that user's game
 * areas, their game data and the user's QQ number.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoCommonFragmentTest {

    /**
     * The same id is passed to the page and returned in the QQ-number reply, so that reply matches
     * the queried user.
     */
    private static final String UUID = "uuid-20002";
    private BackendStandIn backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void otherUsersPageShowsServedAreaCardAndTabs() throws Exception {
        // Every proxy reply key shares this command value and differs only by subcommand.
        int proxy = cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        Map<String, byte[]> replies = new HashMap<>();
        // Area 7 is the only area served, and the game-info reply below also uses area_id 7, so
        // the two replies describe the same area.
        replies.put("tcp/" + proxy + "_" + cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST.getValue() + ".bin",
                new QueryUserAreaListRes.Builder().result(0).area_list(Arrays.asList(new UserAreaInfo.Builder()
                        .area_id(7).area_name("电信一区").privacy(1).logon_time(1500).build())).build().toByteArray());
        replies.put("tcp/" + proxy + "_" + cf_data_proxy_subcmd.SUBCMD_QUERY_USER_BATCH_GAMEINFO.getValue() + ".bin",
                new QueryUserBatchInfoRes.Builder().result(0).user_game_info_list(Arrays.asList(new UserGameInfo.Builder()
                        .area_id(7).nick("Sniper").level(9).win_cnt(30).k_d(1.5f).build())).build().toByteArray());
        // This reply carries medal(3), which matches the gun level of 3 the battle page is later
        // expected to show.
        replies.put("tcp/" + proxy + "_" + cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_RANKINFO.getValue() + ".bin",
                new QueryCFUserRankInfoRes.Builder().result(0).item_list(Arrays.asList(new RankInfoSubItem.Builder()
                        .ranktype(1).all_match_count(40).rank_name(4).medal(3).build())).build().toByteArray());
        replies.put("tcp/" + uuidaccountsvr_cmd_types.CMD_UUID_ACCOUNTSVR.getValue() + "_"
                        + uuidaccountsvr_subcmd_types.SUBCMD_UUID_BATCH_QQ.getValue() + ".bin",
                new UuidBatchQqRsp.Builder().result(0).qq_uuid_list(Arrays.asList(new QqUuidPair.Builder()
                        .uuid(UUID).uin(20002L).build())).build().toByteArray());
        backend = new BackendStandIn(replies);
        backend.start(0);
        // The app is redirected before the page exists, so its first requests reach the replies
        // above.
        backend.pointAppHere();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserInfoCommonFragment page = new UserInfoCommonFragment();
        // Set before the fragment is added, so the page is built in the mode for another user.
        page.setSelfMode(false);
        // commitNow runs the transaction synchronously, so getView() below returns the created
        // view rather than waiting on a pending commit.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserId(UUID);
        View view = page.getView();
        ScreenRun.waitFor(() -> shows(view, "电信一区"), () -> "the served area is shown on the card");
        // After the area text appears, one more second on the main looper lets other posted UI
        // work settle before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertTrue("the served area is shown on the card", shows(view, "电信一区"));
        // The empty-text view must be hidden while relativeLayout1, checked next, is visible.
        assertFalse("the loading text goes with its empty layout", view.findViewById(R.id.empty_text_user_data).isShown());
        assertTrue(view.findViewById(R.id.relativeLayout1).isShown());
        assertTrue("the tabs are shown", view.findViewById(R.id.tag_group).isShown());
        // The first tab starts selected without any click.
        assertTrue(view.findViewById(R.id.tag_select_text_0).isSelected());
        // This is a separate wait because the rank reply arrives apart from the area reply. It
        // needs a resumed battle fragment whose bar already reports level 3.
        ScreenRun.waitFor(() -> page.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TotalBattleFragment
                && f.isResumed() && ((GunProgressView) f.getView().findViewById(R.id.gunPrgoressView)).getLevel() == 3),
                () -> "the battle page takes its served gun level"); // the rank reply comes apart from the areas
        boolean battleTab = false;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            // The OR accumulates across all child fragments, so one resumed, visible battle
            // fragment is enough.
            battleTab |= f instanceof TotalBattleFragment && f.isResumed() && f.getView().isShown();
            if (f instanceof TotalBattleFragment) {
                GunProgressView bar = f.getView().findViewById(R.id.gunPrgoressView);
                // A bar with a nonzero size, level 3, and its level colour present among the
                // parent's rectangle colours counts as actually drawn, not merely set.
                assertTrue("the gun level bar is drawn with 3 levels", bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0
                        && bar.getLevel() == 3 && ScreenRun.rectColours((View) bar.getParent()).contains(bar.getLevelColor()));
            }
        }
        assertTrue("the first tab's battle page is shown", battleTab);
    }
}
