/*
 * A SeekBar that keeps its thumb when the thumb is an AnimationDrawable, so callers can start and
 * stop the thumb's frame animation. setThumb stores or clears that reference. startThumbAnimation
 * and stopThumbAnimation do nothing while the stored thumb is null, which is the case for any
 * non-animated thumb.
 */
package com.tencent.sns.player.uicontroller.playerController;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Class Description: 自定义SeekBar，可以支持设置像AnimationDrawable这种thumb
 */
public class AnimaitonSeekBar extends SeekBar {

    public static final String TAG = "MediaPlayerMgr";

    public AnimaitonSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimaitonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimaitonSeekBar(Context context) {
        super(context);
    }

    /**
     * Set only by setThumb. It is non-null exactly when the current thumb is an AnimationDrawable.
     */
    private AnimationDrawable mThumb;

    @Override
    public void setThumb(Drawable thumb) {

        if (thumb != null && thumb instanceof AnimationDrawable) {
            mThumb = (AnimationDrawable) thumb;
            super.setThumb(mThumb);
        } else {
            mThumb = null;
            super.setThumb(thumb);
        }
    }

    public void startThumbAnimation() {

        if (mThumb == null) {
            return;
        }

        // If the thumb already shows its last frame, it is left there and not restarted.
        if (mThumb.getCurrent() == mThumb.getFrame(mThumb.getNumberOfFrames() - 1)) {
            return;
        }

        // The animation is stopped before it is started, and this happens only when it is not
        // already running, so repeated calls while it runs have no effect.
        if (!mThumb.isRunning()) {
            mThumb.stop();
            mThumb.start();
        }
    }

    public void stopThumbAnimation() {

        if (mThumb == null) {
            return;
        }

        // While running, the thumb is rewound to frame 0 before stopping, so it rests on the first
        // frame rather than mid-cycle.
        if (mThumb.isRunning()) {
            mThumb.selectDrawable(0);
            mThumb.stop();
            return;
        }

        // 设置第一帧
        if (mThumb.getCurrent() != mThumb.getFrame(0)) {
            mThumb.selectDrawable(0);
        }
    }
}
