/*
 * A buffering overlay: a FrameLayout holding a centred row with a looping frame animation, a fixed
 * label and a text showing the device's download rate. show() starts the animation, resets the
 * byte baseline through handler message 2, then schedules a Timer task that posts message 1 every
 * 500 ms, and the handler rewrites the rate text. hide() stops the animation, cancels the timer
 * and drops queued messages. The rate comes from TrafficStats total received bytes over
 * SystemClock.elapsedRealtime, with lastRxBytes and lastRxTime as a shared baseline that each
 * reading moves forward. attachTo and detachFrom add or remove the overlay from a parent.
 */
package com.tencent.video.player.uicontroller.playerController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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

import com.tencent.video.player.uicontroller.Utils;
import com.tencent.video.player.uicontroller.playerController.api.ILoading;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载页
 */
public class Loading extends FrameLayout implements ILoading {

    private TextView speedText;
    /**
     * Built in initViews from up to 30 frames; a frame whose drawable fails to load is skipped.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * Replaced on each show(); a cancelled Timer cannot schedule again, so a new one is made every
     * time.
     */
    private Timer refreshTimer;
    private Context context;
    /**
     * Bound to the looper of the thread that constructs the view, so rate updates touch the
     * TextView on that thread and not on the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        // getSpeedText also moves the baseline, so each refresh reports only the
                        // interval since the previous one.
                        Loading.this.speedText.setText(Loading.this.getSpeedText());
                        return;
                    case 2:
                        // Resets the baseline without changing the text.
                        Loading.this.recordRxBytes();
                        return;
                    default:
                        return;
                }
            }
        }
    };
    /**
     * Baseline for the rate; the constructor fills both fields before any reading.
     */
    private long lastRxBytes = 0;
    private long lastRxTime = 0;

    /**
     * Runs on the Timer's own background thread and only posts a message. The weak reference keeps
     * the task from holding the handler, and through it this view, once nothing else does.
     */
    private static class SpeedRefreshTask extends TimerTask {
        private WeakReference<Handler> handlerRef;

        public SpeedRefreshTask(Handler handler) {
            this.handlerRef = new WeakReference<>(handler);
        }

