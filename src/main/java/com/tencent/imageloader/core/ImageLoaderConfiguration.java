/*
 * Holds one Universal Image Loader configuration, which ImageLoader.init unwraps through the
 * package-private field. The nested Builder forwards each setting to a library builder made from
 * the Context and returns itself for chaining, and build wraps the library's result. The cache
 * setters take only the app's cache classes, which are library caches underneath.
 */
package com.tencent.imageloader.core;

import android.content.Context;

import com.tencent.imageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.tencent.imageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.tencent.imageloader.core.assist.QueueProcessingType;

/**
 * Settings of the image loader: Universal Image Loader's ImageLoaderConfiguration, built
 * through the app's builder.
 */
public class ImageLoaderConfiguration {

    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

    ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static ImageLoaderConfiguration createDefault(Context context) {
        return new ImageLoaderConfiguration(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
    }

    public static class Builder {

        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        public Builder denyCacheImageMultipleSizesInMemory() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /**
         * LRULimitedMemoryCache is a subclass of the library's class, so it is passed to the
         * library builder as it is.
         */
        public Builder memoryCache(LRULimitedMemoryCache cache) {
            builder.memoryCache(cache);
            return this;
        }

        public Builder discCache(TotalSizeLimitedDiscCache cache) {
            // The app's disc cache wrapper is handed to the library's diskCache setter, and all
            // cache operations then go through the wrapper.
            builder.diskCache(cache);
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            // Mapped by constant name through toUil, so a name that the library lacks makes
            // valueOf throw.
            builder.tasksProcessingOrder(type.toUil());
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            // Reads options.options directly, so a null argument throws a NullPointerException
            // here rather than in the library.
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(builder.build());
        }
    }
}
