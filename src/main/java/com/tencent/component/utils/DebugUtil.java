package com.tencent.component.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.tencent.component.ComponentContext;

public class DebugUtil {

	private static Boolean debuggable;

	/**
	 * 尽量避免使用，尽量使用 isDebuggable()
	 * 
	 * @param context Context, 可以为空（为空的话，将默认恒等于false）
	 * 
	 * @return  是否处于调试模式
	 */
	@Deprecated
	public static boolean isDebuggable(Context context) {
		// A null context yields false without changing the cached value.
		if (debuggable == null && context != null) {
			ApplicationInfo info = context.getApplicationInfo();
			debuggable = (info != null && ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
		} else if (context == null) {
			return false;
		}
		return debuggable;
	}

	/**
	 * 判断当前是否是处于调试模式
	 */
	public static boolean isDebuggable() {
		return isDebuggable(ComponentContext.getContext());
	}
	
	private DebugUtil() {
		
	}

}
