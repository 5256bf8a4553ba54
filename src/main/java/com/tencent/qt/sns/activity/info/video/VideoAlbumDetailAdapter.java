/*
 * Binds each NewsVideo in an album to a list row and opens the album detail screen when a row is
 * tapped. setActivity and setSpecialId must be called first: a tap does nothing without an
 * activity, and openVideoAlbum does nothing without a special id. setSelectedVideoId marks one row
 * by comparing it with each video's getPlayCount value, and rebinding moves that highlight. A tap
 * traces one analytics event, starts VideoAlbumDetailActivity, and then traces a list-item click
 * event.
 */
package com.tencent.qt.sns.activity.info.video;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class VideoAlbumDetailAdapter extends ListAdapter<VideoAlbumDetailAdapter.DataViewHolder, NewsVideo> {
    /**
     * Row holder whose fields are filled from the listitem_video_album layout by the injection
     * annotations.
     */
    @ContentView(layoutId = R.layout.listitem_video_album)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.item_root_view)
        View rootView;
        @InjectView(viewId = R.id.imageView)
        RoundedImageView coverImage;
        @InjectView(viewId = R.id.tv_video_desc)
        TextView descText;
        @InjectView(viewId = R.id.tv_video_play_number)
        TextView playNumText;
        @InjectView(viewId = R.id.tv_video_upload_time)
        TextView uploadTimeText;
        @InjectView(viewId = R.id.item_left_seleted_tag_for_video)
        View selectedTag;
    }

    /**
     * Passed to VideoAlbumDetailActivity.start; while it is null, taps open nothing.
     */
    private String specialId;
    private Activity activity;

    public VideoAlbumDetailAdapter() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    /**
     * The source property takes the first literal when the hosting activity is a
     * VideoAlbumDetailActivity and the second otherwise, so the same adapter reports which screen
     * the tap came from.
     */
    private void openVideoAlbum(NewsVideo v) {
        if (specialId != null) {
            Properties prop = new Properties();
            if (activity instanceof VideoAlbumDetailActivity) {
                prop.put("source", "栏目详情");
            } else {
                prop.put("source", "全部视频");
            }

            MtaHelper.traceEvent("视频_栏目选集", prop);
            // The album event is traced before the start call and the click report is sent after
            // it, so each opened album produces both events.
            VideoAlbumDetailActivity.start(activity, specialId, v, VideoAlbumDetailActivity.Source.VIDEO_ABLUM);

            reportVideoClick(v);
        }
    }

    /**
     * Any exception while building or sending the event is printed and swallowed, for example
     * Properties rejecting a null value from getCover, so reporting never makes the click handler
     * fail.
     */
    private void reportVideoClick(final NewsVideo v) {
        try {
            final String iChannel = "栏目选集";

            final Properties properties = new Properties();
            properties.setProperty("uin", "" + AuthorizeSession.getInstance().getUin());
            properties.setProperty("type", "视频栏目详情");
            properties.setProperty("zoneId", String.format("%d", ZoneManager.getInstance().getCurrentZone()));
            // Formats to the key channel1.
            properties.setProperty(String.format("channel%s", 1), iChannel);
            properties.setProperty("title", v.getCover());
            properties.setProperty("url", "视频_" + v.getPlayCount());
            properties.setProperty("typeName", "视频");

            MtaHelper.traceEvent("情报站列表项点击", properties);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Null means no row is highlighted.
     */
    private Long selectedVideoId = null;

    public void setSelectedVideoId(Long id) {
        this.selectedVideoId = id;
        // Rebinds the visible rows so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    public void bindView(final DataViewHolder holderEx, final NewsVideo video, int position) {
        // Both branches set the text color and the tag visibility, because a recycled holder keeps
        // whatever state the row it showed before had.
        if (selectedVideoId != null && video.getPlayCount() == selectedVideoId) {
            holderEx.descText.setTextColor(Color.parseColor("#EA5D31"));
            holderEx.selectedTag.setVisibility(View.VISIBLE);
        } else {
            holderEx.selectedTag.setVisibility(View.INVISIBLE);
            holderEx.descText.setTextColor(Color.parseColor("#4A4747"));
        }
        TGPImageLoader.displayImage(video.getCoverUrl(), holderEx.coverImage, R.drawable.image_default_icon);
        holderEx.descText.setText(video.getCover());
        holderEx.playNumText.setText(video.getCategory());

        // The value from getShareUrl is parsed with this pattern and shown as a relative time;
        // text that does not match the pattern is shown unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(video.getShareUrl());
            String relativeDate = TimeUtils.formatRelativeDate(date);
            holderEx.uploadTimeText.setText(relativeDate);
        } catch (ParseException e) {
            holderEx.uploadTimeText.setText(video.getShareUrl());
        }

        // The row fills the list width and wraps its content height; these params are replaced on
        // every bind.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        holderEx.rootView.setLayoutParams(layoutParams);
        holderEx.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VideoAlbumDetailAdapter.this.activity != null) {
                    openVideoAlbum(video);
                }
            }
        });
    }
}
