/*
 * Binds one Badge into the new-badge dialog: its picture, loaded with options built around the
 * default badge icon, plus its title and description; tapping the row does nothing.
 */
package com.tencent.qt.sns.activity.collector.item;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.pojo.Badge;

public class NewBadgeDialogItem extends BaseItem {

    public NewBadgeDialogItem(Context context, Bundle extra, Object data, ItemMetaData metaData, int position, String dispType) {
        super(context, extra, data, metaData, position, dispType);
    }

    @Override
    public void onClick(Context context) {
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int size, boolean flipping) {
        Badge badge = (Badge) this.data;
        // The default badge drawable is passed to displayOptionsFor, and those options are used
        // while the picture loads from the badge's URL.
        ImageLoader.getInstance().displayImage(badge.getPicUrl(),
                (ImageView) holder.findView(R.id.pic_view),
                CollectorCommon.displayOptionsFor(R.drawable.collector_badge_icon_default));
        holder.setText(R.id.title_view, badge.getTitle());
        holder.setText(R.id.desc_view, badge.getDesc());
    }
}
