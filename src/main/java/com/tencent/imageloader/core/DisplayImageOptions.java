/*
 * Wraps one Universal Image Loader DisplayImageOptions so that callers only handle the app's types
 * while the library object does the work. The nested Builder forwards each setting to a library
 * builder it owns and returns itself for chaining, and build wraps the library's result.
 * ImageLoader and ImageLoaderConfiguration unwrap the library object through the package-private
 * field when they pass options to the library.
 */
package com.tencent.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.tencent.imageloader.core.assist.ImageScaleType;

/**
 * How an image is shown: Universal Image Loader's DisplayImageOptions, built through the
 * app's builder.
 */
public class DisplayImageOptions {

    /**
     * The field is package-private so that other classes in this package can hand the wrapped
     * object to the library. The constructor stores the object it is given.
     */
    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static DisplayImageOptions createSimple() {
        return new DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple());
    }

    public static class Builder {

        /**
         * Each app Builder owns its own library builder, and every setter changes that one
         * builder.
         */
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder showImageOnLoading(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        public Builder showImageOnLoading(Drawable drawable) {
            builder.showImageOnLoading(drawable);
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        public Builder showImageForEmptyUri(Drawable drawable) {
            builder.showImageForEmptyUri(drawable);
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        public Builder showImageOnFail(Drawable drawable) {
            builder.showImageOnFail(drawable);
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public Builder considerExifParams(boolean consider) {
            builder.considerExifParams(consider);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            // The app's enum is mapped by constant name through toUil, so its names must match the
            // library's ImageScaleType constants or valueOf throws.
            builder.imageScaleType(type.toUil());
            return this;
        }

        public Builder decodingOptions(BitmapFactory.Options options) {
            builder.decodingOptions(options);
            return this;
        }

        public Builder cloneFrom(DisplayImageOptions options) {
            // Reads options.options directly, so a null argument throws a NullPointerException
            // here.
            builder.cloneFrom(options.options);
            return this;
        }

        public DisplayImageOptions build() {
            // Each call wraps whatever the library builder builds from the settings made so far.
            return new DisplayImageOptions(builder.build());
        }
    }
}
