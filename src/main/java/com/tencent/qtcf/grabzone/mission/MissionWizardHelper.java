/*
 * Runs a step-by-step beginner mission wizard on the grab-zone screen. It restores progress and
 * award flags from a preference store, asks the server for them when none are stored, and shows a
 * welcome dialog and a mission list whose three buttons depend on finishedStep. From that list it
 * walks the user through highlight overlays drawn by MissionCling and claims awards through
 * MissionProfile. init must run before anything else, because it creates the preference, the
 * profile and the cling, and setWizardView must be called before any guide is shown. The usual
 * path is welcome, mission list, enter-zone guide, zone-menu guide, mission list again, clip
 * guide, then the recent-visitors page.
 */
package com.tencent.qtcf.grabzone.mission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.MissionProfile;
import com.tencent.qt.sns.utils.QTToast;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.configuration.BoundPreference;
import com.tencent.qtcf.grabzone.CollectClipDialog;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.grabzone.DialogFactory;
import com.tencent.qtcf.grabzone.RecentlyVisitorActivity;
import com.tencent.qtcf.grabzone.ZoneController;
import com.tencent.qtcf.grabzone.models.GrabZoneUtils;
import com.tencent.qtcf.punch.PunchLayout;

import java.util.List;

/**
 * 管理挑战向导的辅助类，包括教程执行过程中的高亮提示、对话框提示、领奖等逻辑
 */
public class MissionWizardHelper {

    private TitleBarActivity activity;
    private View wizardView;
    /**
     * Server client used both to pull mission states and to advance a mission when claiming its
     * award.
     */
    private MissionProfile missionProfile;
    private BoundPreference preference;

    private int finishedStep;           //已完成的任务步骤，-1 表示尚未获知
    /**
     * Award flags mirror the preference keys got_mission_award1..3 and decide between claim and
     * completed button states in showMissionListDialog.
     */
    private boolean gotMissionAward1;
    private boolean gotMissionAward2;
    private boolean gotMissionAward3;
    /**
     * Read from preference with default 0, and 0 is the case in which pullMissionStates shows the
     * welcome dialog automatically.
     */
    private int lastWizardVersion;
    /**
     * App version code, written to preference by saveWizardVersion whenever the welcome dialog is
     * actually shown.
     */
    private int currentWizardVersion;

    //一些挑战向导阶段的全局变量
    private boolean userTappedGuide;        //标记是否点击了进入据点的指引
    private CommonDialog welcomeDialog;     //欢迎对话框
    private CommonDialog missionDialog;     //挑战说明列表
    /**
     * Set when showWelcomeDialog runs while the activity is not in the foreground, and consumed by
     * showPendingWelcome.
     */
    private boolean welcomePending;         //标记欢迎消息是否挂起

    /**
     * Overlay that draws a highlight circle (showPunch), a popup and a tip dialog on top of
     * wizardView.
     */
    private MissionCling cling;

    /**
     * Keeps the activity only when it is a TitleBarActivity, whose isForeground check
     * showWelcomeDialog relies on; any other activity leaves the field null.
     */
    public MissionWizardHelper(Activity activity) {
        if (activity instanceof TitleBarActivity) {
            this.activity = (TitleBarActivity) activity;
        }
    }

    /**
     * Restores persisted wizard state; a stored finished_step of -1 (the default) means progress
     * is unknown and makes pullMissionStates query the server.
     */
    public void init() {
        preference = GrabZoneUtils.getGrabZonePreference();
        finishedStep = preference.getInt("finished_step", -1);
        gotMissionAward1 = preference.getBoolean("got_mission_award1", false);
        gotMissionAward2 = preference.getBoolean("got_mission_award2", false);
        gotMissionAward3 = preference.getBoolean("got_mission_award3", false);
        lastWizardVersion = preference.getInt("last_wizard_version", 0);
        currentWizardVersion = Utils2.getVersionCode(activity);
        missionProfile = new MissionProfile();
        cling = new MissionCling(activity);
    }

    /**
     * Writes through to preference, so a step set here survives restarts and lets the next
     * pullMissionStates skip the server query.
     */
    private void setFinishedStep(int step) {
        finishedStep = step;
        preference.setInt("finished_step", finishedStep);
    }

    public void setWizardView(View view) {
        wizardView = view;
    }

    /**
     * Steps left out of two, with unknown progress counted as none left: finishedStep -1 gives 0,
     * 0 gives 2, 1 gives 1, 2 gives 0.
     */
    public int getRemainingSteps() {
        return finishedStep == -1? 0 : 2 - finishedStep;
    }

