package com.tencent.common.mvp.base.stub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Returning null for every tag leaves all view creation to the inflater.
 */
public class MvpLayoutInflaterFactory implements LayoutInflater.Factory {

	// creates no views, so the inflater falls back to its default handling
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return null;
	}

}
