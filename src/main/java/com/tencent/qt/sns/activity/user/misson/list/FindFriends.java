/*
 * Defines a fixed five-step mission with taskId 10007, using the same drawable for its finished
 * and unfinished icons.
 */
package com.tencent.qt.sns.activity.user.misson.list;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.db.mission.Mission;

public class FindFriends extends Mission {
    public FindFriends() {
        taskId = 10007;
        totalStep = 5;
        missionName = "寻找战友";
        sortOrder = R.drawable.misson_find_friend_finished;
        reward = R.drawable.misson_find_friend_finished;
        extraInfo = "与兄弟并肩作战，邀请5位好友，可领取M14EBR";
    }
}
