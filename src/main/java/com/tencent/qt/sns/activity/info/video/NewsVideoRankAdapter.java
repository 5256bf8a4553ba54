/*
 * List adapter for a video ranking. Each row shows a cover, a description, a play number and an
 * upload time from a NewsVideo, with badge images on the first three positions. A tap records an
 * analytics event and opens the detail player for that video. setActivity must be called before
 * taps do anything, since it supplies the context for opening videos and for the share tool.
 */
package com.tencent.qt.sns.activity.info.video;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.share.PlayerShareTool;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.Properties;

public class NewsVideoRankAdapter extends ListAdapter<NewsVideoRankAdapter.DataViewHolder, NewsVideo> {

    private PlayerShareTool shareTool;

    private Activity activity;

    /**
     * Replaces the share tool each time it is called, building it on the new activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        this.shareTool = new PlayerShareTool(this.activity);
    }

    /**
     * Records the video's getTypeName() as the type property, then opens VideoDetailPlayActivity
     * with the getPlayCount() value as its key.
     */
    private void openVideo(NewsVideo video) {
        Properties prop = new Properties();
        prop.put("type", video.getTypeName());
        MtaHelper.traceEvent("视频排行播放", prop);
        VideoDetailPlayActivity.start(activity, video.getPlayCount());
    }

    @Override
    public void bindView(DataViewHolder holder, final NewsVideo video, int position) {
        // The color is set on every bind because rows are recycled and must not keep an earlier
        // row's state.
        holder.playNumberView.setTextColor(Color.parseColor("#A9A9A9"));

        // Positions 0, 1 and 2 get badge images 1 to 3 and a visible badge; every later position
        // hides the badge, so a recycled row does not keep a stale one.
        if (position == 0) {
            holder.rankTagIcon.setBackgroundResource(R.drawable.info_read_num_icon);
            holder.rankTagView.setBackgroundResource(R.drawable.pk_rank_1);
            holder.rankTagView.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.rankTagIcon.setBackgroundResource(R.drawable.info_read_num_icon);
            holder.rankTagView.setBackgroundResource(R.drawable.pk_rank_2);
            holder.rankTagView.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.rankTagIcon.setBackgroundResource(R.drawable.info_read_num_icon);
            holder.rankTagView.setBackgroundResource(R.drawable.pk_rank_3);
            holder.rankTagView.setVisibility(View.VISIBLE);
        } else {
            holder.rankTagIcon.setBackgroundResource(R.drawable.info_read_num_icon);
            holder.rankTagView.setVisibility(View.GONE);
            holder.playNumberView.setTextColor(Color.parseColor("#A9A9A9"));
        }

        // The default drawable is passed to the loader together with the cover URL and target
        // view.
        TGPImageLoader.displayImage(video.getCoverUrl(), holder.coverImage, R.drawable.image_default_icon);
        // Fields map as follows: getCover() to the description, getCategory() to the play number
        // and getShareUrl() to the upload time.
        holder.descView.setText(video.getCover());
        holder.playNumberView.setText(video.getCategory());
        holder.uploadTimeView.setText(video.getShareUrl());

        // The listener captures this row's video and is replaced on each bind; it does nothing
        // while activity is null.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    openVideo(video);
                }
            }
        });
    }

    /**
     * Row views injected from the rank item layout through the ContentView and InjectView
     * annotations.
     */
    @ContentView(layoutId = R.layout.listitem_video_rank_page)
    public static class DataViewHolder extends BaseViewHolder {

        @InjectView(viewId = R.id.imageView)
        RoundedImageView coverImage;

        @InjectView(viewId = R.id.tv_video_play_number)
        TextView playNumberView;

        @InjectView(viewId = R.id.tv_video_upload_time)
        TextView uploadTimeView;

        @InjectView(viewId = R.id.tv_video_desc)
        TextView descView;

        @InjectView(viewId = R.id.icon_video_rank_tag)
        View rankTagIcon;

        @InjectView(viewId = R.id.video_rank_tag)
        View rankTagView;

        @InjectView(viewId = R.id.item_root_view)
        View rootView;
    }
}
