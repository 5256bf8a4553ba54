package com.tencent.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.imageloader.core.assist.FailReason;

/**
 * Hears how one image load goes. Callbacks a listener leaves out do nothing.
 */
public interface ImageLoadingListener {

    default void onLoadingStarted(String imageUri, View view) {
    }

    default void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    default void onLoadingCancelled(String imageUri, View view) {
    }
}
