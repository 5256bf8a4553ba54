/*
 * Shows a small floating window near the bottom-right of the screen for an activity and controls
 * when it appears. startCheck schedules checkRunnable after a random number of minutes; if the app
 * is in the foreground, that calls requestLottery. The query goes through ActivityLotteryProfile,
 * and the reply is kept only when its flag is 1 and its egg id is positive. resumeDisplay then
 * shows the animated tip from the stored info, and showAnimatedTip arms hideRunnable to dismiss it
 * after displayDurationMs. Dismissing removes the view from the WindowManager and sets
 * needsRebuild, so the next showTipView adds it again through initView. All delays are posted on
 * MainLooper's handler.
 */
package com.tencent.qt.sns.christmas;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.component.base.Tips.ViewContainer;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qtcf.step.CFContext;

public class ActivityTipsViewController implements View.OnClickListener, View.OnTouchListener, ViewContainer.KeyEventHandler {

     /**
      * 60000 ms × 5 = 300000 ms, so the animated tip stays up for five minutes unless it is
      * clicked.
      */
     int displayDurationMs = 60000 * 5;
    /**
     * While true, requestLottery starts no new query.
     */
    private boolean tipShowing;
    private View contentView;
    private WindowManager windowManager;
    private Context context;
    private ViewHandler viewHandler;
    private ActivityLotteryProfile lotteryProfile;
    private ActivityLotteryProfile.LotteryInfo lotteryInfo;
    /**
     * Blocks overlapping queries. It is cleared by the query callback, by hideRunnable and by
     * removeAndClear.
     */
    private boolean requesting = false;
    /**
     * Set by showAnimatedTip. When it is set, resumeDisplay only makes the view visible again
     * instead of restarting the animation and the timer.
     */
    private boolean animating = false;
    private ImageView redIcon;
    private int activityType = -1;
    private int randomMaxMinutes;
    private ViewContainer viewContainer;
    /**
     * Set after the view is removed from the window, so that showTipView knows to attach it again.
     */
    private boolean needsRebuild = false;

