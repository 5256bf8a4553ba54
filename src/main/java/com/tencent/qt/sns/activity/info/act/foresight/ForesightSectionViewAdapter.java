/*
 * Shows a titled, horizontally scrolling row of foresight cards. setData turns each
 * ForesightItemData into a ForesightItem through a shared item builder, drops nulls, builds a
 * title from the first entry's subscript and the count, and calls refresh. bindHolder pushes the
 * title and items into the views and hides the title, body and splitter when the list is empty.
 */
package com.tencent.qt.sns.activity.info.act.foresight;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.HorzScrollView;
import com.tencent.dslist.ItemBuilder;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForesightSectionViewAdapter extends ViewAdapter {

    @NonNull
    private String titleText = "";
    @NonNull
    private List<BaseItem> items = new ArrayList<>();
    @NonNull
    private final ItemBuilder itemBuilder;
    /**
     * Always null; passed as the extras for every created item and for the row adapter.
     */
    private final Bundle extras = null;

    public ForesightSectionViewAdapter(Context context) {
        super(context, R.layout.layout_act_foresight_section);

        // Each item uses layout_act_foresight_item and is created as a ForesightItem. Item data
        // must therefore be ForesightItemData for the casts in ForesightItem and in the title code
        // below.
        this.itemBuilder = SimpleItemBuilder.createDefault(R.layout.layout_act_foresight_item, ForesightItem.class);
    }

    public void setData(List<ForesightItemData> dataList) {
        // State is cleared first, so a null list empties the section and hides it on the next
        // bind.
        titleText = "";
        items.clear();

        if (dataList != null) {
            // The builder may return null for an entry; those nulls are removed before the count
            // is taken.
            items.addAll(FPUtils.map(dataList, new FPUtils.MapOp<ForesightItemData, BaseItem>() {
                @Override
                public BaseItem apply(ForesightItemData data) {
                    return itemBuilder.createItem(context, extras, data);
                }
            }));

            // 移除无效项
            items.removeAll(Collections.singleton(null));

            // 赋值标题
            if (!items.isEmpty()) {
                // Only the first entry's subscript is used, plus the item count. For example, a
                // subscript of Hot with three items gives Hot(3).
                titleText = String.format("%s(%s)", ((ForesightItemData) items.get(0).getData()).subscript, items.size());
            }
        }

        refresh();
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean isRecycle) {
        TextView titleView = (TextView) holder.findView(R.id.act_foresight_section_title_view);
        titleView.setText(titleText);

        HorzScrollView horzScrollView = (HorzScrollView) holder.findView(R.id.act_foresight_section_content_container_view);
        // A new BaseItemAdapter over the shared items list is built on every bind, and the row is
        // then scrolled back to its start.
        horzScrollView.setAdapter(new BaseItemAdapter(context, items, itemBuilder, extras, null));

        // 恢复滚动位置到起点
        horzScrollView.smoothScrollTo(0, 0);

        View bodyView = holder.findView(R.id.act_foresight_section_body_view);
        View belowSplitterView = holder.findView(R.id.act_foresight_section_below_splitter_view);
        // The title, body and splitter are hidden together when there are no items, which
        // collapses the section.
        titleView.setVisibility(hasItems() ? View.VISIBLE : View.GONE);
        bodyView.setVisibility(hasItems() ? View.VISIBLE : View.GONE);
        belowSplitterView.setVisibility(hasItems() ? View.VISIBLE : View.GONE);
    }
}
