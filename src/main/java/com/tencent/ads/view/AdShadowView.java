/*
 * Overlays two stretched shadow images, one pinned to the top edge and one to the bottom, each
 * spanning the full width.
 */
package com.tencent.ads.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ads.utility.Utils3;

/**
 * 广告上下两侧的阴影view
 */
public class AdShadowView extends FrameLayout {

    public AdShadowView(Context context) {
        super(context);
        
        // Both strips are 92 density-independent pixels tall, rounded to whole pixels; at density
        // 2.0 that is 184 px.
        int height = Math.round(92.0f * Utils3.density);
        
        ImageView upImage = new ImageView(getContext());
        upImage.setImageDrawable(Utils3.loadDrawable("images/ad_shadow_up.png", 1.0f));
        // FIT_XY stretches each image to the strip's full width and height, ignoring its aspect
        // ratio.
        upImage.setScaleType(ImageView.ScaleType.FIT_XY);
        
        LayoutParams upParams = new LayoutParams(LayoutParams.FILL_PARENT, height);
        upParams.gravity = Gravity.TOP;
        addView(upImage, upParams);
        
        ImageView downImage = new ImageView(getContext());
        downImage.setImageDrawable(Utils3.loadDrawable("images/ad_shadow_down.png", 1.0f));
        downImage.setScaleType(ImageView.ScaleType.FIT_XY);
        
        LayoutParams downParams = new LayoutParams(LayoutParams.FILL_PARENT, height);
        downParams.gravity = Gravity.BOTTOM;
        addView(downImage, downParams);
        
    }
}
