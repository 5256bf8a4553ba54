/*
 * Forwards every ImageLoadingListener callback to an optional delegate, so callers can pass a null
 * listener. Subclasses, such as the one in UiUtil, override single callbacks and must call super
 * to keep the delegate informed.
 */
package com.tencent.qt.qtl.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;

/**
 * 包装图片加载回调
 */

public class WrapImageLoadingListener implements ImageLoadingListener {
    /**
     * May be null; each callback checks it before forwarding.
     */
    private ImageLoadingListener delegate;

    public WrapImageLoadingListener(ImageLoadingListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if (delegate != null) {
            delegate.onLoadingStarted(imageUri, view);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (delegate != null) {
            delegate.onLoadingComplete(imageUri, view, loadedImage);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (delegate != null) {
            delegate.onLoadingFailed(imageUri, view, failReason);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (delegate != null) {
            delegate.onLoadingCancelled(imageUri, view);
        }
    }
}
