/*
 * Serves a friend-recommendation reply with two players and their reasons, plus profiles that give
 * them names. The test then opens the main screen, goes to its friends tab and picks menu item 1,
 * which the class comment calls the 添加好友 item. The screen that this starts must list a heading
 * followed by each player's name and reason, in the order the server sent. Replies are put into
 * SocialRun before the screens are opened, and its backend is stopped after each test.
 */
package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static com.tencent.sns.im.SocialRun.user;
import static com.tencent.sns.im.SocialRun.utf8;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.qt.base.protocol.account.QueryCfappFriendRecommendRes;
import com.tencent.qt.base.protocol.account.UuidInfo;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The friends tab's 添加好友 menu item: the players that the server recommends, with why.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    /**
     * A new SocialRun per test gives each test its own reply map and backend.
     */
    private final SocialRun run = new SocialRun();

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void addFriendMenuListsRecommendedPlayersWithWhy() throws Exception {
        // Result 0 with two uuid entries; the recommend_source of each is the reason shown beside
        // the player's name.
        run.replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_QUERY_CFAPP_FRIEND_RECOMMEND),
                new QueryCfappFriendRecommendRes.Builder().result(0).uuid_info_list(Arrays.asList(
                        new UuidInfo.Builder().uuid(utf8("rec-1")).recommend_source(utf8("同区玩家")).build(),
                        new UuidInfo.Builder().uuid(utf8("rec-2")).recommend_source(utf8("共同好友")).build())).build().toByteArray());
        // The names come from these profiles, not from the recommendation reply.
        run.serveProfiles(user("rec-1", "Carol"), user("rec-2", "Dave"));
        // The screens open only after the replies above are in place, so their first requests find
        // them.
        run.menu(run.friendsTab(run.main(false), 0), 1);
        Activity add = run.next();
        // The test waits for Dave's row, the last one, because the rows fill in only after the
        // replies arrive.
        waitFor(() -> rows(add.getWindow().getDecorView()).contains("{|Dave||共同好友|}"), () -> rows(add.getWindow().getDecorView()));
        // The full row text fixes the order: the heading first, then the players in the server's
        // order.
        assertTrue(rows(add.getWindow().getDecorView()), rows(add.getWindow().getDecorView())
                .contains("{|你可能感兴趣的人：|}{|Carol||同区玩家|}{|Dave||共同好友|}"));
    }

}
