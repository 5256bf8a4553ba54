/*
 * Holds one gallery article: its id, text, cover and share links, plus its list of images.
 */
package com.tencent.qt.sns.activity.info.data;

import java.util.List;

public class ImageNewsDetail {

    public String id;
    public String title;
    public String content;
    public String imageUrl;
    public String shareUrl;

    public List<ImageNewsInfo> images;

}
