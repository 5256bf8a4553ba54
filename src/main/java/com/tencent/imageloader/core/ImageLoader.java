/*
 * Keeps one app-side instance over the library's singleton loader and forwards every call to it.
 * On the way it unwraps DisplayImageOptions to the library's object and adapts the app's listener
 * into a library listener. init must be given a configuration before images are displayed or
 * loaded, since the library loader needs it. Cache access comes back as small wrappers looked up
 * by uri, and removeFromCache clears both caches.
 */
package com.tencent.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * The app's image loader. It hands every call on to Universal Image Loader's ImageLoader,
 * turning the app's options, listeners and fail reasons into that library's.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    /**
     * The library singleton is fetched once, when the app instance is created, and every method
     * shares it.
     */
    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    /**
     * The constructor is protected, yet getInstance only ever returns the instance created on the
     * line above.
     */
    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public void init(ImageLoaderConfiguration configuration) {
        // Unwraps the app configuration and hands the library's own object to its init.
        loader.init(configuration.configuration);
    }

    // ------------------------------------------------------------ display

    public void displayImage(String uri, ImageView view) {
        loader.displayImage(uri, view);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        // A null options value is passed to the library as null through the uil conversion.
        loader.displayImage(uri, view, uil(options));
    }

    public void displayImage(String uri, ImageView view, ImageLoadingListener listener) {
        loader.displayImage(uri, view, uil(listener));
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        loader.displayImage(uri, view, uil(options), uil(listener));
    }

    /**
     * Same as the two-argument displayImage.
     */
    public void disPlay(String uri, ImageView view) {
        displayImage(uri, view);
    }

    // ------------------------------------------------------------ load

    public void loadImage(String uri, ImageLoadingListener listener) {
        loader.loadImage(uri, uil(listener));
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        loader.loadImage(uri, uil(options), uil(listener));
    }

    // ------------------------------------------------------------ caches

    public MemoryCache getMemoryCache() {
        // Each call makes a new wrapper around the library's current memory cache.
        return new MemoryCache(loader.getMemoryCache());
    }

    public DiskCache getDiskCache() {
        return new DiskCache(loader.getDiskCache());
    }

    public void clearMemoryCache() {
        loader.clearMemoryCache();
    }

    /**
     * Drops the image of this uri, in every size, from the memory cache and from the disk cache.
     */
    public void removeFromCache(String uri) {
        if (uri == null) {
            return;
        }
        // The library keys memory entries by uri plus decoded size, so MemoryCacheUtils removes
        // every size of the image. The disk entry is removed by uri.
        MemoryCacheUtils.removeFromCache(uri, loader.getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, loader.getDiskCache());
    }

    public void pause() {
        loader.pause();
    }

    public void resume() {
        loader.resume();
    }

    /**
     * The memory cache, looked up by image uri (any decoded size of it).
     */
    public static class MemoryCache {
        private final com.nostra13.universalimageloader.cache.memory.MemoryCache cache;

        MemoryCache(com.nostra13.universalimageloader.cache.memory.MemoryCache cache) {
            this.cache = cache;
        }

        /** A cached bitmap of the uri, or null. */
        public Bitmap get(String uri) {
            // First tries the plain uri as the key, then falls back to any entry whose key was
            // made from this uri with a size, returning the first one the library's search finds.
            Bitmap exact = cache.get(uri);
            if (exact != null) {
                return exact;
            }
            List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, cache);
            return bitmaps.isEmpty() ? null : bitmaps.get(0);
        }

        /** Drops every cached size of the uri. */
        public void remove(String uri) {
            // Removes the plain key first, then every sized key of the same uri, so no entry of
            // that image is left.
            cache.remove(uri);
            MemoryCacheUtils.removeFromCache(uri, cache);
        }
    }

    /**
     * The disk cache, looked up by image uri.
     */
    public static class DiskCache {
        private final com.nostra13.universalimageloader.cache.disc.DiskCache cache;

        DiskCache(com.nostra13.universalimageloader.cache.disc.DiskCache cache) {
            this.cache = cache;
        }

        /** The cached file of the uri, or null. */
        public File get(String uri) {
            // Returns whatever file the library's disk cache holds for the uri.
            return cache.get(uri);
        }
    }

    // ------------------------------------------------------------ conversions

    private static com.nostra13.universalimageloader.core.DisplayImageOptions uil(DisplayImageOptions options) {
        // Unwraps the app options. null stays null, so the library receives null.
        return options == null ? null : options.options;
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener uil(final ImageLoadingListener listener) {
        if (listener == null) {
            return null;
        }
        // Each call builds a new adapter around the app listener. Every callback forwards its
        // arguments unchanged, except the fail reason. FailReason.from turns it into the app's
        // type, keeps null as null, and reuses the object if it is already of that class.
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, FailReason.from(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
