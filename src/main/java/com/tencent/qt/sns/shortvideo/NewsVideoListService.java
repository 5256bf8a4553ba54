/*
 * Opens the news video list with this app's list config, pairing CFShortVideoViewModel for data
 * with CFShortVideoItemStyle for rows.
 */
package com.tencent.qt.sns.shortvideo;

import android.content.Context;

import com.tencent.qt.qtl.activity.shortvideo.list.ShortVideoListConfig;
import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;

import java.util.List;

public class NewsVideoListService {

    /**
     * @param videoType 视频类型
     */
    public static void start(Context context, String videoType, List<ShortVideo> videos, boolean isAutoPlay){
        ShortVideoListConfig config = new ShortVideoListConfig(CFShortVideoViewModel.class, CFShortVideoItemStyle.class);
        NewsVideoListActivity.start(context, config, videoType, videos, isAutoPlay);
    }

}