    /**
     * Fires displayDurationMs after showAnimatedTip and tears the tip down.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {

            // Errors are printed instead of being thrown into the main looper.
            try {
                TLog.d("ActivityTipsViewController", "mRunnable");
                requesting = false;
                animating = false;
                dismissTip();
                lotteryInfo = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs once per startCheck; if the type is not positive or the app is in the background,
     * nothing happens and nothing is rescheduled.
     */
    private Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                boolean onForeground = CfUtil.isAppInForeground(CFContext.getContext());
                TLog.d("ActivityTipsViewController", "mCheckRunnable isOnForeground:" + onForeground);
                if (activityType > 0) {
                    if (onForeground) {
                        requestLottery(activityType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Receives the activity type and the egg id when the user taps a tip.
     */
    public interface ViewHandler {
        void onEggSelected(int i, long l);
    }

    /**
     * Inflates the layout and attaches it to the window, hidden, before any query is made; it also
     * reads the upper bound for the random delay.
     */
    public ActivityTipsViewController(Context context) {
        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        viewContainer = (ViewContainer) View.inflate(this.context, R.layout.activity_tips_view, null);

        redIcon = (ImageView) viewContainer.findViewById(R.id.iv_red);
        contentView = viewContainer.findViewById(R.id.tips_content_view);
        initView();
        randomMaxMinutes = 3;
        try {
            // Empty config keeps 3 minutes and non-numeric text falls to 3. Any value of 1 or less
            // is also reset to 3: "1" gives 3, "5" gives 5.
            String maxStr = MtaHelper.getConfig("activityRandomTimeMax", "");
            TLog.d("ActivityTipsViewController", "StatConfig randomMax:" + maxStr);
            if (!TextUtils.isEmpty(maxStr)) {
                randomMaxMinutes = Integer.valueOf(maxStr);
            }
            if (randomMaxMinutes <= 1) {
                randomMaxMinutes = 3;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            randomMaxMinutes = 3;
        }

    }

    public void setViewHandler(ViewHandler handler) {
        this.viewHandler = handler;
    }

    /**
     * Removing the pending check first means repeated calls leave only one scheduled check.
     */
    public void startCheck(int type) {
        // random delay in minutes before checking the lottery
        int randomDelay = CfUtil.randomInt(1, randomMaxMinutes);
        activityType = type;
        TLog.d("ActivityTipsViewController", "startCheck type :" + type + " random:" + randomDelay);
        MainLooper.getHandler().removeCallbacks(checkRunnable);
        // The long literal keeps the product in long arithmetic; a delay of 2 gives 120000 ms.
        MainLooper.getHandler().postDelayed(checkRunnable, 60000L * randomDelay);
    }

    /**
     * Ignored while a query is pending or the tip is visible, so a tip already on screen is not
     * replaced.
     */
    public void requestLottery(int type) {
            if (!requesting && !tipShowing) {
            requesting = true;
            activityType = type;
                fetchLotteryInfo(activityType);
        }
    }

    /**
     * Call when the screen becomes able to show the tip again. It re-shows a tip that was already
     * animating, or starts one from info that qualifies.
     */
    public void resumeDisplay() {
        if (animating) {
            showTipView();
        } else {
            if (lotteryInfo != null && lotteryInfo.flag == 1 && lotteryInfo.eggId > 0) {
                showAnimatedTip(lotteryInfo.type);
            }
        }
    }

    /**
     * Clears the old info first, so a failed or unqualified reply leaves nothing to display. The
     * profile is created once and reused, and each call replaces its listener.
     */
    private void fetchLotteryInfo(int type) {
        TLog.d("ActivityTipsViewController", "getActivityLotteryInfo");
        lotteryInfo = null;
        if (lotteryProfile == null) {
            lotteryProfile = new ActivityLotteryProfile();
        }

        lotteryProfile.queryLotteryInfo(type, new ActivityLotteryProfile.OnLotteryInfoListener() {
            @Override
            public void onLotteryInfo(int errCode, ActivityLotteryProfile.LotteryInfo result) {
                // Cleared on every outcome, including the -1 from a failed send or a timeout, so
                // later checks can query again.
                requesting = false;

                // Qualifying info is only stored here; nothing is displayed until resumeDisplay is
                // called.
                if (errCode == 0 && result != null && result.eggId > 0 && result.flag == 1) {
                    TLog.d("ActivityTipsViewController", "getActivityLotteryInfo onResult:" + errCode + ";eggid:" + result.eggId);

                    lotteryInfo = result;

                }

            }
        });
    }


    /**
     * Wires the listeners and attaches the hidden container as an overlay window. It runs again
     * after removeAndClear, which detaches both the view and its listeners.
     */
    private void initView() {
        TLog.d("ActivityTipsViewController", "initView");
        contentView.setOnClickListener(this);
        viewContainer.setOnTouchListener(this);
        viewContainer.setKeyEventHandler(this);
        viewContainer.setVisibility(View.GONE);
        int type;
        // TYPE_TOAST on KitKat and later, TYPE_PHONE on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window never takes key focus, and touches outside its bounds go to the windows
        // behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.type = type;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // Places the window 72 dp above the bottom edge.
        layoutParams.y = DeviceManager.dpToPx(context, 72.0F);
        windowManager.addView(viewContainer, layoutParams);
    }

    public boolean isTipShowing() {
        return tipShowing;
    }

    /**
     * Does nothing while the tip is showing; otherwise it re-attaches a removed view before making
     * it visible.
     */
    public void showTipView() {
        TLog.d("ActivityTipsViewController", "showTipView :" + tipShowing);

        if (!tipShowing) {
            if (needsRebuild) {
                needsRebuild = false;
                initView();
            }
            viewContainer.setVisibility(View.VISIBLE);
            tipShowing = true;
        }

    }

    /**
     * Type 2 uses the red-envelope animation and every other type uses the egg. Each call restarts
     * the five-minute hide timer.
     */
    public void showAnimatedTip(int type) {

        TLog.d("ActivityTipsViewController", "startShow");
        showTipView();
        activityType = type;
        int res = R.drawable.egg_anim;
        if (activityType == 2) {
            res = R.drawable.hongbao_anim;
        }
        redIcon.setBackgroundResource(res);
        AnimationDrawable animation = (AnimationDrawable) redIcon.getBackground();
        if (animation != null) {
            animation.start();
        }
        animating = true;
        MainLooper.getHandler().removeCallbacks(hideRunnable);
        MainLooper.getHandler().postDelayed(hideRunnable, displayDurationMs);
    }

    /**
     * Only hides the view; it stays attached to the window.
     */
    public void hideTipView() {
        if (tipShowing) {
            tipShowing = false;
            viewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the view, then detaches it and resets all state and pending callbacks.
     */
    public void dismissTip() {
        hideTipView();
        removeAndClear();
    }

    @Override
    public void onClick(View v) {
        // The selection is forwarded only with stored info, a handler, a positive type and a
        // positive egg id; the tip is dismissed either way.
        if (lotteryInfo != null && viewHandler != null && activityType > 0 && lotteryInfo.eggId > 0) {
            viewHandler.onEggSelected(activityType, lotteryInfo.eggId);
        }
        dismissTip();
    }

    /**
     * A failure to remove the view is printed, and needsRebuild is then left unset. Both runnables
     * are cancelled, so checking resumes only after another startCheck.
     */
    public void removeAndClear() {
        TLog.d("ActivityTipsViewController", "removePoppedViewAndClear");
        try {
            if (windowManager != null && viewContainer != null) {
                windowManager.removeView(viewContainer);
                needsRebuild = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lotteryInfo = null;
        animating = false;
        requesting = false;
        contentView.setOnClickListener(null);
        if (viewContainer != null) {
            viewContainer.setOnTouchListener(null);
            viewContainer.setKeyEventHandler(null);
        }
        MainLooper.getHandler().removeCallbacks(hideRunnable);
        MainLooper.getHandler().removeCallbacks(checkRunnable);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Rect rect = new Rect();
        contentView.getGlobalVisibleRect(rect);
        // the overlay consumes every touch
        return true;
    }

    @Override
    public void onKeyEvent(KeyEvent event) {

    }
}
