package com.tencent.qt.sns.activity.user;

import static com.tencent.qt.sns.ScreenRun.find;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tencent.qt.base.protocol.member.friend_recommend.*;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.user.invite.InviteQQGroupListActivity;

import org.junit.Test;

import java.util.Arrays;

/** A mission's QQ invite lists the signed-in player's QQ friends by group, and a group its friends. */
public class QQInviteScreensTest extends QQSignedInRun {

    @Test
    public void qqInviteListsTheGroupsAndAGroupsFriends() throws Exception {
        // The reply must be stored before the screen asks for it. Group 1 gets two friends and
        // group 2 gets one, which gives the counts 同学(2) and 同事(1).
        serve(friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND, friend_recommend_subcmd_types.SUBCMD_GET_QQ_FRIEND_LIST_V2,
                new GetQQFriendListRspV2.Builder().result(friend_recommend_return_code.RC_SUCC).total(3).friend_list(Arrays.asList(
                        qqFriend(20001L, 1, "同学", "小明"), qqFriend(20002L, 1, "同学", "小红"), qqFriend(20003L, 2, "同事", "老王")))
                        .build());
        MainActivity main = signIn();
        main.startActivity(new Intent(main, InviteQQGroupListActivity.class).putExtra("missionid", 1)); // a mission's invite
        Activity groups = ScreenRun.startNext();
        // The list fills only after the backend answers, so wait for it before asserting.
        waitFor(() -> ScreenRun.rows(groups.getWindow().getDecorView()).contains("|同事(1)|"));
        assertTrue(ScreenRun.rows(groups.getWindow().getDecorView()).contains("|同学(2)|"));
        ListView list = find(groups.getWindow().getDecorView(), ListView.class);
        // Passing the header count as the position taps the first data row. The checks below
        // expect that row to be 同学.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity friends = ScreenRun.startNext();
        waitFor(() -> ScreenRun.rows(friends.getWindow().getDecorView()).contains("|小红|"));
        assertTrue(ScreenRun.rows(friends.getWindow().getDecorView()).contains("|小明|"));
    }

    private static invite_user_qq_info qqFriend(long uin, int groupId, String group, String name) {
        // Names go over the wire as UTF-8 byte strings.
        return new invite_user_qq_info.Builder().uin(uin).group_id(groupId).group_name(utf8(group)).qq_name(utf8(name)).status(0).build();
    }

}
