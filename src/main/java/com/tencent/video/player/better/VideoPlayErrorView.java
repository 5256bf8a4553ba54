/*
 * Error panel with a message line and a reopen control. Clicks on reopen are forwarded to whatever
 * ReopenOnClickListener is set at click time.
 */
package com.tencent.video.player.better;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.video.player.R;

public class VideoPlayErrorView extends LinearLayout {

	private TextView errorInfoView;
	private TextView reopenButton;
	private ReopenOnClickListener reopenListener;
	public void setReopenOnClickListener(ReopenOnClickListener listener) {
		// Replaces any previous listener. Passing null turns reopen clicks into no-ops.
		reopenListener = listener;
	}

	public VideoPlayErrorView(Context context) {
		super(context);
		init(context);
	}

	public VideoPlayErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoPlayErrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.play_errorview, this, true);
		errorInfoView = (TextView) findViewById(R.id.error_info);
		reopenButton = (TextView) findViewById(R.id.reopen);
		reopenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is looked up on each click, so it can be set after construction.
				if (reopenListener != null) {
					reopenListener.onReopenClick(v);
				}
			}
		});
	}

	public static interface ReopenOnClickListener {
		public void onReopenClick(View reopenButton);
	}
}
