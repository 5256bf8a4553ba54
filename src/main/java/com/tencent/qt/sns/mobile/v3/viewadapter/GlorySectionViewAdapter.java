/*
 * A fixed grid section for glory screenshots. The constructor supplies the title, the item layout
 * and item class, an empty-state hint and the see-all text, and passes no retry listener. The item
 * adapter is replaced by PCGloryListAdapter, which works over the same items, item builder and
 * extras. Each bind hides the line above the body.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.dslist.BaseItemAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.v3.PCGloryListAdapter;
import com.tencent.qt.sns.mobile.v3.item.GlorySectionItem;

public class GlorySectionViewAdapter extends GridSectionViewAdapter {

    public GlorySectionViewAdapter(Context context, Bundle extras, View.OnClickListener footerClickListener) {
        super(context, "荣誉截图", R.layout.layout_groly_item, GlorySectionItem.class, extras, "游戏中使用TGP，" +
                "智能截取连杀图片，永久珍藏经典时刻", null, "查看全部截图", footerClickListener);
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean has_bound) {
        super.bindHolder(holder, has_bound);
        holder.setVisibility(R.id.body_above_line_view, View.GONE);
        holder.setVisibility(getAboveLineId(), View.GONE);
    }

    @Override
    protected BaseItemAdapter createItemAdapter() {
        return new PCGloryListAdapter(context, items, itemBuilder, extras, null);
    }
}
