/*
 * Opens a game user's profile from a comment, choosing the screen by the current zone. The uuid
 * and source are passed unchanged to the chosen screen's launcher.
 */
package com.tencent.qt.sns.activity.info.comment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileUserBattleActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.ZoneManager;

/**
 * 跳转至游戏用户
 */
public class CommentGuestJumperHelp {
    public static void jumpToGuestProfile(Context context, String uuid, String source) {
        // Only an Activity context launches anything; any other context returns silently, without
        // even the empty-uuid toast.
        if (context instanceof Activity) {
            if (TextUtils.isEmpty(uuid)) {
                UIUtil.showToast(context, "暂无该用户游戏资料！", false);
                return;
            }

            // Zone 1 opens the user info screen and zone 2 the mobile battle screen; any other
            // zone falls through and nothing happens.
            switch (ZoneManager.getInstance().getCurrentZone()) {
                case 1: {
                    UserInfoActivity.startUserInfoByUuidAndSource(context, uuid, source);
                    break;
                }
                case 2: {
                    MobileUserBattleActivity.launchByUserId(context, uuid, source);
                    break;
                }
            }
        }
    }
}
