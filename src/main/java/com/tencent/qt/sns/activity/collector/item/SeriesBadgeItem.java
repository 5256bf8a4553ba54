/*
 * Binds one badge group as a row in a series list: a background, the title with a badge prefix,
 * the description, an icon, and an action button. The button is enabled only for an owned group
 * that is not the main badge, and dispatches interaction 1 when clicked. Tapping the row reports
 * the click and opens BadgeGroupDialog with the group's badges, without the start index that the
 * grid item passes.
 */
package com.tencent.qt.sns.activity.collector.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorReportHelper;
import com.tencent.qt.sns.activity.collector.pojo.BadgeGroup;
import com.tencent.qt.sns.activity.collector.viewadapter.BadgeGroupDialog;
import com.tencent.qt.sns.ui.common.SafeClickListener;

public class SeriesBadgeItem extends BaseItem {

    public SeriesBadgeItem(Context context, Bundle extra, Object data, ItemMetaData metaData, int position, String dispType) {
        super(context, extra, data, metaData, position, dispType);
    }

    @Override
    public void onClick(Context context) {
        final BadgeGroup group = (BadgeGroup) this.data;
        CollectorReportHelper.reportBadgeDetailClick(CollectorReportHelper.ClickSource.CS_SERIES);
        BadgeGroupDialog dialog = new BadgeGroupDialog(context);
        dialog.showBadges(group.getBadgeList());
        dialog.show();
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int size, boolean flipping) {
        holder.getRootView().setBackgroundResource(R.drawable.common_item_bg);
        final BadgeGroup group = (BadgeGroup) this.data;
        holder.setText(R.id.tv_title, "徽章：" + group.getTitle());
        holder.setText(R.id.tv_desc, group.getDesc());
        ((ImageView) holder.findView(R.id.iv_icon)).setImageResource(R.drawable.collector_badge_icon_default);
        ImageLoader.getInstance().displayImage(group.getPicUrl(), (ImageView) holder.findView(R.id.iv_icon));
        TextView tvAction = (TextView) holder.findView(R.id.btn_action);

        tvAction.setText(group.hasGotByMyself() ? (group.isMainBadge() ? "已展示" : "展示徽章") : "未解锁");
        // Clicks are blocked by the disabled state rather than by a check in the listener: a main
        // badge or a locked group cannot be chosen.
        if (group.isMainBadge() || !group.hasGotByMyself()) {
            tvAction.setEnabled(false);
        } else {
            tvAction.setEnabled(true);
        }

        // The listener dispatches without checking flags and relies on the enabled state set just
        // above to keep it from firing for main or locked groups.
        tvAction.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                dispatchInteract(1);
            }
        });
    }
}
