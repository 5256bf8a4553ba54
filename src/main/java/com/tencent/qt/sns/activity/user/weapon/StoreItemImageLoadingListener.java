/*
 * Image-loader callback for one storehouse grid cell that changes only the holder's ImageView. The
 * adapter and item passed to the constructor are not kept.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.sns.R;

/**
 * A storehouse cell's picture: a loaded one keeps its proportions, a failed one leaves the
 * placeholder.
 */
class StoreItemImageLoadingListener implements ImageLoadingListener
{
    private final StorehouseFragment.ItemHolder holder;

    StoreItemImageLoadingListener(StorehouseFragment.StoreItemAdapter adapter, StoreItem item, StorehouseFragment.ItemHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        // FIT_CENTER scales the picture to fit inside the cell without distorting it; a null
        // bitmap leaves the scale type unchanged.
        if (loadedImage != null)
            this.holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
        // On failure the default icon is set and stretched with FIT_XY to fill the whole cell.
        this.holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        this.holder.image.setImageResource(R.drawable.image_default_icon);
    }
}
