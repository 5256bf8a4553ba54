/*
 * Loading indicator that inflates an animation and a speed label into itself. Speed text is
 * updated through a Handler. Message 1 shows the bytes received since the previous update, and
 * message 2 resets that baseline to the current device total. release stops the animation, cancels
 * the timer and drops queued messages, so no update runs afterwards.
 */
package com.tencent.video.player.better;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.video.player.R;

import java.util.Timer;

public class VideoLoading extends LinearLayout {

	private static String TAG = "VideoLoading";

	private TextView speedText;

	private AnimationDrawable loadingAnimation;
	private Timer timer;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg != null) {
				switch (msg.what) {
				case 1:
					speedText.setText(getSpeedText());
					break;
				case 2:
					resetRxBytes();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Device-wide received-byte total at the last update or reset. Starting from 0, an update
	 * before any reset measures all bytes since boot.
	 */
	private long lastRxBytes = 0L;

	public VideoLoading(Context context) {
		super(context);
		init(context);
	}

	public VideoLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoLoading(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.loading, this, true);
		speedText = (TextView) findViewById(R.id.speed);
		ImageView imageView = (ImageView) findViewById(R.id.animation);
		// Cast requires the layout's ImageView to hold an AnimationDrawable, or construction
		// fails.
		loadingAnimation = (AnimationDrawable) imageView.getDrawable();	
	}

	public void release() {
		if (loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		if (timer != null) {
			timer.cancel();
		}
		if (handler != null) {
			// A null token removes every queued message and callback on this handler, so no speed
			// update runs after release.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 根据上次记录的接收字节数计算下载速度文本
	 */
	private String getSpeedText() {
		long rxBytes = TrafficStats.getTotalRxBytes() ;
		long speed = rxBytes - lastRxBytes;
		String type;
		// Negative or very large deltas, such as the first read from a 0 baseline, are shown as
		// raw bytes without scaling.
		if (speed < 0 || speed >= 100 * 1024 * 1024) {
			type = String.valueOf(speed) + "Bytes/s";
			lastRxBytes = rxBytes;
			return type;
		} else if (speed > 1024 * 1024) {
			// Example: 1,600,000 bytes → 1 MB whole part; 1,600,000/1024*10 = 15620, 15620/1024 %
			// 10 = 5, giving "1.5MB/s".
			type = String.valueOf(speed / 1024 / 1024);
			type += speed / 1024 * 10 % 1024 > 0 ? ("." + speed / 1024 * 10 / 1024 % 10 + "MB/s") : "MB/s";
		} else if (speed > 1024) {
			// Integer division truncates: 5000 bytes gives "4KB/s". Exactly 1024 falls through to
			// the bytes branch ("1024Bytes/s"), and exactly 1,048,576 shows "1024KB/s".
			type = String.valueOf(speed / 1024) + "KB/s";
		} else {
			type = String.valueOf(speed) + "Bytes/s";
		}
		// Each call moves the baseline, so the text reflects bytes since the previous call, not
		// since a reset.
		lastRxBytes = rxBytes;
		return type;
	}

	private void resetRxBytes() {
		lastRxBytes = TrafficStats.getTotalRxBytes();
	}

	public void setViewVisibility(int visibility) {
		setVisibility(visibility);
	}
}
