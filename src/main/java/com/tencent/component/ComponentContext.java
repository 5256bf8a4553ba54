/*
 * Holds one static Android Context, exposed through getContext, in a class that cannot be
 * instantiated.
 */
package com.tencent.component;

import android.content.Context;

public class ComponentContext {

	private ComponentContext() {

	}

	private static Context context;
	
	public static Context getContext() {
		return context;
	}
}
