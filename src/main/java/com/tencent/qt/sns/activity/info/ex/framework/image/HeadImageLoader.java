package com.tencent.qt.sns.activity.info.ex.framework.image;

import android.widget.ImageView;

import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;

/**
 * Loads a user's head picture into an image view, showing defaultImageRes until it is there
 * (or when it fails).
 */
public class HeadImageLoader {

    public static void display(String url, ImageView imageView, int defaultImageRes) {
        TGPImageLoader.displayImage(url, imageView, defaultImageRes);
    }
}
