/*
 * Keeps the image in step with the battery: each broadcast is reduced to a status and a
 * percentage, and updateBatteryIcon maps those to one of seven images. The Context used to
 * register is stored, so detach unregisters through that same Context.
 */
package com.tencent.video.player.uicontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tencent.video.player.uicontroller.Utils.DIRECTORY;

/**
 * Shows a battery icon from the sticky ACTION_BATTERY_CHANGED broadcast. Attaching the view
 * registers the receiver, and detaching the view unregisters it.
 */
public class BatteryView extends ImageView {

	public BatteryView(Context context) {
		super(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 当前电池状态
	 */
	private int batteryStatus = -1;
	private int batteryLevel = -1;
	private Context context;
	/**
	 * 电池广播接收器
	 */
	private BroadcastReceiver batteryReceiver;

	/**
	 * Charging and full status win over level. Otherwise level picks a band: for example, level 70
	 * is below 90 but at least 65, so it shows battery_80. An unknown level of -1 falls to the
	 * lowest band. Nothing changes while the view is not VISIBLE, so the icon can stay stale until
	 * the next broadcast arrives.
	 */
	private void updateBatteryIcon(int status, int level) {
		if (getVisibility() == View.VISIBLE) {
			if (BatteryManager.BATTERY_STATUS_CHARGING == status) {
				setImageDrawable(Utils.loadDrawable("battery_charging.png", DIRECTORY.COMMON, context, Utils.density / 2));
			} else if (BatteryManager.BATTERY_STATUS_FULL == status) {
				setImageDrawable(Utils.loadDrawable("battery_full.png", DIRECTORY.COMMON, context, Utils.density / 2));
			} else {
				if (level >= 90) {
					setImageDrawable(Utils.loadDrawable("battery_100.png", DIRECTORY.COMMON, context, Utils.density / 2));
				} else if (level >= 65) {
					setImageDrawable(Utils.loadDrawable("battery_80.png", DIRECTORY.COMMON, context, Utils.density / 2));
				} else if (level >= 35) {
					setImageDrawable(Utils.loadDrawable("battery_50.png", DIRECTORY.COMMON, context, Utils.density / 2));
				} else if (level >= 15) {
					setImageDrawable(Utils.loadDrawable("battery_20.png", DIRECTORY.COMMON, context, Utils.density / 2));
				} else {
					setImageDrawable(Utils.loadDrawable("battery_10.png", DIRECTORY.COMMON, context, Utils.density / 2));
				}
			}
		}
	}

	/**
	 * 初始化电池广播接收器
	 */
	private void initBatteryReceiver(Context context) {
		// Stored because onDetachedFromWindow unregisters through this field rather than through
		// getContext().
		this.context = context;
		batteryReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						-1);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// Reset first, so a broadcast that lacks level or scale yields -1 instead of the
				// previous reading.
				batteryLevel = -1;
				if (level >= 0 && scale > 0) {
					// Integer percentage: level 45 on scale 50 gives 90. The scale > 0 check above
					// prevents division by zero.
					batteryLevel = level * 100 / scale;
				}

				updateBatteryIcon(batteryStatus, batteryLevel);

			}

		};
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last value at
		// once and the icon is set without waiting for a change.
		this.context.registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Prevents a second receiver from being registered if attach runs again before a detach.
		if (batteryReceiver == null) {
			initBatteryReceiver(getContext());
		}
	}

	/**
	 * 清除广播接收器
	 */
	@Override
	protected void onDetachedFromWindow() {
		// The null check makes a repeated detach harmless. Once the receiver is cleared, attaching
		// the view again registers a new one.
		if (batteryReceiver != null) {
			context.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		super.onDetachedFromWindow();
	}

}
