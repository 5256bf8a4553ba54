/*
 * A SeekBar whose thumb can be a frame animation: setThumb keeps a reference only when the new
 * thumb is an AnimationDrawable, and the start and stop methods then play it or put it back on its
 * first frame. With any other thumb, or none, both methods do nothing. Callers decide when to call
 * them, since nothing here ties them to seeking.
 */
package com.tencent.video.player.uicontroller.playerController;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class AnimaitonSeekBar extends SeekBar {
    private AnimationDrawable thumbAnimation;

    public AnimaitonSeekBar(Context context) {
        super(context);
    }

    public AnimaitonSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AnimaitonSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Remembers the thumb only when it is an AnimationDrawable; other thumbs clear it.
     */
    @Override
    public void setThumb(Drawable thumb) {
        this.thumbAnimation = thumb instanceof AnimationDrawable ? (AnimationDrawable) thumb : null;
        super.setThumb(thumb);
    }

    public void startThumbAnimation() {
        // Does nothing while the thumb is running or already shows its last frame; otherwise stop
        // then start begins a fresh run.
        if (this.thumbAnimation != null && this.thumbAnimation.getCurrent() != this.thumbAnimation.getFrame(this.thumbAnimation.getNumberOfFrames() - 1) && !this.thumbAnimation.isRunning()) {
            this.thumbAnimation.stop();
            this.thumbAnimation.start();
        }
    }

    public void stopThumbAnimation() {
        if (this.thumbAnimation != null) {
            if (this.thumbAnimation.isRunning()) {
                // Selecting frame 0 before stopping leaves the thumb on its first frame rather
                // than wherever playback had reached; a stopped thumb on another frame is reset
                // too.
                this.thumbAnimation.selectDrawable(0);
                this.thumbAnimation.stop();
            } else if (this.thumbAnimation.getCurrent() != this.thumbAnimation.getFrame(0)) {
                this.thumbAnimation.selectDrawable(0);
            }
        }
    }
}