    public void showPendingWelcome() {
        if (welcomePending) {
            showWelcomeDialog();
            welcomePending = false;
        }
    }

    /**
     * Any stored step of 0 or more is trusted and only the mission count is refreshed; otherwise
     * progress is rebuilt from the server, which needs a session id.
     */
    public void pullMissionStates() {
        if (finishedStep >= 0) {
            TLog.e("MissionWizardHelper", "has local config, finished step is " + finishedStep);
            ZoneController.getInstance().updateMissionCount();
        } else {
            String uuid = AuthorizeSession.getInstance().getSessionId();
            if (TextUtils.isEmpty(uuid)) {
                TLog.e("MissionWizardHelper", "uuid is null, can do nothing!");
            } else {
                missionProfile.getAllUsageSteps(uuid, new MissionProfile.ResultCallback<List<Mission>>() {
                    @Override
                    public void onResult(MissionProfile.Result code, MissionProfile.Reason reason, List<Mission> result) {
                        TLog.e("MissionWizardHelper", "pull all mission response: code=" + code.name()
                                + ", result=" + (result != null ? result.size() : "null") + ", uuid="
                                + AuthorizeSession.getInstance().getSessionId());
                        // Assigned directly rather than through setFinishedStep, so a result of 0
                        // stays in memory only and the next init queries the server again.
                        finishedStep = 0;
                        if (code == MissionProfile.Result.SUCCESS && result != null) {
                            for (Mission mission : result) {
                                // Task 10008 finishing raises the step to at least 1 and marks
                                // award 1 claimed; Math.max keeps a 2 already set by task 10009 if
                                // that entry came earlier in the list.
                                if (mission.taskId == 10008) {
                                    TLog.e("MissionWizardHelper", "find zone mission state: step=" + mission.finishedStep
                                            + ", total step=" + mission.totalStep);
                                    if (mission.isOverStep()) {
                                        setFinishedStep(Math.max(finishedStep, 1));
                                        setAward1Claimed(true);
                                    }
                                } else if (mission.taskId == 10009) {
                                    if (mission.isOverStep()) {
                                        TLog.e("MissionWizardHelper", "collect clip mission state: step=" + mission.finishedStep
                                                + ", total step=" + mission.totalStep);
                                        setFinishedStep(2);
                                        setAward2Claimed(true);
                                    }
                                }
                            }
                        } else {
                            // Failure puts progress back to unknown, so the mission list shows all
                            // three buttons disabled and the next call queries again.
                            finishedStep = -1;
                            TLog.e("MissionWizardHelper", "pull all mission failed: code="
                                + code.name() + ", reason=" + reason + ", uuid=" + AuthorizeSession.getInstance().getSessionId());
                        }

                        // The welcome dialog appears only for a user with no finished steps who
                        // has never had it shown, since showing it stores a version in
                        // last_wizard_version.
                        if (finishedStep == 0 && lastWizardVersion == 0) {
                            //尚未完成任务且从未显示过向导，弹出欢迎词
                            showWelcomeDialog();
                        }

                        ZoneController.getInstance().updateMissionCount();
                    }
                });
            }
        }
    }

    private void setAward1Claimed(boolean claimed) {
        gotMissionAward1 = claimed;
        preference.setBoolean("got_mission_award1", gotMissionAward1);
    }

    public void setAward2Claimed(boolean claime) {
        gotMissionAward2 = claime;
        preference.setBoolean("got_mission_award2", gotMissionAward2);
    }

