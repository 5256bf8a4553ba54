package com.tencent.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.imageloader.core.assist.FailReason;

/**
 * Hears how one image load goes. Each callback has a short name as well (a for started,
 * complete and failed, b for cancelled); a listener implements either name, and the long one
 * hands on to the short one by default. Callbacks a listener leaves out do nothing.
 */
public interface ImageLoadingListener {

    default void onLoadingStarted(String imageUri, View view) {
        a(imageUri, view);
    }

    default void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        a(imageUri, view, failReason);
    }

    default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(imageUri, view, loadedImage);
    }

    default void onLoadingCancelled(String imageUri, View view) {
        b(imageUri, view);
    }

    default void a(String imageUri, View view) {
    }

    default void a(String imageUri, View view, FailReason failReason) {
    }

    default void a(String imageUri, View view, Bitmap loadedImage) {
    }

    default void b(String imageUri, View view) {
    }
}
