/*
 * A buffering overlay: a looping frame-animated icon next to a status label and, for most video
 * types, a received-bytes-per-second reading. start() resets the traffic baseline and schedules a
 * Timer that, once per second, posts UPDATE_RATE to a Handler. The Handler formats the change in
 * TrafficStats.getTotalRxBytes() since the last sample and writes it to the speed label.
 * computeNetworkSpeed and refreshLastReadByte share mLastReadByte as that baseline. stop() halts
 * the icon, cancels the timer and drops queued messages.
 */
package com.tencent.sns.player.uicontroller.playerController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.sns.player.uicontroller.Utils;
import com.tencent.sns.player.uicontroller.playerController.api.ILoading;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * loading界面
 * 
 */

public class Loading extends FrameLayout implements ILoading {

    private Context mContext;
    /**
     * Holds 30 frames at 50 ms each, so one cycle lasts 1500 ms.
     */
    private AnimationDrawable mFrameDrawable;
    private TextView mLoadingSpeed;
    private Timer mTimer;

    /**
     * This is 100 * 1024 * 1024 bytes. A per-sample delta at or above this, or a negative one, is
     * printed as raw bytes instead of being scaled.
     */
    private static final long MAX_SPEED_SIZE = 104857600L;
    
    private static final int UPDATE_RATE = 1;
    private static final int REFRESH_RATE = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            // Unknown message codes are ignored.
            switch (msg.what) {
            case UPDATE_RATE:
                mLoadingSpeed.setText(computeNetworkSpeed());
                break;
            case REFRESH_RATE:
                refreshLastReadByte();
                break;
            }
        }
    };

    public Loading(Context context, int videoType) {
        super(context);
        // videoType must be set before initViewFrameAnimal, which reads it to pick the label text.
        // The baseline is refreshed first so the initial speed text at construction measures only
        // the bytes received since this point.
        this.videoType = videoType;
        refreshLastReadByte();
        mContext = context;

        initViewFrameAnimal();

    }

    /**
     * Builds one full turn around the view's own centre over 1000 ms, slowing toward the end. A
     * new instance is returned on each call.
     */
    public RotateAnimation getRotateAnimation() {
        RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setInterpolator(new DecelerateInterpolator());
        ra.setDuration(1000);
        return ra;
    }

    /**
     * A null drawable, for example an asset that failed to load, is skipped. The animation simply
     * has one frame fewer instead of failing.
     */
    private void addFrameForAnimal(AnimationDrawable frameDrawable, Drawable mDrawable, int duration) {
        if (frameDrawable == null || mDrawable == null) {
            return;
        }
        frameDrawable.addFrame(mDrawable, duration);
    }

    /**
     * Builds the animation from assets loading00 to loading29 in order, then lays out the icon,
     * the label and the speed text. Must run after mContext is assigned.
     */
    private void initViewFrameAnimal() {
        mFrameDrawable = new AnimationDrawable();

        String imageName = null;
        int duration = 50;

        imageName = "loading00.png";
        // Each frame is loaded with three quarters of Utils.sDensity as the last argument. At a
        // density of 2.0, that is 1.5.
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading01.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading02.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading03.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading04.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading05.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading06.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading07.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading08.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading09.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading10.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading11.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading12.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading13.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading14.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading15.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading16.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading17.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading18.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading19.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading20.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading21.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading22.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading23.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading24.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading25.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading26.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading27.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading28.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        imageName = "loading29.png";
        addFrameForAnimal(
                mFrameDrawable,
                Utils.DRAWABLEFROMASSETS(imageName, Utils.DIRECTORY.CONTROLLERBASE, mContext,
                        (Utils.sDensity * 3.0f) / 4.0f), duration);

        // loadingContent fills this FrameLayout and centres loadingLayout. loadingLayout places
        // the icon, the label and the speed text in one horizontal row.
        LinearLayout loadingContent = new LinearLayout(mContext);

        LinearLayout loadingLayout = new LinearLayout(mContext);
        loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadingLayout.setGravity(Gravity.CENTER);

        ImageView loadingIcon = new ImageView(mContext);
        loadingIcon.setImageDrawable(mFrameDrawable);
        LinearLayout.LayoutParams loadingIconLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are converted from dp with sDensity. At a density of 2.0, this gives 8 px on the
        // right and 4 px on the left.
        loadingIconLp.rightMargin = (int) (4 * Utils.sDensity);
        loadingIconLp.leftMargin = (int) (2 * Utils.sDensity);
        loadingLayout.addView(loadingIcon, loadingIconLp);

        TextView buffering = new TextView(mContext);
        LinearLayout.LayoutParams lpBuffer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpBuffer.gravity = Gravity.CENTER;
        buffering.setEllipsize(TextUtils.TruncateAt.END);
        buffering.setShadowLayer(1.0f, 2.0f, 2.0f, 0xff000000);
        buffering.setTextSize(14.0f);
        buffering.setText("正在缓冲...");
        buffering.setTextColor(0xffffffff);

        mLoadingSpeed = new TextView(mContext);
        LinearLayout.LayoutParams lp_mLoadingSpeed = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_mLoadingSpeed.gravity = Gravity.CENTER;
        mLoadingSpeed.setEllipsize(TextUtils.TruncateAt.END);
        mLoadingSpeed.setShadowLayer(1.0f, 2.0f, 2.0f, 0xff000000);
        mLoadingSpeed.setTextSize(14.0f);
        // This call also moves mLastReadByte to the current count, because computeNetworkSpeed
        // updates the baseline each time it runs.
        mLoadingSpeed.setText(computeNetworkSpeed());
        mLoadingSpeed.setTextColor(0xffffffff);

        LinearLayout.LayoutParams loadingLAyoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingLayout.addView(buffering, loadingLAyoutLp);
        loadingLayout.addView(mLoadingSpeed, loadingLAyoutLp);

        loadingContent.addView(loadingLayout);
        loadingContent.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams loadingContentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        loadingContentLp.gravity = Gravity.CENTER;
        addView(loadingContent, loadingContentLp);

        // 类型3、4显示"正在加载"，不显示速度
        if (videoType == 3 || videoType == 4) {
            buffering.setText("正在加载...");
            // INVISIBLE rather than GONE keeps the speed text's space in the row, so the label
            // does not shift.
            mLoadingSpeed.setVisibility(INVISIBLE);
        } else {
            buffering.setText("正在缓冲...");
            mLoadingSpeed.setVisibility(VISIBLE);
        }
    }

    @Override
    public void start() {
        // setOneShot(false) makes the frames loop indefinitely rather than stopping on the last
        // one.
        if (null != mFrameDrawable && !mFrameDrawable.isRunning()) {
            mFrameDrawable.start();
            mFrameDrawable.setOneShot(false);
        }

        // Queued before the timer is scheduled, so the baseline is reset before the first sample.
        // That sample comes 1000 ms later and then every 1000 ms, so each delta spans one second.
        mHandler.sendEmptyMessage(REFRESH_RATE);
        // Any earlier timer is cancelled first so that only one timer posts samples. A cancelled
        // Timer cannot be scheduled again, so a new one is always created.
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            mTimer.schedule(new MyTimer(mHandler), 1000, 1000);

        } catch (Exception e) {
            // If scheduling fails, the stack trace is printed. The icon animation keeps running,
            // but the speed text is not refreshed.
            e.printStackTrace();

        }
    }

    @Override
    public void stop() {
        if (null != mFrameDrawable && mFrameDrawable.isRunning()) {
            mFrameDrawable.stop();
        }
        if (null != mTimer) {
            // mTimer is not cleared here. start() later cancels it again, which has no further
            // effect, and replaces it.
            mTimer.cancel();
        }
        if (mHandler != null) {
            // Removing every pending message drops any UPDATE_RATE or REFRESH_RATE already queued,
            // so the label stays as it was when stop() ran.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns the bytes received since the previous sample and always advances the baseline, so
     * consecutive calls measure disjoint intervals. For a 1000 ms timer period, the delta reads as
     * bytes per second.
     */
    private String computeNetworkSpeed() {
        long currentReadByte = TrafficStats.getTotalRxBytes();
        long tempSpeed = currentReadByte - mLastReadByte;
        String text;
        // A delta of exactly 1024 stays in the bytes branch and prints "1024Bytes/s", because both
        // thresholds are strict. A delta of exactly 1048576 prints "1024KB/s".
        if ((tempSpeed >= 0) && (tempSpeed < MAX_SPEED_SIZE)) {
            // Above 1 MiB this shows whole MiB plus one decimal digit, taken as (KB * 10 / 1024) %
            // 10. For example, 1,300,000 bytes is 1269 KB, and 12690 / 1024 = 12, giving "1.2MB/s".
            if (tempSpeed > (1048576L)) {
                String value = String.valueOf(tempSpeed / (1024 * 1024));
                // The decimal part appears whenever (KB * 10) % 1024 is non-zero, even if the
                // digit is 0. For 1025 KB, 10250 % 1024 = 10 and 10250 / 1024 = 10, giving
                // "1.0MB/s". For exactly 2048 KB, 20480 % 1024 = 0, giving "2MB/s".
                String endValue = ((tempSpeed / 1024) * 10) % 1024 > 0 ? "."
                        + (((tempSpeed / 1024) * 10) / 1024) % 10 + "MB/s" : "MB/s";
                text = value + endValue;
            } else if (tempSpeed > 1024) {
                // Integer division truncates, so 2047 bytes prints "1KB/s".
                text = (tempSpeed / 1024) + "KB/s";
            } else {
                text = tempSpeed + "Bytes/s";
            }
        } else {
            // Negative deltas, such as after the system counter resets, and deltas of 100 MiB or
            // more are shown unscaled.
            text = tempSpeed + "Bytes/s";
        }
        mLastReadByte = currentReadByte;

        return text;
    }

    /**
     * 
     * Class Description: 定时器
     */
    private static class MyTimer extends TimerTask {

        /**
         * A weak reference keeps the Timer thread from holding the handler strongly. Once the
         * handler has been collected, run() posts nothing.
         */
        private WeakReference<Handler> mHandlerRef;

        public MyTimer(Handler aHandler) {
            mHandlerRef = new WeakReference<Handler>(aHandler);
        }

        @Override
        public void run() {
            Handler mHandler = mHandlerRef.get();
            if (mHandler != null) {
                mHandler.sendEmptyMessage(UPDATE_RATE);
            }
        }
    };
    
    /**
     * Resets the baseline to the current system-wide received-byte count, so the next
     * computeNetworkSpeed call measures from now.
     */
    private void refreshLastReadByte() {
        mLastReadByte = TrafficStats.getTotalRxBytes();
    }
    
    /**
     * Total received bytes at the last sample. It is read and written on the handler's thread and
     * also set from the constructor.
     */
    private long mLastReadByte = 0;
    
    /**
     * Only the values 3 and 4 are treated differently: they show the loading label and hide the
     * speed text.
     */
    private int videoType;
    
    @Override
    public void addViewTo(final ViewGroup viewGroup) {
        // Standard ViewGroup rules apply: adding a view that already has a parent throws
        // IllegalStateException, so callers remove it first.
        viewGroup.addView(this);
    }

    @Override
    public void removeViewFrom(final ViewGroup viewGroup) {
        viewGroup.removeView(this);
    }
    
    @Override
    public void setViewVisibility(final int visibility) {
        // Changes only this view's visibility. The animation and the timer keep running until
        // stop() is called.
        setVisibility(visibility);
    }
}
