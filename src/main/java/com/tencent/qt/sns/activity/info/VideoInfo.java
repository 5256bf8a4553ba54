package com.tencent.qt.sns.activity.info;

/**
 * A video a web page asks to play (the "videoPlay" js request): by video id (vid) or by a
 * playable url, with its title and cover picture. type "live" marks a live stream.
 */
public class VideoInfo {
    public String vid;
    public String type;
    public String videoUrl;
    public String title;
    public String imageUrl;
}
