/*
 * Shows one collector series row by handing the SeriesItemData to a SeriesItemViewAdapter attached
 * to the row's root view. Padding is then applied from the shared helper according to the row's
 * position in the list.
 */
package com.tencent.qt.sns.activity.collector.item;

import android.content.Context;
import android.os.Bundle;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.CollectorSeriesActivity;
import com.tencent.qt.sns.activity.collector.viewadapter.SeriesItemData;
import com.tencent.qt.sns.activity.collector.viewadapter.SeriesItemViewAdapter;

/**
 * Series row; tapping opens CollectorSeriesActivity with the series id (the list proxy's getTitle
 * returns it).
 */
public class SeriesItem extends BaseItem {

    public SeriesItem(Context context, Bundle viewParam, Object data, ItemMetaData metaData, int machineType, String machineTypeLabel) {
        super(context, viewParam, data, metaData, machineType, machineTypeLabel);
    }

    @Override
    public void onClick(Context context) {
        CollectorSeriesActivity.start(context, ((SeriesItemData) data).getTitle());
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int count, boolean isLastItem) {
        SeriesItemData data = (SeriesItemData) this.data;

        // A new adapter is created on every bind and attached to the current root view, so it
        // keeps no state between binds.
        SeriesItemViewAdapter viewAdapter = new SeriesItemViewAdapter(context);
        viewAdapter.setData(data);
        viewAdapter.attach(holder.getRootView());

        // The padding helper receives both position and count, so the first and last rows can be
        // padded differently from the rows between them.
        CollectorCommon.getPaddingHelper().applyPadding(holder.getRootView(), position, count);
    }
}
