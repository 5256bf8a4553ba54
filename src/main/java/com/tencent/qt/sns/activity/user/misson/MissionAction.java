/*
 * Routes the two buttons of a mission row by the mission's subclass: the left one shows help, a
 * ranking, or a web or promotion page, and the right one enters an unfinished mission or claims
 * the reward of a finished one. Claiming and ranking both need a session id from AuthorizeSession
 * and go through MissionProfile asynchronously; their callbacks show a toast or dialog, and a
 * successful claim also saves the new step through MissionDao and asks the UI to refresh. Every
 * public entry returns early without an activity, and the two buttons also without a mission.
 */
package com.tencent.qt.sns.activity.user.misson;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.user.invite.InviteQQGroupListActivity;
import com.tencent.qt.sns.activity.user.misson.list.ActiveUser;
import com.tencent.qt.sns.activity.user.misson.list.CF2Activity;
import com.tencent.qt.sns.activity.user.misson.list.FindFriends;
import com.tencent.qt.sns.activity.user.misson.list.OnlineActivityMission;
import com.tencent.qt.sns.db.mission.DaysNumInfo;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.db.mission.MissionDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.MissionProfile;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.promotion.PromotionPopControl;

/**
 * What the two buttons of a mission row do. The mission may be null when only the active-day
 * milestone is used.
 */
public class MissionAction {

    /**
     * The page showing the missions; refreshed after a mission changes.
     */
    public interface UI {
        void refresh();
    }

    private final Activity activity;
    private final Mission mission;

    public MissionAction(Activity activity, Mission mission) {
        this.activity = activity;
        this.mission = mission;
    }

    /**
     * Left button: the introduction, the ranking of the active-user mission, or the activity page.
     */
    public void onLeftButtonClick(UI ui) {
        if (activity == null || mission == null) {
            return;
        }
        // The subclass checks come before the generic branch, so only a mission of no listed
        // subclass shows its missionName and extraInfo as a dialog.
        if (mission instanceof ActiveUser) {
            showActiveRanking();
        } else if (mission instanceof CF2Activity) {
            PromotionPopControl.openPromotionDetail(activity);
        } else if (mission instanceof OnlineActivityMission) {
            OnlineActivityMission online = (OnlineActivityMission) mission;
            openUrl(online.leftActionUrl, online.title);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(mission.missionName)
                    .setMessage(mission.extraInfo)
                    .setPositiveButton("知道了", null)
                    .show();
        }
    }

    /**
     * Right button: enter the task while unfinished, claim the reward once finished.
     */
    public void onRightButtonClick(final UI ui) {
        if (activity == null || mission == null) {
            return;
        }
        // An online activity mission skips the finished and claim checks: its right button only
        // ever opens rightActionUrl.
        if (mission instanceof OnlineActivityMission) {
            OnlineActivityMission online = (OnlineActivityMission) mission;
            openUrl(online.rightActionUrl, online.title);
            return;
        }
        if (!mission.isFinished()) {
            enterMission();
            return;
        }
        // isOverStep is checked only after isFinished, so a finished mission it flags sends no
        // claim request.
        if (mission.isOverStep()) {
            return;
        }
        claimReward(ui);
    }

    /**
     * Called when the login-day count reaches a milestone day.
     */
    public void onActiveDayMilestone() {
        if (activity == null) {
            return;
        }
        // The day count comes from storage through ActiveUser, not from the mission, which is why
        // this works with a null mission.
        int day = ActiveUser.getStoredActiveDay(activity);
        UIUtil.showToast(activity, String.format("恭喜你已累计登录 %d 天，成为活跃达人！", day), true);
    }

    private void enterMission() {
        // Unfinished missions of other types have no entry action, so the right button does
        // nothing for them.
        if (mission instanceof FindFriends) {
            Intent intent = new Intent(activity, InviteQQGroupListActivity.class);
            intent.putExtra("missionid", mission.taskId);
            activity.startActivity(intent);
        } else if (mission instanceof CF2Activity) {
            PromotionPopControl.openPromotionDetail(activity);
        }
    }

    /**
     * Claiming moves the stored step one past the total, which marks the reward as taken.
     */
    private void claimReward(final UI ui) {
        String uuid = AuthorizeSession.getInstance().getSessionId();
        // Without a session id no request is sent and the user sees nothing.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        // The request is built on a new Mission made from the row's mission, and only on success
        // is the server's finishedStep written back to the row's own mission; for example
        // totalStep 5 sends finishedStep 6.
        Mission target = new Mission(mission);
        target.finishedStep = mission.totalStep + 1;
        new MissionProfile().advanceUsageStep(uuid, target, 0, new MissionProfile.ResultCallback<Mission>() {
            @Override
            public void onResult(MissionProfile.Result result, MissionProfile.Reason reason, Mission data) {
                if (result == MissionProfile.Result.SUCCESS && data != null) {
                    mission.finishedStep = data.finishedStep;
                    // The confirmed step is saved for the current uin before the toast and the
                    // refresh.
                    new MissionDao(activity, AuthorizeSession.getInstance().getUin()).save(mission);
                    String message = TextUtils.isEmpty(mission.cdKey) ? "奖励领取成功" : "奖励领取成功，兑换码：" + mission.cdKey;
                    UIUtil.showToast(activity, message, true);
                    if (ui != null) {
                        ui.refresh();
                    }
                } else {
                    TLog.e("MissionAction", "claim reward failed: " + reason);
                    UIUtil.showToast(activity, "领取失败，请稍后再试", false);
                }
            }
        });
    }

    private void showActiveRanking() {
        String uuid = AuthorizeSession.getInstance().getSessionId();
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        new MissionProfile().getUuidRanking(uuid, new MissionProfile.ResultCallback<DaysNumInfo>() {
            @Override
            public void onResult(MissionProfile.Result result, MissionProfile.Reason reason, DaysNumInfo info) {
                // The reply can arrive after the page has closed; a finishing activity gets no
                // toast or dialog.
                if (activity.isFinishing()) {
                    return;
                }
                if (result != MissionProfile.Result.SUCCESS || info == null) {
                    UIUtil.showToast(activity, "获取排名失败，请稍后再试", false);
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle("活跃达人排名")
                        .setMessage(String.format("累计登录 %d 天，已击败 %d 人", info.days, info.after_num))
                        .setPositiveButton("知道了", null)
                        .show();
            }
        });
    }

    private void openUrl(String url, String title) {
        // An empty URL turns either button of an online activity mission into a no-op.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebUtils.openWebPage(activity, url, title);
    }
}
