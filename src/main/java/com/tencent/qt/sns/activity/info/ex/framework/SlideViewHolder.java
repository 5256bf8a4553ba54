/*
 * Contract for a slide banner: create its root view inside a container, then bind items and titles
 * to it.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class SlideViewHolder
{
	public abstract View createView(Context context, ViewGroup container);
	
	public abstract void bindItems(List<BaseInfoItem> items);
	
	public abstract void setTitles(List<String> titles);
}
