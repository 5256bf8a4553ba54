/*
 * Fills list rows with VideoAlbum items, setting each row's cover image, two text fields and a
 * click handler. A click opens VideoAlbumDetailActivity, passing album.title as the special-id
 * argument and no preselected video, then records an analytics event. Clicks do nothing until
 * setActivity has supplied a host activity.
 */
package com.tencent.qt.sns.activity.info.video;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.Properties;

public class VideoAlbumAdapter extends ListAdapter<VideoAlbumAdapter.DataViewHolder, VideoAlbum> {
    /**
     * Set by the hosting activity through setActivity and used as the context that starts the
     * detail screen.
     */
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void bindView(DataViewHolder convertView, final VideoAlbum album, int position) {
        // Resets to the placeholder first so that a reused row does not keep showing the previous
        // album's cover while the new image loads.
        convertView.coverImage.setImageResource(R.drawable.image_default_icon);
        // The image loader is given album.createTime as the image source, with the same
        // placeholder as its default.
        TGPImageLoader.displayImage(album.createTime, convertView.coverImage, R.drawable.image_default_icon);
        convertView.titleView.setText(album.description);
        convertView.descView.setText(album.coverUrl);

        convertView.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity null check covers an adapter whose host was never set.
                if (activity == null || album == null) {
                    return;
                }

                VideoAlbumDetailActivity.start(activity, album.title, null, VideoAlbumDetailActivity.Source.VIDEO_ABLUM);

                // MTA: 情报站列表项点击
                reportAlbumClick(album);
            }
        });
    }

    private void reportAlbumClick(VideoAlbum album) {
        // Builds the event properties; the channel key is formatted to "channel1", and url is
        // "栏目_" followed by album.title. Any exception, such as the one Properties.setProperty
        // throws for a null description, is printed and the event is skipped.
        try {
            Properties properties = new Properties();
            properties.setProperty("uin", "" + AuthorizeSession.getInstance().getUin());
            properties.setProperty("type", "精品栏目");
            properties.setProperty("zoneId", String.format("%d", ZoneManager.getInstance().getCurrentZone()));
            properties.setProperty(String.format("channel%s", 1), "精品栏目");
            properties.setProperty("title", album.description);
            properties.setProperty("url", "栏目_" + album.title);
            properties.setProperty("typeName", "视频");
            MtaHelper.traceEvent("情报站列表项点击", properties);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @ContentView(id = R.layout.listitem_video_album_page)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(id = R.id.imageView)
        RoundedImageView coverImage;
        @InjectView(id = R.id.tv_video_title)
        TextView titleView;
        @InjectView(id = R.id.tv_video_desc)
        TextView descView;
        @InjectView(id = R.id.layout_item_top)
        View itemLayout;
    }
}
