package com.tencent.qt.sns.activity.map;

/**
 * Pictures shown by the map image gallery: their URLs and the page to open first.
 */
public class MapGalleryData {

    /** 页面索引 */
    public final int startIndex;
    /** 图片URL地址 */
    public final String[] urls;
    public final String[] backupUrls;

    public MapGalleryData(int startIndex, String[] urls, String[] backupUrls) {
        this.startIndex = startIndex;
        this.urls = urls;
        this.backupUrls = backupUrls;
    }
}
