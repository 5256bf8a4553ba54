/*
 * Drives a floating tip image through a short jump animation and then a one-shot frame animation.
 * playJumpBack rotates the image to -45 degrees and then moves it in two steps, each setting X and
 * Y translation together. When that sequence ends, it makes the view visible and calls shake,
 * which sets a drawable background and starts it as an AnimationDrawable. setImageView must be
 * called before either runnable runs, because every animator and shake act on the stored view.
 */
package com.tencent.qt.sns.newyear;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

public class FloatTipsViewControl {
	private ImageView imageView;
	private Context context;
	private boolean idle = true;

	public FloatTipsViewControl(Context context) {
		this.context = context;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Runs playJumpBack; as a Runnable it can be posted or delayed on a Handler or View.
	 */
	Runnable jumpBackRunnable = new Runnable() {
		@Override
		public void run() {
			playJumpBack();
		}
	};

	// Rotates the tip, moves it in two steps and starts the shake animation when done.
	private void playJumpBack() {
		TLog.debug("FloatTipsView", "JumpBackRed");
		ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0f, -45f);
		rotation.setDuration(50);

		// Translation values are absolute targets converted from dp to pixels, not offsets. Step2
		// therefore moves the view from (27, -27) dp to (48, -4) dp, which is 21 dp further right
		// and 23 dp lower.
		ObjectAnimator tranX1 = ObjectAnimator.ofFloat(imageView, "translationX", DeviceManager.dpToPx(context, 27f));
		tranX1.setDuration(50);
		ObjectAnimator tranY1 = ObjectAnimator.ofFloat(imageView, "translationY", DeviceManager.dpToPx(context, -27f));
		tranY1.setDuration(50);
		AnimatorSet step1 = new AnimatorSet();
		step1.playTogether(tranX1, tranY1);
		ObjectAnimator tranX2 = ObjectAnimator.ofFloat(imageView, "translationX", DeviceManager.dpToPx(context, 48f));
		tranX2.setDuration(50);
		ObjectAnimator tranY2 = ObjectAnimator.ofFloat(imageView, "translationY", DeviceManager.dpToPx(context, -4f));
		tranY2.setDuration(50);
		AnimatorSet step2 = new AnimatorSet();
		step2.playTogether(tranX2, tranY2);

		AnimatorSet set = new AnimatorSet();
		// The whole jump takes 150 ms: rotation, then step1, then step2, each lasting 50 ms.
		set.playSequentially(rotation, step1, step2);
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				imageView.setVisibility(View.VISIBLE);
				shake();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		set.start();

		idle = false;
	}

	/**
	 * Stops the frame animation only if shake has already created it; the null check covers
	 * running before any shake.
	 */
	Runnable stopShakeRunnable = new Runnable() {
		@Override
		public void run() {
			if (shakeAnimation != null) {
				shakeAnimation.stop();
			}
		}
	};
	AnimationDrawable shakeAnimation;

	public void shake() {
		TLog.debug("FloatTipsView", "shake");
		imageView.setBackgroundResource(R.drawable.lucky_money_hide);
		shakeAnimation = (AnimationDrawable) (imageView.getBackground());
		if (shakeAnimation != null) {
			// One-shot makes the frames play once and stop on the last frame instead of looping.
			shakeAnimation.setOneShot(true);
			shakeAnimation.start();
		}
	}
}