        @Override // java.util.TimerTask, java.lang.Runnable
        public void run() {
            Handler handler = this.handlerRef.get();
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Pivots 0.5f, 0.5f relative to self turn the view once around its centre in
     * 1000 ms, slowing toward the end.
     */
    public RotateAnimation getRotateAnimation() {
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setDuration(1000L);
        return rotate;
    }

    /**
     * Skips a null animation or frame, so a drawable that fails to load just shortens the loop.
     */
    private void addFrame(AnimationDrawable animation, Drawable frame, int duration) {
        if (!(animation == null || frame == null)) {
            animation.addFrame(frame, duration);
        }
    }

    private void initViews() {
        this.loadingAnimation = new AnimationDrawable();
        // f / 4.0f equals 3 * density / 4, the same value passed for every frame; with density 2
        // it is 1.5.
        float f = Utils.density * 3.0f;
        // Each frame lasts 50 ms, so 30 loaded frames give a 1.5 s cycle.
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading00.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, f / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading01.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading02.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading03.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading04.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading05.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading06.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading07.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading08.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading09.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading10.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading11.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading12.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading13.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading14.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading15.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading16.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading17.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading18.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading19.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading20.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading21.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading22.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading23.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading24.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading25.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading26.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading27.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading28.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        addFrame(this.loadingAnimation, Utils.loadDrawable("loading29.png", Utils.DIRECTORY.CONTROLLERBASE, this.context, (3.0f * Utils.density) / 4.0f), 50);
        // One horizontal row, centred: animation, label, then the rate text.
        LinearLayout loadingFrameLayout = new LinearLayout(this.context);
        loadingFrameLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadingFrameLayout.setGravity(Gravity.CENTER);
        ImageView view = new ImageView(this.context);
        view.setImageDrawable(this.loadingAnimation);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins scale with density; at density 2 the right margin is 8 px and the left 4 px.
        p.rightMargin = (int) (4.0f * Utils.density);
        p.leftMargin = (int) (2.0f * Utils.density);
        loadingFrameLayout.addView(view, p);
        TextView textView = new TextView(this.context);
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).gravity = Gravity.CENTER;
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // -16777216 is 0xFF000000, opaque black, used for the shadow; -1 below is opaque white
        // text.
        textView.setShadowLayer(1.0f, 2.0f, 2.0f, -16777216);
        textView.setTextSize(14.0f);
        // Fixed buffering label shown next to the animation.
        textView.setText("正在缓冲...");
        textView.setTextColor(-1);
        this.speedText = new TextView(this.context);
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).gravity = Gravity.CENTER;
        this.speedText.setEllipsize(TextUtils.TruncateAt.END);
        this.speedText.setShadowLayer(1.0f, 2.0f, 2.0f, -16777216);
        this.speedText.setTextSize(14.0f);
        // The constructor recorded the baseline just before, so this first reading covers only the
        // short time since then.
        this.speedText.setText(getSpeedText());
        this.speedText.setTextColor(-1);
        LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingFrameLayout.addView(textView, params_text);
        // A fixed 100 dp width keeps the row the same width as the rate string grows or shrinks.
        LinearLayout.LayoutParams glayoutParams = new LinearLayout.LayoutParams(DeviceUtils.dp2px(this.context, 100.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingFrameLayout.addView(this.speedText, glayoutParams);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The row fills the overlay and its own gravity centres the children.
        addView(loadingFrameLayout, layoutParams);
    }

    @Override
    public void show() {
        // Starts only an animation that exists and is idle; setOneShot(false) makes it loop
        // instead of stopping at the last frame.
        if (!(this.loadingAnimation == null || this.loadingAnimation.isRunning())) {
            this.loadingAnimation.start();
            this.loadingAnimation.setOneShot(false);
        }
        // Posting message 2 resets the baseline before the first refresh 200 ms later, so the
        // first rate is not averaged over the whole time since the last hide.
        this.handler.sendEmptyMessage(2);
        // Cancelling first keeps repeated show() calls from leaving several timers posting
        // refreshes.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.refreshTimer = new Timer();
        // First refresh after 200 ms, then one every 500 ms until hide() or the next show().
        this.refreshTimer.schedule(new SpeedRefreshTask(this.handler), 200, 500);
    }

    @Override
    public void hide() {
        if (this.loadingAnimation != null && this.loadingAnimation.isRunning()) {
            this.loadingAnimation.stop();
        }
        // The Timer is only cancelled, not cleared; show() replaces it with a new one.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        if (this.handler != null) {
            // Removing every queued message keeps a refresh already posted by the timer from
            // updating the text after hiding.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The baseline is recorded before initViews, which reads the rate, and context must be set
     * first because initViews builds every child from it.
     */
    public Loading(Context context) {
        super(context);
        recordRxBytes();
        this.context = context;
        initViews();
    }

    /**
     * Reports the receive rate since the previous call and makes the current total the new baseline,
     * so every call consumes the interval.
     */
    private String getSpeedText() {
        String res;
        long total = TrafficStats.getTotalRxBytes();
        long now = SystemClock.elapsedRealtime();
        // Bytes received since the baseline.
        long speed = total - this.lastRxBytes;
        // When no time has passed the division is skipped and the raw byte difference is used as
        // the rate.
        if (now > this.lastRxTime) {
            // Example: 300000 bytes over 500 ms gives 300000 * 1000 / 500 = 600000 bytes per
            // second.
            speed = speed * 1000 / (now - this.lastRxTime);
        }
        // A negative rate, such as the -1 TrafficStats returns when the counter is unsupported, or
        // one of 100 MiB/s or more, is shown unscaled in bytes.
        if (speed < 0 || speed >= 104857600) {
            res = speed + "Bytes/s";
        } else if (speed > 1048576) {
            String res2 = String.valueOf(speed / 1024 / 1024);
            // Example: speed 1200000 gives 1171 KiB; 11710 % 1024 = 446 > 0, so the tenth digit is
            // 10 * (1171 % 1024) / 1024 = 1470 / 1024 = 1, giving "1.1MB/s".
            if ((speed / 1024) * 10 % 1024 > 0) {
                // one decimal digit of the fractional megabyte
                res2 = res2 + "." + ((10 * ((speed / 1024) % 1024)) / 1024) + "MB/s";
            } else {
                res2 = res2 + "MB/s";
            }
            res = res2;
        } else if (speed > 1024) {
            String res3 = (speed / 1024) + "KB/s";
            res = res3;
        } else {
            // Rates up to and including 1024 are shown in bytes.
            res = speed + "Bytes/s";
        }
        // Every call moves the baseline, whichever branch produced the text.
        this.lastRxBytes = total;
        this.lastRxTime = now;
        return res;
    }

    /**
     * Takes a fresh baseline without producing any text.
     */
    private void recordRxBytes() {
        this.lastRxBytes = TrafficStats.getTotalRxBytes();
        this.lastRxTime = SystemClock.elapsedRealtime();
    }


    @Override
    public void attachTo(ViewGroup viewgroup){
        // Added with the parent's default layout parameters.
        viewgroup.addView(this);

    }

    @Override
    public void detachFrom(ViewGroup viewgroup){
        viewgroup.removeView(this);
    }

    @Override
    public void setViewVisibility(int visibility){
        // Changes only the overlay's visibility; the animation and timer keep their state until
        // hide().
        setVisibility(visibility);
    }

}
