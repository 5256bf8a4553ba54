/*
 * Binds each HeroVideo.Item to one grid cell: a thumbnail, the view count and a "game | area"
 * line. A tap on the thumbnail opens the video player for that item's vid. The context for that
 * launch comes from setContext, which the fragment calls on every redraw; until it is set, taps do
 * nothing.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class UserVideoItemAdapter extends ListAdapter<UserVideoItemAdapter.DataViewHolder, HeroVideo.Item> {
    private Context context;

    public void setContext(Activity context) {
        this.context = context;
    }

    @Override
    public void bindView(DataViewHolder holder, final HeroVideo.Item item, int position) {
        if (position >= getCount() - 1) {

        }
        TGPImageLoader.displayImage(item.getUrl(), holder.thumbView, R.drawable.image_default_icon);
        // The int is converted explicitly because setText(int) would treat it as a string resource
        // id.
        holder.viewCountView.setText(Integer.toString(item.video_views));
        // The area name is joined to "" first, so a null from getAreaName prints as "null".
        String descrption = String.format("%s | %s", item.game_name, "" + CFUserUtil.getAreaName(item.area_id));
        holder.infoView.setText(descrption);
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    HeroVideoActivity.launchFromVideo(context, item.vid, "个人视频");
                }
            }
        });
    }

    /**
     * Each holder field is looked up in the listitem_hero_video_item layout by the id in its
     * annotation.
     */
    @ContentView(layoutId = R.layout.listitem_hero_video_item)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.imageView)
        RoundedImageView thumbView;

        @InjectView(viewId = R.id.list_textView1)
        TextView viewCountView;

        @InjectView(viewId = R.id.tv_hero_video_desc)
        private TextView infoView;
    }
}
