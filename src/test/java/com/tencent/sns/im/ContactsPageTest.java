package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static com.tencent.sns.im.MobileContactsTest.group;
import static com.tencent.sns.im.SocialRun.app;
import static com.tencent.sns.im.SocialRun.deflated;
import static com.tencent.sns.im.SocialRun.user;
import static com.tencent.sns.im.SocialRun.utf8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tencent.qt.base.protocol.cf.cfdataproxy.CFUserInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFTeamInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserNickListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.member.CommonGetUserGameFriendListRsp;
import com.tencent.qt.base.protocol.member.DelQtSNSRsp;
import com.tencent.qt.base.protocol.member.GameUserOnlineInfo;
import com.tencent.qt.base.protocol.member.GetUserGameOnlineStateRsp;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.sns.im.contact.IMContactsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import okio.ByteString;

/**
 * The contacts page of the PC zone's friends tab, for a signed-in user: the game friends, the team and
 * the app friends that the servers name.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsPageTest {

    private final SocialRun run = new SocialRun();

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void contactsPageListsGameFriendsTeamAndAppFriends() throws Exception {
        run.serveFriends();
        // The game friend list is packed: four bytes, then the zlib-deflated ids joined by '&'.
        byte[] ids = deflated("g-1&g-2".getBytes("UTF-8"));
        byte[] packed = new byte[4 + ids.length];
        System.arraycopy(ids, 0, packed, 4, ids.length);
        run.replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_COMMON_GET_USER_GAME_RELATIONS),
                new CommonGetUserGameFriendListRsp.Builder().result(0).relation_change_flag(1).finish_flag(1)
                        .zip_uuid_list(ByteString.of(packed)).relation_md5sum_value(utf8("m")).build().toByteArray());
        run.replies.put(key(cf_data_proxy_cmd.CMD_CF_DATA_PROXY, cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_NICK_LIST),
                new QueryCFUserNickListRes.Builder().result(0).area_id(1).user_info_list(Arrays.asList(
                        new CFUserInfo.Builder().uuid("g-1").nick("Gamer One").level(5).build(),
                        new CFUserInfo.Builder().uuid("g-2").nick("Gamer Two").level(6).build())).build().toByteArray());
        // The game server says which of them are in a game (state 1) in the role's area.
        run.replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_LIST_GAME_STATE),
                new GetUserGameOnlineStateRsp.Builder().result(0).area_id(1).uuid_list(Arrays.asList(new GameUserOnlineInfo.Builder().uuid("g-1")
                        .svr_state(1).build(), new GameUserOnlineInfo.Builder().uuid("g-2").svr_state(0).build())).build().toByteArray());
        run.replies.put(key(cf_data_proxy_cmd.CMD_CF_DATA_PROXY, cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMINFO),
                new QueryCFTeamInfoRes.Builder().result(0).clankey(5).clanname(utf8("Wolves")).membercount(12).build().toByteArray());
        Fragment community = run.friendsTab(run.main(false), 1);
        ExpandableListView list = (ExpandableListView) ScreenRun.resumed(community.getChildFragmentManager(), IMContactsFragment.class)
                .getView().findViewById(R.id.elv_contacts);
        // The app friends (a profile that the stand-in hands to every profile request may be listed twice).
        waitFor(() -> group(list, 2).contains("{|Alice|}") && group(list, 2).contains("{|Bob|}")
                && group(list, 0).contains("{|Gamer One||在线|") && group(list, 1).contains("Wolves"), () -> group(list, 0) + group(list, 1) + group(list, 2));
        // The game friends, shown one level up as their rows say, and the team with its member count.
        assertEquals("|游戏好友(2)|{|Gamer One||在线||Lv6|}{|Gamer Two||离线||Lv7|}", group(list, 0));
        assertEquals("|我的战队(1)|{|Wolves||(12人)|}", group(list, 1));
        // Under the tab strip the list has the room of the page.
        assertTrue(list.getHeight() > 100);
        // A friend deleted from the list (long press, 删除好友) is no longer offered for a new group chat.
        run.replies.put(key(SNSSvrCmd.CMD_SNSSvr, SNSSvrSubCmd.SubCmdDelSNS), new DelQtSNSRsp.Builder().result(0)
                .deleted_user_list(Arrays.asList("friend-2")).build().toByteArray());
        list.expandGroup(2);
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(2); i++) {
            View row = list.getExpandableListAdapter().getChildView(2, i, false, null, list);
            if (ScreenRun.texts(row).equals("|Bob|")) {
                row.performLongClick();
                break;
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> !group(list, 2).contains("Bob"), () -> group(list, 2));
        run.menu(community, 0);
        ListView friends = (ListView) run.next().findViewById(R.id.listview);
        waitFor(() -> rows(friends).contains("{|Alice|||}"), () -> rows(friends));
        assertFalse(rows(friends), rows(friends).contains("Bob"));
    }
}
