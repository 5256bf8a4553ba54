/*
 * Plain data holder for one picture-gallery channel: its title, cover image, gallery count and
 * list URL.
 */
package com.tencent.qt.sns.activity.info.data;

/**
 * 图集资讯的频道信息
 */
public class ImageChannelInfo {

    public String title;

    /**
     * 图片封面地址
     */
    public String coverUrl;

    /**
     * 该频道下图集的个数
     */
    public int newsCount;

    /**
     * 列表的url
     */
    public String channelUrl;
}
