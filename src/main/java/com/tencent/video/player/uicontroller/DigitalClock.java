/*
 * Shows the current time as a 24-hour kk:mm string. A Runnable reposts itself on a Handler at each
 * whole uptime second while the view is attached.
 */
package com.tencent.video.player.uicontroller;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 数字时钟控件
 */
public class DigitalClock extends TextView {

	public DigitalClock(Context context) {
		super(context);
		init(context);
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	Calendar calendar;
	String format;

	private void init(Context context) {
		if (calendar == null)
			calendar = Calendar.getInstance();

		format = "kk:mm";
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Each attach makes a new Handler and ticker. Detach removes the pending ticker, which
		// ends the self-repost chain.
		handler = new Handler();

		ticker = new Runnable() {
			public void run() {
				calendar.setTimeInMillis(System.currentTimeMillis());
				try {
					DigitalClock.this.setText(DateFormat.format(format, calendar));
				} catch (Exception e) {
				}
				
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Rounds up to the next whole uptime second: now = 12345 gives 13000, so updates
				// land on second boundaries.
				long next = now + (1000 - now % 1000);
				handler.postAtTime(ticker, next);
			}
		};

		ticker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (handler != null)
			handler.removeCallbacks(ticker);
	}

	private Handler handler;
	private Runnable ticker;

}
