package com.tencent.component.views;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.imageloader.core.ImageLoader;

/**
 * A {@link RoundedImageView} that loads its image from a URL through the app's image loader.
 */
public class AsyncRoundedImageView extends RoundedImageView {

    public AsyncRoundedImageView(Context context) {
        super(context);
    }

    public AsyncRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadImage(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }
}
