/*
 * Static helpers for feed UI: loading remote images with a placeholder through the shared
 * ImageLoader, and formatting counts in units of 万 (ten thousand).
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.ImageScaleType;
import com.tencent.qt.sns.R;

public class Common {

    public static void displayImage(String url, ImageView imageView) {
        displayImageWithPlaceholder(url, imageView, R.drawable.image_default_icon);
    }

    public static void displayImageWithPlaceholder(String url, ImageView imageView, @DrawableRes int placeholder) {
        // The placeholder is set as the background as well, so it stays behind whatever the loader
        // draws.
        imageView.setBackgroundResource(placeholder);
        ImageLoader.getInstance().displayImage(url, imageView, buildDisplayOptions(placeholder));
    }

    private static DisplayImageOptions buildDisplayOptions(int placeholder) {
        // Caches in memory and on disk, decodes in RGB_565 and shows the placeholder for empty
        // URLs and failed loads.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static String formatCount(int count) {
        // Counts below 10000, negatives included, print as plain integers.
        if(count < 10000){
            return count+"";
        } else if(count%10000 == 0) {
            return (count/10000) + "万";
        } else{
            double doubleCount = count/10000.0;
            // Rounds to one decimal of 万: 12345 gives 1.2345, times 10 rounds to 12 and prints as
            // 1.2万; 19960 rounds to 20 and prints as 2万 without a decimal.
            long longCount = Math.round(doubleCount*10.0);
            if(longCount%10 == 0){
                return longCount/10 + "万";
            } else{
                return String.format("%.1f万",(float)longCount*0.1f);
            }
        }
    }

}
