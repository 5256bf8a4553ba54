/*
 * Static helpers that read the screen orientation, density, pixel size and resources from the
 * Context passed in, and convert dp to pixels.
 */
package com.tencent.qt.alg.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

public final class DeviceManager {

	//判断当前屏幕是否是竖屏幕
	public static boolean isPortrait(Context context){
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * dp 转pix
	 * @param context 上下文
	 * @param dp dp值
	 * @return 像素值
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values; with
		// density 3.0 and dp 16.5, 49.5 + 0.5 gives 50.
		int px = (int) ((double) scale * dp + 0.5);
		return px;
	}
	
	public static Drawable getDrawableById(Context context, int resId){
	 	return context.getResources().getDrawable(resId);
	}
	 
	public static int getColorById(Context context, int resId){
	 	return context.getResources().getColor(resId);
	}
	
	public static float getDensity(final Context context){
		return context.getResources().getDisplayMetrics().density;
	}
	
	 /**
	 * desc:获取屏幕的宽度
	 */
	public static float getScreenWidth(Context context){
		// Returns the integer pixel count widened to float.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	/**
	 * desc:获取屏幕的高度
	 */
	public static float getScreenHeight(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