    /**
     * Shared by the zone-menu and clip guides: tapping the cling button closes the dialog, the
     * popup and the wizard overlay together.
     */
    private View.OnClickListener clingDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cling.hideDialog();
            cling.dismissPopup();
            wizardView.setVisibility(View.GONE);
        }
    };

    /**
     * First guide: highlights the close-zone element and, unless the user taps the cling button
     * within three seconds, advances on its own to the zone-menu guide.
     */
    private void showEnterZoneGuide() {

        // Reset on each call because the delayed runnable below reads it to decide whether to
        // advance.
        userTappedGuide = false;
        cling.setButtonClickListener(new View.OnClickListener() {
            // Per-listener guard so repeated taps only hide the guide once.
            boolean handled;
            @Override
            public void onClick(View view) {
                if (!handled) {
                    handled = true;
                    userTappedGuide = true;
                    cling.dismissPopup();
                    wizardView.setVisibility(View.GONE);
                }
            }
        });

        wizardView.setVisibility(View.VISIBLE);
        // Only one of the two virtual elements is visible at a time; which one decides whose
        // layout pass places the highlight.
        wizardView.findViewById(R.id.virtual_zone_menu).setVisibility(View.GONE);
        wizardView.findViewById(R.id.virtual_close_zone).setVisibility(View.VISIBLE);
        // The highlight circle needs real screen coordinates, which exist only after layout. The
        // listener acts only on the first pass where the view is visible, then removes itself.
        wizardView.findViewById(R.id.virtual_close_zone).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (wizardView.findViewById(R.id.virtual_close_zone).getVisibility() == View.VISIBLE) {
                    wizardView.findViewById(R.id.virtual_close_zone).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int[] circle = computeCloseZoneCircle();
                    cling.showPunch(circle[0], circle[1], circle[2], null);
                    cling.showPopup();

                    // 延时进入下一个环节
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A tap on the cling button cancels the automatic advance; without it
                            // the step is stored as 1 and the next guide starts even though the
                            // user closed this one.
                            if (!userTappedGuide) {
                                setFinishedStep(1);
                                ZoneController.getInstance().updateMissionCount();
                                showZoneMenuGuide();
                            }
                        }
                    }, 3000);
                }
            }
        });
    }

    /**
     * Second guide: highlights part of the zone menu and shows an explanatory dialog whose confirm
     * button ends this step and returns to the mission list.
     */
    private void showZoneMenuGuide() {
        cling.setButtonClickListener(clingDismissListener);
        cling.setDialogGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        cling.setContent("你已进入了CF新手据点，" +
                "每个据点除了可以收取金币之外，还隐藏着宝藏等你开启，据点通常位于学校和网吧附近。");
        cling.setDialogSize(0, 150);
        cling.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //本步引导结束，回到任务列表
                cling.hideDialog();
                cling.dismissPopup();
                showMissionListDialog();
                hideGuide();
            }
        });

        wizardView.setVisibility(View.VISIBLE);
        wizardView.findViewById(R.id.virtual_zone_menu).setVisibility(View.VISIBLE);
        wizardView.findViewById(R.id.virtual_close_zone).setVisibility(View.GONE);
        wizardView.findViewById(R.id.virtual_zone_menu).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (wizardView.findViewById(R.id.virtual_zone_menu).getVisibility() == View.VISIBLE) {
                    wizardView.findViewById(R.id.virtual_zone_menu).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int[] circle = computeZoneMenuCircle();
                    cling.showPunch(circle[0], circle[1], circle[2], null);
                    cling.showPopup();
                    // Unlike the enter-zone guide, this one also shows the tip dialog, and the
                    // user must confirm it to proceed.
                    cling.showDialog();
                }
            }
        });
    }

    /**
     * Clip guide: highlights a smaller region of the zone menu, and tapping the highlight itself
     * completes the wizard's second step.
     */
    private void showClipGuide() {
        cling.setButtonClickListener(clingDismissListener);
        cling.setDialogGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        cling.setContent("进入据点后，就可以收取这个据点的金币啦，" +
                "请点击屏幕上的【收金币】按钮。");
        cling.setDialogSize(0, 150);
        // Confirming only hides the dialog; the highlight and popup stay so the user can still tap
        // the highlighted circle.
        cling.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cling.hideDialog();
            }
        });

        wizardView.setVisibility(View.VISIBLE);
        wizardView.findViewById(R.id.virtual_zone_menu).setVisibility(View.VISIBLE);
        wizardView.findViewById(R.id.virtual_close_zone).setVisibility(View.GONE);
        wizardView.findViewById(R.id.virtual_zone_menu).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (wizardView.findViewById(R.id.virtual_zone_menu).getVisibility() == View.VISIBLE) {
                    wizardView.findViewById(R.id.virtual_zone_menu).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int[] circle = computeClipPunchCircle();
                    // The punch click listener is the only way this guide records progress: it
                    // opens the recent-visitors page, tears down the overlay and stores step 2.
                    cling.showPunch(circle[0], circle[1], circle[2], new PunchLayout.OnPunchClickListener() {
                        @Override
                        public void onClick() {
                            // 打开最近访客页面，引导结束
                            cling.dismissPopup();
                            RecentlyVisitorActivity.launch(activity, 5, 0, "CF新手基地", 0, 0);
                            hideGuide();
                            ZoneController.getInstance().updateMissionCount();
                            setFinishedStep(2);

                        }
                    });
                    cling.showPopup();
                    cling.showDialog();
                }
            }
        });
    }

    /**
     * Full teardown used when a guide finishes: hides the overlay view and every cling element.
     */
    private void hideGuide() {
        wizardView.setVisibility(View.GONE);
        cling.hideDialog();
        cling.dismissPopup();
    }

    /**
     * Returns {centerX, centerY, radius} of a circle inscribed in the view's width, in coordinates
     * relative to the window content area. The content top is read first because the same Rect is
     * reused; offsetting by it removes whatever lies above the content. Example: view rect left
     * 100, top 400, right 300 after the offset gives width 200 and the circle (200, 500, 100).
     */
    private int[] computeCloseZoneCircle() {
        View virtualCloseZone = wizardView.findViewById(R.id.virtual_close_zone);
        Rect rect = new Rect();
        activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getGlobalVisibleRect(rect);
        int top = rect.top;
        virtualCloseZone.getGlobalVisibleRect(rect);
        rect.offset(0, -top);
        int width = rect.right - rect.left;
        return new int[] {rect.left + width / 2, rect.top + width / 2, width / 2};
    }

    /**
     * Same coordinate handling, but the circle covers a sub-region scaled from the view size by
     * width/332 and height/296, multiplying before dividing to keep integer precision. Example:
     * width 664, height 592 gives dialogLeft = left, dialogTop = top + 36, dialogWidth 556, so the
     * circle is (left + 278, top + 314, 278).
     */
    private int[] computeZoneMenuCircle() {
        View virtualZoneMenu = wizardView.findViewById(R.id.virtual_zone_menu);
        Rect rect = new Rect();
        activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getGlobalVisibleRect(rect);
        int top = rect.top;
        virtualZoneMenu.getGlobalVisibleRect(rect);
        rect.offset(0, -top);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        int dialogLeft = rect.left + 0 * width / 332;
        int dialogTop = rect.top + 18 * height / 296;
        int dialogWidth = 278 * width / 332;
        return new int[] {dialogLeft + dialogWidth / 2, dialogTop + dialogWidth / 2, dialogWidth / 2};
    }

    /**
     * Like computeZoneMenuCircle with different offsets; integer division truncates. Example:
     * width 332, height 296 gives myZoneLeft = left + 228, myZoneTop = top + 105, myZoneWidth 103,
     * so the circle is (left + 279, top + 156, 51).
     */
    private int[] computeClipPunchCircle() {
        View virtualZoneMenu = wizardView.findViewById(R.id.virtual_zone_menu);
        Rect rect = new Rect();
        activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getGlobalVisibleRect(rect);
        int top = rect.top;
        virtualZoneMenu.getGlobalVisibleRect(rect);
        rect.offset(0, -top);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        int myZoneLeft = rect.left + 228 * width / 332;
        int myZoneTop = rect.top + 105 * height / 296;
        int myZoneWidth = 103 * width / 332;
        return new int[] {myZoneLeft + myZoneWidth / 2, myZoneTop + myZoneWidth / 2, myZoneWidth / 2};
    }

    /**
     * Defers itself when the activity is in the background and is replayed by showPendingWelcome.
     * The dialog is built once and reused, and because it is not cancelable its start button,
     * which opens the mission list, is its only exit.
     */
    public void showWelcomeDialog() {
        if (!activity.isForeground()) {
            welcomePending = true;
        } else {
            if (welcomeDialog == null) {
                welcomeDialog = new CommonDialog(activity);
                welcomeDialog.setDimAmount(0f);
                welcomeDialog.setCancelable(false);
                welcomeDialog.setContentView(R.layout.dialog_grabzone_welcome);
                welcomeDialog.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        welcomeDialog.cancel();
                        showMissionListDialog();
                    }
                });

            }
            welcomeDialog.show();
            // Recorded only when the dialog is really shown, so a deferred welcome does not count
            // as seen; a later init reads this value instead of the default 0.
            saveWizardVersion();
        }
    }

    private void saveWizardVersion() {
        preference.setInt("last_wizard_version", currentWizardVersion);
    }

    /**
     * Bound to the first mission button when finishedStep is 0, and starts the enter-zone guide.
     */
    private View.OnClickListener startMissionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            missionDialog.dismiss();
            showEnterZoneGuide();
        }
    };

    /**
     * Bound to the second mission button when finishedStep is 1, and starts the clip guide.
     */
    private View.OnClickListener clipGuideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            missionDialog.dismiss();
            showClipGuide();
        }
    };

    /**
     * Bound to the third mission button at step 2; it only closes the list.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            missionDialog.dismiss();
        }
    };

    /**
     * Claim listeners for award 1 and award 2, bound while the matching gotMissionAward flag is
     * false.
     */
    private View.OnClickListener claimZoneAwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            claimZoneAward();
        }
    };

    private View.OnClickListener claimClipAwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            claimClipAward();
        }
    };

    /**
     * Used for the third button's claim state, so tapping it does nothing.
     */
    private View.OnClickListener noopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 不做任何事情
        }
    };

    /**
     * missionDialog is created lazily in showMissionListDialog, so it may still be null here.
     */
    private void dismissMissionDialog() {
        if (missionDialog != null) {
            missionDialog.dismiss();
        }
    }

    /**
     * The dialog is built once; every later call only refreshes the three buttons from
     * finishedStep and the award flags before showing it again.
     */
    public void showMissionListDialog() {
        if (missionDialog == null) {
            missionDialog = new CommonDialog(activity);
            missionDialog.setContentView(R.layout.dialog_mission_list);
            missionDialog.setDimAmount(0.5f);
            missionDialog.findViewById(R.id.card_mission_container).setVisibility(View.GONE);
            missionDialog.findViewById(R.id.card_mission_divider).setVisibility(View.GONE);
            missionDialog.findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    missionDialog.dismiss();
                }
            });
        }

        Button button1 = (Button) missionDialog.findViewById(R.id.mission1_button);
        Button button2 = (Button) missionDialog.findViewById(R.id.mission2_button);
        Button button3 = (Button) missionDialog.findViewById(R.id.mission3_button);
        // Example: finishedStep 1 with award 1 unclaimed gives button 1 claim, button 2 enter
        // (clip guide), button 3 disabled. Values outside -1..3 match no case and leave the
        // buttons as they were last set.
        switch (finishedStep) {
            case -1:
                setDisabledState(button1);
                setDisabledState(button2);
                setDisabledState(button3);
                break;

            case 0:
                setEnterState(button1, startMissionListener);
                setDisabledState(button2);
                setDisabledState(button3);
                break;

            case 1:
                if (gotMissionAward1) {
                    setCompletedState(button1);
                } else {
                    setClaimState(button1, claimZoneAwardListener);
                }
                setEnterState(button2, clipGuideListener);
                setDisabledState(button3);
                break;

            case 2:
                if (gotMissionAward1) {
                    setCompletedState(button1);
                } else {
                    setClaimState(button1, claimZoneAwardListener);
                }
                if (gotMissionAward2) {
                    setCompletedState(button2);
                } else {
                    setClaimState(button2, claimClipAwardListener);
                }
                setEnterState(button3, dismissListener);
                break;

            case 3:
                if (gotMissionAward1) {
                    setCompletedState(button1);
                } else {
                    setClaimState(button1, claimZoneAwardListener);
                }
                if (gotMissionAward2) {
                    setCompletedState(button2);
                } else {
                    setClaimState(button2, claimClipAwardListener);
                }
                if (gotMissionAward3) {
                    setCompletedState(button3);
                } else {
                    setClaimState(button3, noopListener);
                }
                break;
        }
        missionDialog.show();
    }

    /**
     * Clearing the listener makes the button inert; the gray background alone does not.
     */
    private void setDisabledState(Button button) {
        button.setText("暂未开启");
        button.setOnClickListener(null);
        button.setBackgroundResource(R.drawable.cf_gray_btn);
    }

    private void setEnterState(Button button, View.OnClickListener listener) {
        button.setText("进入任务");
        button.setBackgroundResource(R.drawable.cf_green_btn);
        button.setOnClickListener(listener);
    }

    private void setCompletedState(Button button) {
        button.setText("已完成");
        button.setBackgroundResource(R.drawable.cf_gray_btn);
        button.setOnClickListener(null);
    }

    private void setClaimState(Button button, View.OnClickListener listener) {
        button.setText("领取奖励");
        button.setBackgroundResource(R.drawable.cf_orange_light_btn);
        button.setOnClickListener(listener);
    }

    /**
     * Created once by showWithTimeout and reused, so later calls only change its title and show it
     * again.
     */
    private Dialog progressDialog;

    /**
     * The award request goes to the mission with task 10008, and the mission list is reopened on
     * every outcome so the buttons reflect the new flags.
     */
    private void claimZoneAward() {
        showProgress("收奖中...");
        requestMissionAward(10008, new OnMissionAwardListener() {
            @Override
            public void onAward(int clipNumber, Mission mission) {
                hideProgress();
                if (clipNumber > 0) {
                    showCollectClipDialog(clipNumber, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showMissionListDialog();
                        }
                    });
                    // Set right after the reward dialog opens, so the list reopened when it is
                    // closed already shows button 1 as completed.
                    setAward1Claimed(true);
                } else if (clipNumber == -2) {
                    QTToast.show(activity, "已领过");
                    setAward1Claimed(true);
                    showMissionListDialog();
                } else {
                    QTToast.show(activity, "领奖失败");
                    showMissionListDialog();
                }
            }
        });
    }

    private void showProgress(final String title) {
        if (progressDialog == null) {
            progressDialog = QTProgressDialog.showWithTimeout(activity, "", 20f);
        }
        // Re-checked because showWithTimeout may not have produced a dialog.
        if (progressDialog != null) {
            progressDialog.setTitle(title);
            progressDialog.show();
        }

    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Final message of the wizard, shown after the second award; its button only closes it.
     */
    public void showCongratsDialog() {
        final CommonDialog dialog = DialogFactory.createLittleTipsDialog(activity, "");
        dialog.setGravity(Gravity.CENTER);
        TextView contentView = (TextView) dialog.findViewById(R.id.content);
        contentView.setText("恭喜你已经完成新手任务啦，马上邀请战友一起发现身边的据点领取宝藏吧！");
        dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as claimZoneAward for task 10009, except that a successful claim closes the
     * mission list and shows the congratulations dialog instead of returning to the list.
     */
    private void claimClipAward() {
        showProgress("收奖中...");
        requestMissionAward(10009, new OnMissionAwardListener() {
            @Override
            public void onAward(int clipNumber, Mission mission) {
                hideProgress();
                if (clipNumber > 0) {
                    showCollectClipDialog(clipNumber, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismissMissionDialog();
                            showCongratsDialog();
                        }
                    });
                    setAward2Claimed(true);
                } else if (clipNumber == -2) {
                    QTToast.show(activity, "已领过");
                    setAward2Claimed(true);
                    showMissionListDialog();
                } else {
                    QTToast.show(activity, "领奖失败");
                    showMissionListDialog();
                }
            }
        });
    }

    /**
     * Advances the given mission on the server and reduces the reply to one code for the listener:
     * a positive result.startTime is passed on as the amount, a mission already over its step
     * gives -2, and anything else, including a failed call or a null result, gives -1. The
     * listener may be null, and on -1 the mission passed may be null.
     */
    public void requestMissionAward(int missionId, final OnMissionAwardListener listener) {
        final Mission request = new Mission();
        request.taskId = missionId;
        // A request with finishedStep above totalStep is sent for every award claim, whichever
        // mission is given.
        request.totalStep = 1;
        request.finishedStep = 2;
        // The session id is read when the request is sent, not when the helper was created.
        missionProfile.advanceUsageStep(AuthorizeSession.getInstance().getSessionId(), request, 0, new MissionProfile.ResultCallback<Mission>() {
            @Override
            public void onResult(MissionProfile.Result code, MissionProfile.Reason reason, Mission result) {
                TLog.e("MissionWizardHelper", "set mission response, missionId=" + request.taskId + ", code="
                        + (code != null ? code.name() : "null") + ", clipNumber=" + (result != null ? result.startTime : "null"));
                if (code == MissionProfile.Result.SUCCESS && result != null) {
                    int clipNumber = result.startTime;
                    if (clipNumber > 0) {
                        if (listener != null) {
                            listener.onAward(clipNumber, result);
                        }
                    } else {
                        if (result.isOverStep()) {
                            if (listener != null) {
                                listener.onAward(-2, result);
                            }
                        } else {
                            if (listener != null) {
                                listener.onAward(-1, result);
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onAward(-1, result);
                    }
                }
            }
        });
    }

    /**
     * Not cancelable, so back presses and outside taps do not close it and the caller's click
     * listener stays the way out.
     */
    private void showCollectClipDialog(int clipNumber, DialogInterface.OnClickListener clickListener) {
        final CollectClipDialog dialog = new CollectClipDialog(activity);
        dialog.setCancelable(false);
        dialog.setClickListener(clickListener);
        dialog.setAmount(clipNumber);
        dialog.show();
    }

    /**
     * Callback for requestMissionAward: a positive clipNumber is the amount received, -2 means
     * already claimed and -1 means failure.
     */
    public interface OnMissionAwardListener {
        void onAward(int clipNumber, Mission mission);
    }
}
