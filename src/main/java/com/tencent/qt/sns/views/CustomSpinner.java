/*
 * Extends the Spinner click so that, once the dropdown popup is open, its list gets a 3 dp
 * scrollbar with the app's own thumb and track drawables, pinned to the right edge. It only does
 * this on API 16 and up, and it reaches private fields and methods of View, Spinner and the
 * scrollbar cache by name. Any lookup or call that fails is printed and ignored, so the click
 * itself still works.
 */
package com.tencent.qt.sns.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.step.CFContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(16)
	@Override
    public boolean performClick() {
        // The super call runs first because it shows the popup, and a ListPopupWindow only builds
        // its ListView when shown. Before that, getListView would return null.
        boolean b = super.performClick();
        try {
        	// Restyle the popup list's scrollbar through reflection on framework internals
        	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        		Field f = Spinner.class.getDeclaredField("mPopup");
	            f.setAccessible(true);
	            // This cast only holds when the spinner uses dropdown mode. In dialog mode mPopup
	            // has another type, and the resulting ClassCastException goes to the catch below.
	            ListPopupWindow popupWindow = (ListPopupWindow) f.get(this);
	            ListView listView = popupWindow.getListView();
	            listView.setScrollBarSize(DeviceManager.dpToPx(CFContext.getContext(), 3.0F));
	            Field f2 = View.class.getDeclaredField("mScrollCache");
	            f2.setAccessible(true);
	            // The scrollability cache holds the scrollbar drawable whose thumb and track are
	            // replaced below.
	            Object scrollabilityCache = f2.get(listView);
	            Field f3 = scrollabilityCache.getClass().getDeclaredField("scrollBar");
	            f3.setAccessible(true);
	            Object scrollBarDrawable = f3.get(scrollabilityCache);
	            // The method is looked up on the runtime class of the drawable, so it has to exist
	            // there by this exact name and with a Drawable parameter.
	            Method method = scrollBarDrawable.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
	            method.setAccessible(true);
	            method.invoke(scrollBarDrawable, getResources().getDrawable(R.drawable.scrollbar_thumb_bg));
	            Method method2 = scrollBarDrawable.getClass().getDeclaredMethod("setVerticalTrackDrawable", Drawable.class);
	            method2.setAccessible(true);
	            method2.invoke(scrollBarDrawable, getResources().getDrawable(R.drawable.scrollbar_track_bg));
	            Field mVerticalScrollbarPosition = View.class.getDeclaredField("mVerticalScrollbarPosition");
	            mVerticalScrollbarPosition.setAccessible(true);
	            mVerticalScrollbarPosition.set(listView, View.SCROLLBAR_POSITION_RIGHT);
        	}
        } catch (Exception e) {
            // Platforms where any field or method is missing end up here. The popup stays open
            // with its default scrollbar.
            e.printStackTrace();
        }
        // This is the result of the original click, whatever the restyling did.
        return b;
    }
}
