/*
 * Defines a fixed mission with taskId 10010, which MissionFragment.filterPromotion removes unless
 * the promotion is ready.
 */
package com.tencent.qt.sns.activity.user.misson.list;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.db.mission.Mission;

public class CF2Activity extends Mission {

    public CF2Activity() {
        taskId = 10010;
        missionName = "秀战绩抽大奖";
        extraInfo = "我伴CF共战斗，参与战绩分享即可抽取极品武器";
        sortOrder = R.drawable.icon_cf_2_0_finished;
        reward = R.drawable.icon_cf_2_0_unfinished;
    }
}
