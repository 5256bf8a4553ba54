package com.tencent.imageloader.utils;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.listener.ImageLoadingListener;

/**
 * Image-loader helpers: turning a local path into the file uri the loader reads, and loading
 * an image by uri.
 */
public class Util {

    /** "file://" followed by the path; a path that is already a uri is returned as it is. */
    public static String toFileUri(String path) {
        if (path == null) {
            return null;
        }
        if (path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }

    public static String pathToUri(String path) {
        return toFileUri(path);
    }

    public static void loadImage(String uri, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(uri, listener);
    }
}
