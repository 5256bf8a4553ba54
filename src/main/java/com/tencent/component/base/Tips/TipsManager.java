/*
 * A process-wide singleton that queues broadcast tip messages and drives one TipViewController to
 * show them. It also manages a separate ActivityTipsViewController and runs a lottery query.
 * addTips accepts messages only while started and while the app is visible. stop releases the tip
 * window and clears the queue. The queue list is shared, because TipViewController reads and
 * removes its head through getTipMessages. Handlers set here are kept and given to controllers
 * created later.
 */
package com.tencent.component.base.Tips;

import com.tencent.common.base.AppVisibleObservable;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.personplay.CFappBroadcastMsg;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.christmas.ActivityLotteryProfile;
import com.tencent.qt.sns.christmas.ActivityTipsViewController;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.system.CFApplication;

import java.util.ArrayList;
import java.util.List;

public class TipsManager {
    /**
     * volatile plus the second null check under the lock means only the first concurrent caller
     * creates the instance.
     */
    private static volatile TipsManager instance = null;
    private ActivityTipsViewController activityTipsViewController;
    private TipViewController tipViewController;
    private TipViewController.ViewHandler tipViewHandler;
    private ActivityTipsViewController.ViewHandler activityViewHandler;

    final String tag = "TipsManager";
    /**
     * Pending tips in arrival order; index 0 is shown next and is removed by TipViewController.
     */
    private List<CFappBroadcastMsg> tipMessages = new ArrayList<CFappBroadcastMsg>();
    /**
     * Set by start and cleared by stop; while it is false, addTips drops every message.
     */
    private boolean running = false;

    public final int maxTipCount = 50;

    public TipsManager() {

    }

    public static TipsManager getInstance() {
        if (instance == null) {
            synchronized (TipsManager.class) {
                if (instance == null)
                    instance = new TipsManager();
            }
        }
        return instance;
    }

    /**
     * Only types 0, 1 and 2 are queued; any other type, or any call while stopped or while the app
     * is not visible, is ignored.
     */
    public void addTips(CFappBroadcastMsg tipMsg) {
        TLog.v(tag, "addTips:" + tipMsg.type + ";msg:" + tipMsg.content);
        try {
            if (running && AppVisibleObservable.getInstance().isVisible()) {
                switch (tipMsg.type) {
                    case 0:
                    case 1:
                    case 2:
                        if (tipMessages.size() > 100) {
                            tipMessages.removeAll(tipMessages.subList(1, maxTipCount));
                        }
                        tipMessages.add(tipMsg);
                        // No break follows, so control falls into default, which only breaks.
                        showTipsIfNeeded();

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing controller is updated too, so it does not matter whether this is called before
     * or after showTips.
     */
    public void setTipViewHandler(TipViewController.ViewHandler tipViewHandler) {
        this.tipViewHandler = tipViewHandler;
        if (tipViewController != null) {
            tipViewController.setViewHandler(this.tipViewHandler);
        }
    }

    public void setActivityViewHandler(ActivityTipsViewController.ViewHandler activityViewHandler) {
        this.activityViewHandler = activityViewHandler;
        if (activityTipsViewController != null) {
            activityTipsViewController.setViewHandler(activityViewHandler);
        }
    }

    public List<CFappBroadcastMsg> getTipMessages() {
        return tipMessages;
    }

    /**
     * The controller is built lazily on the application context, at the first show and again after
     * each stop.
     */
    public void showTips() {
        if (tipViewController == null) {
            tipViewController = new TipViewController(CFApplication.getInstance());
            tipViewController.setViewHandler(tipViewHandler);
        }

        tipViewController.scheduleShow();
    }

    public boolean isActivityTipsShowing() {
        return (activityTipsViewController != null) && activityTipsViewController.isTipShowing();
    }

    /**
     * Uses the same lazy creation as showTips; type is passed straight to startCheck.
     */
    public void showActivityTips(int type) {
        TLog.v("TipsManager", "showActivityTips");
        if (activityTipsViewController == null) {
            activityTipsViewController = new ActivityTipsViewController(CFApplication.getInstance());
            activityTipsViewController.setViewHandler(activityViewHandler);
        }

        activityTipsViewController.startCheck(type);
    }

    /**
     * Repeated calls do not restart the queue, but activity tips are resumed on every call.
     */
    public void start() {
        if (!running) {
            running = true;
            showTipsIfNeeded();
        }

        if (activityTipsViewController != null) {
            activityTipsViewController.resumeDisplay();
        }
    }

    /**
     * Skips when a tip is already on screen, since showRunnable moves on to the next message by
     * itself once the current one hides.
     */
    private void showTipsIfNeeded() {
        if ((tipViewController == null || !tipViewController.isShowing())
                && tipMessages != null && tipMessages.size() > 0) {
            showTips();
        }
    }

    /**
     * Only the plain tip controller is released; the activity tips controller is left untouched.
     */
    public void stop() {
        TLog.v(tag, "clearTips  isRunning:" + running);
        if (running) {
            running = false;
            try {
                if (tipViewController != null) {
                    tipViewController.release();
                    // Nulling it makes the next showTips build a new window with the stored
                    // handler.
                    tipViewController = null;
                }
                if (tipMessages != null) {
                    tipMessages.clear();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until showActivityTips has created the activity controller.
     */
    public void pauseActivityTips() {
        if (activityTipsViewController != null) {
            activityTipsViewController.dismissTip();
        }
    }

    public void dismissActivityTips() {
        if (activityTipsViewController != null) {
            activityTipsViewController.hideTipView();
        }
    }

    public interface ActivityLotteryCallback {
        void onLotteryResult(boolean success, int lotteryType, String lotteryName, String lotteryLink);
    }

    /**
     * Returns without calling back when no positive area id is saved for the session. Otherwise a
     * non-null callback gets true, the passed lotteryType, the name and the link only when result
     * is 0 and a result object came back. Every other case reports false, -1 and two nulls.
     */
    public void drawLottery(final int lotteryType, long drawId, final ActivityLotteryCallback callback) {
        final int gameId = 347;
        int areaId = CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getSessionId(), gameId);
        if (areaId <= 0) {
            return;
        }

        new ActivityLotteryProfile().queryLotteryResult(lotteryType, areaId, drawId,
                new ActivityLotteryProfile.OnLotteryResultListener() {

                    @Override
                    public void onLotteryResult(int result, ActivityLotteryProfile.ActivityLotteryResult lotteryResult) {
                        if (callback != null) {
                            if (result == 0) {
                                if (lotteryResult != null) {
                                    callback.onLotteryResult(true, lotteryType,
                                            lotteryResult.lotteryName, lotteryResult.lotteryLive);
                                } else {
                                    callback.onLotteryResult(false, -1, null, null);
                                }
                            } else {
                                callback.onLotteryResult(false, -1, null, null);
                            }
                        }
                    }
                });
    }
}
