/*
 * Returns whatever Context CFContext.getContext supplies, through one static method.
 */
package com.tencent.qt.base.share;

import android.content.Context;

import com.tencent.qtcf.step.CFContext;

public class ContextMgr
{
	public static Context getContext()
	{
		return CFContext.getContext();
	} 
}
