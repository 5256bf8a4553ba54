package com.tencent.qt.sns.activity.info.video;

import com.tencent.qt.sns.activity.info.NewsVideo;

import java.util.List;

/**
 * One video album (special): its ids, name, description, cover, counts and its videos.
 */
public class VideoAlbumDetail {
    public String specialId;
    public String keywordId;
    public String name;
    public String desc;
    public String imageUrl;
    public String videoNum;
    public String playNum;
    public List<NewsVideo> videos;
}
