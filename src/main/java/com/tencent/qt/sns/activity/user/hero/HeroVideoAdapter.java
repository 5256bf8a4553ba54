/*
 * Binds HeroVideo.Item rows into VideoNewsItem views. The primary bind attaches a click that opens
 * the video page through HeroVideoActivity.launchFromVideo, tagged as a personal video, and the
 * secondary bind fills the view. Both casts expect every row to be a HeroVideo.Item; any other
 * type throws ClassCastException.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.content.Context;
import android.view.View;

import com.tencent.qt.sns.activity.info.VideoNewsItem;
import com.tencent.qt.sns.db.user.HeroVideo;

public class HeroVideoAdapter extends VideoItemBaseAdapter {
    public HeroVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItemPrimary(Object data, VideoNewsItem item) {
        bindClickListener((HeroVideo.Item) data, item);
    }

    @Override
    public void bindItemSecondary(Object data, VideoNewsItem item) {
        bindHeroVideo((HeroVideo.Item) data, item);
    }

    public void bindHeroVideo(HeroVideo.Item data, VideoNewsItem item) {
        item.setHeroVideoView(data);
    }

    public void bindClickListener(final HeroVideo.Item heroItem, final VideoNewsItem item) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no context the click does nothing.
                if (context != null) {
                    HeroVideoActivity.launchFromVideo(context, heroItem.vid, "个人视频");
                }
            }
        });
    }
}
