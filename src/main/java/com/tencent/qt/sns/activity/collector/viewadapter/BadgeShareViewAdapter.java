/*
 * Binds one user's head image, name and description, plus one badge's image, title and
 * description, into the small share-image layout. setData swaps the source and refreshes the view.
 * DefaultData supplies empty strings, so a bind before any real data shows blank text and empty
 * image URLs.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;

public class BadgeShareViewAdapter extends ViewAdapter {
    /**
     * Starts with DefaultData so that bindHolder never reads a null source.
     */
    private Data data = new DefaultData();

    public BadgeShareViewAdapter(Context context) {
        super(context, R.layout.layout_collector_share_image_small);
    }

    public void setData(Data data) {
        // A null argument is replaced by the all-empty DefaultData.
        if (data == null) {
            data = new DefaultData();
        }
        this.data = data;
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean firstCreate) {
        // The head image uses the default head icon option, while the badge image below uses the
        // default badge icon.
        ImageLoader.getInstance().displayImage(data.getHeadPicUrl(),
                (ImageView) holder.findView(R.id.user_head_pic_view),
                CollectorCommon.displayOptionsFor(R.drawable.collector_head_icon_default));
        holder.setText(R.id.user_name_view, data.getUserName());
        holder.setText(R.id.user_desc_view, data.getUserDesc());

        ImageLoader.getInstance().displayImage(data.getBadgePicUrl(),
                (ImageView) holder.findView(R.id.badge_pic_view),
                CollectorCommon.displayOptionsFor(R.drawable.collector_badge_icon_default));
        holder.setText(R.id.badge_title_view, data.getBadgeTitle());
        holder.setText(R.id.badge_desc_view, data.getBadgeDesc());
    }

    public static class DefaultData implements Data {
        @Override
        @NonNull
        public String getHeadPicUrl() {
            return "";
        }

        @Override
        @NonNull
        public String getUserName() {
            return "";
        }

        @Override
        @NonNull
        public String getUserDesc() {
            return "";
        }

        @Override
        @NonNull
        public String getBadgePicUrl() {
            return "";
        }

        @Override
        @NonNull
        public String getBadgeTitle() {
            return "";
        }

        @Override
        @NonNull
        public String getBadgeDesc() {
            return "";
        }
    }

    public interface Data {
        @NonNull
        String getHeadPicUrl();

        @NonNull
        String getUserName();

        @NonNull
        String getUserDesc();

        @NonNull
        String getBadgePicUrl();

        @NonNull
        String getBadgeTitle();

        @NonNull
        String getBadgeDesc();
    }
}
