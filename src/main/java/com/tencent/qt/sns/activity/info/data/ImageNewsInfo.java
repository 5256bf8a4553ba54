/*
 * One image inside a gallery article, with its URL and caption.
 */
package com.tencent.qt.sns.activity.info.data;

public class ImageNewsInfo {

    public String imageUrl;

    public String caption;
}
