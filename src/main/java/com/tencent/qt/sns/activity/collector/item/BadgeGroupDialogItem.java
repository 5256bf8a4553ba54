/*
 * Binds one Badge inside the badge-group dialog: title, description, the time the user got it
 * (shown only when owned), the owner count, and a checked button labelled share or locked. Tapping
 * the button reports the click and shares the badge, but only when the user owns it. Tapping the
 * row itself does nothing.
 */
package com.tencent.qt.sns.activity.collector.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.CollectorReportHelper;
import com.tencent.qt.sns.activity.collector.pojo.Badge;

public class BadgeGroupDialogItem extends BaseItem {
    public BadgeGroupDialogItem(Context context, Bundle extra, Object data, ItemMetaData metaData, int position, String dispType) {
        super(context, extra, data, metaData, position, dispType);
    }

    @Override
    public void onClick(Context context) {
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int size, boolean flipping) {
        final Badge badge = (Badge) this.data;
        holder.setText(R.id.title_view, badge.getTitle());
        holder.setText(R.id.desc_view, badge.getDesc());
        TextView gotTimeView = (TextView) holder.findView(R.id.got_time_view);
        gotTimeView.setVisibility(badge.hasGotByMyself() ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden, so the view never keeps a previous badge's
        // time.
        gotTimeView.setText(String.format("获得时间：%s", badge.getGotDateByMyself()));
        holder.setText(R.id.got_uv_view, String.format("拥有人数：%s", badge.getTotalGotUV()));
        CheckedTextView ctv = (CheckedTextView) holder.findView(R.id.btn_view);
        ctv.setChecked(badge.hasGotByMyself());
        ctv.setText(badge.hasGotByMyself() ? "分享" : "未解锁");
        // The owned flag is checked again at click time, so a locked badge's button neither
        // reports nor shares.
        ctv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                if (badge.hasGotByMyself()) {
                    CollectorReportHelper.reportShareBadgeClick(CollectorReportHelper.ClickSource.CS_BADGE_GROUP_DIALOG);
                    CollectorCommon.shareBadge(context, badge);
                }
            }
        });
    }
}
