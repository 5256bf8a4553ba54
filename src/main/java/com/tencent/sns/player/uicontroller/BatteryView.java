/*
 * Image view that shows a battery icon for the device's charge state. While attached to a window
 * it registers a receiver for ACTION_BATTERY_CHANGED. Each broadcast stores status and a 0–100
 * level in the fields and calls updateBattery, which picks an asset image. Detaching unregisters
 * and drops the receiver, and the next attach builds a new one, so the view can be attached and
 * detached repeatedly.
 */
package com.tencent.sns.player.uicontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BatteryView extends ImageView {
	private int status = -1; /* 充电状态 */
	private int level = -1; /* 当前电量 */
	private Context mContext;
	private BroadcastReceiver receiver;

	public BatteryView(Context context) {
		super(context);
		initView(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// receiver is null after a detach, so a re-attach creates a fresh receiver before
		// registering it.
		if (null == receiver) {
			initView(mContext);
		}
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
		// right away rather than at the next change.
		mContext.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (null != receiver) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDetachedFromWindow();
	}

	private void updateBattery(int status, int level) {
		// Broadcasts arriving while the view is not VISIBLE update the fields but leave the icon
		// unchanged.
		if (getVisibility() == View.VISIBLE) {
			// Charging and full status are tested before the level, so they override any
			// percentage.
			if (BatteryManager.BATTERY_STATUS_CHARGING == status) /* 充电状态 */{
				this.setImageDrawable(Utils.DRAWABLEFROMASSETS("battery_charging.png",
						Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
			} else if (BatteryManager.BATTERY_STATUS_FULL == status) /* 充满电状态 */
			{
				this.setImageDrawable(Utils.DRAWABLEFROMASSETS("battery_full.png",
						Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
			} else if (level >= 90) /* 电量在x以上 */
			{
				this.setImageDrawable(Utils.DRAWABLEFROMASSETS("battery_100.png",
						Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
			} else if (level >= 65) // 电量在x以上
			{
				this.setImageDrawable(Utils.DRAWABLEFROMASSETS("battery_80.png",
						Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
			} else if (level >= 35) // 电量在x以上
			{
				this.setImageDrawable(Utils.DRAWABLEFROMASSETS("battery_50.png",
						Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
			} else if (level >= 15) // 电量在x以上
			{
				this.setImageDrawable(Utils.DRAWABLEFROMASSETS("battery_20.png",
						Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
			} else // 电量在x以下
			{
				// Also reached when level is -1 (unknown), so missing data shows this icon unless
				// charging or full.
				this.setImageDrawable(Utils.DRAWABLEFROMASSETS("battery_10.png",
						Utils.DIRECTORY.COMMON, mContext, Utils.sDensity / 2));
			}
		}
	}
	
	private void initView(Context context) {
		this.mContext = context;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// Integer percentage: rawlevel 45 with scale 50 gives 90, which selects
				// battery_100. A negative rawlevel or a non-positive scale gives -1.
				level = (rawlevel < 0 || scale <= 0) ? -1 : rawlevel * 100 / scale;
				updateBattery(status, level);
			}
		};
	}
}
