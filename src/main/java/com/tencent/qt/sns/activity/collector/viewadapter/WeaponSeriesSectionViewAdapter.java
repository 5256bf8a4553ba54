/*
 * Shows the "所属系列" section, listing pre-built items in a wrap-content list through the ItemBuilder
 * supplied by the caller. setItems copies the given items, drops nulls and refreshes. bindHolder
 * restyles the shared reward-section layout with this section's title and colours, and hides the
 * whole section when the list is empty.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.CommonExAdapter;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.dslist.WrapContentListView;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeaponSeriesSectionViewAdapter extends ViewAdapter {

    private List<BaseItem> items = new ArrayList<>();

    private final ItemBuilder itemBuilder;

    public WeaponSeriesSectionViewAdapter(Context context, ItemBuilder itemBuilder) {
        super(context, R.layout.layout_collector_series_reward_section);
        this.itemBuilder = itemBuilder;
    }

    public void setItems(List<BaseItem> items) {
        this.items.clear();
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
            // Removes every null entry, not just the first, so [a, null, b, null] becomes [a, b].
            this.items.removeAll(Collections.singleton(null));
        }
        refresh();
    }


    public boolean hasItems() {
        return !CollectionUtils.isEmpty(items);
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean firstBind) {

        // 显示隐藏section
        holder.getRootView().setVisibility(hasItems() ? View.VISIBLE : View.GONE);
        WrapContentListView listView = (WrapContentListView) holder.findView(R.id.section_content_container_view);

        // The layout is shared with the reward section, so the title, colours, split bar and
        // spacer are set on every bind to give this section its own look.
        holder.getRootView().setBackgroundColor(context.getResources().getColor(R.color.common_color_26));
        holder.setText(R.id.tv_title, "所属系列");
        holder.setVisibility(R.id.split_bar_view,View.GONE);
        holder.setVisibility(R.id.space_view,View.VISIBLE);
        ((TextView)holder.findView(R.id.tv_title)).setTextColor(getContext().getResources().getColor(R.color.common_color_12));
        holder.setBackgroundColor(R.id.space_view,context.getResources().getColor(R.color.common_color_17));
        holder.setBackgroundColor(R.id.title_divider, context.getResources().getColor(R.color.common_color_17));

        // A new adapter is built on each bind over the current items, with the builder's size
        // passed alongside them.
        CommonExAdapter adapter = new CommonExAdapter(
                context, items, itemBuilder.size());
        listView.setAdapter(adapter);
    }

}
