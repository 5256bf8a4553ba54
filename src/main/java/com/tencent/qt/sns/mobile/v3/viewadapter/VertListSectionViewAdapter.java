/*
 * Specialises the simple list section to a vertical list by fixing the list and empty-view ids to
 * vert_list_view and vert_empty_view. The constructors chain downward: the shortest supplies the
 * default container body layout, the middle one supplies 0 for the title extra layout, and the
 * longest passes everything to the parent.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View.OnClickListener;

import com.tencent.dslist.BaseItem;
import com.tencent.qt.sns.R;

public class VertListSectionViewAdapter extends SimpleListSectionViewAdapter {

	public VertListSectionViewAdapter(Context context, String title, int titleExtraLayoutId, int bodyLayoutId, int itemLayoutId, Class<? extends BaseItem> itemClass, Bundle extras, String defaultMessage, OnClickListener retryClickListener, String seeAllText, OnClickListener itemClickListener) {
		// The body layout must contain views with these two ids, because they are passed on as the
		// list id and the empty-view id.
		super(context, title, titleExtraLayoutId, bodyLayoutId, R.id.vert_list_view, R.id.vert_empty_view, itemLayoutId, itemClass, extras, defaultMessage, retryClickListener, seeAllText, itemClickListener);
	}
	public VertListSectionViewAdapter(Context context, String title, int bodyLayoutId, int itemLayoutId, Class<? extends BaseItem> itemClass, Bundle extras, String defaultMessage, OnClickListener retryClickListener, String seeAllText, OnClickListener itemClickListener) {
		this(context, title, 0, bodyLayoutId, itemLayoutId, itemClass, extras, defaultMessage, retryClickListener, seeAllText, itemClickListener);
	}
	public VertListSectionViewAdapter(Context context, String title, int itemLayoutId, Class<? extends BaseItem> itemClass, Bundle extras, String defaultMessage, OnClickListener retryClickListener, String seeAllText, OnClickListener itemClickListener) {
		// Uses layout_vert_list_section_container as the body, so callers need give only an item
		// layout and item class.
		this(context, title, 0, R.layout.layout_vert_list_section_container, itemLayoutId, itemClass, extras, defaultMessage, retryClickListener, seeAllText, itemClickListener);
	}
}
