/*
 * A section adapter whose list items are made by a default builder from an item layout and an item
 * class. setItems2 turns raw data objects into items through that builder, passing the section's
 * extras, and hands them with a size limit to the inherited setItems.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View.OnClickListener;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dsutils.misc.FPUtils;

import java.util.List;

public class SimpleListSectionViewAdapter extends ListSectionViewAdapter {
	public SimpleListSectionViewAdapter(Context context, String title, int titleExtraLayoutId, int bodyLayoutId, int listViewId, int emptyViewId, int itemLayoutId, Class<? extends BaseItem> itemClass, Bundle extras, String defaultMessage, OnClickListener retryClickListener, String seeAllText, OnClickListener itemClickListener) {
		super(context, title, titleExtraLayoutId, bodyLayoutId, listViewId, emptyViewId, SimpleItemBuilder.createDefault(itemLayoutId, itemClass), extras, defaultMessage, retryClickListener, seeAllText, itemClickListener);
	}
	/**
	 * Variant without a title extra layout, which passes 0 in its place.
	 */
	public SimpleListSectionViewAdapter(Context context, String title, int bodyLayoutId, int listViewId, int emptyViewId, int itemLayoutId, Class<? extends BaseItem> itemClass, Bundle extras, String defaultMessage, OnClickListener retryClickListener, String seeAllText, OnClickListener itemClickListener) {
		this(context, title, 0, bodyLayoutId, listViewId, emptyViewId, itemLayoutId, itemClass, extras, defaultMessage, retryClickListener, seeAllText, itemClickListener);
	}

	/**
	 * Maps each element through itemBuilder.createItem in list order. The two-argument call
	 * resolves to the inherited setItems for built items rather than the one-argument overload
	 * below, so there is no recursion.
	 */
	public <T> void setItems2(List<T> dataList, int maxSize) {
		setItems(FPUtils.map(dataList, new FPUtils.MapOp<T, BaseItem>() {
			@Override
			public BaseItem apply(T t) {
				return itemBuilder.createItem(context, extras, t);
			}
		}), maxSize);
	}

	public <T> void setItems(List<T> dataList) {
		// Passes -1 as maxSize; how that value is read is left to the inherited setItems.
		setItems2(dataList, -1);
	}
}
