/*
 * Shows remote images in ImageView widgets through the shared ImageLoader singleton, always
 * passing the URI through CfUtil.normalizeHttpUrl first and caching in memory and on disk. The
 * int-resource overloads turn the resource into a Drawable and delegate to the Drawable overload.
 * That overload uses one drawable as the placeholder for loading, failure and empty URI. The
 * overloads without a listener pass null, and a separate deprecated path builds RGB_565,
 * power-of-two sampled options with a colour placeholder while loading.
 */
package com.tencent.qt.sns.activity.info.ex.framework.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.common.base.BaseApp;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.ImageScaleType;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.CfUtil;

public class TGPImageLoader {
    public static void displayImage(String uri, ImageView container, int defaultImageRes) {
    		TGPImageLoader.displayImage(uri, container, defaultImageRes, null);
    }
    
    public static void displayImage(String uri, ImageView container, int defaultImageRes, ImageLoadingListener listener) {
    	Drawable d = null;
    	// A resource id of 0 means no placeholder, so d stays null and getDrawable is never
    	// called.
    	if (defaultImageRes != 0) {
    		d = BaseApp.getInstance().getResources().getDrawable(defaultImageRes);
    	}
    	TGPImageLoader.displayImage(uri, container, d, listener);
    }
    
    public static void displayImage(String uri, ImageView container, Drawable defaultImageRes) {
		TGPImageLoader.displayImage(uri, container, defaultImageRes, null);
	}
    
    public static void displayImage(String uri, ImageView container, Drawable defaultImageRes, ImageLoadingListener listener) {
    	final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The same drawable is applied to the empty-URI, loading and failure states.
        builder.showImageForEmptyUri(defaultImageRes);
        builder.showImageOnLoading(defaultImageRes);
        builder.showImageOnFail(defaultImageRes);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        ImageLoader.getInstance().displayImage(CfUtil.normalizeHttpUrl(uri), container,
                builder.build(), listener);
    }
    
    public static void displayImage(String uri, ImageView container) {
    	// Only the two cache flags are set here, so no placeholder is configured.
    	final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        ImageLoader.getInstance().displayImage(CfUtil.normalizeHttpUrl(uri), container,
                builder.build());
    }
    
    @Deprecated
    public static void displayImageDeprecated(String uri, ImageView container, int defaultImageRes) {
    	ImageLoader.getInstance().displayImage(CfUtil.normalizeHttpUrl(uri), container,
    			createDisplayOptions(defaultImageRes));
    }
    
    
    /**
     * Loading shows a solid colour from R.color.common_color_c1, while failure and empty URI show
     * the given resource; RGB_565 and power-of-two sampling lower decoded bitmap memory.
     */
    private static DisplayImageOptions createDisplayOptions(int defaultImageRes) {
    	return new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showImageOnLoading(new ColorDrawable(BaseApp.getInstance().getResources().getColor(R.color.common_color_c1)))
		.showImageOnFail(defaultImageRes)
		.showImageForEmptyUri(defaultImageRes)
		.build();
    }
}
