/*
 * Defines the built-in active-user mission and the static helpers that keep its login-day count.
 * The count is cached per session id in SharedPreferences. fetchActiveDay returns that cached
 * value at once and asks the server for a fresh one unless a day mark shows that today's fetch
 * already succeeded. A successful fetch stores the count, notifies the caller and runs a milestone
 * action on certain days. checkDailySignIn reports today's login, guarded by its own day mark, and
 * triggers a day fetch after success. Without a session id every helper returns early, and the day
 * getters return 1.
 */
package com.tencent.qt.sns.activity.user.misson.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.DayBussiness;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.misson.MissionAction;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.MissionProfile;

public class ActiveUser extends Mission {
    /**
     * Day counts that run the milestone action when a fetch returns exactly one of them.
     */
    static private int[] dayMilestones = new int[] { 7, 30, 90, 365 };

    static public interface GetActiveDayCallback {
        void onDayLoaded(int day);
    }

    /**
     * Uses taskId 9999 and one drawable for both the finished and unfinished icons.
     */
    public ActiveUser() {
        taskId = 9999;
        missionName = "活跃达人";
        extraInfo = "每天登录掌上CF，做最强达人";
        sortOrder = R.drawable.mission_activie_user;
        reward = R.drawable.mission_activie_user;
    }

    /**
     * Holds what modUseDays returned for the outstanding request; while it is true, further calls
     * return at once, and the callback clears it.
     */
    static private boolean signInPending = false;

    static public void checkDailySignIn(final Activity activity) {
        if (signInPending) {
            return;
        }

        String uuid = AuthorizeSession.getInstance().getSessionId();
        if (uuid == null || uuid.isEmpty()) {
            return;
        }

        // 若今天已经调用过该接口，则不往服务器发送
        if (DayBussiness.getInstance().isMarkedToday(
                "mission_sign_in_every_day")) {
            return;
        }

        MissionProfile profile = new MissionProfile();

        signInPending = profile.modUseDays(uuid,
                new MissionProfile.ResultCallback() {
            @Override
            public void onResult(MissionProfile.Result result, MissionProfile.Reason reason, Object t) {
                signInPending = false;
                // The day mark is set only on success, so a failed sign-in is retried on a later
                // call the same day.
                if (MissionProfile.Result.SUCCESS == result) {
                    // 标记今天已经发送请求
                    DayBussiness.getInstance().markToday(
                            "mission_sign_in_every_day");
                    // 顺便更新活跃度天数
                    fetchActiveDay(activity, null);
                    TLog.info("mission", "userday sigin SUCCESS");
                }
            }
        });
    }

    /**
     * Reads the cached count without any network request; returns 1 when there is no session or
     * nothing is stored.
     */
    static public int getStoredActiveDay(Context context) {
        String uuid = AuthorizeSession.getInstance().getSessionId();
        if (uuid == null || uuid.isEmpty()) {
            return 1;
        }

        SharedPreferences sp = context.getSharedPreferences(
                "pref.active.user.day", Context.MODE_PRIVATE);

        return sp.getInt("active_userday_" + uuid, 1);
    }

    static public int fetchActiveDay(final Activity context,
            final GetActiveDayCallback callback) {
        String uuid = AuthorizeSession.getInstance().getSessionId();
        if (uuid == null || uuid.isEmpty()) {
            return 1;
        }

        // This mark is set only after a successful fetch, so a failed fetch is retried on later
        // calls the same day.
        final boolean todayMarked = DayBussiness.getInstance().isMarkedToday(
                "mission_get_day_every_day");

        SharedPreferences sp = context.getSharedPreferences(
                "pref.active.user.day", Context.MODE_PRIVATE);

        // Returned immediately; a fresh value reaches the caller only through the callback.
        final int defaultDay = sp.getInt("active_userday_" + uuid, 1);

        if (!todayMarked) {
            final String finalUuid = uuid;
            MissionProfile profile = new MissionProfile();

            profile.getUseDays(uuid, new MissionProfile.ResultCallback<Integer>() {
                @Override
                public void onResult(MissionProfile.Result result, MissionProfile.Reason reason, Integer day) {
                    // A null day counts as a failure, so nothing is stored or marked.
                    if (MissionProfile.Result.SUCCESS == result && day != null) {
                        SharedPreferences.Editor editor = context.getSharedPreferences(
                                "pref.active.user.day", Context.MODE_PRIVATE)
                                .edit();

                        // The key includes the session id, so each account keeps its own count.
                        editor.putInt("active_userday_" + finalUuid, day);
                        editor.apply();

                        DayBussiness.getInstance().markToday(
                                "mission_get_day_every_day");

                        if (callback != null) {
                            callback.onDayLoaded(day);
                        }

                        // Milestones are checked only on fresh fetches, and the day mark keeps a
                        // milestone from running twice in one day.
                        triggerMilestone(context, day);
                    }
                }
            });
        }

        return defaultDay;
    }

    /**
     * Scans the milestone days in order. For example, day 30 runs onActiveDayMilestone once and
     * day 31 does nothing; the action is built with no mission.
     */
    private static void triggerMilestone(Activity activity, int day) {
        for (int i = 0; i < dayMilestones.length; ++i) {
            if (day == dayMilestones[i]) {
                MissionAction action = new MissionAction(activity, null);
                action.onActiveDayMilestone();
                return;
            }
        }
    }
}
