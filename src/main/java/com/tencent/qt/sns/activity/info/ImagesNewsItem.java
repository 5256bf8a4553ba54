/*
 * Binds one news entry into a row showing a title, a relative publication date and three
 * thumbnails, reusing the row's ViewHolder2 tag when the passed view has one. In edit mode the
 * title ignores read state, and a selection icon shows whether the entry is selected.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qtcf.step.CFContext;

public class ImagesNewsItem {
    /**
     * Computed once per instance from the screen width. For example, a 1080 px screen with 40 dp =
     * 120 px gives 960 * 24 / 111.6 = 206 after truncation.
     */
    private int imageWidth = (int) ((DeviceManager.getScreenWidth(CFContext.getContext()) - DeviceManager.dpToPx(CFContext.getContext(), 40)) * 24.0f / 111.6f);

    protected ImagesNewsItem(NewsEntry entry) {

    }

    public View bindView(Context context, View convertView, NewsEntry entry, boolean isEdit) {
        ViewHolder2 viewHolder;

        // A view is reused only when its tag is a ViewHolder2; any other view is replaced by a
        // fresh inflate.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder2)) {
            viewHolder = new ViewHolder2();
            convertView = View.inflate(context, R.layout.news_item_images_ex, null);
            viewHolder.icon1 = (ImageView) convertView.findViewById(R.id.news_icon);
            viewHolder.icon2 = (ImageView) convertView.findViewById(R.id.news_icon2);
            viewHolder.icon3 = (ImageView) convertView.findViewById(R.id.news_icon3);
            viewHolder.container1 = (ViewGroup) convertView.findViewById(R.id.news_icon_parent);
            viewHolder.container2 = (ViewGroup) convertView.findViewById(R.id.news_icon_parent2);
            viewHolder.container3 = (ViewGroup) convertView.findViewById(R.id.news_icon_parent3);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.news_title_tv);
            viewHolder.pubDateText = (TextView) convertView.findViewById(R.id.news_pub_date_tv);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.new_icon_count);
            viewHolder.playCountText = (TextView) convertView.findViewById(R.id.news_play_cnt_tv);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder2) convertView.getTag();
        }
        viewHolder.titleText.setText(entry.title);
        // The count and play-count labels are hidden on every bind of this row.
        viewHolder.countText.setVisibility(View.GONE);

        viewHolder.playCountText.setVisibility(View.GONE);
        viewHolder.pubDateText.setText(TimeUtils.formatRelativeDate(entry.publicationDate));

        // Read entries get the read title color only outside edit mode; in edit mode every title
        // uses the normal color.
        if (entry.isRead && !isEdit) {
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.news_list_item_title_readed));
        } else {
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.news_list_item_title));
        }

        // Thumbnails are set only when there are exactly three URLs. With any other count the
        // three icons are left as they are.
        if (entry.imageUrls != null && entry.imageUrls.length == 3) {
            Common.displayImageWithPlaceholder(entry.imageUrls[0], viewHolder.icon1, R.drawable.image_default_icon);
            Common.displayImageWithPlaceholder(entry.imageUrls[1], viewHolder.icon2, R.drawable.image_default_icon);
            Common.displayImageWithPlaceholder(entry.imageUrls[2], viewHolder.icon3, R.drawable.image_default_icon);
        }

        // In edit mode the select icon is shown with a checked or unchecked background taken from
        // entry.isSelected; otherwise it is hidden.
        if (isEdit) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
            if (!entry.isSelected) {
                viewHolder.selectIcon.setBackgroundResource(R.drawable.chat_checkbox_unchecked);
            } else {
                viewHolder.selectIcon.setBackgroundResource(R.drawable.select_icon_red);
            }
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Child views of one row, kept as its tag so that rebinding skips findViewById.
     */
    static class ViewHolder2 {
        ImageView icon1;
        ImageView icon2;
        ImageView icon3;
        TextView titleText;
        TextView pubDateText;
        ImageView selectIcon;

        TextView countText;
        TextView playCountText;
        ViewGroup container1;
        ViewGroup container2;
        ViewGroup container3;
    }
}
