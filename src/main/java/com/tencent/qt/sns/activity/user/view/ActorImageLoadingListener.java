/*
 * Sets the bitmap delivered by the image loader onto the fragment's weaponActorImage; a failed
 * load with no bitmap, or a fragment whose role image view is not there, leaves the slot as it
 * was.
 */
package com.tencent.qt.sns.activity.user.view;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.imageloader.core.listener.ImageLoadingListener;

/**
 * Puts the loaded role picture into the role slot of the equipment show.
 */
class ActorImageLoadingListener implements ImageLoadingListener {
    private final WarehouseFragment fragment;

    ActorImageLoadingListener(WarehouseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && fragment.weaponActorImage != null) {
            fragment.weaponActorImage.setImageBitmap(loadedImage);
        }
    }
}
