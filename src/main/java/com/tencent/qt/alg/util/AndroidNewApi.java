package com.tencent.qt.alg.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * API版本号兼容性 
 * 
 */
public class AndroidNewApi {

    /**
     * 当前的Android API版本号是否大于等于参数的版本号
	 * 
     * @param apiLevel 需要对比的API版本号 
     * @return true if the current Android API level is at least apiLevel.
     */
    public static boolean isSdkAtLeast(int apiLevel) {
		return (android.os.Build.VERSION.SDK_INT >= apiLevel);
    }

	/**
	 * 设置背景
	 * 
	 * @param view View
	 * @param d 背景
	 */
    @SuppressLint("NewApi")
	public static void setBackgroundCompat(View view, Drawable d) {
    	if (AndroidNewApi.isSdkAtLeast(16)) {
    		view.setBackground(d);
    	} else {
    		view.setBackgroundDrawable(d);
    	}
    }

	/**
	 * 设置View透明度
	 * 
	 * @param view View 
	 * @param alpha 透明度
	 */
    public static void setAlphaCompat(View view, float alpha) {
    	if (AndroidNewApi.isSdkAtLeast(11)) {
    		setViewAlpha(view, alpha);
    	} else {
    		AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
    		alphaAnimation.setDuration(0);
    		alphaAnimation.setFillAfter(true);
    		view.startAnimation(alphaAnimation);
    	}
    }

	/**
	 * 设置View透明度
	 *
	 * @param view View
	 * @param alpha 透明度
	 */
    @TargetApi(11)
	private static void setViewAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}
}
