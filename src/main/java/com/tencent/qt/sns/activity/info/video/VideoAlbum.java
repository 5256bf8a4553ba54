/*
 * Plain holder for a video album's title, creation time, cover URL and description.
 */
package com.tencent.qt.sns.activity.info.video;

public class VideoAlbum {
    public String title;

    public String createTime;

    public String coverUrl;

    public String description;
}
